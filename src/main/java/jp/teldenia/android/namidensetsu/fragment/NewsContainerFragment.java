/*
 * Hosts a tabbed pager of news web pages. The view is inflated once and cached, and the pager's
 * adapter reads its pages and titles from a category list that starts with a single "new" entry
 * and is refilled when the category fetch posts its finished event over EventBus. Each page
 * selection is tracked and pushed onto a tab history through TransitionManager, so tab-back pops
 * that history and reselects an earlier page. Page-level back goes to the current child
 * NewsFragment. EventBus registration happens in onCreateView and onStart and is dropped in
 * onStop, and typhoon data is fetched on every resume.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.TyphoonAlertView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.db.NewsCategoryEntity;
import jp.teldenia.android.namidensetsu.db.NewsCategoryHeaderEntity;
import jp.teldenia.android.namidensetsu.process.NewsCategoryGetConnectionProcess;
import jp.teldenia.android.namidensetsu.process.TyphoonTransactionProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class NewsContainerFragment extends Fragment
        implements TransitionManager.OnRequestBackCallback, TabHistoryManager.OnTabBackCallback
{
    /**
     * History of selected tab positions for this container; TransitionManager pushes to it and
     * pops from it, and isValidTabBack reads its old count.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    /**
     * Backing list for the pager adapter, which reads this field on each call. Index 0 is always
     * the "new" entry, and any later entries come from the fetched category header.
     */
    private List<NewsCategoryEntity> mCategoryEntities;

    private View mRootView;

    private ViewPager mPager;
    private TabLayout mTab;
    private View mTabShadow;

    /**
     * Page view names indexed by tab position. trackingPosition ignores positions 5 and above, so
     * only the first five tabs are tracked.
     */
    private final TrackingManager.PAGE_VIEW_NAME[] mPageViewNames = new TrackingManager.PAGE_VIEW_NAME[]
    {
            TrackingManager.PAGE_VIEW_NAME.PAGE_42,
            TrackingManager.PAGE_VIEW_NAME.PAGE_68,
            TrackingManager.PAGE_VIEW_NAME.PAGE_69,
            TrackingManager.PAGE_VIEW_NAME.PAGE_70,
            TrackingManager.PAGE_VIEW_NAME.PAGE_71
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // 生成済みならそれを返す
        if (mRootView != null)
        {
            // Returning the cached view keeps the adapter, the page listener, the EventBus
            // registration and the category fetch from being set up a second time.
            return mRootView;
        }

        // 生成
        View view = mRootView = inflater.inflate(R.layout.news_container_fragment, container, false);

        // ViewPager初期化
        mPager = ViewUtil.findViewById(view, ViewPager.class, R.id.news_container_pager);
        // mRootView is the same view that was just inflated into view.
        mTab = ViewUtil.findViewById(mRootView, TabLayout.class, R.id.news_container_tab);
        mTabShadow = ViewUtil.findViewById(mRootView, View.class, R.id.news_container_tab_shadow);

        // ヘッダ初期化
        TyphoonAlertView typhoonAlertView = ViewUtil.findViewById(mRootView, TyphoonAlertView.class, R.id.typhoon_view);
        // When the typhoon alert request succeeds, the callback shows the top spacer if the alert
        // is visible and removes it otherwise.
        typhoonAlertView.setTyphoonAlertCallBack(new TyphoonAlertView.TyphoonAlertCallBack()
        {
            @Override
            public void requestSuccess(final boolean visibility)
            {
                View space = ViewUtil.findViewById(mRootView, View.class, R.id.typhoon_top_space);
                if (space != null)
                {
                    space.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
            }
        });
        typhoonAlertView.initialize();

        // The list must exist before updateCategories runs. With isInit true it holds only "new"
        // and does not touch the adapter, which is not set yet.
        mCategoryEntities = new ArrayList<>();
        updateCategories(true);

        // Keeps one neighbouring page on each side alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager())
        {
            @Override
            public Fragment getItem(final int i)
            {
                // 最初のタブ以外はカテゴリ用のアドレスにする
                NewsCategoryEntity newsCategoryEntity = mCategoryEntities.get(i);
                // Tab 0 already holds a full news address built in updateCategories. Other tabs
                // wrap the category's mUrl in the NEWS_CATEGORY_PREFIX address; for example, i = 2
                // calls getWebViewAddress(NEWS_CATEGORY_PREFIX, mCategoryEntities.get(2).mUrl,
                // null).
                String newsWebViewUrl = (i != 0) ?
                        DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.NEWS_CATEGORY_PREFIX, newsCategoryEntity.mUrl, null) :
                        newsCategoryEntity.mUrl;
                return NewsFragment.newInstance(newsWebViewUrl);
            }

            @Override
            public int getCount()
            {
                // タブ数は変動する
                return mCategoryEntities.size();
            }

            @Override
            public CharSequence getPageTitle(final int position)
            {
                return mCategoryEntities.get(position).mName;
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(final int position)
            {
                // Each selection is sent to tracking and recorded in the tab history that
                // onTabBack later pops.
                trackingPosition(position);
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }

            @Override
            public void onPageScrollStateChanged(final int state)
            {

            }
        });

        // タブを設定
        mTab.setupWithViewPager(mPager);

        // 初期位置を指定
        trackingPosition(0);
        mPager.setCurrentItem(0);
        // Seeds the tab history with the first tab, next to the direct tracking call for position
        // 0.
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, 0);

        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_news));

        // 通信
        if (!EventBus.getDefault().isRegistered(this))
        {
            // Registration comes before the fetch starts so the finished event reaches
            // onEventMainThread. The isRegistered guard is needed because onStart registers as
            // well.
            EventBus.getDefault().register(this);
        }
        NewsCategoryGetConnectionProcess process = new NewsCategoryGetConnectionProcess(false);
        process.start();

        return mRootView;
    }

    /**
     * Positions past the end of mPageViewNames are skipped silently; with seven categories, tabs 5
     * and 6 send no page view.
     */
    private void trackingPosition(int position)
    {
        // トラッキング
        if (position < mPageViewNames.length)
        {
            TrackingManager.getInstance().onViewPage(mPageViewNames[position]);
        }
    }

    /**
     * Rebuilds the category list from scratch. With isInit false it appends the fetched header's
     * list. If no header exists yet, it returns after keeping only "new", and tab visibility and
     * the adapter are left as they were.
     */
    private void updateCategories(boolean isInit)
    {
        // 取得済みのを一旦クリア
        mCategoryEntities.clear();

        // 「新着」URLを格納
        NewsCategoryEntity newsCategoryEntity = new NewsCategoryEntity();
        newsCategoryEntity.mName = getString(R.string.scene_title_news_category_new);
        newsCategoryEntity.mUrl = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.NEWS);
        mCategoryEntities.add(newsCategoryEntity);

        if (!isInit)
        {
            // 通信やDBから取得したベース情報を追加
            NewsCategoryHeaderEntity newsCategoryHeaderEntity = DataHolder.getInstance().mNewsCategoryData.getHeaderEntity();
            if (newsCategoryHeaderEntity == null)
            {
                return;
            }
            mCategoryEntities.addAll(newsCategoryHeaderEntity.mList);
        }
        // 「新着」だけかタブ１つのときはタブを消す
        if (mCategoryEntities.size() <= 1)
        {
            mTab.setVisibility(View.GONE);
            mTabShadow.setVisibility(View.GONE);
        }
        else
        {
            mTab.setVisibility(View.VISIBLE);
            mTabShadow.setVisibility(View.VISIBLE);
        }

        if (!isInit)
        {
            // ついかされた状態を伝える
            PagerAdapter adapter = mPager.getAdapter();
            // The adapter must be told the list changed before its count and titles are read
            // below.
            adapter.notifyDataSetChanged();

            // タブ数の変動に対応（足りないタブは追加し、既存のタブは文言を更新する）
            for (int i = 0; i < adapter.getCount(); i++)
            {
                if (i > mTab.getTabCount() - 1)
                {
                    mTab.addTab(mTab.newTab().setText(adapter.getPageTitle(i)));
                }
                else
                {
                    mTab.getTabAt(i).setText(adapter.getPageTitle(i));
                }
            }
        }
    }

    @Override
    public boolean onRequestBack()
    {
        // 有効な子フラグメントのバックを行う
        NewsFragment newsFragment = (NewsFragment) OtherUtil.getViewPagerChildFragment(mPager, -1, getChildFragmentManager());
        if (newsFragment != null)
        {
            return newsFragment.onRequestBack();
        }

        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop()
    {
        // Pairs with the registration in onStart, so this fragment does not receive category
        // events while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // 台風情報はResumeで取得
        TyphoonTransactionProcess process = new TyphoonTransactionProcess(false);
        process.start();
    }

    // EventBusから飛んでくる結果
    public void onEventMainThread(NewsCategoryGetConnectionProcess.NewsCategoryGetConnectionProcessFinishedEvent event)
    {
        // The category fetch has finished. Rebuilding with isInit false appends the fetched
        // categories and refreshes the adapter and tabs; EventBus delivers this on the main
        // thread, so the views can be touched here.
        updateCategories(false);
    }

    @Override
    public boolean onTabBack()
    {
        // A negative result means there is nothing to pop. Returning false then leaves the back
        // handling to the caller.
        int tabNum = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (tabNum >= 0)
        {
            mPager.setCurrentItem(tabNum);
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidTabBack()
    {
        // Tab-back is only valid while the history reports older entries.
        return mTabHistoryManager.getOldCount() > 0;
    }
}
