/*
 * Hosts two tabbed pages in a ViewPager, "My Point" at position 0 and "My Tool" at position 1.
 * Each page is a SettingEditMyPointFragment of the matching TYPE. The first tab comes from the
 * ARGS_TAB_TAG argument. Every selected page, including the first, is reported to TrackingManager
 * and pushed onto this container's TabHistoryManager through TransitionManager. onTabBack pops
 * that history to step back through earlier tabs. The editing checks ask the pages in the pager
 * and report true if any page is editing.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * マイポイント編集コンテナー画面
 */

public class SettingEditMyPointContainerFragment extends Fragment implements TransitionManager.OnIsEditing, TabHistoryManager.OnTabBackCallback {
    /**
     * Bundle key for the index of the tab shown first.
     */
    public static final String ARGS_TAB_TAG = "ARGS_TAB_TAG";

    /**
     * Array order sets page positions and must match the cases in getItem and trackingPosition.
     */
    private static final int[] TAB_RESIDS = new int[]{
            R.string.setting_edit_container_mypoint,
            R.string.setting_edit_container_mytool
    };
    private View mRootView;
    private ViewPager mPager;
    private TabLayout mTab;
    private String[] mTabStrings;
    /**
     * Tab history owned by this container: pages are pushed on each selection and popped in
     * onTabBack.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();


    /**
     * Stays 0, the My Point tab, when the argument is absent.
     */
    private int mIndex;

    /**
     * コンテナー作成
     *
     * @return コンテナー
     */
    public static SettingEditMyPointContainerFragment newInstance(int index) {
        // The index stored here is read back in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_TAB_TAG, index);

        SettingEditMyPointContainerFragment fragment = new SettingEditMyPointContainerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips the initial tracking and history push below, so they
        // happen once per instance.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.setting_edit_mypoint_container_fragment, container, false);

        mTabStrings = new String[TAB_RESIDS.length];
        for (int i = 0; i < mTabStrings.length; i++) {
            mTabStrings[i] = getString(TAB_RESIDS[i]);
        }

        //  === 引数からタブ番号を取得する ===
        Bundle bundle = getArguments();
        // Missing arguments leave mIndex at 0.
        if (bundle != null && bundle.containsKey(ARGS_TAB_TAG)) {
            mIndex = bundle.getInt(ARGS_TAB_TAG);
        }

        mPager = ViewUtil.findViewById(mRootView, ViewPager.class, R.id.setting_edit_mypoint_container_pager);
        //  ＜慎重に＞ 現在の画面と左右隣の計3ページを保持するようにする
        mPager.setOffscreenPageLimit(1);
        // FragmentPagerAdapter calls getItem only for a position that has no fragment yet in the
        // child fragment manager.
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mTabStrings.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabStrings[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Any unexpected position falls back to a My Point page.
                switch (position) {
                    case 0:
                    default:
                        return SettingEditMyPointFragment.createInstance(SettingEditMyPointFragment.TYPE.MYPOINT);

                    case 1:
                        return SettingEditMyPointFragment.createInstance(SettingEditMyPointFragment.TYPE.MYTOOL);
                }
            }
        });
        // The page asked for (0 My Point, 1 My Tool) is shown first.
        mPager.setCurrentItem(mIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each user-visible tab change is tracked and recorded so back can return to it.
                trackingPosition(position);

                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // onPageSelected does not fire for the page shown first, so that page is tracked and
        // pushed to the history explicitly below.
        mTab = ViewUtil.findViewById(mRootView, TabLayout.class, R.id.setting_edit_mypoint_container_tab);
        // Builds the tabs from getPageTitle and links tab taps to the pager.
        mTab.setupWithViewPager(mPager);

        //  初期トラッキング
        trackingPosition(mIndex);

        //  初期ヒストリー追加
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mIndex);

        return mRootView;
    }

    /**
     * Maps a page position to its page-view event. Positions other than 0 and 1 send nothing.
     */
    public void trackingPosition(int position) {
        switch (position) {
            case 0:
                TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_73);
                break;

            case 1:
                TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_74);
                break;
        }

    }

    //region OnIsEditing

    @Override
    public boolean onIsEditing() {
        // Stops at the first page that reports editing. Returns false when no page is editing or
        // no page implements OnIsEditing.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            Fragment fragment = OtherUtil.getViewPagerChildFragment(mPager, i, getChildFragmentManager());
            if (fragment instanceof TransitionManager.OnIsEditing) {
                TransitionManager.OnIsEditing onIsEditing = (TransitionManager.OnIsEditing) fragment;
                if (onIsEditing.onIsEditing()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onIsEditingInBack() {
        // Same scan as onIsEditing, asking each page for its back-specific answer.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            Fragment fragment = OtherUtil.getViewPagerChildFragment(mPager, i, getChildFragmentManager());
            if (fragment instanceof TransitionManager.OnIsEditing) {
                TransitionManager.OnIsEditing onIsEditing = (TransitionManager.OnIsEditing) fragment;
                if (onIsEditing.onIsEditingInBack()) {
                    return true;
                }
            }
        }

        return false;
    }
    //endregion

    //region Back関連

    @Override
    public boolean onTabBack() {
        // A negative index means there is no earlier tab to return to.
        int tabIndex = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (tabIndex >= 0) {
            mPager.setCurrentItem(tabIndex);

            return true;
        } else {
            // Reports the back press as not handled by the tab history.
            return false;
        }
    }

    @Override
    public boolean isValidTabBack() {
        // True only while the history holds older entries.
        return (mTabHistoryManager.getOldCount() > 0);
    }

    //endregion
}
