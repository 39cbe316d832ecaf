package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * アプリお試し説明モーダルウインドウ
 * Shown when a user logs in with an app trial. It explains the trial and, when the end of the
 * trial is known, shows its last day. It only informs: the trial itself is decided and ended
 * elsewhere.
 */
public class AppTrialModalWindowDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        // A window feature must be requested before setContentView().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_trial_modal_window_dialog_fragment);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A full-screen window with no background lets the layout supply its own backdrop.
        dialog.getWindow().setBackgroundDrawable(null);

        // The trial end is stored at login as epoch milliseconds. Zero or less means it is not
        // known, and the line is hidden.
        TextView limit = ViewUtil.findViewById(dialog, TextView.class, R.id.app_trial_modal_window_limit);
        long trialLast = PreferencesManager.getInstance().getLong("PREF_KEY_TRIAL_LAST");
        if (trialLast > 0) {
            limit.setText(getString(R.string.app_trial_modal_window_limit,
                    CalendarUtil.getDateStringFromDate(new Date(trialLast))));
            limit.setVisibility(View.VISIBLE);
        } else {
            limit.setVisibility(View.GONE);
        }

        ViewUtil.findViewById(dialog, View.class, R.id.app_trial_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
