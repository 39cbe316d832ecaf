/*
 * General yes/no confirmation dialog that reports its result through EventBus as a finished event
 * carrying the caller's tag. With the four-argument factory, the event also carries a push request
 * value. The positive button posts a positive event. Any other way of closing, including the
 * negative button, which has no listener, ends in onDismiss posting a negative event. A flag keeps
 * the dismissal after a positive tap from posting a second event. When the dialog is shown, the
 * message and both buttons are resized to one shared font size.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.push.PushRequestExecutor;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 汎用的なダイアログ
 */
public class ConfirmDialogFragment extends DialogFragment {
    private static final String ARGS_KEY_MESSAGE = "ARGS_KEY_MESSAGE";
    private static final String ARGS_KEY_TITLE = "ARGS_KEY_TITLE";
    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";
    private static final String ARGS_VALUE_TAG = "ARGS_VALUE_TAG";
    private static final String ARGS_KEY_YES_TEXT = "ARGS_KEY_YES_TEXT";
    private static final String ARGS_KEY_NO_TEXT = "ARGS_KEY_NO_TEXT";
    private boolean mIsFinishedEventPosted;
    private String mTag;
    /**
     * Push request restored from the arguments and passed back only in the positive event.
     */
    private PushRequestExecutor.PushRequest mValue;

    /**
     * This factory stores no title and no value, so onCreateDialog reads null for both and a
     * positive event carries a null mValue.
     */
    public static ConfirmDialogFragment newInstance(String message, String eventTag) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, message);
        args.putString(ARGS_KEY_TAG, eventTag);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ConfirmDialogFragment newInstance(@NonNull String message, String title, String eventTag, PushRequestExecutor.PushRequest value) {
        PushRequestExecutor.PushRequest postValue;
        // A null value is replaced with a new empty PushRequest, so a positive event from this
        // factory always carries a request object; the type must be Serializable to go into the
        // Bundle.
        if (value == null) {
            postValue = new PushRequestExecutor.PushRequest();
        } else {
            postValue = value;
        }
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, message);
        args.putString(ARGS_KEY_TITLE, title);
        args.putString(ARGS_KEY_TAG, eventTag);
        args.putSerializable(ARGS_VALUE_TAG, postValue);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(ARGS_KEY_MESSAGE);
        String title = getArguments().getString(ARGS_KEY_TITLE);
        mTag = getArguments().getString(ARGS_KEY_TAG);
        mValue = (PushRequestExecutor.PushRequest) getArguments().getSerializable(ARGS_VALUE_TAG);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setMessage(message)
        .setPositiveButton(getString(R.string.common_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogFragmentFinishedEvent event = new ConfirmDialogFragmentFinishedEvent();
                event.mTag = mTag;
                event.mValue = mValue;
                event.mIsPositive = true;
                EventBus.getDefault().post(event);
                mIsFinishedEventPosted = true;
            }
        })
        .setNegativeButton(getString(R.string.common_dialog_negative), null)
        .create();

        // The title is set only when it is non-empty, so a null title from the two-argument
        // factory, or an empty string, leaves the dialog untitled.
        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A pixel size from a dimension resource, applied with COMPLEX_UNIT_PX so it is
                // used as is and not scaled again.
                int fontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);

                // The message view and buttons are only reachable after the dialog is shown, which
                // is why the resizing runs in onShow rather than right after create.
                AlertDialog alterDialog = (AlertDialog) dialogInterface;
                TextView messageTextView = ViewUtil.findViewById(alterDialog, TextView.class, android.R.id.message);
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                Button positiveButton = alterDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                Button negativeButton = alterDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The negative event leaves mValue null, so subscribers get the push request only from a
        // positive tap.
        if (!mIsFinishedEventPosted) {
            ConfirmDialogFragmentFinishedEvent event = new ConfirmDialogFragmentFinishedEvent();
            event.mTag = mTag;
            event.mIsPositive = false;
            EventBus.getDefault().post(event);
            mIsFinishedEventPosted = true;
        }
        super.onDismiss(dialog);
    }

    public static class ConfirmDialogFragmentFinishedEvent {
        public PushRequestExecutor.PushRequest mValue;
        public String mTag;
        public boolean mIsPositive;
    }

}
