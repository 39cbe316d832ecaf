/*
 * Shows the detail screen for one point as a ViewPager with either two pages (live/forecast and
 * images/charts) or a single page, depending on the detail type passed at creation. The root view
 * is inflated once, and its contents are built on a later main-thread pass. That pass reads the
 * arguments, starts the access-history update, and wires page tracking plus a per-screen tab
 * history used for back navigation. It also pushes the title and favorite state to the shared
 * transition manager. EventBus handlers, registered between onStart and onStop, toggle the
 * favorite from the title bar, switch to the second page on request, and chain the history fetch
 * into a history refresh, writing the list to the local database when the refresh fails.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MyPointData;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.MyPointHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMypointGmoApi;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.SetMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * Implements the tab-back callback so the host can first ask this screen whether a back press can
 * be handled inside the pager before leaving it.
 */
public class PointDetailFragment extends BaseFragment implements TabHistoryManager.OnTabBackCallback {
    /**
     * Argument keys; both enums are stored by ordinal, so reordering the DETAIL_TYPE or COMPONENT
     * constants changes how existing bundles decode.
     */
    private static final String ARGS_KEY_DETAIL_TYPE = "ARGS_KEY_DETAIL_TYPE";
    private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
    private static final String ARGS_KEY_TARGET_COMPONENT = "ARGS_KEY_TARGET_COMPONENT";

    /**
     * Whichever array initLayout picks also sets the adapter's page count, so the single-entry
     * array yields a one-page pager.
     */
    private static final String[] TAB_TITLES = { "実況と予報", "画像・チャート" };
    private static final String[] TAB_TITLES_IN_TIDE_GAUGE_AND_MOVIE = { "波情報"};

    private View mRootView;

    private ImageButton openMapUIButton;

    private PointDetailTideInformationOrder.DETAIL_TYPE mDetailType;    // 潮情報か潮位潮流・動画か
    private boolean mIsFavorite;                                        // お気に入りか否か
    private String mPointId;                                            // 表示対象のポイントID

    /**
     * Kept in step with the history pushes: set to 0 in initLayout and updated on every page
     * selection.
     */
    private int mPosition;                                              // ViewPagerの位置

    private String mExMenuTag;      // ExMenuのタグ

    private ViewPager mViewPager;                           // 「実況と予報」「画像・チャート」切り替え

    // 「画像・チャート」のフラグメント
    private PointDetailWindWaveGuideFragment pointDetailWindWaveGuideFragment;

    // タブの履歴管理
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    //--------------------------------------------------------------------------------------------
    // 外部から一括生成
    //--------------------------------------------------------------------------------------------
    /**
     * 本クラスのインスタンスを生成する<br>
     *
     * @param detailType     潮情報/潮位潮流・動画
     * @param pointId        表示対象のポイントID
     * @param targetComponent 対象コンポーネント
     * @return 引数に従いインスタンスを生成する<br>
     */
    public static PointDetailFragment newInstance(PointDetailTideInformationOrder.DETAIL_TYPE detailType, String pointId, PointDetailTideInformationOrder.COMPONENT targetComponent) {
        // Ordinals are stored instead of the enums themselves; initLayout turns them back with
        // values()[ordinal].
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_DETAIL_TYPE, detailType.ordinal());
        bundle.putString(ARGS_KEY_POINT_ID, pointId);
        bundle.putInt(ARGS_KEY_TARGET_COMPONENT, targetComponent.ordinal());
        PointDetailFragment fragment = new PointDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //--------------------------------------------------------------------------------------------
    // 画面作成
    //--------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 既に作成済みの場合は過去のものを返す
        if (mRootView != null) {
            // Returning the kept view means initLayout is not posted again, so the pager,
            // listeners and initial history push are set up once per fragment instance.
            return mRootView;
        }

        // レイアウトファイルの設定
        mRootView = inflater.inflate(R.layout.point_detail_fragment, container, false);

        // レイアウトの初期化は後から実行
        final Handler handler = new Handler();
        // initLayout runs after onCreateView returns, on the thread that created the Handler;
        // until then mPointId, mViewPager and the pager contents are unset, so earlier callbacks
        // such as onResume must not rely on them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initLayout();
            }
        });
        return mRootView;
    }

    //--------------------------------------------------------------------------------------------
    // レイアウト初期化
    //--------------------------------------------------------------------------------------------
    private void initLayout() {
        // 引数の設定
        Bundle arguments = getArguments();
        // Set before addHistory because the history chain it starts later builds its list from
        // this id.
        mPointId = arguments.getString(ARGS_KEY_POINT_ID);
        // アクセス履歴
        addHistory();
        // 詳細設定
        mDetailType = PointDetailTideInformationOrder.DETAIL_TYPE.values()[arguments.getInt(ARGS_KEY_DETAIL_TYPE)];
        // Both enums are rebuilt by index, so a stored int outside the current constant range
        // throws here.
        PointDetailTideInformationOrder.COMPONENT targetComponent = PointDetailTideInformationOrder.COMPONENT.values()[arguments.getInt(ARGS_KEY_TARGET_COMPONENT)];

        // ViewPager内の「実況と予報」「画像・チャート」の名称
        String[] titles;
        // Any detail type except TIDE_GAUGE_AND_MOVIE gets two pages; that type gets one page, and
        // the tab strip and its shadow are hidden because there is nothing to switch between.
        if (mDetailType != PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE) {
            titles = TAB_TITLES;
        } else {
            titles = TAB_TITLES_IN_TIDE_GAUGE_AND_MOVIE;
            ViewUtil.findViewById(mRootView, View.class, R.id.point_detail_tab).setVisibility(View.GONE);
            ViewUtil.findViewById(mRootView, View.class, R.id.point_detail_tab_shadow).setVisibility(View.GONE);
        }

        // お気に入りか否か
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTideInformationOrMyTideGaugeAndMovie(mPointId, 1);

        // ViewPager（実況と予報、画像・チャートに対応）
        mViewPager = ViewUtil.findViewById(mRootView, ViewPager.class, R.id.point_detail_pager);
        // Keeps one page on each side alive, so with two pages both fragments stay created once
        // built.
        mViewPager.setOffscreenPageLimit(1);
        // FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment
        // for that position, so each page is built lazily and usually once.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
                // Page 0 receives the point's pinpoint id and a display name formatted from the
                // point name and prefecture name.
                if (position == 0) {
                    // フラグメント設定
                    fragment = PointDetailTideInformationFragment_New2.newInstance(mDetailType,
                            mPointId,
                            pointListEntity.mPinpointId,
                            getString(R.string.format_point_name_prefecture, pointListEntity.mName, pointListEntity.mPrefectureName),
                            targetComponent);
                } else {
                    // 画像・チャート
                    // 都道府県IDからMAPIDを取得
                    String mapId = "";
                    // The map id stays an empty string when the prefecture lookup returns null,
                    // and is passed on unchanged.
                    PrefectureListEntity entity = DataHolder.getInstance().mPrefectureListData.getEntity(pointListEntity.mPrefectureId);
                    if (entity != null) {
                        mapId = entity.mMapId;
                    }
                    // The reference is kept so onPageSelected can start this page's view after it
                    // is shown.
                    pointDetailWindWaveGuideFragment = PointDetailWindWaveGuideFragment.newInstance(PointDetailWindWaveGuideFragment.TYPE.WIND_AND_TIDE_NEAR
                            , mPointId, pointListEntity.mPrefectureId, mapId, pointListEntity.mTideDataId);
                    fragment = pointDetailWindWaveGuideFragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Page count follows the chosen title array: 2 normally, 1 for the
                // tide-gauge-and-movie type.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // タイトル獲得
                return titles[position];
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 sends one tracking call with the pinpoint id; page 1 sends one with the
                // point name and possibly a second; both then push the index onto the tab history.
                mPosition = position;
                switch (mPosition) {
                    case 0:
                        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_9, getTrackPinpointId());
                        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mPosition);
                        break;
                    case 1:
                        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_63, getPointName());

                        // The extra tracking call depends on isInitView at selection time, which
                        // is checked before the delayed initView below has run for this selection.
                        if (pointDetailWindWaveGuideFragment != null && pointDetailWindWaveGuideFragment.isInitView()) {
                            TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_13, getPointName());

                        }

                        // initView is deferred by 250 ms, and the field is checked for null again
                        // when the runnable actually runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pointDetailWindWaveGuideFragment != null) {
                                    pointDetailWindWaveGuideFragment.initView();
                                }
                            }
                        }, 250);


                        // 履歴に追加
                        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mPosition);
                        break;
                    default:
                        // The adapter has at most two pages, so any other index is unexpected.
                        DebugDevelopment.throwException();
                }
                updateExMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // [>]ボタンを表示
        openMapUIButton = ViewUtil.findViewById(mRootView, ImageButton.class, R.id.point_detail_open_map_ui_button);
        // Opens the map scene with no extra argument.
        openMapUIButton.setOnClickListener(v ->
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.MAP_UI, null)
        );

        // 地図画面を開けるかどうか
        boolean isEnableMapUI = TransitionManager.getInstance().isEnableMapUI();
        // The button is hidden whenever the map screen cannot be opened.
        openMapUIButton.setVisibility(isEnableMapUI ? View.VISIBLE : View.GONE);

        // 地図画面に対して、現在のポイントへ移動する
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
        if (pointListEntity != null) {
            // Moves the map to this point's coordinates only when the point entity exists;
            // onDestroy resets the map location.
            OtherUtil.updateMapUILocation(isEnableMapUI, pointListEntity.mLatitude, pointListEntity.mLongitude, 8d);
        }

        // トラッキング
        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_9, getTrackPinpointId());

        // ViewPager タブ
        ViewUtil.findViewById(mRootView, TabLayout.class, R.id.point_detail_tab).setupWithViewPager(mViewPager);
        // Page 0 is recorded as the starting entry, so the tab history holds it before any user
        // selection.
        mPosition = 0;
        // 履歴に追加
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mPosition);

        // タイトル設定
        TransitionManager.getInstance().setTitle(getPointName());

        // お気に入りでない場合はチュートリアル用タイトル
        if (mIsFavorite == false) {
            // The tutorial title is shown only for points not yet marked as favorite.
            TransitionManager.getInstance().setTutorialTittle();
        }

        // お気に入り設定
        updateFavoriteImage();
    }

    /**
     * ポイント名
     *
     * @return ポイント名
     */
    private String getPointName() {
        // An empty id returns an empty string without touching the point list; otherwise the name
        // comes from the database-backed lookup.
        if (TextUtils.isEmpty(mPointId)) {
            return "";
        }
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntityWithDb(mPointId);
        return pointListEntity.mName;
    }

    /**
     * トラッキングのPINPOINTIDをフォーマットに従って取得する
     *
     * @return トラッキング用のポイント名とピンポイントID
     */
    private String getTrackPinpointId() {
        // Same guard as getPointName; the tracking string is built by the entity itself.
        if (TextUtils.isEmpty(mPointId)) {
            return "";
        }
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntityWithDb(mPointId);
        return pointListEntity.getTrackNameAndPinPoint();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Handlers receive events only between onStart and onStop; events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // onResume can run before the posted initLayout has set mPointId, so the id is read from
        // the arguments here to refresh the title and favorite state on every resume.
        if (OtherUtil.isEmptyString(mPointId)) {
            mPointId = getArguments().getString(ARGS_KEY_POINT_ID);
        }
        if (OtherUtil.isEmptyString(mPointId) == false) {
            // タイトル設定
            TransitionManager.getInstance().setTitle(getPointName());
            // お気に入り設定
            updateFavoriteImage();
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the map move in initLayout, returning the map location when this screen is
        // destroyed.
        super.onDestroy();

        // 地図画面の位置を元に戻す
        OtherUtil.resetMapUILocation(TransitionManager.getInstance().isEnableMapUI());
    }

    /**
     * Skips events whose tag is not a FavoriteTag, or whose point id differs from this screen's,
     * matching on the id that updateFavoriteImage put into the tag.
     */
    public void onEventMainThread(TitleBarFragment.OnFavoriteInTitleBarEvent event) {
        if (FavoriteTag.class.isInstance(event.mTag) == false) {
            return;
        }

        // 対象ID
        FavoriteTag favoriteTag = (FavoriteTag) event.mTag;
        if (favoriteTag.mPointId.equals(mPointId) == false) {
            return;
        }

        // お気に入り:有効・無効設定
        mIsFavorite = mIsFavorite == false;

        // データ登録
        if (PointListData.isTideInformationPoint(DataHolder.getInstance().mPointListData.getPointListEntity(mPointId))) {
            DataHolder.getInstance().mMyPointData.setIsFavoriteWithTideInformation(mPointId, mIsFavorite, 1);
        } else {
            DataHolder.getInstance().mMyPointData.setIsFavoriteWithTideGaugeAndMovie(mPointId, mIsFavorite, 1);
        }

        // お気に入り設定
        updateFavoriteImage();

        // マイホームチュートリアルを表示
        if (mIsFavorite &&
                PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_MENU_HOME_TUTORIAL") < 87) {
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
            TransitionManager.getInstance().openMenuAndShowTutorialHomeMenu();
        }
    }

    /**
     * Opens the edit window for this screen's detail type, but only for events whose tag equals
     * mExMenuTag.
     */
    public void onEventMainThread(TitleBarFragment.OnPushedExMenuEvent event) {
        // 自身が処理すべきタグかチェック
        if (event.mTag.equals(mExMenuTag) == false) {
            return;
        }

        // 潮情報の編集ダイアログを開く
        TransitionManager.getInstance().openTideInformationEditModalWindow(mDetailType);
    }

    /**
     * For events tagged with this point id, smoothly switches to page 1; a change of page then
     * goes through onPageSelected for tracking and history.
     */
    public void onEventMainThread(PointDetailWindWaveGuideFragment.PointDetailWaveWindUpdateEvent event) {
        // 自身が処理すべきタグかチェック
        if (event.mTag.equals(mPointId) == false) {
            return;
        }

        // 選択状況を変更
        ViewUtil.findViewById(mRootView, ViewPager.class, R.id.point_detail_pager).setCurrentItem(1, true);
    }

    /**
     * お気に入り設定
     */
    private void updateFavoriteImage() {
        // A new tag on each call carries the current point id, so the favorite event from the
        // title bar can be routed back to this screen.
        FavoriteTag tag = new FavoriteTag();
        tag.mPointId = mPointId;
        TransitionManager.getInstance().setFavorite(mIsFavorite, tag);
    }

    /**
     * The class identity of this marker type lets the favorite handler tell this screen's tags
     * apart from others.
     */
    private static class FavoriteTag {
        public String mPointId;
    }

    @Override
    public boolean onTabBack() {
        // ViewPagerの子要素取得
        Fragment pagerChildFragment = OtherUtil.getViewPagerChildFragment(mViewPager, -1, getChildFragmentManager());
        // 子要素がタブバックの処理がある場合は、そのまま対応
        if (pagerChildFragment != null &&
                pagerChildFragment instanceof TabHistoryManager.OnTabBackCallback) {
            // タブバックを処理できる場合は、ここで完了
            if (((TabHistoryManager.OnTabBackCallback) pagerChildFragment).onTabBack()) {
                return true;
            }
        }

        // スタックから、一つ前に戻る
        int prevTab = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (prevTab >= 0) {
            mViewPager.setCurrentItem(prevTab);
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // ViewPagerの子要素取得
        Fragment pagerChildFragment = OtherUtil.getViewPagerChildFragment(mViewPager, -1, getChildFragmentManager());
        // 自身のタブバックは、子要素のタブ状態も参照
        if (pagerChildFragment != null &&
                pagerChildFragment instanceof TabHistoryManager.OnTabBackCallback) {
            // タブバックを処理できる場合は、ここで完了
            if (((TabHistoryManager.OnTabBackCallback) pagerChildFragment).isValidTabBack()) {
                return true;
            }
        }
        // 戻るべきタブが存在する場合
        return mTabHistoryManager.getOldCount() > 0;
    }

    private void updateExMenu() {
    }

    //--------------------------------------------------------------------------------------------
    // 履歴
    //--------------------------------------------------------------------------------------------
    private void addHistory() {
        // Only starts the history fetch; the list is rebuilt and sent when that process reports
        // completion.
        getHistoryPoint();
    }

    private void getHistoryPoint() {
        // 2: 履歴
        new ShowInfoMyPointGmoApiProcess(2, true).start();
    }

    public void onEventMainThread(ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event) {
        // Only type 2 completions continue the history chain started in getHistoryPoint.
        if (event.mType != 2) {
            return;
        }

        // Sends the rebuilt history, with this point moved to the end, in REFRESH mode; its result
        // comes back as SetMypointGmoApiProcessFinishedEvent.
        new SetMyPointGmoApiProcess(2, SetMypointGmoApi.MODE.REFRESH, getHistoryPointLocal(), "", false).start();
    }

    public void onEventMainThread(SetMyPointGmoApiProcess.SetMypointGmoApiProcessFinishedEvent event) {
        if (event.mType != 2) {
            return;
        }

        // 失敗時は、ローカルを更新
        if (event.mResult != NetCommonResponse.Result.SUCCEEDED) {
            MyPointData myPointData = new MyPointData();
            MyPointHeaderEntity headerEntity = new MyPointHeaderEntity();
            headerEntity.mType = 2;
            headerEntity.mList.addAll(getHistoryPointLocal());
            myPointData.setHeaderEntity(headerEntity);
            myPointData.setAllLastConfirmTime(new Date());
            myPointData.writeToDb(2);
            DataHolder.getInstance().mMyPointData.readFromDb();
        }
    }

    /**
     * Copies the newest entries, drops the first one whose parameter equals this point's pinpoint
     * id, and appends a new entry one sort step above the last remaining. Example: sort orders
     * 0,1,2 with this point at 1 leaves 0,2, so the new entry gets 3; an empty list gives 0.
     */
    private List<MyPointEntity> getHistoryPointLocal() {
        // 現在の地点情報を構築
        List<MyPointEntity> entityList = new ArrayList<>();
        entityList.addAll(DataHolder.getInstance().mMyPointData.getNewestPointEntity());
        // 対象ポイントの重複は削除
        String pinpointID = String.format("%s", Integer.valueOf(DataHolder.getInstance().mPointListData.getPinpointId(mPointId)));
        for (MyPointEntity myPointEntity : entityList) {
            if (TextUtils.equals(myPointEntity.mParameter, pinpointID)) {
                // The break right after removal stops the for-each loop before its iterator
                // advances over the modified list, which would otherwise throw.
                entityList.remove(myPointEntity);
                break;
            }
        }
        // 対象ポイントを最後に突っ込む
        MyPointEntity myPointEntity = new MyPointEntity();
        myPointEntity.mId = 12;
        myPointEntity.mParameter = pinpointID;
        myPointEntity.mType = 2;
        myPointEntity.mSortOrder = entityList.size() > 0 ? entityList.get(entityList.size() - 1).mSortOrder + 1 : 0;
        entityList.add(myPointEntity);
        return entityList;
    }
}
