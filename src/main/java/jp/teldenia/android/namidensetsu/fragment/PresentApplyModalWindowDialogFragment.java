/*
 * Shows a full-screen modal dialog with no title that holds a WebCustomView and loads the PRESENT
 * web address, built with join status, registration date and super-live parameters. All wiring is
 * done once in onCreateDialog. The close view dismisses the fragment. A back-key press goes first
 * to the web view, and its requestBack result decides whether the dialog still handles the key
 * itself.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PresentApplyModalWindowDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read later by the key listener, so the listener depends on
     * creation having finished first.
     */
    private WebCustomView mWeb;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog ret = new Dialog(getContext());

        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ret.setContentView(R.layout.present_apply_modal_window_dialog_fragment);
        ret.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Clearing the window background means only the inflated layout draws, across the full
        // MATCH_PARENT area set just above.
        ret.getWindow().setBackgroundDrawable(null);

        String param = null;
        // Each helper receives the previous result and returns the extended string, starting from
        // null. The parameters are therefore built in exactly this call order.
        param = GetWebViewAddressData.addJoinStatusParameter(param);
        param = GetWebViewAddressData.addRegistrationDateParameter(param);
        param = GetWebViewAddressData.addIsSuperLiveParameter(param);
        String address = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(
                GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.PRESENT, param);

        mWeb = ViewUtil.findViewById(ret, WebCustomView.class, R.id.present_apply_modal_window_web_custom_view);
        // The view is initialised without a control bar and with a null second argument before
        // loadUrl is called, and the code keeps that order.
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, null);
        mWeb.loadUrl(address);

        ViewUtil.findViewById(ret, View.class, R.id.present_apply_modal_window_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        ret.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the ACTION_DOWN half of a back press is checked, so each press is judged
                // once. Returning true consumes the key. Returning false lets the dialog's normal
                // back handling run, which cancels it.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return mWeb.requestBack();
                }
                return false;
            }
        });


        return ret;
    }
}
