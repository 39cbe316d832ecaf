/*
 * Shows one swipeable page per area from the shared area list, with tabs labelled by area name,
 * and keeps the screen title in step with the selected tab. Each page selection is pushed into a
 * per-fragment tab history through TransitionManager. onTabBack pops that history to move the
 * pager back to the earlier page. The view is built once and reused on later onCreateView calls,
 * so the adapter, listeners and first history entry are set up only on the first call.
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

import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * エリアガイドメインフラグメント
 */
public class AreaGuideFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {
    private View mRootView;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private int mPosition;
    private List<AreaListEntity> mEntities;
    /**
     * Owned by this fragment and passed to TransitionManager on every push and pop, so the back
     * history belongs to this fragment instance.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view keeps the pager, adapter, listeners and history from being set
        // up a second time when the fragment's view is requested again.
        if (null != mRootView) return mRootView;

        mRootView = inflater.inflate(R.layout.area_guide_fragment, container, false);

        mEntities = DataHolder.getInstance().mAreaListData.getEntityList();

        mViewPager = ViewUtil.findViewById(mRootView, ViewPager.class, R.id.area_guide_pager);
        // Keeps one neighbouring page on each side of the current page attached.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each page is built from the area id at the same index that getPageTitle uses for
                // its tab label, so both methods must read the same list.
                AreaListEntity entity = mEntities.get(position);
                return AreaGuideContentFragment.newInstance(entity.mAreaId);
            }

            @Override
            public int getCount() {
                return mEntities.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                AreaListEntity entity = mEntities.get(position);
                return entity.mName;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mPosition must be updated before setTitle runs, because setTitle reads the tab
                // at mPosition.
                mPosition = position;

                AreaListEntity areaListEntity = mEntities.get(position);
                String name = null;
                if (areaListEntity != null) {
                    name = areaListEntity.mName;
                }

                setTitle();

                // Records the newly selected position so that a later onTabBack can return to the
                // page shown before it.
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTab = ViewUtil.findViewById(mRootView, TabLayout.class, R.id.area_guide_tab);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter, and setTitle below needs those tabs to exist.
        mTab.setupWithViewPager(mViewPager);

        mPosition = 0;
        // Seeds the history with the first page, because onPageSelected is not called for the page
        // shown at start.
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mPosition);

        setTitle();

        return mRootView;
    }

    /**
     * タイトルを設定
     */
    private void setTitle() {
        // getTabAt returns null for a position outside the tab range, and then no title is set.
        TabLayout.Tab tab = mTab.getTabAt(mPosition);
        if (tab == null) return;
        CharSequence text = tab.getText();
        // Fills the area guide title resource with the selected tab's text as its format argument.
        TransitionManager.getInstance().setTitle(getString(R.string.area_guide_title, text));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the title on each resume, so it matches the current tab again when this screen
        // comes back into view.
        setTitle();
    }

    @Override
    public boolean onTabBack() {
        // A negative result means there is no earlier position. In that case false is returned so
        // the caller handles back itself.
        int previousPosition = TransitionManager.getInstance().popHistory(mTabHistoryManager);

        if (previousPosition >= 0) {
            mViewPager.setCurrentItem(previousPosition);

            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Tab back is offered only while the history reports an old count above zero.
        return (mTabHistoryManager.getOldCount() > 0);
    }

}
