/*
 * Shows a non-cancelable alert reporting a network error, whose only button asks TransitionManager
 * to finish. Once the alert is shown, the message and button text are resized to a dimension
 * resource.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class NetworkErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.network_error_dialog_message))
                .setPositiveButton(getString(R.string.common_dialog_positive),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TransitionManager.getInstance().requestFinish();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sizes are applied in onShow because the AlertDialog's message view and
                // buttons exist only after it is shown. The pixel size from the dimension is set
                // with COMPLEX_UNIT_PX so it is not scaled a second time.
                int px = NetworkErrorDialogFragment.this.getResources().getDimensionPixelSize(
                        R.dimen.normal_large_font_size);
                TextView tvMessage = ViewUtil.findViewById((AlertDialog)dialog, TextView.class,
                        android.R.id.message);
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, px);
            }
        });
        // Set on the fragment, this blocks the back key and outside touches, leaving the positive
        // button as the only way out.
        setCancelable(false);

        return dialog;
    }
}
