/*
 * Asks the user to confirm leaving the app. The positive button asks TransitionManager to finish,
 * and the negative button only closes the dialog. Unlike the general confirmation dialog it posts
 * no event. When shown, it applies the same large font size to the message and both buttons.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * アプリ終了確認ポップアップ
 */
public class ConfirmFinishDialogFragment extends DialogFragment {

    /**
     * Public no-argument constructor, which the fragment framework uses to recreate the dialog,
     * for example after a configuration change.
     */
    public ConfirmFinishDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setMessage(getString(R.string.confirm_finish_dialog_text))
        .setPositiveButton(getString(R.string.common_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only requests finishing; what finishing involves is left to TransitionManager.
                TransitionManager.getInstance().requestFinish();
            }
        })
        .setNegativeButton(getString(R.string.common_dialog_negative), null)
        .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The pixel size is applied with COMPLEX_UNIT_PX inside onShow, because the
                // message view and buttons exist only once the dialog is showing.
                int fontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);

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

}
