/*
 * Switches the home screen's child content between tide information (index 0) and tools (any other
 * index) with a two-option selector. The last choice is saved in preferences and restored on the
 * next view creation, and each choice is pushed to the tab history so tab back can re-check the
 * previous option. A drop-down of other areas opens the tide information scene for the chosen
 * position.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.DropDownAreaSelectorCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MyHomeFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {
    /**
     * Order matches the selector index: 0 is the tide information text, 1 the tools text.
     */
    private static final int[] SELECT_TEXT_RESIDS = {
        R.string.my_home_my_tide_information,
        R.string.my_home_my_tools,
    };

    private View mRootView;
    private TabLikeSelectCustomView mTabLikeSelectCustomView;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.my_home_fragment, container, false);

        mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.my_home_refresh), this);

        // Restores the option chosen last time, saved by selectContent.
        int last = PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_MY_HOME");

        mTabLikeSelectCustomView = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.my_home_content_selector);
        mTabLikeSelectCustomView.initialize(TabLikeSelectCustomView.TYPE.FILL, SELECT_TEXT_RESIDS);
        // The listener is attached after this initial check, and the restored content is loaded by
        // the explicit selectContent call below.
        mTabLikeSelectCustomView.check(last);
        mTabLikeSelectCustomView.setCheckChangedListener(new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int checkNum) {
                selectContent(checkNum);
            }
        });

        selectContent(last);

        DropDownAreaSelectorCustomView dropDownAreaSelectorCustomView = ViewUtil.findViewById(mRootView, DropDownAreaSelectorCustomView.class, R.id.my_home_other_point);
        dropDownAreaSelectorCustomView.initialize(getString(R.string.my_home_other_points), false, false);
        dropDownAreaSelectorCustomView.setListener(new DropDownAreaSelectorCustomView.OnAreaSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // ページ遷移
                Bundle bundle = TideInformationFragment.getParameter(position, TideInformationContentFragment.TYPE.DEFAULT);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_INFORMATION, bundle);
            }
        });

        return mRootView;
    }

    private void selectContent(int checkNum) {
        Fragment fragment;

        // Any nonzero index selects tools; both branches record the index in the tab history.
        if (checkNum != 0) {
            // 自分の便利ツール
            fragment = new MyToolsFragment();
            TransitionManager.getInstance().pushHistory(mTabHistoryManager, checkNum);
        } else {
            // 自分の潮位情報
            fragment = new MyTideInformationFragment();
            TransitionManager.getInstance().pushHistory(mTabHistoryManager, checkNum);
        }

        // Replace keeps a single child in the content area; commit schedules the swap rather than
        // running it at once.
        getChildFragmentManager().beginTransaction().replace(R.id.my_home_content, fragment).commit();
        // Saved on every switch, so the next view creation restores this option.
        PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_MY_HOME", checkNum).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_myhome));
    }

    @Override
    public void onPause() {
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }

    @Override
    public boolean onTabBack() {
        // A negative position means no earlier option is recorded, so false is returned.
        int position = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (position >= 0) {
            mTabLikeSelectCustomView.check(position);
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
