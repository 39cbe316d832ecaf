/*
 * Hosts a three-tab selector for a surf point's wind and wave guide, and swaps a child fragment
 * into the content area for whichever tab is checked. onCreateView reads the arguments once, into
 * the point id, the prefecture id and a query string. initView needs the inflated root view; it
 * wires the selector and checks either the tab remembered in preferences or the one implied by a
 * TYPE argument. Each tab change is pushed onto a tab history that onTabBack pops. While started,
 * the fragment listens on the EventBus for update events built by createUpdateEvent, which can
 * re-select a tab and pick the AMeDAS wind page.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 風・波の天気ガイド用フラグメント.
 */
public class PointDetailWindWaveGuideFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {
    /**
     * Bundle keys shared by the newInstance and getParameter factories and by onCreateView and
     * initView, which read them back.
     */
    private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
    private static final String PARAM_KEY_AREA_ID = "PARAM_KEY_AREA_ID";
    private static final String PARAM_KEY_TYPE = "PARAM_KEY_TYPE";
    private static final String PARAM_KEY_PREFECTURE_ID = "PARAM_KEY_PREFECTURE_ID";
    private static final String PARAM_KEY_MAP_ID = "PARAM_KEY_MAP_ID";
    private static final String PARAM_KEY_TIDE_ID = "PARAM_KEY_TIDE_ID";

    /* ページそれぞれのTYPE */
    public enum TYPE {
        /**
         * Each constant maps to a selector tab through getTabIndex: rain and thunder both give 1,
         * and plain and wind AMeDAS both give 2, so one tab can show different pages depending on
         * the event flags.
         */
        WIND_AND_TIDE_NEAR {
            public int getTabIndex() {
                return 0;
            }
        },
        FORECAST_RAIN_WEBVIEW {
            public int getTabIndex() {
                return 1;
            }
        },
        FORECAST_AMEDASU_WEBVIEW {
            public int getTabIndex() {
                return 2;
            }
        },
        FORECAST_AMEDASU_WIND_WEBVIEW {
            public int getTabIndex() {
                return 2;
            }
        },
        FORECAST_TIDE_WEBVIEW {
            public int getTabIndex() {
                return 3;
            }
        },
        FORECAST_THUNDER_WEBVIEW {
            public int getTabIndex() {
                return 1;
            }
        };

        /**
         * Abstract, so every constant must supply its own tab index.
         */
        public abstract int getTabIndex();
    }

    /**
     * TABのResId(Stringリソース).
     */
    private static final int[] TAB_RESIDS = new int[] {
            R.string.w2_prefecture_forecast_tab_text,
            R.string.w2_rain_and_thunder_forecast_tab_text,
            R.string.w2_amedas_forecast_tab_text,
    };

    /**
     * mTabHistoryManagerを使って、Tabに最後に表示されていたindexを保持し実装する.
     */
    private TabLikeSelectCustomView mTabLikeSelectCustomView;
    /**
     * Records the order of tab selections for onTabBack and isValidTabBack; TransitionManager
     * pushes and pops its entries.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();
    private String[] mTabStrings;

    /**
     * Point id from the arguments; it decides which update events apply and is passed to every
     * child fragment.
     */
    private String mPointId;

    /**
     * Cached after the first inflate, so a recreated view reuses it and the arguments are not
     * parsed again.
     */
    private View mRootView;
    /**雷ボタンを表示しているかどうか**/
    private boolean mThunderTab = false;
    /**天気ガイド→ＡＭＥＤＡＳ風を表示しているかどうか**/
    private boolean mAmedasuWindTab = false;
    private int mPrefectureId;
    /**
     * Query string built once from the prefecture, map and tide ids and handed to every web
     * content child fragment.
     */
    private String mQueryParameter;

    /**
     * Defaults the area id to 1.
     */
    public static Bundle getParameter(TYPE type) {
        return getParameter(type, 1);
    }

    /**
     * Stores the TYPE as its ordinal, which initView turns back into a constant through
     * TYPE.values(), so reordering the enum changes what stored bundles mean.
     */
    public static Bundle getParameter(TYPE type, int areaid) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, type.ordinal());
        bundle.putInt(PARAM_KEY_AREA_ID, areaid);

        return bundle;
    }

    /**
     * Adds a prefecture id on top of the type and area id bundle.
     */
    public static Bundle getParameter(TYPE type, int areaid, int prefectureId) {
        Bundle bundle = getParameter(type, areaid);
        bundle.putInt(PARAM_KEY_PREFECTURE_ID, prefectureId);

        return bundle;
    }

    /**
     * インスタンス作成.
     *
     * @param pointId ポイントID
     * @return PointDetailWindWaveGuide
     */
    public static PointDetailWindWaveGuideFragment newInstance(String pointId) {
        // With no PARAM_KEY_TYPE and no prefecture id, initView falls back to the remembered tab
        // and onCreateView reads prefecture id 0.
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_POINT_ID, pointId);

        PointDetailWindWaveGuideFragment fragment = new PointDetailWindWaveGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PointDetailWindWaveGuideFragment newInstance(String pointId, int prefectureId) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_POINT_ID, pointId);
        args.putInt(PARAM_KEY_PREFECTURE_ID, prefectureId);

        PointDetailWindWaveGuideFragment fragment = new PointDetailWindWaveGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * インスタンス作成.
     *
     * @param pointId ポイントID
     * @return PointDetailWindWaveGuide
     */
    public static PointDetailWindWaveGuideFragment newInstance(TYPE type, String pointId, int prefectureId, String mapId, String tideId) {
        // This is the only factory here that stores a TYPE, so only fragments made by it force a
        // starting tab in initView.
        Bundle args = new Bundle();
        args.putInt(PARAM_KEY_TYPE, type.ordinal());
        args.putString(ARGS_KEY_POINT_ID, pointId);
        args.putInt(PARAM_KEY_PREFECTURE_ID, prefectureId);
        args.putString(PARAM_KEY_MAP_ID, mapId);
        args.putString(PARAM_KEY_TIDE_ID, tideId);

        PointDetailWindWaveGuideFragment fragment = new PointDetailWindWaveGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 風波タブCustomViewからfragmentに通知するために使われる定型イベントを作成して返す.
     *
     * @param pointId ポイントID
     * @return 風波タブの各瞬時のフラグメントに更新通知をするためのイベント
     */
    public static PointDetailWaveWindUpdateEvent createUpdateEvent(TYPE type, String pointId) {
        // A point id that is not in the database leaves mTag and type null, and onEventMainThread
        // ignores an event with a null mTag, so such an event is dropped without error.
        PointDetailWaveWindUpdateEvent event = new PointDetailWaveWindUpdateEvent();

        // このメーソッドの場合、事前チェックが無いのでダメなパラメータを暗黙的に拒否するためにこのメ―ソッド内でチェック
        if (DataHolder.getInstance().mPointListData.getPointListEntityWithDb(pointId) != null) {
            event.mTag = pointId;
            event.type = type;
        }

        return event;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the children and the isInitView state from the first
        // creation.
        if (mRootView != null) {
            return mRootView;
        }

        if (getArguments() != null) {
            mPointId = getArguments().getString(ARGS_KEY_POINT_ID);
            mPrefectureId = getArguments().getInt(PARAM_KEY_PREFECTURE_ID, 0);
            String mapId = getArguments().getString(PARAM_KEY_MAP_ID, "");
            String tideId = getArguments().getString(PARAM_KEY_TIDE_ID, "");

            // Starts from an empty string and passes each helper's result to the next: prefecture
            // first, then map id, then tide id.
            mQueryParameter = "";
            mQueryParameter = GetWebViewAddressData.addPrefectureQueryParameter(mQueryParameter, mPrefectureId);
            mQueryParameter = GetWebViewAddressData.addMapIdQueryParameter(mQueryParameter, mapId);
            mQueryParameter = GetWebViewAddressData.addTideQueryParameter(mQueryParameter, tideId);
        }

        // Inflated without attaching to the container, since the fragment manager attaches the
        // returned view.
        mRootView = inflater.inflate(R.layout.wind_wave_prefecture_weekly_forecast_fragment, container, false);

        return mRootView;
    }

    /**
     * Set once by initView so the selector is initialised only one time per instance, even though
     * mRootView survives view recreation.
     */
    private boolean isInitView = false;

    public boolean isInitView() {
        return isInitView;
    }

    /**
     * タブ選択ビューを初期化し、選択されたタブに応じて子フラグメントを切り替える.
     */
    public void initView() {
        if (isInitView) {
            return;
        }

        isInitView = true;

        // The tab the user last checked is kept in preferences under this key, so the guide
        // reopens on it.
        int lastIndex = PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_WAVE_WIND_FORECAST");

        // 引数でTYPEが指定されていれば、そのタブindexを保存する
        Bundle argument = getArguments();
        // An explicit TYPE wins over the stored tab and is saved as the new last tab; for example,
        // FORECAST_AMEDASU_WIND_WEBVIEW saves and opens index 2. An ordinal outside TYPE.values()
        // would throw ArrayIndexOutOfBoundsException.
        if (argument != null && argument.containsKey(PARAM_KEY_TYPE)) {
            TYPE values = TYPE.values()[argument.getInt(PARAM_KEY_TYPE)];
            int index = values.getTabIndex();
            PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_WAVE_WIND_FORECAST", index).commit();
            lastIndex = index;
        }

        // Starting from false means a fresh initView shows the plain AMeDAS page on tab 2 until an
        // update event asks for wind.
        mThunderTab = false;
        mAmedasuWindTab = false;

        // Needs mRootView, so initView must run after onCreateView.
        mTabLikeSelectCustomView = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class,
                R.id.wind_wave_prefecture_weekly_forecast_selector);

        mTabLikeSelectCustomView.initialize(
                TabLikeSelectCustomView.TYPE.FILL, TAB_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(int checkId) {
                        // Each selection is pushed onto the tab history before the child fragment
                        // is built.
                        TransitionManager.getInstance().pushHistory(mTabHistoryManager,
                            checkId);

                        BaseFragment fragment;

                        switch (checkId) {
                            // Tab 0 and any index without its own case build the weekly wind and
                            // wave forecast, using an empty map id when the point or its map id is
                            // missing.
                            case 0:
                                //  wave 広域天気図・週間天気
                            default:
                            {
                                PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
                                String mapId = "";
                                if (pointListEntity != null && pointListEntity.mMapId != null) {
                                    mapId = pointListEntity.mMapId;
                                }

                                int prefectureId = mPrefectureId;
                                fragment = WeatherToolWeeklyForecastWindAndWaveFragment.newInstance(mapId, prefectureId, mPointId);
                                break;
                            }
                            case 1:
                                fragment = ForecastWebContentFragment.newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_THUNDER_WEBVIEW, mQueryParameter, mPointId);
                                break;
                            case 2:
                                // The wind flag is consumed here and reset, so only the selection
                                // that follows a wind update event shows the AMeDAS wind page; the
                                // next tap on tab 2 shows plain AMeDAS.
                                if (!mAmedasuWindTab) {
                                    fragment = ForecastWebContentFragment.newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_AMEDASU_WEBVIEW, mQueryParameter, mPointId);
                                } else {
                                    mAmedasuWindTab = false;

                                    fragment = ForecastWebContentFragment.newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_WIND, mQueryParameter, mPointId);
                                }
                                break;
                        }

                        // Saved even when the fragment is detached, so the choice still counts as
                        // the last tab next time.
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_WAVE_WIND_FORECAST", checkId).commit();

                        // getChildFragmentManager throws when the fragment is not attached, so the
                        // swap is skipped in that case.
                        if (!isAdded()) {
                            return;
                        }

                        // replace removes whatever child was shown before, so only one page lives
                        // in the content area.
                        getChildFragmentManager().beginTransaction().
                                replace(R.id.wind_wave_prefecture_weekly_forecast_content, fragment).commit();

                    }
                });

        // Order matters: initialize must have installed the listener before this first selection,
        // where lastIndex is the stored tab or the one from the TYPE argument.
        mTabLikeSelectCustomView.check(lastIndex);
    }

    /**
     * Delivered on the main thread by EventBus only between onStart and onStop. For example, an
     * event with this point id and FORECAST_AMEDASU_WIND_WEBVIEW sets mAmedasuWindTab and then
     * selects tab 2, so the listener's case 2 loads the AMeDAS wind page.
     */
    public void onEventMainThread(PointDetailWaveWindUpdateEvent event) {
        if (event.mTag != null && event.mTag.equals(mPointId)) {
            if (event.type == TYPE.FORECAST_THUNDER_WEBVIEW) {
                mThunderTab = true;
            } else {
                mThunderTab = false;
            }

            if (event.type == TYPE.FORECAST_AMEDASU_WIND_WEBVIEW) {
                mAmedasuWindTab = true;
            } else {
                mAmedasuWindTab = false;
            }

            // Looks the selector up again from mRootView instead of relying on the field.
            ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class,
                    R.id.wind_wave_prefecture_weekly_forecast_selector).checkWithDuplicate(event.type.getTabIndex());
        }
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // lifetime.
        EventBus.getDefault().register(this);

        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public boolean onTabBack() {
        int index = TransitionManager.getInstance().popHistory(mTabHistoryManager);

        // A negative index means the history has nothing to return to, and false lets the caller
        // handle back itself.
        if (index >= 0) {
            mTabLikeSelectCustomView.check(index);

            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Back is offered only while the history holds earlier tab entries.
        return mTabHistoryManager.getOldCount() > 0;
    }

    /**
     * 風波のタブを確実にするためのPointDetailWindとWaveの通知を受け取るためのclass.
     */
    public static class PointDetailWaveWindUpdateEvent {
        /**
         * The point id the event targets; null when createUpdateEvent rejected the id.
         */
        public String mTag;
        public TYPE type;
    }
}
