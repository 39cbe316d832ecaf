/*
 * Shows a web page in a full-screen, untitled dialog with its own title text and a close control.
 * The title and URL go into the fragment's arguments in newInstance and are read back in
 * onCreateDialog. onCreateDialog builds the window, fills the title, prepares the web view and
 * loads the URL. A back-key press is first offered to the web view's requestBack, and the dialog
 * handles it only when that returns false.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class WebViewModalWindowDialogFragment extends DialogFragment{

    private WebCustomView mWeb;
    private static final String ARGS_KEY_TITLE = "ARGS_KEY_TITLE";
    private static final String ARGS_KEY_URL = "ARGS_KEY_URL";

    /**
     * The title and URL go into the argument bundle instead of fields, so they stay available when
     * the framework re-creates the fragment.
     */
    public static WebViewModalWindowDialogFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_KEY_TITLE, title);
        bundle.putString(ARGS_KEY_URL, url);

        WebViewModalWindowDialogFragment frag = new WebViewModalWindowDialogFragment();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This needs the arguments set by newInstance: getArguments() returns null for a fragment
        // made with the bare constructor.
        final String title = getArguments().getString(ARGS_KEY_TITLE);
        final String url = getArguments().getString(ARGS_KEY_URL);

        final Dialog dialog = new Dialog(getContext());
        // A window feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.web_view_modal_window_dialog_fragment);
        // The size is set after the content, so the dialog fills the screen. A null background
        // removes the window's default dialog background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        ViewUtil.findViewById(dialog, TextView.class, R.id.web_view_modal_window_title).setText(title);

        // mWeb is kept as a field because the key listener below calls it after this method
        // returns.
        mWeb = ViewUtil.findViewById(dialog, WebCustomView.class, R.id.web_view_modal_window_web_custom_view);
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, null);
        mWeb.loadUrl(url);

        ViewUtil.findViewById(dialog, View.class, R.id.web_view_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only the back key's down event goes to requestBack; a true return consumes it. All other
        // events return false and get the dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return mWeb.requestBack();
                    }
                }
                return false;
            }
        });

        return dialog;
    }

}
