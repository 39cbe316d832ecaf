package jp.teldenia.android.namidensetsu.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * よく使うアラートダイアログの表示
 * The context is used only to read the texts, so an application context is enough.
 */
public class AlertDialogFragmentManager {

    /**
     * OKボタンだけのメッセージダイアログ
     *
     * @param manager フラグメントマネージャ
     * @param context 文言取得用
     * @param message メッセージ
     */
    public static void showMessageSingle(FragmentManager manager, Context context, String message) {
        showMessageSingle(manager, context, message, null, null);
    }

    /**
     * OKボタンだけのメッセージダイアログ
     *
     * @param manager  フラグメントマネージャ
     * @param context  文言取得用
     * @param message  メッセージ
     * @param listener OKボタンの通知先(null可)
     */
    public static void showMessageSingle(FragmentManager manager, Context context, String message,
                                         AlertDialogFragment.OnSelectListener listener) {
        showMessageSingle(manager, context, message, listener, null);
    }

    /**
     * OKボタンだけのメッセージダイアログ
     * It cannot be cancelled, so the OK button, and with it the listener, always ends it.
     *
     * @param manager  フラグメントマネージャ
     * @param context  文言取得用
     * @param message  メッセージ
     * @param listener OKボタンの通知先(null可)
     * @param title    タイトル(nullならタイトルなし)
     */
    public static void showMessageSingle(FragmentManager manager, Context context, String message,
                                         AlertDialogFragment.OnSelectListener listener, String title) {
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARGS_KEY_TITLE, title);
        args.putString(AlertDialogFragment.ARGS_KEY_MESSAGE, message);
        args.putString(AlertDialogFragment.ARGS_KEY_POSITIVE, context.getString(R.string.common_dialog_positive));
        args.putBoolean(AlertDialogFragment.ARGS_KEY_CANCELLABLE, false);
        show(manager, args, listener);
    }

    /**
     * 退会確認ダイアログ
     * Positive deletes the account, neutral opens the subscription settings of the store and
     * negative just closes.
     *
     * @param manager  フラグメントマネージャ
     * @param context  文言取得用
     * @param listener ボタンの通知先
     * @param title    タイトル(nullならタイトルなし)
     */
    public static void showConfirmDeleteAccount(FragmentManager manager, Context context,
                                                AlertDialogFragment.OnSelectListener listener, String title) {
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARGS_KEY_TITLE, title);
        args.putString(AlertDialogFragment.ARGS_KEY_MESSAGE, context.getString(R.string.alert_dialog_delete_account_message));
        args.putString(AlertDialogFragment.ARGS_KEY_POSITIVE, context.getString(R.string.alert_dialog_delete_account_positive));
        args.putString(AlertDialogFragment.ARGS_KEY_NEGATIVE, context.getString(R.string.common_dialog_negative));
        args.putString(AlertDialogFragment.ARGS_KEY_NEUTRAL, context.getString(R.string.alert_dialog_delete_account_neutral));
        args.putBoolean(AlertDialogFragment.ARGS_KEY_CANCELLABLE, true);
        show(manager, args, listener);
    }

    /**
     * Nothing is shown without a fragment manager. The dialog is added even after the state was
     * saved, so a result that arrives in the background still shows its message.
     */
    private static void show(FragmentManager manager, Bundle args, AlertDialogFragment.OnSelectListener listener) {
        if (manager == null) {
            return;
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        dialog.setOnSelectListener(listener);
        ViewUtil.showAllowingStateLoss(dialog, manager, null);
    }
}
