/*
 * Shows the user's saved tools as a list of tappable rows. For each tool, the string parameter is
 * looked up in DataHolder's list tables to get the row label and the screen its tap opens.
 * update() rebuilds the list: it fetches the tools, sends each one to one of four setElementTo…
 * methods, and adds the row only when that method returns true. The first build runs 500 ms after
 * the view is created. Later builds run when a ShowInfoMyPointGmoApiProcess of type 3 reports
 * success through EventBus. onResume schedules that process 1.5 s ahead, and onPause cancels
 * pending work and stops listening for events.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.TyphoonAlertView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.db.AmedasListEntity;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.CityListEntity;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.db.TideListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MyToolsFragment extends BaseFragment {
    /**
     * Cached root view. Once it is set, onCreateView returns it at once, so the advertise view,
     * the typhoon view and the delayed first update are set up only once per fragment instance.
     */
    private View mRootView;
    private LinearLayout mList;
    /**
     * Kept only for its Context, which update and the label builders use. It is set in
     * onCreateView, so update must not run before the view has been created.
     */
    private LayoutInflater mInflater;
    /**
     * Posts the delayed runnables on the thread that created it. onPause sets it to null and
     * onStart recreates it, so code that uses it outside onCreateView checks for null first.
     */
    Handler myHandler;
    /**
     * Automatic refresh posted by onResume. It is replaced with a new instance on every resume,
     * and onPause removes whichever instance is current.
     */
    Runnable mMyRunnable;
    /**
     * First list build, posted once from onCreateView. onPause removes it if it has not run yet.
     */
    Runnable mMyInitRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view that was already inflated keeps its rows and listeners, so nothing below is
        // repeated.
        if (mRootView != null) {
            return mRootView;
        }
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.my_tools_fragment, container, false);
        mList = ViewUtil.findViewById(mRootView, LinearLayout.class,R.id.my_tools_list);

        final AdvertiseCustomView advertiseCustomView = ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.my_weather_information_advertise);
        advertiseCustomView.initialize(1, -1, null);

        // The no-argument Handler binds to the looper of the calling thread. onCreateView runs on
        // the main thread, so the posted update can touch views.
        myHandler = new Handler();

        mMyInitRunnable = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };
        // The first build runs 500 ms later rather than inline. If the fragment pauses within that
        // window, onPause cancels it.
        myHandler.postDelayed(mMyInitRunnable, 500);

        TyphoonAlertView mTyphoonCustomView = ViewUtil.findViewById(mRootView, TyphoonAlertView.class, R.id.typhoon_view);
        mTyphoonCustomView.initialize();

        return mRootView;
    }

    /**
     * Rebuilds every row from scratch. Example: tools [NEWEST_TIDE with "12", TIDE_GAUGE_FAR with
     * "x"]. "x" fails to parse, so getBuoyListEntity returns null, setElementToTideTool returns
     * false, and only the first row is added.
     */
    private void update() {
        final LayoutInflater inflater = LayoutInflater.from(mInflater.getContext());
        // The value 3 here must match the type passed to ShowInfoMyPointGmoApiProcess in
        // requestRefresh and the mType checked in onEventMainThread, so refreshes rebuild this
        // same list.
        final List<MyPointEntity.Tool> tools = DataHolder.getInstance().mMyPointData.getMyToolList(3);
        final int tools_size = tools.size();
        // Clearing first keeps repeated calls (the initial build plus each successful refresh)
        // from stacking duplicate rows.
        mList.removeAllViews();
        for (int i = 0; i < tools_size; i++) {
            View view = inflater.inflate(R.layout.my_tools_element, mList, false);
            MyPointEntity.Tool tool = tools.get(i);
            // Each tool id picks a setter and a screen type. Tide information opens
            // TIDE_INFORMATION, the two tool setters open TIDE_TOOL, and weather information opens
            // WEATHER.
            switch (tool.mToolId) {
                case NEWEST_TIDE:
                    if (!setElementToTideInformation(view, tool, TideInformationContentFragment.TYPE.NEWEST_TIDE)) {
                        // continue skips addView and the divider step, so a tool whose parameter
                        // cannot be resolved simply has no row.
                        continue;
                    }
                    break;
                case TIDE_GAUGE_NEAR:
                    if (!setElementToTideTool(view, tool, TideToolFragment.TYPE.WIND_AND_TIDE_NEAR)) {
                        continue;
                    }
                    break;
                case TIDE_GAUGE_FAR:
                    if (!setElementToTideTool(view, tool, TideToolFragment.TYPE.WIND_AND_TIDE_FAR)) {
                        continue;
                    }
                    break;
                case WIND_AND_TIDE:
                    if (!setElementToTideTool(view, tool, TideToolFragment.TYPE.WIND_AND_TIDE_NEAR_CHART)) {
                        continue;
                    }
                    break;
                case WEEKLY_FORECAST:
                    if (!setElementToTideTool(view, tool, TideToolFragment.TYPE.WEEKLY_FORECAST)) {
                        continue;
                    }
                    break;
                case FOREIGN_FORECAST:
                    if (!setElementToTideTool(view, tool, TideToolFragment.TYPE.FOREIGN_FORECAST)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_NOW_COLOR:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.WEATHER_MAP)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_NOW_DETAIL:
                    if (!setElementToWeatherInformation(view, tool, WeatherInformationFragment.TYPE.WEATHER_MAP_NOW_DETAIL)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_FUTURE_COLOR:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.WEATHER_MAP_COLOR)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_FUTURE_DETAIL:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.WEATHER_MAP_FUTURE_DETAIL)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_HIMAWARI:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.WEATHER_MAP_HIMAWARI)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_HIMAWARI_ALL:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.WEATHER_MAP_HIMAWARI_ALL)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_TYPHOON:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.TYPHOON)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_THUNDER:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.RAIN_AND_LIGHTNING_LIGHTNING)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_RAIN:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.RAIN_AND_LIGHTNING_RAIN)) {
                        continue;
                    }
                    break;
                // The setter checks for the WEATHER_FORECAST_AMEDAS tool id, so for this tool the
                // parameter is read as an AMeDAS entry id rather than a prefecture id.
                case WEATHER_FORECAST_AMEDAS:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.AMEDAS)) {
                        continue;
                    }
                    break;
                // Passes the same AMEDAS type as the case above. Because the tool id differs, the
                // setter resolves the parameter as a prefecture instead of an AMeDAS entry.
                case WEATHER_FORECAST_AMEDAS_RAIN:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.AMEDAS)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_AMEDAS_WIND:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.AMEDAS_WIND)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_AMEDAS_TEMPERATURE:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.AMEDAS_TEMPERATURE)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_AMEDAS_SUN:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.AMEDAS_SUN)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST_AMEDAS_SNOW:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.AMEDAS_SNOW)) {
                        continue;
                    }
                    break;
                case WEATHER_FORECAST:
                    if (!setElementToWeatherInformation(view, tool, WeatherInformationFragment.TYPE.FORECAST)) {
                        continue;
                    }
                    break;
                case WEATHER_TIDE_TABLE:
                    if (!setElementToWeatherInformationOfTool(view, tool, TideToolFragment.TYPE.TIDE_CHART)) {
                        continue;
                    }
                    break;
                case CITY_FORECAST:
                    if (!setElementToWeatherInformation(view, tool, WeatherInformationFragment.TYPE.WEATHER_CITY)) {
                        continue;
                    }
                    break;
                case SEA_OVERVIEW_ALL:
                    if (!setElementToWeatherInformation(view, tool, WeatherInformationFragment.TYPE.OVERVIEW)) {
                        continue;
                    }
                    break;
                case WEATHER_OVERVIEW:
                    if (!setElementToWeatherInformation(view, tool, WeatherInformationFragment.TYPE.OVERVIEW_1)) {
                        continue;
                    }
                    break;
                // Tool ids with no case here are never shown.
                default:
                    continue;
            }
            // The check compares against the size of the tool list, not against the rows actually
            // added. The divider is hidden only on the row for the last tool in the list.
            if (i == tools_size - 1) {
                ViewUtil.findViewById(view, View.class, R.id.my_tools_element_footer_divider).setVisibility(View.GONE);
            }
            mList.addView(view);
        }
    }

    /**
     * Each lookup helper parses the parameter as a decimal int. A null or non-numeric string makes
     * Integer.valueOf throw NumberFormatException, which is turned into null. Callers treat null
     * as "no such entry".
     */
    private CoastListEntity getCoastListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mCoastListData.getEntityFromCoastToolId(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private BuoyListEntity getBuoyListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mBuoyListData.getEntityFromBuoyToolId(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private PointListEntity getPointListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mPointListData.getPointListEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private AreaListEntity getAreaListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mAreaListData.getEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private PrefectureListEntity getPrefectureListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mPrefectureListData.getEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private TideListEntity getTideListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mTideListData.getEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private AmedasListEntity getAmedasListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mAmedasListData.getEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private FirstSegmentListEntity getFirstSegmentListEntity(String parameter) {
        try {
            final int id = Integer.valueOf(parameter);
            return DataHolder.getInstance().mFirstSegmentListData.getEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The id stays a string, extracted by MyPointEntity. The catch covers a NumberFormatException
     * raised during that extraction.
     */
    private Ww3ListEntity getWw3ListEntity(String parameter) {
        try {
            final String id = MyPointEntity.getWw3PointIdFromParameter(parameter);
            return DataHolder.getInstance().mWw3ListData.getEntity(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Writes the label into the row's my_tools_element_text view, which each inflated
     * my_tools_element row must contain.
     */
    private void setText(final View view, final String text) {
        ViewUtil.findViewById(view, TextView.class, R.id.my_tools_element_text).setText(text);
    }

    /**
     * Reads the parameter as an area id. The label comes from the tool id's getText with the area
     * name. The tap captures the area resolved now, so later DataHolder changes do not affect it
     * until update rebuilds the row.
     */
    private boolean setElementToTideInformation(final View view, final MyPointEntity.Tool tool, final TideInformationContentFragment.TYPE type) {
        final AreaListEntity area = getAreaListEntity(tool.mParameter);
        if (area == null) {
            return false;
        }

        setText(view, tool.mToolId.getText(area.mName, mInflater.getContext()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle param = TideInformationFragment.getParameter(area.mAreaId, type);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_INFORMATION, param, true);
            }
        });
        return true;
    }

    /**
     * Resolves the tool once for the label and the view tag, then again inside onClick. The tap
     * therefore uses DataHolder's data at tap time, and does nothing if the entry has gone. The
     * tag keeps the Bundle from bind time.
     */
    private boolean setElementToTideTool(final View view, final MyPointEntity.Tool tool, final TideToolFragment.TYPE type) {
        ParamTideTool paramTideTool = getParamTideTool(view, tool, type);
        if (paramTideTool == null) {
            return false;
        }
        setText(view, tool.mToolId.getText(paramTideTool.getName(), mInflater.getContext()));
        view.setTag(paramTideTool.getParam());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ParamTideTool currentParamTideTool = getParamTideTool(view, tool, type);
                if (currentParamTideTool == null) {
                    return;
                }
                final Bundle param = currentParamTideTool.getParam();
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, param, true);
            }
        });
        return true;
    }

    /**
     * Pairs the Bundle that opens the TIDE_TOOL scene with the name used in the row label. Both
     * are set only in the constructor.
     */
    public class ParamTideTool {
        private Bundle param;
        private String name;

        public ParamTideTool(Bundle param, String name) {
            this.param = param;
            this.name = name;
        }

        public Bundle getParam() {
            return param;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Chooses which list table the parameter indexes by screen type. It returns null when the
     * entry is missing, which both callers treat as "skip row" or "ignore tap".
     */
    private ParamTideTool getParamTideTool(final View view, final MyPointEntity.Tool tool, final TideToolFragment.TYPE type) {
        final Bundle param;
        final String name;
        switch (type) {
            case WIND_AND_TIDE_NEAR: {
                final CoastListEntity coast = getCoastListEntity(tool.mParameter);
                if (coast == null) {
                    return null;
                }
                // getContext is null while the fragment is detached. In that case the name falls
                // back to "", and the label is built from the tool id text with an empty name.
                if (getContext() != null) {
                    // The name is the coast's latitude and longitude formatted through the
                    // forecast_title_location string resource.
                    name = getContext().getString(R.string.forecast_title_location, coast.mLatitude, coast.mLongitude);
                } else {
                    name = "";
                }
                param = TideToolFragment.getCoastParameter(type, coast.mCoastId);
                break;
            }
            case WIND_AND_TIDE_FAR: {
                final BuoyListEntity buoy = getBuoyListEntity(tool.mParameter);
                if (buoy == null) {
                    return null;
                }
                name = buoy.mName;
                param = TideToolFragment.getBuoyParameter(type, buoy.mBuoyId);
                break;
            }
            case WEEKLY_FORECAST: {
                // This type ignores tool.mParameter and always uses area id 1. The value goes
                // through Integer.toString so it can reuse the parsing helper, and "1" parses back
                // to 1.
                final int value = 1;
                final AreaListEntity area = getAreaListEntity(Integer.toString(value));
                if (area == null) {
                    return null;
                }
                name = area.mName;
                param = TideToolFragment.getParameter(type, area.mAreaId);
                break;
            }
            case FOREIGN_FORECAST: {
                final String mapId = tool.mParameter;
                String areaName = "";
                // Linear scan for the first FOREIGN_DATAS entry whose mMapId equals the parameter.
                // equals is called on the constant, so a null parameter just matches nothing.
                for (final Constants.ForeignData foreignData : Constants.FOREIGN_DATAS) {
                    if (foreignData.mMapId.equals(mapId)) {
                        areaName = getText(foreignData.mNameResId).toString();
                        break;
                    }
                }
                // No match leaves areaName as "", which makes this tool unresolvable.
                if (OtherUtil.isEmptyString(areaName)) {
                    return null;
                }
                name = areaName;
                param = TideToolFragment.getMapIdParameter(type, mapId);
                break;
            }

            // Every other type, including WIND_AND_TIDE_NEAR_CHART from the WIND_AND_TIDE tool,
            // reads the parameter as a prefecture id.
            default: {
                final PrefectureListEntity prefecture = getPrefectureListEntity(tool.mParameter);
                if (prefecture == null) {
                    return null;
                }
                name = prefecture.mName;
                param = TideToolFragment.getPrefectureParameter(type, prefecture.mPrefectureId);
                break;
            }
        }
        return new ParamTideTool(param, name);
    }

    /**
     * Builds a query string by chaining GetWebViewAddressData add… calls onto "". A tap opens
     * TIDE_TOOL with the type and that string. Types without a branch here get an empty name and
     * an empty query, yet still return true. WEATHER_MAP, the Himawari maps and TYPHOON fall into
     * that group.
     */
    private boolean setElementToWeatherInformationOfTool(final View view, final MyPointEntity.Tool tool, final TideToolFragment.TYPE type) {
        String param = "";
        final String name;
        switch (type) {
            case RAIN_AND_LIGHTNING_LIGHTNING:
            case RAIN_AND_LIGHTNING_RAIN: {
                final PrefectureListEntity prefecture = getPrefectureListEntity(tool.mParameter);
                if (prefecture == null) {
                    return false;
                }
                name = prefecture.mName;
                // The prefecture id goes in first, then the map id, each call adding to the string
                // returned by the previous one.
                param = GetWebViewAddressData.addPrefectureQueryParameter("", prefecture.mPrefectureId);
                param = GetWebViewAddressData.addMapIdQueryParameter(param, prefecture.mMapId);
                break;
            }

            case TIDE_CHART: {
                final TideListEntity tide = getTideListEntity(tool.mParameter);
                if (tide == null) {
                    return false;
                }
                name = tide.mName;
                param = GetWebViewAddressData.addTideQueryParameter("", tide.mTideDataId);
                param = GetWebViewAddressData.addPrefectureQueryParameter(param, tide.mPrefectureId);
                break;
            }

            case AMEDAS:
            case AMEDAS_WIND:
            case AMEDAS_TEMPERATURE:
            case AMEDAS_SUN:
            case AMEDAS_SNOW:
            case AMEDAS_CHART:
                // The branch is chosen by tool id, not by the screen type, so the tools that map
                // to AMEDAS can read their parameter in two different ways.
                if (tool.mToolId == MyPointEntity.TOOL_ID.WEATHER_FORECAST_AMEDAS) {
                    final AmedasListEntity amedas = getAmedasListEntity(tool.mParameter);
                    if (amedas == null) {
                        return false;
                    }
                    name = amedas.mName;
                    param = GetWebViewAddressData.addAmedasQueryParameter("", amedas.mAmedasDataId);
                    param = GetWebViewAddressData.addPrefectureQueryParameter(param, amedas.mPrefectureId);
                } else {
                    final PrefectureListEntity prefecture = getPrefectureListEntity(tool.mParameter);
                    if (prefecture == null) {
                        return false;
                    }
                    name = prefecture.mName;
                    param = GetWebViewAddressData.addPrefectureQueryParameter("", prefecture.mPrefectureId);
                }
                break;

            default:
                name = "";
        }

        setText(view, tool.mToolId.getText(name, mInflater.getContext()));

        // param is reassigned above, so it cannot be captured by the anonymous listener. This
        // final copy holds its value at bind time.
        final String finalParam = param;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle param = TideToolFragment.getParameter(type, finalParam);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, param, true);
            }
        });

        return true;
    }

    /**
     * Same pattern as the TIDE_TOOL variant, but the tap opens the WEATHER scene through
     * WeatherInformationFragment. It adds FORECAST/OVERVIEW_1 and WEATHER_CITY branches.
     * WEATHER_MAP_NOW_DETAIL and OVERVIEW reach the default branch and are always shown with an
     * empty name.
     */
    private boolean setElementToWeatherInformation(final View view, final MyPointEntity.Tool tool, final WeatherInformationFragment.TYPE type) {
        String param = "";
        final String name;
        switch (type) {
            case RAIN_AND_LIGHTNING_LIGHTNING:
            case RAIN_AND_LIGHTNING_RAIN: {
                final PrefectureListEntity prefecture = getPrefectureListEntity(tool.mParameter);
                if (prefecture == null) {
                    return false;
                }
                name = prefecture.mName;
                param = GetWebViewAddressData.addPrefectureQueryParameter("", prefecture.mPrefectureId);
                param = GetWebViewAddressData.addMapIdQueryParameter(param, prefecture.mMapId);
                break;
            }

            case TIDE_CHART: {
                final TideListEntity tide = getTideListEntity(tool.mParameter);
                if (tide == null) {
                    return false;
                }
                name = tide.mName;
                param = GetWebViewAddressData.addTideQueryParameter("", tide.mTideDataId);
                param = GetWebViewAddressData.addPrefectureQueryParameter(param, tide.mPrefectureId);
                break;
            }

            case AMEDAS:
            case AMEDAS_WIND:
            case AMEDAS_TEMPERATURE:
            case AMEDAS_SUN:
            case AMEDAS_SNOW:
            case AMEDAS_CHART:
                if (tool.mToolId == MyPointEntity.TOOL_ID.WEATHER_FORECAST_AMEDAS) {
                    final AmedasListEntity amedas = getAmedasListEntity(tool.mParameter);
                    if (amedas == null) {
                        return false;
                    }
                    name = amedas.mName;
                    param = GetWebViewAddressData.addAmedasQueryParameter("", amedas.mAmedasDataId);
                    param = GetWebViewAddressData.addPrefectureQueryParameter(param, amedas.mPrefectureId);
                } else {
                    final PrefectureListEntity prefecture = getPrefectureListEntity(tool.mParameter);
                    if (prefecture == null) {
                        return false;
                    }
                    name = prefecture.mName;
                    param = GetWebViewAddressData.addPrefectureQueryParameter("", prefecture.mPrefectureId);
                }
                break;

            case FORECAST:
            case OVERVIEW_1: {
                final FirstSegmentListEntity firstSegment = getFirstSegmentListEntity(tool.mParameter);
                if (firstSegment == null) {
                    return false;
                }
                // The label joins the prefecture and segment names with a colon. For example,
                // prefecture "A" and segment "B" give "A:B".
                name = SharedStringBuilder.get().append(firstSegment.mPrefectureName).append(':').append(firstSegment.mFirstSegmentName).toString();
                // The query carries the segment id, its old id and the prefecture id, in that
                // order.
                param = GetWebViewAddressData.addFirstSegmentQueryParameter("", firstSegment.mFirstSegmentId);
                param = GetWebViewAddressData.addFirstSegmentOldQueryParameter(param, firstSegment.mFirstSegmentOld);
                param = GetWebViewAddressData.addPrefectureQueryParameter(param, firstSegment.mPrefectureId);
                break;
            }

            case WEATHER_CITY: {
                // Unlike the other lookups, this parses directly without the catching helper. An
                // unknown city id still returns true, with an empty name and an empty query.
                final int cityId = Integer.valueOf(tool.mParameter);
                final CityListEntity city = DataHolder.getInstance().mCityListData.getEntity(cityId);
                if (city != null) {
                    name = city.mCityName;
                    param = GetWebViewAddressData.addCityQueryParameter("", city.mCity, city.mPrefecture);
                } else {
                    name = "";
                }
                break;
            }

            default:
                name = "";
        }

        setText(view, tool.mToolId.getText(name, mInflater.getContext()));

        final String finalParam = param;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle param = WeatherInformationFragment.getParameter(type, finalParam);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, param, true);
            }
        });

        return true;
    }

    /**
     * The registration check avoids registering twice when the fragment restarts. The handler is
     * recreated here because onPause sets it to null.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (myHandler == null) {
            myHandler = new Handler();
        }
    }

    @Override
    public void onResume() {
        // The tracking page name is set before super.onResume runs.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_8;
        mMyRunnable = new Runnable() {
            @Override
            public void run() {
                requestRefresh(true, null);
            }
        };
        // The refresh runs 1500 ms after resume, but only when a handler exists. onCreateView or
        // onStart supplies one.
        if (myHandler != null) {
            myHandler.postDelayed(mMyRunnable, 1500);
        }
        super.onResume();
    }

    /**
     * Unregistering here means a refresh that finishes while paused does not rebuild the list.
     * Removing both runnables stops a pending first build or auto refresh from running after the
     * pause.
     */
    @Override
    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (myHandler != null) {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeCallbacks(mMyInitRunnable);
            myHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Starts a new process for type 3 each time it is called. Its finished event comes back
     * through onEventMainThread below.
     */
    private void requestRefresh(boolean isAuto, final SwipeRefreshHelper.OnRefreshEvent event) {
        new ShowInfoMyPointGmoApiProcess(3, isAuto).start();
    }

    /**
     * The EventBus method name delivers this on the main thread. Only a SUCCEEDED result of type 3
     * rebuilds the rows. Any other result leaves the existing rows as they are.
     */
    public void onEventMainThread(final ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED && event.mType == 3) {
            update();
        }
    }

    /**
     * A pull-to-refresh event starts the same request as the automatic refresh, also flagged as
     * automatic.
     */
    public void onEventMainThread(final SwipeRefreshHelper.OnRefreshEvent event) {
        requestRefresh(true, event);
    }

}
