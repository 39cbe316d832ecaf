/*
 * Builds a dialog that cannot be cancelled, with a single OK button that asks TransitionManager to
 * finish. Once the dialog is shown, its message and button text are resized to one shared
 * dimension.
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

/**
 * サービス終了ダイアログ
 *
 */
public class OutOfServiceDialogFragment extends DialogFragment
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.out_of_service_dialog_message))
                .setPositiveButton(getString(R.string.common_dialog_positive), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 終了
                        TransitionManager.getInstance().requestFinish();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The size is read in pixels and applied with COMPLEX_UNIT_PX so the dimension is
                // not scaled a second time.
                int dialogFontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);
                AlertDialog alertDialog = (AlertDialog) dialog;
                // This runs in onShow because the message view and buttons of an AlertDialog exist
                // only after it is shown.
                ViewUtil.findViewById(alertDialog, TextView.class, android.R.id.message).setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogFontSize);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogFontSize);
            }
        });

        // キャンセル不可
        setCancelable(false);
        // Together with setCancelable(false) above, back presses and outside taps cannot dismiss
        // the dialog, so OK is the only way out.
        return dialog;
    }
}
