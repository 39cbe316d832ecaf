/*
 * Home screen that switches its child content between weather information (index 0) and tools,
 * saves the choice in preferences and records it in the tab history. The settings button opens the
 * edit container, telling it whether the weather option is selected. The map button is shown only
 * when TransitionManager enables the map UI. A typhoon fetch starts on every resume.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.TyphoonTransactionProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MyHomeFragment_new extends BaseFragment implements TabHistoryManager.OnTabBackCallback {
    private static final int[] SELECT_TEXT_RESIDS = {
        R.string.my_home_my_weather_information,
        R.string.my_home_my_tools,
    };

    /**
     * Package-private so the binder class in this package can assign it; here it is looked up
     * directly in onCreateView.
     */
    ImageButton btnSetting;

    private View mRootView;
    private TabLikeSelectCustomView mTabLikeSelectCustomView;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Cleared by the refresh event.
     */
    private boolean mIsRefreshing = false;
    /**
     * Currently selected option, where 0 is weather; restored from preferences and updated on each
     * change.
     */
    private int mIndex;
    private Handler mHandler;
    private Runnable mWaitRunnable;
    private ImageButton openMapUIButton;
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }

        if(mHandler == null){
            mHandler = new Handler();
        }

        mRootView = inflater.inflate(R.layout.my_home_fragment_new, container, false);

        btnSetting = ButterKnife.findById(mRootView, R.id.btnSetting);

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true only while the weather option (index 0) is selected.
                TransitionManager.getInstance().openEditMyPointContainer(mIndex == 0);
            }
        });
        mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.my_home_refresh), this);


        mIndex = PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_MY_HOME");

        mTabLikeSelectCustomView = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.my_home_content_selector);
        mTabLikeSelectCustomView.initialize(TabLikeSelectCustomView.TYPE.FILL, SELECT_TEXT_RESIDS);
        mTabLikeSelectCustomView.check(mIndex);
        // mIndex is updated after the content swap, so the settings button follows the latest
        // choice.
        mTabLikeSelectCustomView.setCheckChangedListener((checkIndex) -> {
            selectContent(checkIndex);
            mIndex = checkIndex;
        });

        selectContent(mIndex);

        openMapUIButton = ViewUtil.findViewById(mRootView, ImageButton.class, R.id.home_open_map_ui_button);
        openMapUIButton.setOnClickListener((v) -> {
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.MAP_UI, null);
        });

        // Visibility is checked only when the view is first built; the cached view skips this
        // later.
        checkOpenMapUIVisibility();

        return mRootView;
    }

    private void checkOpenMapUIVisibility() {
        boolean visible = TransitionManager.getInstance().isEnableMapUI();
        openMapUIButton.setVisibility(visible? View.VISIBLE:View.GONE);
    }

    public void setEnableSwipe(Boolean isEnable){
        mSwipeRefreshHelper.isEnableSwipe(isEnable);
    }

    private void selectContent(int checkNum) {
        BaseFragment fragment;

        if (checkNum != 0) {
            // 自分の便利ツール
            fragment = new MyToolsFragment();
            TransitionManager.getInstance().pushHistory(mTabHistoryManager, checkNum);
        } else {
            // 自分の気象情報
            fragment = new MyWeatherInformationFragment_New();
            TransitionManager.getInstance().pushHistory(mTabHistoryManager, checkNum);
        }

        // commitAllowingStateLoss lets the swap run even after state is saved, at the cost that
        // the change may not be kept if the fragment state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.my_home_content, fragment).commitAllowingStateLoss();
        PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_MY_HOME", checkNum).commit();
        // Swipe refresh is turned back on with each content change.
        setEnableSwipe(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_myhome));

		//typhoon
        TyphoonTransactionProcess typhoonTansPro = new TyphoonTransactionProcess(false);
        typhoonTansPro.start();
    }

    @Override
    public void onPause() {
        mSwipeRefreshHelper.onPause();

        // Cancels the pending runnable before dropping the handler.
        if(mHandler != null){
            mHandler.removeCallbacks(mWaitRunnable);
            mHandler = null;
        }

        super.onPause();
    }

    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        mIsRefreshing = false;
    }

    @Override
    public boolean onTabBack() {
        // A negative position means no earlier option is recorded; otherwise re-checking the
        // selector shows that option again.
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
