/*
 * Shows a message in an alert dialog with one positive button and reports the press by posting an
 * InfoDialogFragmentFinishedEvent that carries the tag given to newInstance, so an EventBus
 * subscriber can tell which dialog finished. The message and tag live in the arguments bundle,
 * which lets the framework rebuild the dialog after recreation. The dialog cannot be cancelled, so
 * the button is the user's way out.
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
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class InfoDialogFragment extends DialogFragment {

    /**
     * A tag value that callers can pass to newInstance and compare against the event's mTag.
     */
    public static final String SUCCESS_TAG = "SUCCESS_TAG";

    private static final String ARGS_KEY_MESSAGE = "ARGS_KEY_MESSAGE";
    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";

    private String mTag;

    public static InfoDialogFragment newInstance(final String message, final String tag) {
        final Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, message);
        args.putString(ARGS_KEY_TAG, tag);

        final InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final String message = getArguments().getString(ARGS_KEY_MESSAGE);
        mTag = getArguments().getString(ARGS_KEY_TAG);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getString(R.string.common_dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {

                        final InfoDialogFragmentFinishedEvent event = new InfoDialogFragmentFinishedEvent();
                        // mTag was read from the arguments in onCreateDialog, before this listener
                        // can run.
                        event.mTag = mTag;
                        EventBus.getDefault().post(event);

                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                // Text sizes are set on show because the message view and the button are looked up
                // from the shown dialog; pixel units match the value from getDimensionPixelSize.
                final int fontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);

                final TextView textView = ViewUtil.findViewById((AlertDialog) dialog, TextView.class, android.R.id.message);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                (((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            }
        });

        // Blocks dismissal by the back key and by touches outside, so the positive button is the
        // only control that closes the dialog.
        setCancelable(false);

        return dialog;
    }

    /**
     * Posted when the positive button is pressed; mTag is null if newInstance received a null tag.
     */
    public static class InfoDialogFragmentFinishedEvent {
        public String mTag;
    }
}
