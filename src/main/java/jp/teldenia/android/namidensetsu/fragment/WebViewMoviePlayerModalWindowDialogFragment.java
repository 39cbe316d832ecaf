/*
 * Loads a URL into a full-screen, untitled dialog's web view that has a close control. Only the
 * URL passes through the fragment arguments. No key listener is installed, so the back key gets
 * the dialog's default handling. onCreateDialog does all the setup in one pass: read the argument,
 * build the window, prepare the web view, load the page, then wire the close control.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class WebViewMoviePlayerModalWindowDialogFragment extends DialogFragment {

    private String mTitle;
    private String mUrl;

    private WebCustomView mWeb;
    private static final String ARGS_KEY_URL = "ARGS_KEY_URL";


    /**
     * The URL goes into the argument bundle instead of a field, so it stays available when the
     * framework re-creates the fragment.
     */
    public static WebViewMoviePlayerModalWindowDialogFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_KEY_URL, url);

        WebViewMoviePlayerModalWindowDialogFragment frag = new WebViewMoviePlayerModalWindowDialogFragment();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        // This needs the arguments set by newInstance; without them getArguments() is null.
        mUrl = getArguments().getString(ARGS_KEY_URL);

        // The feature request has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.web_view_movie_player_modal_window_dialog_fragment);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        mWeb = ViewUtil.findViewById(dialog, WebCustomView.class, R.id.web_view_movie_player_modal_window_web_custom_view);
        // Unlike the titled dialog, this calls the three-argument initialize and passes false as
        // its last argument.
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, null, false);
        mWeb.loadUrl(mUrl);


        // The close control only dismisses the fragment, which also removes the dialog.
        ViewUtil.findViewById(dialog, View.class, R.id.web_view_movie_player_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
