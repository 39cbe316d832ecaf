/*
 * Opens a full-screen, title-less dialog that shows the bundled licenses.html asset in a web view
 * with no control bar. A close view in the layout dismisses the dialog. The Back key goes to the
 * web view first, so in-page history is walked back before the dialog handles Back itself.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class CopyrightNoticeModalWindowDialogFragment extends DialogFragment {

    private WebCustomView mWeb;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        Dialog ret = new Dialog(getContext());
        // Android requires window features to be requested before setContentView, so this order
        // cannot be swapped.
        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ret.setContentView(R.layout.copyright_notice_modal_window_dialog_fragment);
        // MATCH_PARENT in both directions makes the dialog fill the screen, and the null
        // background removes the default dialog frame.
        ret.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ret.getWindow().setBackgroundDrawable(null);

        mWeb = ViewUtil.findViewById(ret, WebCustomView.class, R.id.copyright_notice_modal_window_web_custom_view);
        // Null is passed for the refresh helper because this layout has no swipe-to-refresh.
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, null);
        mWeb.loadUrl("file:///android_asset/licenses.html");

        ViewUtil.findViewById(ret, View.class, R.id.copyright_notice_modal_window_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismiss();
                    }
                });
        ret.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Back is forwarded, so one press reaches the web view once.
                // Every other event returns false and the dialog handles it as usual, which
                // includes dismissing on Back when the web view declines.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return mWeb.requestBack();
                    }
                }
                return false;
            }
        });
        return ret;
    }
}
