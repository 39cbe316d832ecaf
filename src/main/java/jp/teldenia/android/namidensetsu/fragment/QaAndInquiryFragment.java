/*
 * A two-tab screen that pairs a TabLayout with a ViewPager whose pages are
 * QaAndInquiryContentFragment instances for the Q&A and inquiry addresses. Position 0 is the Q&A
 * tab and position 1 is the inquiry tab. mContentDatas lists them in the same order as TYPE's tab
 * indexes. Each page selection reports a tracking page view and pushes the position onto a
 * TabHistoryManager through TransitionManager. Tab-back pops that history to switch pages. Plain
 * back requests are passed to the page fragment found for the pager.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class QaAndInquiryFragment extends Fragment implements TransitionManager.OnRequestBackCallback,
        TabHistoryManager.OnTabBackCallback {

    private static final String PARAM_KEY_TYPE = "PARAM_KEY_TYPE";

    /**
     * Builds the arguments that choose the starting tab. The enum ordinal is stored, and
     * onCreateView reads it back with values().
     */
    public static Bundle getParameter(TYPE type) {
        Bundle args = new Bundle();
        args.putInt(PARAM_KEY_TYPE, type.ordinal());
        return args;
    }

    /**
     * Each constant carries a pager position. Those positions must match the order of the entries
     * added to mContentDatas.
     */
    public enum TYPE {
        QA(0),
        INQUIRY(1),
        ;

        private int mTabIndex;

        TYPE(int tabIndex) {
            mTabIndex = tabIndex;
        }

        int getTabIndex() {
            return mTabIndex;
        }
    }

    private View mRootView;

    private TabLayout mTab;

    private ViewPager mPager;

    /**
     * Page list in pager order. The adapter, the titles and the tracking all index into it by
     * position.
     */
    private List<ContentData> mContentDatas;

    /**
     * History of tab positions for this screen. It is pushed and popped only through
     * TransitionManager, and isValidTabBack checks it.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    /**
     * One entry per tab: the visible title, the web address type passed to the page, and the
     * page-view name reported when the tab is shown.
     */
    private static class ContentData {

        private String mTitle;
        private GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE mAddressType;
        private TrackingManager.PAGE_VIEW_NAME mPageViewName;

        private ContentData(String title, GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType, TrackingManager.PAGE_VIEW_NAME pageViewName) {
            mTitle = title;
            mAddressType = addressType;
            mPageViewName = pageViewName;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and cached, so the pager, adapter and first history push are
        // not repeated when the view is created again.
        if (null != mRootView) {
            return mRootView;
        }

        // With no arguments the screen opens on the Q&A tab.
        TYPE type = TYPE.QA;
        Bundle args = getArguments();
        if (null != args) {
            type = TYPE.values()[args.getInt(PARAM_KEY_TYPE)];
        }

        View view = inflater.inflate(R.layout.qa_and_inquiry_fragment, container, false);

        mContentDatas = new ArrayList<>();
        // Order matters: index 0 is Q&A and index 1 is inquiry, matching TYPE.QA(0) and
        // TYPE.INQUIRY(1).
        mContentDatas.add(new ContentData(getString(R.string.qa_and_inquiry_sub_title_qa), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.QA, TrackingManager.PAGE_VIEW_NAME.PAGE_46));
        mContentDatas.add(new ContentData(getString(R.string.qa_and_inquiry_sub_title_inquiry), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.INQUIRY, TrackingManager.PAGE_VIEW_NAME.PAGE_48));

        mPager = ViewUtil.findViewById(view, ViewPager.class, R.id.qa_and_inquiry_pager);
        // With only two pages, a limit of 1 keeps both page fragments alive, so switching tabs
        // does not recreate the other page's web view.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Creates a fresh content fragment for a position. The child fragment manager
                // reuses existing ones, so this runs only when that position has no fragment yet.
                return QaAndInquiryContentFragment.newInstance(mContentDatas.get(position).mAddressType);
            }

            @Override
            public int getCount() {
                return mContentDatas.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mContentDatas.get(position).mTitle;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every page change reports a page view and then records the new position in the
                // tab history.
                trackingPage(position);

                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTab = ViewUtil.findViewById(view, TabLayout.class, R.id.qa_and_inquiry_tab);
        mTab.setupWithViewPager(mPager);

        // setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the first tab
        // is tracked here by hand. Starting on tab 1 changes the item, and the listener does the
        // tracking instead.
        if (type.getTabIndex() == 0) {
            trackingPage(type.getTabIndex());
        }
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, type.getTabIndex());
        // Runs after the listener is attached, so moving to a non-zero starting tab goes through
        // onPageSelected.
        mPager.setCurrentItem(type.getTabIndex());

        mRootView = view;
        return view;
    }

    private void trackingPage(final int pos) {

        // Positions past the end of the list are ignored instead of throwing. With two entries,
        // only 0 and 1 are reported.
        if (mContentDatas.size() > pos) {
            TrackingManager.getInstance().onViewPage(mContentDatas.get(pos).mPageViewName);
        }
    }

    @Override
    public boolean onRequestBack() {
        // The cast holds because getItem only ever creates QaAndInquiryContentFragment pages.
        QaAndInquiryContentFragment fragment = (QaAndInquiryContentFragment) OtherUtil.getViewPagerChildFragment(mPager, -1, getChildFragmentManager());

        if (null != fragment) {
            return fragment.onRequestBack();
        }

        // With no page fragment found, the back request is reported as not handled.
        return false;
    }

    @Override
    public boolean onTabBack() {

        // A negative index means the history has nothing to go back to. Otherwise the pager is
        // moved to that position and the back is reported as handled.
        int index = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (index >= 0) {
            mPager.setCurrentItem(index);
            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Tab-back counts as possible only while TabHistoryManager reports an older entry.
        return mTabHistoryManager.getOldCount() > 0;
    }
}
