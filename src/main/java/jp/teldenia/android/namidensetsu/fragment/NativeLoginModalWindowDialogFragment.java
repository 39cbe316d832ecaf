/*
 * Shows a full-screen, title-less entry dialog that asks whether the user already has an account
 * or is new, and sends each choice to the matching modal through TransitionManager. While building
 * the dialog it asks TransitionManager whether a trial is available and then, on the UI thread,
 * swaps the new-user banner image and shows or hides the trial description. Both account buttons
 * log a tracking event, open the next modal and then close this one after a short delay through
 * dismissDelayed, which other dialogs in the package also call.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.billing.SubscriptionHelper;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class NativeLoginModalWindowDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.native_login_modal_window_dialog_fragment);

        // A match-parent window with a null background lets the layout fill the screen without the
        // default dialog frame.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        // The trial callback may run off the UI thread, so the view changes are posted through
        // runOnUiThread; requireActivity throws if the fragment has been detached by the time the
        // callback runs.
        TransitionManager.getInstance().checkTrialItem((result, isCanTrial) ->
                requireActivity().runOnUiThread(() -> {
                    // The trial art and description appear only when the check succeeded and also
                    // reported a trial; a failed check falls back to the regular new-user image
                    // with the description removed (GONE).
                    if (result == SubscriptionHelper.OnCheckTrialCallback.RESULT.SUCCEEDED &&
                            isCanTrial) {
                        ViewUtil.findViewById(dialog, ImageView.class,
                                R.id.native_login_modal_window_new_user).setImageResource(
                                R.mipmap.native_login_top_trial);
                        ViewUtil.findViewById(dialog, TextView.class,
                                R.id.native_login_trial_description).setVisibility(View.VISIBLE);
                    } else {
                        ViewUtil.findViewById(dialog, ImageView.class,
                                R.id.native_login_modal_window_new_user).setImageResource(
                                R.mipmap.native_login_top_new);
                        ViewUtil.findViewById(dialog, TextView.class,
                                R.id.native_login_trial_description).setVisibility(View.GONE);
                    }
                }));

        ViewUtil.findViewById(dialog, View.class, R.id.native_login_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewUtil.findViewById(dialog, View.class, R.id.native_login_modal_window_already_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_50);
                TransitionManager.getInstance().openNativeLoginAlreadyUserModalWindow();
                // The next modal is requested first, and this dialog is dismissed 300 ms later
                // rather than at once.
                dismissDelayed(v, NativeLoginModalWindowDialogFragment.this, 300);
            }
        });
        ViewUtil.findViewById(dialog, View.class, R.id.native_login_modal_window_new_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_51);
                TransitionManager.getInstance().openNativeLoginNewUserModalWindow();
                dismissDelayed(v, NativeLoginModalWindowDialogFragment.this, 300);
            }
        });

        return dialog;
    }

    /**
     * Posts a dismiss onto the view's message queue after delay milliseconds, holding the fragment
     * only through a weak reference so the pending post does not keep it alive; if the fragment
     * has been collected by then, nothing happens. With a null view it dismisses immediately, and
     * with both arguments null it does nothing.
     */
    public static void dismissDelayed(View v, DialogFragment dialogFragment, int delay) {
        final WeakReference<DialogFragment> weakFragment = new WeakReference<>(dialogFragment);

        if (v != null) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogFragment fragment = weakFragment.get();
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                }
            }, delay);
        } else if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onResume() {
        // The page view is logged on every resume, including returns from the background, not just
        // on first display.
        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_60);
        super.onResume();
    }
}
