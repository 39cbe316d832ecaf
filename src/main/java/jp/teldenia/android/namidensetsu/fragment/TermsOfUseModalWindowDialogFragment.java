/*
 * Shows the terms-of-use web page in a full-screen dialog. The page is a WebCustomView without a
 * control bar, loaded from the address held in DataHolder. The close button dismisses the dialog.
 * The back key goes to the web view first, so it steps back through page history before it closes
 * the dialog.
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
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TermsOfUseModalWindowDialogFragment extends DialogFragment {

    private WebCustomView mWeb;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_of_use_modal_window_dialog_fragment);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        // Requires DataHolder's web view address data to be loaded before the dialog is created.
        String url = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.TERMS_OF_USE);

        mWeb = ViewUtil.findViewById(dialog, WebCustomView.class, R.id.terms_of_use_modal_window_web_custom_view);
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, null);
        mWeb.loadUrl(url);

        ViewUtil.findViewById(dialog, View.class, R.id.terms_of_use_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN handles one back press once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // When requestBack returns true the key is consumed and the dialog stays open;
                    // when it returns false, the dialog's default back handling applies.
                    return mWeb.requestBack();
                }
                return false;
            }
        });

        return dialog;
    }


}
