/*
 * Builds an alert that asks the user to update, with one positive button. That button opens the
 * app's store page through TransitionManager and then asks it to finish. The fragment is not
 * cancelable, so the button is the only way out of the dialog. Once the dialog is shown, the
 * message and the button text are both set to one pixel font size from resources.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class RequestVersionUpDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog ret = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.request_version_up_dialog_message))
                .setPositiveButton(getString(R.string.common_dialog_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The store is opened before finish is requested, so the store
                                // launch happens while the context is still available.
                                TransitionManager.getInstance().openMyStore(getContext());

                                TransitionManager.getInstance().requestFinish();
                            }
                        }
                )
                .create();

        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Sizes are applied in onShow because the message view and the positive button
                // only exist once the dialog is shown.
                int fontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);

                AlertDialog alert = (AlertDialog) dialog;

                TextView message = ViewUtil.findViewById(alert, TextView.class, android.R.id.message);
                // getDimensionPixelSize returns pixels, so COMPLEX_UNIT_PX uses the value as
                // given, with no further scaling.
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        });

        // Turns off back-key and outside-touch dismissal, so the dialog closes only through the
        // positive button.
        setCancelable(false);

        return ret;
    }
}
