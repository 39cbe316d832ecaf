/*
 * Shows one web page in a WebCustomView. Its URL is looked up from GetWebViewAddressData using an
 * address type and a query parameter kept in the arguments. Loading normally happens in
 * onCreateView, but an instance made with initViewOnCreate false waits until initView() is called,
 * and isInitView keeps initView from running twice. Back presses go to the web view, and the swipe
 * refresh helper is paused along with the fragment.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 天気情報Webコンテンツ表示Fragment
 */
public class WeatherInformationContentFragment extends Fragment implements TransitionManager.OnRequestBackCallback {

    private WebCustomView mWeb;
    private View mRootView;

    /** 画面更新クラス */
    private SwipeRefreshHelper mSwipeRefreshHelper;

    /** initView()実行済みか */
    private boolean isInitView = false;

    /**
     * The address type is stored as its enum ordinal; for example, the third constant is saved as
     * 2 and read back as values()[2].
     */
    private static final String ARGS_KEY_ADDRESS_TYPE = "ARGS_KEY_ADDRESS_TYPE";
    private static final String ARGS_KEY_QUERY_PARAMETER = "ARGS_KEY_QUERY_PARAMETER";
    /**
     * Stores initViewOnCreate as given: true means the page is set up in onCreateView, and false
     * defers it.
     */
    private static final String ARGS_KEY_NOT_INIT_VIEW = "ARGS_KEY_NOT_INIT_VIEW";

    public WeatherInformationContentFragment() {
    }

    /**
     * インスタンス生成
     * @param addressType
     * @param queryParameter
     * @return
     */
    public static WeatherInformationContentFragment newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType, String queryParameter) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_ADDRESS_TYPE, addressType.ordinal());
        args.putString(ARGS_KEY_QUERY_PARAMETER, queryParameter);
        WeatherInformationContentFragment fragment = new WeatherInformationContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * インスタンス生成（falseを渡すとView生成時にinitView()を呼ばない）
     * @param addressType
     * @param queryParameter
     * @param initViewOnCreate
     * @return
     */
    public static WeatherInformationContentFragment newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType, String queryParameter, boolean initViewOnCreate) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_ADDRESS_TYPE, addressType.ordinal());
        args.putString(ARGS_KEY_QUERY_PARAMETER, queryParameter);
        args.putBoolean(ARGS_KEY_NOT_INIT_VIEW, initViewOnCreate);
        WeatherInformationContentFragment fragment = new WeatherInformationContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once; a later onCreateView returns it unchanged and does not
        // load the page again.
        if(mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.weather_information_content_fragment, container, false);

        {
            // Both views are looked up before initView, which hands the refresh helper to the web
            // view.
            mSwipeRefreshHelper = new SwipeRefreshHelper(
                    ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.weather_information_content_refresh));
            mWeb = ViewUtil.findViewById(mRootView, WebCustomView.class, R.id.weather_information_content_web_custom_view);
        }

        // 指定が無ければView生成時に初期化する
        if(getArguments().getBoolean(ARGS_KEY_NOT_INIT_VIEW, true)) {
            initView();
        }

        return mRootView;
    }

    /**
     * Needs mWeb from onCreateView, so calling it before then fails; repeat calls return at once.
     */
    public void initView() {
        if(isInitView) {
            return;
        }
        // The flag is set before loading, so any further call does nothing.
        isInitView = true;

        Bundle args = getArguments();
        GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.values()[args.getInt(ARGS_KEY_ADDRESS_TYPE)];
        String queryParameter = args.getString(ARGS_KEY_QUERY_PARAMETER);
        // DataHolder builds the URL from the address type and the query parameter.
        String url = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(addressType, queryParameter);

        // WebViewの設定
        mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, mSwipeRefreshHelper);
        // The web view was initialized just above, without a control bar and with the refresh
        // helper, before the URL is loaded.
        mWeb.loadUrl(url);
    }

    @Override
    public boolean onRequestBack() {
        // Passes the back request to the web view and returns its answer unchanged.
        return mWeb.requestBack();
    }

    @Override
    public void onPause() {
        // The refresh helper is paused before the fragment's own pause runs.
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }

    /**
     * Lets callers check whether the page has been set up, for example before calling initView.
     */
    public boolean isInitView() {
        return isInitView;
    }
}
