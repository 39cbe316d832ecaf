/*
 * Hosts a two-option underline selector that swaps one child fragment between a weekly forecast
 * view (index 0) and an observation-buoy view (index 1), sharing one title, help button and
 * favorite toggle. The static newInstance variants pack the selected index, page, buoy ID, outer
 * tab index, first-active flag and optional PointSimpleData into arguments. onCreateView reads
 * these, and each selector change runs the listener that replaces the child in
 * tide_tool_far_weekly_fragment_zone, refreshes title, help and favorite, and pushes the index
 * into a TabHistoryManager that onTabBack pops. While the fragment is started it is registered on
 * the EventBus, and prefecture, buoy and outer-tab events update the title, the buoy favorite
 * state and the active flag.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.HelpButtonCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointSimpleData;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 潮のツール 天気・潮名予・週間予報
 * 潮のツール 天気・潮名予・観測ブイ
 */
public class TideToolFarWeeklyFragment extends BaseFragment implements TabHistoryManager.OnTabBackCallback {

    //*********************************************************************************************
    // 定数
    //*********************************************************************************************

    private static final String ARGS_KEY_BUOY_ID = "ARGS_KEY_BUOY_ID";
    /**
     * The stored index picks the initial selector option: 0 is the weekly forecast and 1 is the
     * buoy view.
     */
    private static final String ARGS_KEY_INDEX = "ARGS_KEY_INDEX";
    /**
     * The weekly page is stored as an enum ordinal and decoded with PAGE.values() when the weekly
     * child is built.
     */
    private static final String ARGS_KEY_PAGE = "ARGS_KEY_PAGE";
    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";
    /**
     * This holds an optional Serializable PointSimpleData that is passed on to the buoy child.
     */
    private static final String ARGS_KEY_EXTRA_ID = "ARGS_KEY_EXTRA_ID";

    //*********************************************************************************************
    // スタティック
    //*********************************************************************************************

    private static final int[] SELECTOR_TEXT_RESIDS = {
            R.string.tide_tool_wind_and_tide_near_chart_information,
            R.string.tide_tool_wind_and_tide_near_numeric_information
    };

    //*********************************************************************************************
    // メンバ変数
    //*********************************************************************************************

    /** ルートビュー */
    private View mRootView;

    /** 選択インデックス */
    private int mIndex;

    /** ブイID */
    private String mBuoyId = "-1";

    /** 選択タブセレクターのカスタムビュー */
    private TabLikeSelectCustomView mTabLikeSelectCustomView;

    /** このタブが選択されているかどうか */
    private boolean mIsActive;

    /** タブのインデックス */
    private int mTabIndex;

    /** 週間予報の場合のお気に入り状態 */
    private boolean mIsFavoriteWeekly;

    /** 観測ブイの場合のお気に入り状態 */
    private boolean mIsFavoriteFar;

    /** 観測ブイの場合の都道府県ID */
    private int mPrefectureId = 0;

    /** 自タブのバックキー操作時の履歴を格納するクラス */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    //*********************************************************************************************
    // パブリックメソッド
    //*********************************************************************************************

    /**
     * ブイを指定せずに生成する場合
     * @param page 遷移先の画面
     * @param tabIndex タブのインデックス
     * @param isFirstActive 最初にアクティブかどうか
     * @return インスタンス
     */
    public static TideToolFarWeeklyFragment newInstance(TideToolWeeklyForecastFragment.PAGE page, int tabIndex, boolean isFirstActive) {

        Bundle args = new Bundle();

        // The index is fixed at 0 and no buoy ID is stored, so switching to the buoy view later
        // passes "-1".
        args.putInt(ARGS_KEY_INDEX, 0);
        args.putInt(ARGS_KEY_PAGE, page.ordinal());
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);

        TideToolFarWeeklyFragment fragment = new TideToolFarWeeklyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * ブイを指定して生成する場合
     * @param buoyId ブイID
     * @param tabIndex タブのインデックス
     * @param isFirstActive 最初にアクティブかどうか
     * @return インスタンス
     */
    public static TideToolFarWeeklyFragment newInstance(String buoyId, int tabIndex, boolean isFirstActive) {

        Bundle args = new Bundle();

        // The index is fixed at 1 and no page is stored, so switching to the weekly view later
        // falls back to WIND_AND_TIDE.
        args.putInt(ARGS_KEY_INDEX, 1);
        args.putString(ARGS_KEY_BUOY_ID, buoyId);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);

        TideToolFarWeeklyFragment fragment = new TideToolFarWeeklyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * ブイを指定して生成する場合
     * @param buoyId ブイID
     * @param tabIndex タブのインデックス
     * @param isFirstActive 最初にアクティブかどうか
     * @param extraData 追加データ
     * @return インスタンス
     */
    public static TideToolFarWeeklyFragment newInstance(String buoyId, int tabIndex, boolean isFirstActive, PointSimpleData extraData) {

        Bundle args = new Bundle();

        args.putInt(ARGS_KEY_INDEX, 1);
        args.putString(ARGS_KEY_BUOY_ID, buoyId);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);

        // A null extra leaves the key absent, so onCheckChanged passes null to the buoy child.
        if(extraData != null){
            args.putSerializable(ARGS_KEY_EXTRA_ID, extraData);
        }

        TideToolFarWeeklyFragment fragment = new TideToolFarWeeklyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * ブイIDと選択インデックスからインスタンスを生成する。
     * @param buoyId ブイID
     * @param tabIndex タブのインデックス
     * @param isFirstActive 最初にアクティブかどうか
     * @param index 選択インデックス
     * @return インスタンス
     */
    public static TideToolFarWeeklyFragment newInstance(String buoyId, int tabIndex, boolean isFirstActive, int index) {

        Bundle args = new Bundle();

        // Unlike the other variants, the caller chooses the initial selector index.
        args.putInt(ARGS_KEY_INDEX, index);
        args.putString(ARGS_KEY_BUOY_ID, buoyId);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);

        TideToolFarWeeklyFragment fragment = new TideToolFarWeeklyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    //*********************************************************************************************
    // OVERRIDE
    //*********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is reused across recreation, so the selector listener and the click handler are
        // attached only once.
        if (mRootView != null) {
            return mRootView;
        }

        // インフレート
        mRootView = inflater.inflate(R.layout.tide_tool_far_weekly_fragment, container, false);

        // Arguments are required here; every newInstance variant sets them.
        mIndex = getArguments().getInt(ARGS_KEY_INDEX);
        mTabIndex = getArguments().getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = getArguments().getBoolean(ARGS_KEY_FIRST_ACTIVE);

        // ヘルプ表示
        updateHelp();

        // タイトル更新
        updateTitle();

        // タブセレクターの作成
        mTabLikeSelectCustomView = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.tide_tool_far_weekly_selector);
        mTabLikeSelectCustomView.initialize(TabLikeSelectCustomView.TYPE.UNDER_LINE, SELECTOR_TEXT_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {
                // mIndex is updated first because updateHelp, updateTitle and updateFavoriteImage
                // all branch on it.
                mIndex = index;
                updateHelp();

                BaseFragment fragment;

                if (index == 1) {
                    String buoyId = "-1";

                    // The buoy ID comes from the arguments, not from mBuoyId, so the child always
                    // starts from the originally requested buoy.
                    if (getArguments().containsKey(ARGS_KEY_BUOY_ID)) {
                        buoyId = getArguments().getString(ARGS_KEY_BUOY_ID);
                    }

                    PointSimpleData extraData = null;

                    if(getArguments().containsKey(ARGS_KEY_EXTRA_ID)){
                        extraData = (PointSimpleData) getArguments().getSerializable(ARGS_KEY_EXTRA_ID);
                    }

                    // 観測ブイ表示に変更
                    mPrefectureId = 0;
                    // Resetting mPrefectureId makes updateTitle show the name of prefecture entity
                    // 0 until an OnUpdatePrefectureEvent arrives.
                    fragment = TideToolWindAndTideFarFragment.newInstanceBuoy(buoyId, mTabIndex, mIsActive, extraData);

                    // 自タブで履歴を追加
                    TransitionManager.getInstance().pushHistory(mTabHistoryManager, index);
                } else {
                    TideToolWeeklyForecastFragment.PAGE page = TideToolWeeklyForecastFragment.PAGE.WIND_AND_TIDE;

                    if (getArguments().containsKey(ARGS_KEY_PAGE)) {
                        // The PAGE ordinal is decoded by position in values(), so it must match
                        // the ordinal written by newInstance.
                        page = TideToolWeeklyForecastFragment.PAGE.values()[getArguments().getInt(ARGS_KEY_PAGE)];
                    }

                    fragment = TideToolWeeklyForecastFragment.newInstance(page, mTabIndex, mIsActive);

                    // 自タブで履歴を追加
                    TransitionManager.getInstance().pushHistory(mTabHistoryManager, index);
                }

                // Replacing keeps a single child in the zone; commit is asynchronous, so the child
                // is attached after this callback returns.
                getChildFragmentManager().beginTransaction().replace(R.id.tide_tool_far_weekly_fragment_zone, fragment).commit();

                // タイトル更新
                updateTitle();

                // お気に入り状態更新
                updateFavoriteImage();
            }
        });

        // The child pane is filled only through onCheckChanged, which is the only place a child is
        // replaced.
        mTabLikeSelectCustomView.check(mIndex);

        // お気に入り状態取得/更新
        {
            // 週間予報（マイツールID：WEEKLY_FORECAST）
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WEEKLY_FORECAST, "");
            // The weekly favorite state is read once per view creation and afterwards is kept only
            // in mIsWeeklyFavorite through toggles.
            mIsFavoriteWeekly = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        }
        updateFavoriteImage();

        // お気に入り
        ViewUtil.findViewById(mRootView, ImageView.class, R.id.tide_tool_far_weekly_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle acts on whichever view is selected. In the buoy view the in-memory
                // flag flips even when no BuoyListEntity matches mBuoyId, but the database is
                // written only when one is found.
                if (mIndex == 0) {
                    // お気に入りを更新する
                    mIsFavoriteWeekly = !mIsFavoriteWeekly;

                    // お気に入りのDB状態更新(週間予報用マイツールID：WEEKLY_FORECAST)
                    MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WEEKLY_FORECAST, "");
                    DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, mIsFavoriteWeekly, 3);

                } else {
                    // お気に入りを更新する
                    mIsFavoriteFar = !mIsFavoriteFar;

                    // お気に入りのDB状態更新
                    BuoyListEntity buoyListEntity = DataHolder.getInstance().mBuoyListData.getEntity(mBuoyId);
                    if (buoyListEntity != null) {
                        MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_FAR, Integer.toString(buoyListEntity.mBuoyToolId));
                        DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, mIsFavoriteFar, 3);
                    }
                }

                updateFavoriteImage();
            }
        });

        return mRootView;
    }

    private void updateFavoriteImage(){
        // The button image follows the current index and favorite flags, and it is called after
        // every change to either.
        ImageView favoriteButton = ViewUtil.findViewById(mRootView, ImageView.class, R.id.tide_tool_far_weekly_favorite);

        if (mIndex == 0) {
            favoriteButton.setVisibility(View.VISIBLE);
            if (mIsFavoriteWeekly) {
                favoriteButton.setImageResource(R.mipmap.btn_clip_on);
            } else {
                favoriteButton.setImageResource(R.mipmap.btn_clip_goff);
            }
        } else {
            // ブイが選択されていない場合は、非表示
            if (mBuoyId.equals("-1")) {
                favoriteButton.setVisibility(View.GONE);
            } else {
                favoriteButton.setVisibility(View.VISIBLE);

                if (mIsFavoriteFar) {
                    favoriteButton.setImageResource(R.mipmap.btn_clip_on);
                } else {
                    favoriteButton.setImageResource(R.mipmap.btn_clip_goff);
                }
            }
        }

    }

    /**
     * ヘルプ情報の更新
     */
    private void updateHelp() {
        int type;
        TrackingManager.EVENT_NAME eventName;
        // The help content type and the tracking event are chosen together by index, and the event
        // name is set before initialize.
        if (mIndex == 0) {
            type = getResources().getInteger(R.integer.help_type_tide_tool_weekly_forecast);
            eventName = TrackingManager.EVENT_NAME.EVENT_NAME_39;
        } else {
            type = getResources().getInteger(R.integer.help_type_tide_tool_wind_and_tide_far);
            eventName = TrackingManager.EVENT_NAME.EVENT_NAME_45;
        }

        HelpButtonCustomView helpButtonCustomView = ViewUtil.findViewById(mRootView, HelpButtonCustomView.class, R.id.tide_tool_far_weekly_help);
        helpButtonCustomView.setEventName(eventName);
        helpButtonCustomView.initialize(type);
    }

    /**
     * タイトル更新
     */
    private void updateTitle() {
        TextView title = ViewUtil.findViewById(mRootView, TextView.class, R.id.tide_tool_far_weekly_title);

        if (mIndex == 0) {
            title.setText(R.string.tide_tool_top_weekly_forecast_title);
        } else {
            // The buoy view's title is the prefecture name looked up by mPrefectureId, which is 0
            // until an event supplies it.
            title.setText(DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId).mName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop means the onEventMainThread handlers
        // run only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The tracking page name is assigned before super.onResume is called.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_25;
        super.onResume();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * 選択中のブイ都道府県IDを保持する
     * @param event イベント
     */
    public void onEventMainThread(TideToolWindAndTideFarFragment.OnUpdatePrefectureEvent event) {
        // Only the title depends on the prefecture, so nothing else is refreshed.
        mPrefectureId = event.mPrefectureId;

        updateTitle();
    }

    /**
     * 選択中のブイIDを保持する
     * @param event イベント
     */
    public void onEventMainThread(TideToolWindAndTideFarFragment.OnSelectedBuoyEvent event) {
        // The ID is updated and the buoy favorite flag is reloaded before refreshing the button.
        mBuoyId = event.mBuoyId;

        // The flag is reset first, so a buoy ID with no matching entity shows as not favorite.
        mIsFavoriteFar = false;
        BuoyListEntity buoyListEntity = DataHolder.getInstance().mBuoyListData.getEntity(mBuoyId);
        if (buoyListEntity != null) {
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_FAR, Integer.toString(buoyListEntity.mBuoyToolId));
            mIsFavoriteFar = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        }

        updateFavoriteImage();
    }

    /**
     * TideToolFragmentからのイベント
     * @param event イベント
     */
    public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent event) {
        // mIsActive is used only when building children in onCheckChanged, so a change affects
        // only children created afterwards.
        if(event.mIndex == mTabIndex){
            mIsActive = true;
        }else{
            mIsActive = false;
        }
    }
    /**
     * @see TabHistoryManager.OnTabBackCallback#onTabBack()
     */
    @Override
    public boolean onTabBack() {

        // タブセレクターの選択を戻す
        int backIndex = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        // Re-checking the earlier index sends it back through onCheckChanged, which swaps the
        // child to match.
        if(backIndex >= 0){
            mTabLikeSelectCustomView.check(backIndex);
            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {

        // 履歴が存在するか。
        if(mTabHistoryManager.getOldCount() > 0){
            return true;
        }

        return false;
    }
}
