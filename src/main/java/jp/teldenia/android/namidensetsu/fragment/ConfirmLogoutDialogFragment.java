/*
 * Asks the user to confirm logging out. The only state is a flag passed through the fragment
 * arguments. When the user confirms, a logout process starts and one of two tracking events is
 * recorded, chosen by that flag. When the flag is set, the news scene is also opened. A show
 * listener resizes the message and both buttons to one shared font dimension.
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
import jp.teldenia.android.namidensetsu.process.LogoutGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class ConfirmLogoutDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the flag and onCreateDialog reads it back.
     */
    private static final String ARGS_KEY_IS_AFTER_TRANSITION = "ARGS_KEY_IS_AFTER_TRANSITION";

    /**
     * Keeps the flag in the arguments bundle rather than a field, so the value is still there when
     * Android recreates the fragment.
     */
    public static ConfirmLogoutDialogFragment newInstance(final boolean isAfterTransition) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_KEY_IS_AFTER_TRANSITION, isAfterTransition);

        ConfirmLogoutDialogFragment ret = new ConfirmLogoutDialogFragment();
        ret.setArguments(args);
        return ret;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Assumes the fragment was built through newInstance; with no arguments, getArguments() is
        // null and this line throws.
        final boolean isAfterTransition = getArguments().getBoolean(ARGS_KEY_IS_AFTER_TRANSITION);
        AlertDialog ret = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.confirm_logout_dialog_message))
                .setPositiveButton(getString(R.string.common_dialog_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The logout process starts before the branch, so both paths log
                                // out and differ only in tracking and navigation.
                                new LogoutGmoApiProcess(true).start();
                                // A set flag records EVENT_NAME_70 and opens the NEWS scene with
                                // null data; otherwise only EVENT_NAME_71 is recorded and the
                                // screen stays where it is.
                                if(isAfterTransition){
                                    TrackingManager.getInstance()
                                            .onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_70);
                                    TransitionManager.getInstance().openScene(TransitionManager.SCENE.NEWS, null);
                                }else{
                                    TrackingManager.getInstance()
                                            .onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_71);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.common_dialog_negative), null)
                .create();

        // Sizing happens on show because an AlertDialog's message view and buttons are only built
        // once the dialog is shown; getButton returns null before that.
        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getDimensionPixelSize already yields pixels, which is why COMPLEX_UNIT_PX is
                // used below, so the size is not scaled by density a second time.
                int textSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);
                ViewUtil.findViewById(((AlertDialog) dialog), TextView.class, android.R.id.message)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });
        return ret;
    }
}
