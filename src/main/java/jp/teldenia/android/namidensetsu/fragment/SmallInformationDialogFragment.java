/*
 * Shows a simple alert dialog with a message and one positive button, and reports its dismissal
 * over EventBus when a tag was supplied. newInstance stores the message and tag in the arguments,
 * and onCreateDialog reads them back. Once the dialog is shown, its message and button text are
 * enlarged. onDismiss posts a finished event carrying the tag so the caller can tell which dialog
 * closed.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SmallInformationDialogFragment extends DialogFragment {
    private static final String ARGS_KEY_MESSAGE = "ARGS_KEY_MESSAGE";
    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";

    /**
     * Filled in onCreateDialog and read by onDismiss, so a dismissal before the dialog was created
     * posts nothing.
     */
    private String mTag;

    public static SmallInformationDialogFragment newInstance(String message, String tag) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, message);
        args.putString(ARGS_KEY_TAG, tag);
        SmallInformationDialogFragment fragment = new SmallInformationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        String message = getArguments().getString(ARGS_KEY_MESSAGE);
        mTag = getArguments().getString(ARGS_KEY_TAG);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getString(R.string.common_dialog_notice), null);

        dialog = builder.create();
        // Text sizes are set in onShow because the AlertDialog's message view and button only
        // exist once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to
                // avoid scaling it a second time.
                int dialogSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);
                ViewUtil.findViewById(dialog, TextView.class, android.R.id.message).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) dialogSize);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) dialogSize);
            }
        });

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posts the event only when a tag was given.
        if (!OtherUtil.isEmptyString(mTag)) {
            SmallInformationDialogFragmentFinishedEvent event = new SmallInformationDialogFragmentFinishedEvent();
            event.mTag = mTag;
            EventBus.getDefault().post(event);
        }

        super.onDismiss(dialog);
    }

    public static class SmallInformationDialogFragmentFinishedEvent {
        public String mTag;
    }
}
