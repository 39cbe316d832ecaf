/*
 * Shows a registration-confirmation web page inside a web view with a control bar, tied to a
 * swipe-to-refresh helper. The page address comes from the shared DataHolder, and a join_status
 * parameter chosen by the current user type is appended to it. The root view is built and the page
 * loaded only once per fragment instance. Back requests go to the web view, pause is passed on to
 * the refresh helper, and resume sets the page-view name for tracking.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class ConfirmRegistFragment extends BaseFragment implements TransitionManager.OnRequestBackCallback {

    /**
     * Cached root view; later onCreateView calls return it unchanged, so the page is not reloaded
     * when the view is recreated.
     */
    private View mRootView;

    private WebCustomView mWeb;

    private SwipeRefreshHelper mSwipeRefreshHelper;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.confirm_regist_fragment, container, false);

            // The helper is created first because mWeb.initialize below receives it.
            mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(
                    mRootView, SwipeRefreshLayoutCustomView.class, R.id.confirm_regist_refresh));


            // Every suffix added below starts with '&' and is joined as plain text, with no URL
            // encoding.
            String path = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData
                    .WEBVIEW_ADDRESS_TYPE.CONFIRM_REGIST);
            mWeb = ViewUtil.findViewById(mRootView, WebCustomView.class, R.id.confirm_regist_fragment_web_custom_view);
            mWeb.initialize(WebCustomView.TYPE.WITH_CONTROL_BAR, mSwipeRefreshHelper);
            // Maps the user type to join_status, for example NORMAL gives path + "&join_status=1"
            // and APP_TRIAL gives "&join_status=8&registration_date=" plus the stored date. Any
            // type not listed leaves the path unchanged. Switching on a null enum would throw.
            switch (DataHolder.getInstance().mUserData.getUserType()) {
                case NO_CHARGING:
                    path += "&join_status=7";
                    break;
                case WEB_TRIAL:
                    // Both trial types read the same preference key, so WEB_TRIAL and APP_TRIAL
                    // differ only in the join_status value.
                    path += "&join_status=6&registration_date="
                            + PreferencesManager.getInstance().getString("PREF_KEY_TRIAL_REGISTRATION_DATE");
                    break;
                case APP_TRIAL:
                    path += "&join_status=8&registration_date="
                            + PreferencesManager.getInstance().getString("PREF_KEY_TRIAL_REGISTRATION_DATE");
                    break;
                case TEMPORARY_REGISTRATION:
                    path += "&join_status=5";
                    break;
                case NORMAL:
                    path += "&join_status=1";
                    break;
                case GUEST:
                    path += "&join_status=3";
                    break;
            }

            mWeb.loadUrl(path);
            // The title is set only on first creation, together with the page load.
            TransitionManager.getInstance().setTitle(getString(R.string.setting_title_profile));
        }

        return mRootView;
    }

    @Override
    public boolean onRequestBack() {
        return mWeb.requestBack();
    }

    @Override
    public void onPause() {
        // The refresh helper is paused before the base class pause runs.
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the name is in place when the base class's resume logic
        // runs.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_76;
        super.onResume();
    }
}
