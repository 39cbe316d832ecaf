/*
 * Hosts a full-screen dialog whose web view opens one of three login-related pages, with each TYPE
 * reading its address from DataHolder. getInstance stores the TYPE as an ordinal in the arguments,
 * and onCreateDialog restores it. Every URL the web view intercepts is passed to
 * LoginModalWindowDialogFragment.getLoginDataFromUrl; when login data is found, a conversion is
 * logged, the login is handed to NativeLoginAlreadyUserModalWindowDialogFragment.processLogin
 * together with this dialog, and the page is blanked. The back key first navigates inside the web
 * view.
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
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class NativeLoginWebViewModalWindowDialogFragment extends DialogFragment {
    private static final String ARGS_KEY_TYPE = "ARGS_KEY_TYPE";

    private TYPE mType;
    private WebCustomView mWeb;

    /**
     * The type travels as its ordinal, so the order of the TYPE constants decides which page a
     * recreated fragment restores; reordering them changes that mapping.
     */
    public static NativeLoginWebViewModalWindowDialogFragment getInstance(TYPE type) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TYPE, type.ordinal());

        NativeLoginWebViewModalWindowDialogFragment fragment = new NativeLoginWebViewModalWindowDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments come only from getInstance; a fragment created any other way has none, and
        // this line throws.
        mType = TYPE.values()[getArguments().getInt(ARGS_KEY_TYPE)];
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.native_login_web_view_modal_window_dialog_fragment);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        mWeb = ViewUtil.findViewById(dialog, WebCustomView.class, R.id.native_login_web_view_modal_window_web_custom_view);

        ViewUtil.findViewById(dialog, View.class, R.id.native_login_web_view_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mWeb.initializeLogin(null);
        mWeb.setOnUrlInterceptCallback(new WebCustomView.OnUrlInterceptCallback() {

            @Override
            public RESULT onUrlIntercept(String url) {
                // A null result means the URL carries no login data and the web view handles it
                // normally; otherwise the pair holds the LoginData and a Boolean.
                Pair result = LoginModalWindowDialogFragment.getLoginDataFromUrl(url);
                if (result == null) {
                    return RESULT.ORIGINAL_PROCESS;
                }

                TrackingManager.getInstance().onEventConversion(TrackingManager.EVENT_CONVERSION_NAME.CONVERSION_1);
                NativeLoginAlreadyUserModalWindowDialogFragment.processLogin((LoginData) result.first, (Boolean) result.second, mWeb, NativeLoginWebViewModalWindowDialogFragment.this);
                // Once the login has been handed off, BLANK is returned instead of
                // ORIGINAL_PROCESS.
                return RESULT.BLANK;
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down of back is handled, and requestBack's result decides whether
                // the event is consumed; when it returns false, the dialog's default back handling
                // runs. Key-up and other keys pass through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return mWeb.requestBack();
                }
                return false;
            }
        });

        String url = mType.getUrl();
        // A null or empty address skips loading and leaves the web view blank.
        if (!OtherUtil.isEmptyString(url)) {
            mWeb.loadUrl(url);
        }

        return dialog;
    }

    /**
     * Each constant maps to the same-named WEBVIEW_ADDRESS_TYPE, and its address is read from
     * DataHolder at the moment getUrl is called.
     */
    public enum TYPE {
        FORGET_LOGIN_INFORMATION() {
            @Override
            String getUrl() {
                return DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORGET_LOGIN_INFORMATION);
            }
        },
        RESETTING_LOGIN_INFORMATION() {
            @Override
            String getUrl() {
                return DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.RESETTING_LOGIN_INFORMATION);
            }
        },
        REGISTRATION_NEW() {
            @Override
            String getUrl() {
                return DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.REGISTRATION_NEW);
            }
        },;

        abstract String getUrl();
    }
}
