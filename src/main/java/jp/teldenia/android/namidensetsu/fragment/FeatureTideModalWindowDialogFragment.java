/*
 * Full-screen dialog that shows a summary header and body for one area, whose id is passed through
 * the fragment arguments. onCreateDialog builds the window and initialises both custom views with
 * that id. It then requests a header update and wires the close button to dismiss().
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.TodaysSummaryBodyCustomView;
import jp.teldenia.android.namidensetsu.customview.TodaysSummaryHeaderCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class FeatureTideModalWindowDialogFragment extends DialogFragment {
    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";

    /**
     * Create the dialog through this factory: it stores the area id in the arguments, which
     * onCreateDialog reads and which the system keeps when it recreates the fragment.
     */
    public static FeatureTideModalWindowDialogFragment newInstance(int areaId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_AREA_ID, areaId);
        FeatureTideModalWindowDialogFragment fragment = new FeatureTideModalWindowDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FeatureTideModalWindowDialogFragment() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getContext());
        // This must run before setContentView for the title bar to be removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feature_tide_modal_window_dialog_fragment);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        // Bundle.getInt returns 0 when the key is absent.
        final int areaId = getArguments().getInt(ARGS_KEY_AREA_ID);

        TodaysSummaryHeaderCustomView header = ViewUtil.findViewById(dialog, TodaysSummaryHeaderCustomView.class, R.id.future_tide_future_tide_header);
        TodaysSummaryBodyCustomView body = ViewUtil.findViewById(dialog, TodaysSummaryBodyCustomView.class, R.id.future_tide_future_tide_body);
        // The header is set up for tide information with the DONT_CARE detail type; only the
        // header is asked to update here.
        header.initialize(TodaysSummaryHeaderCustomView.TYPE.TIDE_INFORMATION, areaId, PointDetailTideInformationOrder.DETAIL_TYPE.DONT_CARE);
        body.initialize(areaId);
        header.requestUpdate();

        View close = ViewUtil.findViewById(dialog, View.class, R.id.feature_tide_modal_window_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
