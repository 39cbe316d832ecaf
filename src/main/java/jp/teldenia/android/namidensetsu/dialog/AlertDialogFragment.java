package jp.teldenia.android.namidensetsu.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 汎用的なアラートダイアログ
 * The texts come from the arguments. A button is shown only when its label is given, and every
 * button press is reported to the OnSelectListener with the button's DialogInterface.BUTTON_*
 * value.
 */
public class AlertDialogFragment extends DialogFragment {

    /** 引数:タイトルKEY */
    static final String ARGS_KEY_TITLE = "AlertDialogFragment.TITLE";
    /** 引数:メッセージKEY */
    static final String ARGS_KEY_MESSAGE = "AlertDialogFragment.MSG";
    /** 引数:肯定ボタン文言KEY */
    static final String ARGS_KEY_POSITIVE = "AlertDialogFragment.POSITIVE";
    /** 引数:否定ボタン文言KEY */
    static final String ARGS_KEY_NEGATIVE = "AlertDialogFragment.NEGATIVE";
    /** 引数:中立ボタン文言KEY */
    static final String ARGS_KEY_NEUTRAL = "AlertDialogFragment.NEUTRAL";
    /** 引数:キャンセル可否KEY */
    static final String ARGS_KEY_CANCELLABLE = "AlertDialogFragment.CANCELLABLE";

    /**
     * ボタン押下の通知先
     */
    public interface OnSelectListener {
        /**
         * @param dialog 押されたダイアログ
         * @param button DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
         */
        void onSelect(AlertDialogFragment dialog, int button);
    }

    private OnSelectListener mOnSelectListener;

    private boolean mIsCenterMessage;

    /**
     * The listener is held only by this instance, so it is not restored when the fragment is
     * recreated.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * メッセージを中央寄せにする
     */
    public void setCenterMessage() {
        mIsCenterMessage = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        String title = args.getString(ARGS_KEY_TITLE);
        String positive = args.getString(ARGS_KEY_POSITIVE);
        String negative = args.getString(ARGS_KEY_NEGATIVE);
        String neutral = args.getString(ARGS_KEY_NEUTRAL);
        // Back and outside taps close a cancellable dialog without reporting a button.
        setCancelable(args.getBoolean(ARGS_KEY_CANCELLABLE, true));

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(AlertDialogFragment.this, which);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(args.getString(ARGS_KEY_MESSAGE));
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, onClickListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, onClickListener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, onClickListener);
        }
        final AlertDialog dialog = builder.create();

        // The message view exists only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mIsCenterMessage) {
                    TextView message = ViewUtil.findViewById(dialog, TextView.class, android.R.id.message);
                    if (message != null) {
                        message.setGravity(Gravity.CENTER);
                    }
                }
            }
        });
        return dialog;
    }
}
