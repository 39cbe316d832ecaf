/*
 * Hosts a wind-and-tide screen with two tabs, a chart view at index 0 and a numeric view at index
 * 1. Each switch swaps the matching child fragment into a container and is recorded in a tab
 * history, so back navigation can re-select earlier tabs. onCreateView reads the factory arguments
 * once, then sets up the area title, favourite button, area selector and location search. Later
 * area changes flow through updatePrefecture, which refreshes the title, selector, favourite state
 * and map before notifying every child that implements OnChangedAreaCallback. EventBus events,
 * received only between onStart and onStop, update the nearby gauge id and whether this page is
 * the visible one.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Objects;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.HelpButtonCustomView;
import jp.teldenia.android.namidensetsu.customview.PrefectureSelectCustomView;
import jp.teldenia.android.namidensetsu.customview.SearchLocationCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.table.PrefectureTable;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 潮ツールの潮位表Fragment 内に配置する潮ツールトップFragment
 */
public class TideToolWindAndTideNearFragment extends BaseFragment implements TabHistoryManager.OnTabBackCallback {

    /**
     * このFragmentを生成する時に設定する Bundleのキー
     */
    private final static String ARGS_KEY_PREFECTURE_ID = "ARGS_KEY_PREFECTURE_ID";
    /**
     * onCreateView checks whether the prefecture, point and coast keys are present, so each
     * factory decides which of them take effect; the index, tab index and active keys are read in
     * every case.
     */
    private final static String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
    private final static String ARGS_KEY_COAST_ID = "ARGS_KEY_COAST_ID";
    private final static String ARGS_KEY_INDEX = "ARGS_KEY_INDEX";
    private final static String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private final static String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";

    /**
     * Cached inflated root; once set, onCreateView returns it without re-reading arguments or
     * rebuilding listeners, so field state survives a view re-creation.
     */
    private View mRootView = null;

    /**
     * タブの履歴管理用クラス
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    /**
     * スワイプ・リフレッシュ UIヘルパー
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;


    /**
     * 表示しているエリアを選択するピッカー表示用ダイアログのタグ
     */
    private String mAreaSelectTag;

    /**
     * 表示エリアのID
     */
    private int mPrefectureId;

    /**
     * 選択中の潮位表のID
     */
    private String mPointId;

    /**
     * 選択中の最寄り潮位水位計ID
     */
    private String mCoastId;

    /**
     * Two-item tab selector whose checked index is the value kept in mIndex, where 1 means the
     * numeric tab and any other value means the chart tab.
     */
    private TabLikeSelectCustomView mTabLikeSelectCustomView;
    private PrefectureSelectCustomView mPrefectureSelector;

    // タブ識別用切替インデックス
    private int mTabIndex;

    // 選択中のスライダーのインデックス
    private int mIndex;

    // 表示されているかどうか
    private boolean mIsActive;

    /**
     * Favourite flags kept per tab: this one is keyed by prefecture id for the chart tab, the next
     * by the nearby gauge's tool id for the numeric tab; updateFavoriteImage picks one of them by
     * mIndex.
     */
    private boolean mIsFavoriteWindAndTide;
    private boolean mIsFavoriteTideGaugeNear;

    // タブによるセレクター切り替え時のテキスト
    private final static int[] SELECTOR_TEXT_RESIDS = new int[] {
            R.string.tide_tool_wind_and_tide_near_chart_information,
            R.string.tide_tool_wind_and_tide_near_numeric_information
    };

    public TideToolWindAndTideNearFragment() {
        // Required empty public constructor
    }

    /**
     * 新規作成用
     */
    public static TideToolWindAndTideNearFragment newInstance(int prefectureId, int index, int tabIndex, boolean isActive) {
        // Only the prefecture is supplied, so point and coast ids stay at the "-1" default; on the
        // numeric tab the favourite button stays hidden until a point-selection event supplies a
        // coast id.
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_PREFECTURE_ID, prefectureId);
        args.putInt(ARGS_KEY_INDEX, index);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        TideToolWindAndTideNearFragment fragment = new TideToolWindAndTideNearFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * 別ツールからの復帰用
     */
    public static TideToolWindAndTideNearFragment newInstance(String pointId, int index, int tabIndex, boolean isActive) {
        // Passes only a point id; onCreateView looks up the prefecture from the point list entry
        // for this id.
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_POINT_ID, pointId);
        args.putInt(ARGS_KEY_INDEX, index);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        TideToolWindAndTideNearFragment fragment = new TideToolWindAndTideNearFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 別ツールからの復帰用
     */
    public static TideToolWindAndTideNearFragment newInstanceCoast(String coastId, int index, int tabIndex, boolean isActive) {
        // The coast id is what lets the numeric tab show its favourite button and look up the
        // gauge favourite state.
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_COAST_ID, coastId);
        args.putInt(ARGS_KEY_INDEX, index);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        TideToolWindAndTideNearFragment fragment = new TideToolWindAndTideNearFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips all setup below, including reading arguments and
        // registering listeners.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.tide_tool_wind_and_tide_near_fragment, container, false);

        // 引数を取得
        mPrefectureId = 0;
        // "-1" marks that no point or coast has been chosen; updateFavoriteImage compares mCoastId
        // against this exact string.
        mPointId = "-1";
        mCoastId = "-1";
        Bundle args = getArguments();
        // All three factories set arguments, so getArguments() is non-null for them. The point
        // factory gives the point's prefecture; the coast factory omits it, which then stays 0.
        if (args.containsKey(ARGS_KEY_PREFECTURE_ID)) {
            mPrefectureId = args.getInt(ARGS_KEY_PREFECTURE_ID);
        }
        if (args.containsKey(ARGS_KEY_POINT_ID)) {
            mPointId = args.getString(ARGS_KEY_POINT_ID);
            // Because this key is read after the prefecture key, the point's own prefecture
            // overrides any prefecture argument.
            mPrefectureId = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId).mPrefectureId;
        }
        if (args.containsKey(ARGS_KEY_COAST_ID)) {
            mCoastId = args.getString(ARGS_KEY_COAST_ID);
        }
        mTabIndex = args.getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = args.getBoolean(ARGS_KEY_FIRST_ACTIVE);
        mIndex = args.getInt(ARGS_KEY_INDEX);

        // Runs after mIndex is read from the arguments, so the help type matches the starting tab.
        updateHelp();

        // 初期表示エリアのデータを取得
        PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);

        // 選択エリアのテキストを表示
        ViewUtil.findViewById(mRootView, TextView.class, R.id.tide_tool_top_wind_and_tide_near_title).setText(prefectureListEntity.mName);

        // セレクター
        mTabLikeSelectCustomView = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.tide_tool_wind_and_tide_near_selector);
        // Every selection change stores the new index, records it in the shared tab history and
        // replaces the child with a fresh fragment built from the current prefecture, coast id and
        // active flag. It also refreshes the help and favourite button for that tab; for example,
        // selecting 1 builds the numeric fragment with mCoastId.
        mTabLikeSelectCustomView.initialize(TabLikeSelectCustomView.TYPE.UNDER_LINE, SELECTOR_TEXT_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {

                mIndex = index;
                updateHelp();

                // 子Fragmentの入れ替え
                BaseFragment fragment;
                if (index != 1) {
                    fragment = TideToolWindAndTideNearChartFragment.newInstance(mPrefectureId, mTabIndex, mIsActive);
                    TransitionManager.getInstance().pushHistory(mTabHistoryManager, index);
                }
                else {
                    fragment = TideToolWindAndTideNearNumericFragment.newInstance(mCoastId, mPrefectureId, mTabIndex, mIsActive);
                    TransitionManager.getInstance().pushHistory(mTabHistoryManager, index);
                }
                getChildFragmentManager().beginTransaction().replace(R.id.tide_tool_wind_and_tide_near_fragment_zone, fragment).commit();
                updateFavoriteImage();
            }
        });
        // Called after the listener is registered, so the initial selection can take the same path
        // as a user's tab change.
        mTabLikeSelectCustomView.check(mIndex);

        // 初期お気に入り状態を取得
        CoastListEntity coastListEntity = DataHolder.getInstance().mCoastListData.getEntity(mCoastId);
        if (coastListEntity != null) {
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_NEAR, Integer.toString(coastListEntity.mCoastToolId));
            mIsFavoriteTideGaugeNear = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        }
        {
            // The chart-tab favourite is keyed by the prefecture id written as a string, so
            // prefecture 13 gives the tool key "13".
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WIND_AND_TIDE, Integer.toString(mPrefectureId));
            mIsFavoriteWindAndTide = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        }
        updateFavoriteImage();
        ViewUtil.findViewById(mRootView, ImageView.class, R.id.tide_tool_top_wind_and_tide_near_favorite).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                // Toggles only the flag of the visible tab and writes it to my-point data under
                // the same tool key used to read it; on the numeric tab the write is made only
                // when the coast entity is found.
                if (mIndex == 1) {
                    mIsFavoriteTideGaugeNear = !mIsFavoriteTideGaugeNear;
                    CoastListEntity coastListEntity = DataHolder.getInstance().mCoastListData.getEntity(mCoastId);
                    if (coastListEntity != null) {
                        MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_NEAR, Integer.toString(coastListEntity.mCoastToolId));
                        DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, mIsFavoriteTideGaugeNear, 3);
                    }
                }
                else {
                    mIsFavoriteWindAndTide = !mIsFavoriteWindAndTide;
                    MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WIND_AND_TIDE, Integer.toString(mPrefectureId));
                    DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, mIsFavoriteWindAndTide, 3);
                }

                updateFavoriteImage();
            }
        });


        mPrefectureSelector = ViewUtil.findViewById(mRootView, PrefectureSelectCustomView.class, R.id.tide_tool_wind_and_tide_near_prefecture_select);
        // The callback ignores re-selection of the current prefecture; a different one clears any
        // point choice by passing "-1".
        mPrefectureSelector.initialize(mPrefectureId, true, new PrefectureSelectCustomView.OnSelectedPrefectureCallback() {
            @Override
            public void onSelectedPrefecture(int prefectureId) {
                if (mPrefectureId != prefectureId) {
                    mPrefectureId = prefectureId;

                    // 表示切り替え
                    updatePrefecture("-1");
                }
            }
        });

        // 検索エリアの初期化
        SearchLocationCustomView search = ViewUtil.findViewById(mRootView, SearchLocationCustomView.class, R.id.tide_tool_wind_and_tide_near_search);
        search.initialize(getChildFragmentManager(), new SearchLocationCustomView.OnSearchedLocationCallback() {
            @Override
            public void onSearchedLocation(boolean isValid, double latitude, double longitude) {
                // 指定された位置情報に最も近い地点を表示する
                if (isValid) {
                    // Picks the point nearest to the searched coordinates. Its prefecture is
                    // stored first because updatePrefecture reads mPrefectureId, and the point id
                    // is forwarded so children can show that point.
                    PointListEntity pointEntity = DataHolder.getInstance().mPointListData.getPointListEntity(latitude, longitude);
                    if (pointEntity != null) {
                        mPrefectureId = pointEntity.mPrefectureId;
                        updatePrefecture(pointEntity.mPointId);
                    }
                }
            }

            @Override
            public void onClick() {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_27);
            }
        });

        return mRootView;
    }


    /**
     * エリアの変更
     */
    private void updatePrefecture(String pointId) {
        // 選択エリアのデータを取得
        PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);

        // 選択エリアのテキストを表示
        ViewUtil.findViewById(mRootView, TextView.class, R.id.tide_tool_top_wind_and_tide_near_title).setText(prefectureListEntity.mName);

        // エリア選択を即座に反映
        mPrefectureSelector.setSelectedPrefecture(mPrefectureId, false);

        // お気に入り状態の取得
        {
            // Only the chart-tab flag is re-read, because the gauge favourite is tied to mCoastId,
            // which an area change leaves unchanged.
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WIND_AND_TIDE, Integer.toString(mPrefectureId));
            mIsFavoriteWindAndTide = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        }
        updateFavoriteImage();

        // 地図の表示を更新
        if (Objects.equals(prefectureListEntity.mName, "全国")) {
            OtherUtil.resetMapUILocation(TransitionManager.getInstance().isEnableMapUI());
        }
        else {
            PrefectureTable.PrefectureInfo prefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
            OtherUtil.updateMapUILocation(TransitionManager.getInstance().isEnableMapUI(), prefectureInfo.mLatitude, prefectureInfo.mLongitude, 6.5);
        }

        // 潮位表などを表示更新
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f instanceof OnChangedAreaCallback) {
                ((OnChangedAreaCallback) f).onChangedArea(mPrefectureId, pointId);
            }
        }
    }

    /**
     * お気に入りアイコンの見た目と有効・無効を設定
     */
    private void updateFavoriteImage() {
        ImageView favorite = ViewUtil.findViewById(mRootView, ImageView.class, R.id.tide_tool_top_wind_and_tide_near_favorite);
        // 最寄り潮位水位が存在しない場合はお気に入りボタンは表示しない
        if (mIndex == 1 && mCoastId.equals("-1")) {
            favorite.setVisibility(View.GONE);
        }
        else {
            favorite.setVisibility(View.VISIBLE);

            boolean isFavorite;
            if (mIndex == 1) {
                isFavorite = mIsFavoriteTideGaugeNear;
            }
            else {
                isFavorite = mIsFavoriteWindAndTide;
            }

            if (isFavorite) {
                favorite.setImageResource(R.mipmap.btn_clip_on);
            }
            else {
                favorite.setImageResource(R.mipmap.btn_clip_goff);
            }
        }
    }

    /**
     * ヘルプボタンの切り替え
     */
    private void updateHelp() {
        int helpType;
        // Uses the same mIndex test as the favourite button, so index 1 selects numeric help and
        // any other value selects chart help.
        if (mIndex == 1) {
            helpType = getResources().getInteger(R.integer.help_type_tide_tool_wind_and_tide_near_numeric);
        }
        else {
            helpType = getResources().getInteger(R.integer.help_type_tide_tool_wind_and_tide_near_chart);
        }

        HelpButtonCustomView help = ViewUtil.findViewById(mRootView, HelpButtonCustomView.class, R.id.tide_tool_top_wind_and_tide_near_help);
        help.initialize(helpType);
        help.setEventName(TrackingManager.EVENT_NAME.EVENT_NAME_28);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the onEventMainThread handlers
        // below receive events only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Assigned before calling super.onResume(), so any use of this field in the base class's
        // onResume reads this page name.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_55;

        super.onResume();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen puts the map back to its reset position, the same call
        // updatePrefecture makes for the 全国 entry.
        OtherUtil.resetMapUILocation(TransitionManager.getInstance().isEnableMapUI());
    }

    /**
     * 最寄の潮位水位を変更しお気に入り表示を更新
     */
    public void onEventMainThread(TideToolWindAndTideNearNumericFragment.OnSelectedPointEvent event) {
        // The numeric child reports the gauge it selected; if no coast entity matches, the gauge
        // favourite flag keeps its previous value while the button visibility follows the new id.
        mCoastId = event.mCoastId;

        // 初期お気に入り状態を取得
        CoastListEntity coastListEntity = DataHolder.getInstance().mCoastListData.getEntity(mCoastId);
        if (coastListEntity != null) {
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_NEAR, Integer.toString(coastListEntity.mCoastToolId));
            mIsFavoriteTideGaugeNear = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        }

        updateFavoriteImage();
    }

    /**
     * 画面が切り替わった際に呼び出されるイベント
     */
    public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent e) {
        // Marks this page active only when the pager's selected index equals the tab index from
        // the arguments. The flag is passed to child fragments built on later tab switches;
        // children already shown keep the value they were created with.
        if (e.mIndex == mTabIndex) {
            mIsActive = true;
        }
        else {
            mIsActive = false;
        }
    }

    @Override
    public boolean onTabBack() {
        // タブ履歴を親Fragmentを介して受け取る
        // タブ履歴がある場合はタブ履歴のパスを変更し他のパスは変更しない
        int index = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (index >= 0) {
            mTabLikeSelectCustomView.check(index);
            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Back is offered only while the history holds at least one earlier entry.
        return mTabHistoryManager.getOldCount() > 0;
    }

    /**
     * エリアの設定が変更された際に呼び出されるコールバック
     * このFragmentを介して子Fragmentを生成している場合も、その子Fragmentには通知されるようにする
     */
    public interface OnChangedAreaCallback {
        /**
         * Implemented by child fragments; pointId is "-1" after a selector change and a real point
         * id after a location search.
         */
        void onChangedArea(int prefectureId, String pointId);
    }
}
