/*
 * Shows one news URL in a web view with pull-to-refresh. newInstance stores the URL in the
 * fragment arguments, and onCreateView builds the view once and caches it. Back requests go to the
 * web view, the header title is reset on each resume, and the refresh helper is paused on pause.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ニュースフラグメント
 *
 */
public class NewsFragment extends BaseFragment implements TransitionManager.OnRequestBackCallback
{
    private static final String PARAM_KEY_URL = "PARAM_KEY_URL";

    private View mRootView;

    private WebCustomView mWeb;
    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * ニュースフラグメントのインスタンスを生成し、返す
     *
     * @param url 読みこむニュースURL
     * @return ニュースフラグメントのインスタンス
     */
    public static NewsFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        // Passing the URL through arguments, not a field, keeps it when the framework recreates
        // the fragment with its no-argument constructor.
        args.putString(PARAM_KEY_URL, url);

        NewsFragment newsFragment = new NewsFragment();
        newsFragment.setArguments(args);
        return newsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 生成済みならそれを返す
        if (mRootView != null)
        {
            // Reusing the cached view avoids inflating it again and reloading the page.
            return mRootView;
        }

        // 読みこむURL
        String url = getArguments().getString(PARAM_KEY_URL);

        // 生成
        View view = mRootView = inflater.inflate(R.layout.news_fragment, container, false);

        // スワイプリフレッシュ生成
        SwipeRefreshLayoutCustomView swipeRefreshLayout = ViewUtil.findViewById(view, SwipeRefreshLayoutCustomView.class, R.id.news_refresh);
        // The helper wraps the refresh layout and is handed to the web view below, so both share
        // one refresh state.
        mSwipeRefreshHelper = new SwipeRefreshHelper(swipeRefreshLayout);

        // Web生成
        WebCustomView web = mWeb = ViewUtil.findViewById(view, WebCustomView.class, R.id.news_fragment_web_custom_view);
        web.initialize(WebCustomView.TYPE.WITH_CONTROL_BAR, mSwipeRefreshHelper);
        web.setOnIsOutsideLinkCallback(new WebCustomView.OnIsOutsideLinkCallbackDefault());
        // The page is loaded only after initialize has set up the control bar and the refresh
        // helper.
        web.loadUrl(url);

        return view;
    }

    @Override
    public boolean onRequestBack()
    {
        // Returns whatever the web view reports for back, so the container knows whether back was
        // consumed.
        return mWeb.requestBack();
    }

    @Override
    public void onResume()
    {
        // The title is reset on each resume because the container and other screens set it too.
        super.onResume();
        // ヘッダ文言を設定
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_news));
    }

    @Override
    public void onPause()
    {
        // The refresh helper is paused before the superclass pause runs.
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }
}
