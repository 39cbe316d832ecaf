/*
 * Shows a row of tide and weather tabs in a ViewPager linked to a TabLayout, and drops the first
 * tab when the user data says the tide tool is hidden. Callers build an argument Bundle with the
 * static helpers. initView turns that Bundle into a web query string, a TYPE that picks the
 * starting tab and web address, and a saved pager position. The adapter builds each page on
 * demand: the first tab reads point, coast, buoy and prefecture ids from the arguments, and the
 * other tabs become web content fragments. Each page is kept in listWebFragment so page selection
 * can initialize web views lazily, and every page change is saved, tracked, sent over EventBus and
 * pushed to TransitionManager history, which onTabBack pops.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.PointSimpleData;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * Implements the tab-back callback so a back press goes first to the visible child page and then
 * to this fragment's own tab history.
 */
public class TideToolFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {

    /**
     * Pager with one page per entry of mTabStrings, set up once in initView.
     */
    private ViewPager mViewPager;

    /**
     * Inflated layout kept across onCreateView calls, so a second call returns the same view and
     * initView does not run again.
     */
    private View mRootView;

    /**
     * Titles of the visible tabs: all six TAB_RESIDS entries, or the last five when the first tab
     * is hidden. A pager position is therefore the full tab index minus that offset.
     */
    private String[] mTabStrings;

    /**
     * Titles in full tab order. TYPE.getTabIndex values 0 to 5 and the switch cases in getItem and
     * trackingPage all use this same order.
     */
    private static final int[] TAB_RESIDS = {
            R.string.tide_tool_wind_and_waves,
            R.string.weather_information_sub_title_weather_map,
            R.string.tide_tool_typhoon,
            R.string.w2_rain_and_thunder_forecast_tab_text,
            R.string.weather_information_sub_title_amedas,
            R.string.tide_tool_lake_table
    };

    /**
     * Optional serialized PointSimpleData for the buoy page, removed from the arguments once read.
     */
    private static final String PARAM_KEY_EXTRA_POINT_DATA = "PARAM_KEY_EXTRA_POINT_DATA";

    /**
     * Holds either TYPE_NEAR or a TYPE ordinal. initView maps it through TYPE.values() to choose
     * the starting tab, then removes it.
     */
    private static final String PARAM_KEY_TYPE = "PARAM_KEY_TYPE";

    /**
     * TYPE ordinal read only by the first tab, to choose between near, far and weekly content.
     */
    private static final String PARAM_KEY_SUB_TYPE = "PARAM_KEY_SUB_TYPE";

    private static final String PARAM_KEY_AREA_ID = "PARAM_KEY_AREA_ID";

    private static final String PARAM_KEY_MAP_ID_ID = "PARAM_KEY_MAP_ID_ID";

    private static final String PARAM_KEY_WW3_ID = "PARAM_KEY_WW3_ID";

    private static final String PARAM_KEY_COAST_ID = "PARAM_KEY_COAST_ID";

    private static final String PARAM_KEY_BUOY_ID = "PARAM_KEY_BUOY_ID";

    private static final String PARAM_KEY_PREFECTURE_ID = "PARAM_KEY_PREFECTURE_ID";

    private static final String PARAM_KEY_POINT_ID = "PARAM_KEY_POINT_ID";

    private static final String PARAM_KEY_COAST_ID_EXTRA = "PARAM_KEY_COAST_ID_EXTRA";

    private static final String PARAM_KEY_QUERY_PARAMETER = "PARAM_KEY_QUERY_PARAMETER";

    /**
     * Page history for this fragment, registered with TransitionManager. onTabBack pops it and
     * isValidTabBack checks its count.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    /**
     * Query string passed to every web content page. It stays empty when the arguments carry
     * neither a prefecture id nor an explicit query.
     */
    private String mQueryParms = "";

    /**
     * Type that opened this fragment. It is null when no PARAM_KEY_TYPE argument was given, and
     * then every web tab uses its default address.
     */
    private TYPE mType;

    /**
     * Uses an area id of 1.
     */
    public static Bundle getParameter(TYPE type) {
        return getParameter(type, 1);
    }

    public static Bundle getParameter(TYPE type, int areaId) {
        Bundle bundle = new Bundle();
        // TYPE_NEAR is the ordinal of WIND_AND_TIDE_NEAR, whose tab index is 0, so this bundle
        // always opens on the first tab while the real type travels as the sub type. Both keys
        // store ordinals, so the order of the TYPE constants decides what any built bundle means.
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putInt(PARAM_KEY_AREA_ID, areaId);
        return bundle;
    }

    /**
     * The prefecture id also becomes a prefecture and map id query for the web tabs. The first tab
     * uses it when no coast or point id is given.
     */
    public static Bundle getPrefectureParameter(TYPE type, int prefectureId) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putInt(PARAM_KEY_PREFECTURE_ID, prefectureId);
        return bundle;
    }

    /**
     * initView reads the map id only when a prefecture id is also present; on its own it adds
     * nothing to the query.
     */
    public static Bundle getMapIdParameter(TYPE type, String mapId) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putString(PARAM_KEY_MAP_ID_ID, mapId);
        return bundle;
    }

    public static Bundle getWW3Parameter(TYPE type, String ww3id) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putString(PARAM_KEY_WW3_ID, ww3id);
        return bundle;
    }

    /**
     * On the near page a coast id takes priority over point and prefecture ids.
     */
    public static Bundle getCoastParameter(TYPE type, String coastId) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putString(PARAM_KEY_COAST_ID, coastId);
        return bundle;
    }

    public static Bundle getBuoyParameter(TYPE type, String buoyId) {
        // Same bundle with no point data attached.
        return getBuoyParameter(type, buoyId, null);
    }
    /**
     * The buoy id is read only when the sub type is WIND_AND_TIDE_FAR. The point data is stored
     * only when it is non-null.
     */
    public static Bundle getBuoyParameter(TYPE type, String buoyId, PointSimpleData data) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putString(PARAM_KEY_BUOY_ID, buoyId);
        if (data != null) {
            bundle.putSerializable(PARAM_KEY_EXTRA_POINT_DATA, data);
        }
        return bundle;
    }

    /**
     * Builds the same bundle as getPrefectureParameter; near or far behaviour comes only from the
     * type passed in.
     */
    public static Bundle getPrefectureFarParameter(TYPE type, int prefectureId) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putInt(PARAM_KEY_PREFECTURE_ID, prefectureId);
        return bundle;
    }

    /**
     * The point id is used on the near page when no coast id is present.
     */
    public static Bundle getPointParameter(TYPE type, String pointId) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, TYPE_NEAR);
        bundle.putInt(PARAM_KEY_SUB_TYPE, type.ordinal());
        bundle.putString(PARAM_KEY_POINT_ID, pointId);
        return bundle;
    }

    /**
     * Unlike the helpers above, stores the type's own ordinal in PARAM_KEY_TYPE, so the fragment
     * opens on that type's tab. The query string is used only when no prefecture id is present.
     */
    public static Bundle getParameter(TYPE type, String queryParameter) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, type.ordinal());
        bundle.putString(PARAM_KEY_QUERY_PARAMETER, queryParameter);
        return bundle;
    }

    /**
     * Only picks the starting tab; no query or sub type is set.
     */
    public static Bundle getParameterType(TYPE type) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_TYPE, type.ordinal());
        return bundle;
    }

    /**
     * Ordinal 0 of TYPE, that is WIND_AND_TIDE_NEAR with tab index 0.
     */
    private static final int TYPE_NEAR = 0;

    /**
     * getTabIndex gives the position in the full six-tab order. getAddressType gives the web page
     * for that tab, or null where a constant does not override it.
     */
    public static enum TYPE {
        WIND_AND_TIDE_NEAR {
            @Override
            public int getTabIndex() {
                return 0;
            }
        },
        WIND_AND_TIDE_NEAR_CHART {
            @Override
            public int getTabIndex() {
                return 0;
            }
        },
        WIND_AND_TIDE_FAR {
            @Override
            public int getTabIndex() {
                return 0;
            }
        },
        WEEKLY_FORECAST {
            @Override
            public int getTabIndex() {
                return 0;
            }
        },
        FOREIGN_FORECAST {
            @Override
            public int getTabIndex() {
                return 1;
            }
        },
        WEATHER_MAP {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP;
            }

            @Override
            public int getTabIndex() {
                return 1;
            }
        },
        WEATHER_MAP_COLOR {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_COLOR;
            }

            @Override
            public int getTabIndex() {
                return 1;
            }
        },
        WEATHER_MAP_FUTURE_DETAIL {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_FUTURE_DETAIL;
            }

            @Override
            public int getTabIndex() {
                return 1;
            }
        },
        WEATHER_MAP_HIMAWARI {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI;
            }

            @Override
            public int getTabIndex() {
                return 1;
            }
        },
        WEATHER_MAP_HIMAWARI_ALL {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI_ALL;
            }

            @Override
            public int getTabIndex() {
                return 1;
            }
        },
        TYPHOON {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_TYPHOON;
            }

            @Override
            public int getTabIndex() {
                return 2;
            }
        },
        RAIN_AND_LIGHTNING_RAIN {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_RAIN_WEBVIEW;
            }

            @Override
            public int getTabIndex() {
                return 3;
            }
        },
        RAIN_AND_LIGHTNING_LIGHTNING {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_THUNDER_WEBVIEW;
            }

            @Override
            public int getTabIndex() {
                return 3;
            }
        },
        AMEDAS {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_CHART;
            }

            @Override
            public int getTabIndex() {
                return 4;
            }
        },
        AMEDAS_WIND {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_WIND;
            }

            @Override
            public int getTabIndex() {
                return 4;
            }
        },
        AMEDAS_TEMPERATURE {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_TEMPERATURE;
            }

            @Override
            public int getTabIndex() {
                return 4;
            }
        },
        AMEDAS_SUN {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_SUN;
            }

            @Override
            public int getTabIndex() {
                return 4;
            }
        },
        AMEDAS_SNOW {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_SNOW;
            }

            @Override
            public int getTabIndex() {
                return 4;
            }
        },
        AMEDAS_CHART {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_CHART;
            }

            @Override
            public int getTabIndex() {
                return 4;
            }
        },
        TIDE_CHART {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_TIDE_CHART;
            }

            @Override
            public int getTabIndex() {
                return 5;
            }
        };

        /**
         * getItem passes this to a web page only when the constant's tab index equals that page's
         * index.
         */
        protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
            return null;
        }

        public abstract int getTabIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Returning the cached view stops the pager, adapter and listeners from being built a
        // second time.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.tide_tool_fragment, container, false);

        int offset = 0;
        // Example: with the tide tool hidden, offset is 1 and mTabStrings gets 5 entries taken
        // from TAB_RESIDS[1] to TAB_RESIDS[5].
        if (!DataHolder.getInstance().mUserData.checkShowTideTool()) {
            offset = 1;
            mTabStrings = new String[TAB_RESIDS.length - 1];
        } else {
            mTabStrings = new String[TAB_RESIDS.length];
        }

        for (int i = 0; i < mTabStrings.length; i++) {
            mTabStrings[i] = getString(TAB_RESIDS[i + offset]);
        }

        initView();

        return mRootView;
    }

    private ArrayList<Fragment> listWebFragment;

    private int mFirstIndex = -1;

    private boolean mAsync;

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A prefecture id wins over an explicit query parameter. The map id comes from the
            // arguments, or else from the prefecture list entry for that id.
            if (bundle.containsKey(PARAM_KEY_PREFECTURE_ID)) {
                int id = bundle.getInt(PARAM_KEY_PREFECTURE_ID);
                mQueryParms = GetWebViewAddressData.addPrefectureQueryParameter("", id);

                if (bundle != null && bundle.containsKey(PARAM_KEY_MAP_ID_ID)) {
                    String mapId = bundle.getString(PARAM_KEY_MAP_ID_ID);
                    mQueryParms = GetWebViewAddressData.addMapIdQueryParameter(mQueryParms,
                            mapId);
                } else {
                    String mapId = DataHolder.getInstance().mPrefectureListData.getEntity(id).mMapId;
                    mQueryParms = GetWebViewAddressData.addMapIdQueryParameter(mQueryParms,
                            mapId);
                }
            } else if (bundle.containsKey(PARAM_KEY_QUERY_PARAMETER)) {
                mQueryParms = bundle.getString(PARAM_KEY_QUERY_PARAMETER);
            }
        }

        // Placeholders, one per pager position, so getItem can set each slot by position and
        // onPageSelected can look up pages that are not built yet without an index error.
        listWebFragment = new ArrayList<Fragment>();
        for (int i = 0; i < mTabStrings.length; i++) {
            listWebFragment.add(new EmptyFragment());
        }

        if (bundle != null && bundle.containsKey(PARAM_KEY_TYPE)) {
            // The stored int must be a valid TYPE ordinal, or the array lookup throws.
            mType = TYPE.values()[bundle.getInt(PARAM_KEY_TYPE)];
            // The preference holds a pager position, so the hidden first tab is subtracted here.
            int index = Math.max(0, mType.getTabIndex() - (DataHolder.getInstance().mUserData.checkShowTideTool() ? 0 : 1));
            // Removing the key means any later run of initView with these arguments reopens the
            // last saved page instead of forcing this type's tab again.
            bundle.remove(PARAM_KEY_TYPE);

            // Committed and then read back below, so a tab chosen by the arguments and a
            // remembered tab both go through the same selectIndex path.
            PreferencesManager.getInstance().edit()
                    .putInt("PREF_KEY_LAST_SELECT_TIDE_TOOL", index).commit();
        }

        // Without a type argument this is the page from the last visit, which onPageSelected keeps
        // up to date.
        final int selectIndex = PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_TIDE_TOOL");
        mFirstIndex = selectIndex;
        // True only when the starting page is pager position 0. The flag is passed to every
        // first-tab fragment that getItem creates later.
        mAsync = selectIndex == 0;

        // Puts the starting page into the tab history so that backing out later can return to it.
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, selectIndex);

        mViewPager = ViewUtil.findViewById(mRootView, ViewPager.class, R.id.tide_tool_pager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
            // The result is also recorded in listWebFragment.
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                Bundle bundle = getArguments();

                int index;

                // The first tab is hidden when the tide tool is not shown, so shift to the full tab index
                if (!DataHolder.getInstance().mUserData.checkShowTideTool()) {
                    index = position + 1;
                } else {
                    index = position;
                }

                // Cases 1 to 5 use mType's address when mType belongs to that tab, and the tab's
                // default address otherwise. Example: TYPHOON has tab index 2, so tab 2 shows its
                // address while tab 1 keeps the weather map default.
                switch (index) {
                    case 1:
                        fragment = WeatherInformationContentFragment.newInstance(mType != null && mType.getTabIndex() == index ? mType.getAddressType() : GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP, mQueryParms, false);
                        break;
                    case 2:
                        fragment = WeatherInformationContentFragment.newInstance(mType != null && mType.getTabIndex() == index ? mType.getAddressType() : GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_TYPHOON, mQueryParms, false);
                        break;
                    case 3:
                        fragment = WeatherInformationContentFragment.newInstance(mType != null && mType.getTabIndex() == index ? mType.getAddressType() : GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_RAIN_WEBVIEW, mQueryParms, false);
                        break;
                    case 4:
                        fragment = WeatherInformationContentFragment.newInstance(mType != null && mType.getTabIndex() == index ? mType.getAddressType() : GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_AMEDASU_WEBVIEW, mQueryParms, false);
                        break;
                    case 5:
                        fragment = WeatherInformationContentFragment.newInstance(mType != null && mType.getTabIndex() == index ? mType.getAddressType() : GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.FORECAST_TIDE_WEBVIEW, mQueryParms, false);
                        break;
                    // Tab 0 is the tide page, set up from the sub type and ids in the arguments.
                    default: {
                        boolean isNear = true;
                        int streamTideChartMode = 0;

                        int prefectureId = 0;
                        // "-1" marks an id as absent, and the checks below compare against it.
                        String pointId = "-1";
                        String buoyId = "-1";
                        String coastId = "-1";

                        PointSimpleData pointSimpleData = null;

                        if (bundle != null) {
                            // Bundle.getInt returns 0 for a missing key, so bundles without a sub
                            // type, such as those from getParameterType, are treated as
                            // WIND_AND_TIDE_NEAR.
                            TYPE currentType = TYPE.values()[bundle.getInt(PARAM_KEY_SUB_TYPE)];

                            switch (currentType) {
                                case WIND_AND_TIDE_NEAR:
                                case WIND_AND_TIDE_NEAR_CHART:
                                    // Mode 1 for WIND_AND_TIDE_NEAR and 0 for the chart variant.
                                    streamTideChartMode = currentType == TYPE.WIND_AND_TIDE_NEAR ? 1 : 0;

                                    if (bundle.containsKey(PARAM_KEY_PREFECTURE_ID)) {
                                        prefectureId = bundle.getInt(PARAM_KEY_PREFECTURE_ID);
                                        // Each id is removed after reading, so a later rebuild of
                                        // this page does not reopen the same place.
                                        bundle.remove(PARAM_KEY_PREFECTURE_ID);
                                    }

                                    if (bundle.containsKey(PARAM_KEY_POINT_ID)) {
                                        pointId = bundle.getString(PARAM_KEY_POINT_ID);
                                        bundle.remove(PARAM_KEY_POINT_ID);
                                    }

                                    if (bundle.containsKey(PARAM_KEY_COAST_ID)) {
                                        coastId = bundle.getString(PARAM_KEY_COAST_ID);
                                        bundle.remove(PARAM_KEY_COAST_ID);
                                    }
                                    break;
                                case WIND_AND_TIDE_FAR:
                                    isNear = false;
                                    streamTideChartMode = 1;

                                    if (bundle.containsKey(PARAM_KEY_BUOY_ID)) {
                                        buoyId = bundle.getString(PARAM_KEY_BUOY_ID);
                                        bundle.remove(PARAM_KEY_BUOY_ID);
                                    }

                                    if (bundle.containsKey(PARAM_KEY_PREFECTURE_ID)) {
                                        // Unlike the near case, the prefecture id stays in the
                                        // arguments.
                                        prefectureId = bundle.getInt(PARAM_KEY_PREFECTURE_ID);
                                    }
                                    break;
                                case WEEKLY_FORECAST:
                                    // Leaves streamTideChartMode at 0, which selects the weekly
                                    // branch below.
                                    isNear = false;
                                    break;
                                // Other types, including the web tab types, read no ids and keep
                                // the near defaults, so the page opens with prefecture id 0.
                                default:
                                    break;
                            }
                        }

                        // Near pages use the most specific id given: coast, then point, then
                        // prefecture.
                        if (isNear) {
                            if (!coastId.equals("-1")) {
                                fragment = TideToolWindAndTideNearNewFragment.newInstanceCoast(coastId, streamTideChartMode, 0, true, mAsync);
                            } else if (!pointId.equals("-1")) {
                                fragment = TideToolWindAndTideNearNewFragment.newInstance(pointId, streamTideChartMode, 0, true, mAsync);
                            } else {
                                fragment = TideToolWindAndTideNearNewFragment.newInstance(prefectureId, 0, streamTideChartMode, 0, true, mAsync);
                            }
                        } else if (streamTideChartMode != 1) {
                            fragment = TideToolWindAndTideNearNewFragment.newInstance(TideToolWeeklyForecastFragment.PAGE.WIND_AND_TIDE, 1, true, mAsync);
                        } else {
                            // Point data is read once and removed, like the ids above.
                            if (bundle.containsKey(PARAM_KEY_EXTRA_POINT_DATA)) {
                                pointSimpleData = (PointSimpleData) bundle.getSerializable(PARAM_KEY_EXTRA_POINT_DATA);
                                bundle.remove(PARAM_KEY_EXTRA_POINT_DATA);
                            }
                            fragment = TideToolWindAndTideNearNewFragment.newInstance(buoyId, 1, true, mAsync, pointSimpleData);
                        }
                        break;
                    }
                }
                // Converts the full tab index back to the pager position before storing. Example:
                // with the tide tool hidden, position 0 became index 1 and is stored back in slot
                // 0.
                if (!DataHolder.getInstance().mUserData.checkShowTideTool()) {
                    index -= 1;
                }
                listWebFragment.set(index, fragment);

                // Only the page at mFirstIndex is initialized here, after 500 ms. Other web pages
                // are initialized from onPageSelected.
                if (mFirstIndex == index && fragment instanceof WeatherInformationContentFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((WeatherInformationContentFragment) listWebFragment.get(mFirstIndex)).initView();
                        }
                    }, 500);
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // Gives the pager 5 or 6 pages depending on the tide tool setting.
                return mTabStrings.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabStrings[position];
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // nop
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // nop
            }

            // Every selection is tracked, sent as an event, saved and pushed to history. The event
            // and the preference carry the pager position, not the full tab index.
            @Override
            public void onPageSelected(final int position) {
                trackingPage(position);

                // Slots still holding EmptyFragment are skipped. A web page whose view is not yet
                // initialized is initialized after 50 ms.
                if (listWebFragment != null && listWebFragment.size() > position) {
                    Fragment fragment = listWebFragment.get(position);
                    if (fragment instanceof WeatherInformationContentFragment) {
                        boolean b = ((WeatherInformationContentFragment) fragment).isInitView();
                        if (!b) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((WeatherInformationContentFragment) listWebFragment.get(position)).initView();
                                }
                            }, 50);
                        }
                    }
                }

                PageSelectedInTideToolFragmentEvent event = new PageSelectedInTideToolFragmentEvent();
                event.mIndex = position;
                EventBus.getDefault().post(event);

                // Saved so the next initView without a type argument reopens this page.
                PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_TIDE_TOOL", position).commit();

                // onTabBack pops this entry later.
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }
        });

        TabLayout tabLayout = ViewUtil.findViewById(mRootView, TabLayout.class, R.id.tide_tool_tab);
        // Builds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(selectIndex);

        // Position 0 is already the current item, so the page change listener is not called for it
        // and the page view is tracked here instead.
        if (selectIndex == 0) {
            trackingPage(selectIndex);
        }
    }

    /**
     * Converts a pager position to its full tab index and reports the matching page view; tab 0
     * goes to the default PAGE_66.
     */
    private void trackingPage(int position) {
        int index;

        if (!DataHolder.getInstance().mUserData.checkShowTideTool()) {
            index = position + 1;
        } else {
            index = position;
        }

        TrackingManager.PAGE_VIEW_NAME pageViewName = null;

        switch (index) {
            case 1:
                pageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_26;
                break;
            case 2:
                pageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_30;
                break;
            case 3:
                pageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_33;
                break;
            case 4:
                pageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_35;
                break;
            case 5:
                pageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_37;
                break;
            default: {
                pageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_66;
                break;
            }
        }

        TrackingManager.getInstance().onViewPage(pageViewName);
    }

    @Override
    public void onResume() {
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_tide_tool));
        super.onResume();
    }

    @Override
    public boolean onTabBack() {
        // Asks the visible child first, so back steps inside a page happen before this fragment
        // changes tabs.
        Fragment current = OtherUtil.getViewPagerChildFragment(mViewPager, -1, getChildFragmentManager());
        if (current != null && current instanceof TabHistoryManager.OnTabBackCallback
                && ((TabHistoryManager.OnTabBackCallback) current).onTabBack()) {
            return true;
        }
        // A negative index means the history has no earlier page, and returning false tells the
        // caller nothing was handled.
        int index = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if (index >= 0) {
            // Shows the previous page from history.
            mViewPager.setCurrentItem(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Applies the same checks as onTabBack but changes nothing: true when the child can go
        // back or getOldCount is above zero.
        Fragment current = OtherUtil.getViewPagerChildFragment(mViewPager, -1, getChildFragmentManager());
        if (current != null && current instanceof TabHistoryManager.OnTabBackCallback
                && ((TabHistoryManager.OnTabBackCallback) current).isValidTabBack()) {
            return true;
        }
        return mTabHistoryManager.getOldCount() > 0;
    }

    /**
     * Posted on the default EventBus on every page selection. mIndex is the pager position, which
     * is one less than the full tab index when the tide tool tab is hidden.
     */
    public class PageSelectedInTideToolFragmentEvent {
        public int mIndex;
    }

}
