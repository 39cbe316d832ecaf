/*
 * One pager page showing either the Q&A or the inquiry web content in a WebCustomView with a
 * control bar and pull-to-refresh. The address type comes from the arguments as an enum ordinal
 * and is resolved to a URL. For the inquiry page, a guest-user flag is appended. The web view's
 * file chooser requests are routed to the system photo picker: the pending ValueCallback is held
 * in a field until the picker result answers it once. Back requests and onPause are forwarded to
 * the web view and the refresh helper.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class QaAndInquiryContentFragment extends Fragment  implements TransitionManager.OnRequestBackCallback {

    /**
     * Cached root view. A later onCreateView returns it unchanged, so the web view, helper and
     * launcher are only built the first time.
     */
    private View mRootView;

    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Holds the enum ordinal, so WEBVIEW_ADDRESS_TYPE's constant order must stay stable between
     * writing and reading the arguments.
     */
    private static final String ARGS_KEY_ADDRESS_TYPE = "ARGS_KEY_ADDRESS_TYPE";

    private WebCustomView mWeb;

    public static QaAndInquiryContentFragment newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType){
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_ADDRESS_TYPE, addressType.ordinal());
        QaAndInquiryContentFragment fragment = new QaAndInquiryContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ValueCallback<Uri[]> filePathCallback;
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(null != mRootView){
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.qa_and_inquiry_content_fragment, container, false);

        Bundle args = getArguments();
        // Converts the stored ordinal back to the enum. It relies on newInstance having set the
        // arguments; with none, args is null.
        GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.values()[args.getInt(ARGS_KEY_ADDRESS_TYPE)];

        mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.qa_and_inquiry_content_refresh));

        String address = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(addressType);

        mWeb = ViewUtil.findViewById(mRootView, WebCustomView.class, R.id.qa_and_inquiry_content_web_custom_view);
        // The refresh helper is passed to the web view, so both must exist before the page loads.
        mWeb.initialize(WebCustomView.TYPE.WITH_CONTROL_BAR, mSwipeRefreshHelper);

        // Guest users are marked as non-members on the inquiry page
        if (addressType == GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.INQUIRY) {
            // Starts empty, so every non-inquiry type and every non-guest user leaves the address
            // unchanged.
            String param = "";
            DataHolder holder = DataHolder.getInstance();
            if (null != holder) {
                UserData data = holder.mUserData;
                if (null != data) {
                    switch (data.getUserType()) {
                        case GUEST:
                            // Only the GUEST user type adds a flag. For example, a guest turns
                            // address into address + "&notuser=true", while other user types add
                            // nothing.
                            param = "&notuser=true";
                            break;
                    }
                }

            }
            address += param;
        }

        // Registered during view creation, before the fragment is started, as the Activity Result
        // API requires. The cached-view early return keeps it from being registered twice.
        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {

            // If no file chooser request is pending, the result has no one to answer and is
            // dropped.
            if (filePathCallback == null) {
                return;
            }

            if (uri != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                // A null uri, such as when the picker is closed without a choice, is reported to
                // the web view as a null result.
                filePathCallback.onReceiveValue(null);
            }

            // Clearing the callback ensures each chooser request is answered exactly once.
            filePathCallback = null;
        });
        mWeb.setOnFileChooserCallback(new WebCustomView.OnWebViewFileChooserCallback() {
            @Override
            public void openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the web view's callback in the outer field so the picker result above can
                // answer it. A newer request replaces any older one still pending.
                QaAndInquiryContentFragment.this.filePathCallback = filePathCallback;

                // The picker is limited to images.
                photoPickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            }
        });

        // The URL is loaded only after the guest flag and the file chooser hook are in place.
        mWeb.loadUrl(address);

        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_qa));

        return mRootView;
    }

    @Override
    public boolean onRequestBack() {
        // Back navigation is delegated entirely to the web view, and its result tells
        // TransitionManager whether the back request was used.
        return mWeb.requestBack();
    }

    @Override
    public void onPause() {

        // The helper is paused before the fragment's own pause runs.
        mSwipeRefreshHelper.onPause();

        super.onPause();
    }


}
