/*
 * Hosts a tab strip and a pager with one movie list page per area, in the order of the area list.
 * Each page shown is pushed to this fragment's tab history through TransitionManager, and a tab
 * back pops that history and moves the pager to the popped page. The scene title is set on
 * creation, on every page change and on resume.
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

import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MovieListFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {
    /**
     * Read once; pager positions index this list, so page i shows the area at mEntities.get(i).
     */
    private List<AreaListEntity> mEntities;
    private View mRootView;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private int mPosition;
    /**
     * History of selected page positions for this fragment, pushed and popped through
     * TransitionManager.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view means the adapter and listeners are set up only once.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.movie_list_fragment, container, false);

        mEntities = DataHolder.getInstance().mAreaListData.getEntityList();

        mViewPager = ViewUtil.findViewById(mRootView, ViewPager.class, R.id.movie_list_pager);
        // Keeps one page on each side alive, so neighbouring area pages build their views, and
        // start their fetches, before they are shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter only asks for a page it does not yet hold; the area id travels in
                // the new fragment's arguments.
                return MovieListContentFragment.newInstance(mEntities.get(position).mAreaId);
            }

            @Override
            public int getCount() {
                return mEntities.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mEntities.get(position).mName;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                mPosition = position;

                AreaListEntity entity = mEntities.get(position);
                String s;

                if (entity != null) {
                    s = entity.mName;
                }

                setTitle();
                // Each newly shown page is recorded so a tab back can return to it.
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        mTab = ViewUtil.findViewById(mRootView, TabLayout.class, R.id.movie_list_tab);
        mTab.setupWithViewPager(mViewPager);

        // The first tab is pushed as the first history entry.
        mPosition = 0;
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mPosition);

        setTitle();

        return mRootView;
    }

    private void setTitle() {
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_movie));
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public boolean onTabBack() {
        // A negative position means there is nothing to go back to; returning false leaves the
        // back action to the caller.
        int position = TransitionManager.getInstance().popHistory(mTabHistoryManager);

        if (position >= 0) {
            mViewPager.setCurrentItem(position);
            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Tab back is only offered while the history holds older entries.
        return mTabHistoryManager.getOldCount() > 0;
    }
}
