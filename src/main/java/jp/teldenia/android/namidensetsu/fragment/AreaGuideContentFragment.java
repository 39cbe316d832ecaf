/*
 * Builds one area's guide page from the area id stored by newInstance(). onCreateView() gets the
 * address from the shared web-address data in DataHolder, with the area added as a query
 * parameter, and loads it into the web view. The web view is given the swipe-refresh helper when
 * it is set up. onRequestBack() and onPause() pass their calls on to the web view and the helper,
 * and do nothing useful until the view exists.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * エリアガイドの1エリア分のページ
 * Shows the area guide web page of one area, with pull-to-refresh. Back goes through the page
 * history first.
 */
public class AreaGuideContentFragment extends Fragment implements TransitionManager.OnRequestBackCallback {

    /**
     * The area id is kept in the arguments bundle, so it is still there when the system recreates
     * the fragment.
     */
    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";

    private View mRootView;

    private WebCustomView mWeb;

    /**
     * Created in onCreateView() and shared with the web view, so it is null until the view exists,
     * which is why onPause() checks for it.
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * @param areaId エリアID
     */
    public static AreaGuideContentFragment newInstance(int areaId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_AREA_ID, areaId);
        AreaGuideContentFragment fragment = new AreaGuideContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the view keeps the loaded page when the pager brings this page back.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.area_guide_content_fragment, container, false);

        // This requires the fragment to be made with newInstance(), since getArguments() is
        // dereferenced without a null check.
        int areaId = getArguments().getInt(ARGS_KEY_AREA_ID);

        mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.area_guide_content_refresh));

        // The area is passed as surf_gaikyo_area, the area code of the area guide page.
        String queryParameter = GetWebViewAddressData.addAreaQueryParameter("", areaId);
        String address = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(
                GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.AREA_GUIDE, queryParameter);

        mWeb = ViewUtil.findViewById(mRootView, WebCustomView.class, R.id.area_guide_content_web_custom_view);
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, mSwipeRefreshHelper);
        mWeb.loadUrl(address);

        return mRootView;
    }

    @Override
    public boolean onRequestBack() {
        // Before onCreateView() has run, mWeb is null and false is returned; after that, the web
        // view's own answer is passed through.
        return mWeb != null && mWeb.requestBack();
    }

    @Override
    public void onPause() {
        if (mSwipeRefreshHelper != null) {
            mSwipeRefreshHelper.onPause();
        }
        super.onPause();
    }
}
