/*
 * Asks the user to update the app. The update button opens the store page, the later button lets
 * the app continue, and a checkbox state is saved in preferences. The dialog cannot be cancelled
 * and the update button does not close it, so of its buttons only the later button dismisses it.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

public class UpdateAppDialogFragment extends DialogFragment {

  /**
   * Implemented by the caller to resume app startup when the user picks later.
   */
  public interface DialogUpdateAppListener {
    /**
     * アプリの起動を継続する。
     */
    void onContinueApp();
  }

  /**
   * The listener is kept in a field rather than in the arguments Bundle, so only an instance built
   * here has one; the later button checks it for null.
   */
  public static UpdateAppDialogFragment newInstance(DialogUpdateAppListener dialogListener) {
    Bundle args = new Bundle();
    UpdateAppDialogFragment fragment = new UpdateAppDialogFragment();
    fragment.setArguments(args);
    fragment.dialogListener = dialogListener;
    return fragment;
  }

  private DialogUpdateAppListener dialogListener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getLayoutInflater();
    View checkBoxView = inflater.inflate(R.layout.layout_checkbox_do_not_show_again, null);
    CheckBox checkBox = checkBoxView.findViewById(R.id.cbx_do_not_show_today);
    AlertDialog alert = new AlertDialog.Builder(getContext())
            .setMessage(R.string.text_new_app_version_available)
            .setPositiveButton(getString(R.string.text_update_immediate), null)
            .setNegativeButton(getString(R.string.text_update_later), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (dialogListener != null) {
                  dialogListener.onContinueApp();
                }
                dismiss();
              }
            }).setView(checkBoxView)
            .create();
    // Checking the box stores the current time in milliseconds under
    // PREF_KEY_DO_NOT_SHOW_UPDATE_APP_TODAY, and unchecking stores 0; commit writes synchronously.
    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (buttonView.isChecked()) {
        PreferencesManager.getInstance().edit().putLong("PREF_KEY_DO_NOT_SHOW_UPDATE_APP_TODAY", System.currentTimeMillis()).commit();
      } else {
        PreferencesManager.getInstance().edit().putLong("PREF_KEY_DO_NOT_SHOW_UPDATE_APP_TODAY", 0).commit();
      }
    });
    // On dismiss the key is reset to 0 unless the box is still checked, so the saved time remains
    // only when the dialog closes with the box checked.
    alert.setOnDismissListener(dialog -> {
      if (!checkBox.isChecked()) {
        PreferencesManager.getInstance().edit().putLong("PREF_KEY_DO_NOT_SHOW_UPDATE_APP_TODAY", 0L).commit();
      }
    });
    setCancelable(false); // 戻るボタンで閉じないようにする
    // The positive button was built with a null listener and gets its own listener once the dialog
    // is shown, so a tap opens the store without closing the dialog.
    alert.setOnShowListener(dialog -> alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
      // アプリ更新
      Context context = requireContext();
      String appPackageName = context.getPackageName();
      // Tries the market scheme first; if no activity handles it, the same package id is opened as
      // a Play Store web page.
      try {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackageName)));
      } catch (ActivityNotFoundException anfe) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
      }
    }));
    return alert;
  }

}
