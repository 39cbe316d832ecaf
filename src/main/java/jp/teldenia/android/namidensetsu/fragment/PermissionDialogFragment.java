/*
 * Shows a permission-denied message with OK and cancel buttons. OK calls the optional
 * ClickCallBack, while cancel and dismissal do nothing. On show, the message and both buttons get
 * one shared text size.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PermissionDialogFragment extends DialogFragment
{
    private static final String ARGS_KEY_IS_AFTER_TRANSITION = "ARGS_KEY_IS_AFTER_TRANSITION";

    /**
     * クリックリスナー
     */
    public interface ClickCallBack
    {
        void onClickOK();
    }

    /**
     * Optional listener that may be null; the positive click checks it before calling it.
     */
    public ClickCallBack mCallBack;

    public static PermissionDialogFragment newInstance()
    {
        // The arguments bundle is empty; onCreateDialog takes all its text from resources.
        Bundle args = new Bundle();
        PermissionDialogFragment result = new PermissionDialogFragment();
        result.setArguments(args);
        return result;
    }

    public void setCallBack(ClickCallBack callBack)
    {
        mCallBack = callBack;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        getArguments();

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getActivity().getString(R.string.text_permission_deny))
                .setPositiveButton(getString(R.string.common_dialog_positive), (DialogInterface dialogInterface, int which) -> {
                    // A null callback turns OK into a plain dismiss.
                    if (mCallBack != null)
                    {
                        mCallBack.onClickOK();
                    }
                })
                .setOnCancelListener((DialogInterface dialogInterface) -> {
                })
                .setNegativeButton(getString(R.string.common_dialog_negative), (DialogInterface dialogInterface, int which) -> {
                })
                .create();

        // Sizing waits for onShow because the buttons do not exist before the dialog is shown. The
        // size is in pixels, as in the other dialogs.
        dialog.setOnShowListener(dialogInterface -> {
            int dialogFontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            ViewUtil.findViewById(alertDialog, TextView.class, android.R.id.message).setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogFontSize);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogFontSize);
            // Unlike the single-button dialog, the negative button is resized as well.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogFontSize);
        });

        return dialog;
    }
}
