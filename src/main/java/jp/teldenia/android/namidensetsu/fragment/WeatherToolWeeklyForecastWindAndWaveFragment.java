/*
 * Shows the weekly wind-and-wave forecast for one prefecture's map area, with a prefecture
 * selector, a date selector, a favorite toggle and a link to the tide tool's weekly forecast.
 * onCreateView reads the map, prefecture and point ids from the arguments built by newInstance,
 * starts WeatherDataCustomView with the map id and today's date, and wires the callbacks. Choosing
 * a prefecture goes through updatePrefecture, which reloads the favorite state and the map id,
 * while choosing a date goes through update; both end with WeatherDataCustomView reloading its
 * data. The favorite flag is stored per prefecture id in DataHolder's my-point data.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.DateSelectorCustomView;
import jp.teldenia.android.namidensetsu.customview.PrefectureSelectCustomView;
import jp.teldenia.android.namidensetsu.customview.WeatherDataCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 風と波->週間予報ページ
 */
public class WeatherToolWeeklyForecastWindAndWaveFragment extends BaseFragment {
    private final static String PARAM_KEY_MAP_ID = "PARAM_KEY_MAP_ID";
    private final static String PARAM_KEY_PREFECTURE_ID = "PARAM_KEY_PREFECTURE_ID";
    private final static String PARAM_KEY_POINT_ID = "PARAM_KEY_POINT_ID";

    /**
     * Current prefecture; as a string it is also the key of the favorite entry.
     */
    private int mPrefectureId;
    private String mMapId;
    private boolean mIsFavorite;

    /**
     * Only used in onResume to look up the point name for page tracking.
     */
    private String mPointId;

    private Date mDate;

    /**
     * Becomes true once the user picks a date and never resets, after which update() loads through
     * updateOld instead of update.
     */
    private boolean mIsOld;

    private View mRootView;

    private WeatherDataCustomView mWeatherData;
    private PrefectureSelectCustomView mPrefectureSelector;

    /**
     * 地域からインスタンスを取得
     * @param mapId 気象エリアID
     * @return WeatherToolWeeklyForecastWindAndWaveFragment
     */
    public static WeatherToolWeeklyForecastWindAndWaveFragment newInstance(String mapId) {
        // No prefecture id is stored here, so onCreateView falls back to prefecture 0 and shows
        // the given map.
        Bundle params = new Bundle();
        params.putString(PARAM_KEY_MAP_ID, mapId);
        WeatherToolWeeklyForecastWindAndWaveFragment fragment = new WeatherToolWeeklyForecastWindAndWaveFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * 地域からインスタンスを取得
     * @param mapId 気象エリアID
     * @param prefectureId 都道府県ID
     * @param pointId ポイントID
     * @return WeatherToolWeeklyForecastWindAndWaveFragment
     */
    public static WeatherToolWeeklyForecastWindAndWaveFragment newInstance(String mapId, int prefectureId, String pointId) {
        Bundle params = new Bundle();
        params.putString(PARAM_KEY_MAP_ID, mapId);
        params.putInt(PARAM_KEY_PREFECTURE_ID, prefectureId);
        params.putString(PARAM_KEY_POINT_ID, pointId);
        WeatherToolWeeklyForecastWindAndWaveFragment fragment = new WeatherToolWeeklyForecastWindAndWaveFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the view from an earlier call so the selectors and listeners are not wired twice.
        if(mRootView != null) {
            return mRootView;
        }

        // Arguments are required: containsKey is called without a null check, so the fragment must
        // be created through one of the newInstance methods.
        Bundle bundle = getArguments();
        mPrefectureId = 0;
        if(bundle.containsKey(PARAM_KEY_PREFECTURE_ID)) {
            mPrefectureId = bundle.getInt(PARAM_KEY_PREFECTURE_ID);
        }
        if(bundle.containsKey(PARAM_KEY_POINT_ID)) {
            mPointId = bundle.getString(PARAM_KEY_POINT_ID);
        }
        // With a prefecture id the map id is looked up from it; without one the given map id is used.
        mMapId = bundle.containsKey(PARAM_KEY_PREFECTURE_ID)
                ? DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId).mMapId
                : bundle.getString(PARAM_KEY_MAP_ID);

        // Start on the current date; the date selector is seeded from it below.
        mDate = new Date();

        mRootView = inflater.inflate(R.layout.weather_tool_weekly_forecast_wind_and_wave_fragment, container, false);

        mWeatherData = ViewUtil.findViewById(mRootView, WeatherDataCustomView.class, R.id.weather_tool_weekly_forecast_wind_and_wave_weather_data);
        mWeatherData.setEventName(
                TrackingManager.EVENT_NAME.EVENT_NAME_20,
                TrackingManager.EVENT_NAME.EVENT_NAME_21,
                TrackingManager.EVENT_NAME.EVENT_NAME_23,
                TrackingManager.EVENT_NAME.EVENT_NAME_24,
                TrackingManager.EVENT_NAME.EVENT_NAME_25);
        mWeatherData.initialize(WeatherDataCustomView.TYPE.WIND_AND_TIDE, mMapId, mDate, false, false, true);

        ViewUtil.findViewById(mRootView, View.class, R.id.weather_tool_weekly_forecast_wind_and_wave_weekly_brief).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle parameter = TideToolFragment.getParameter(TideToolFragment.TYPE.WEEKLY_FORECAST);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, parameter);
            }
        });

        // The favorite key pairs the WIND_AND_TIDE tool with the prefecture id, for example "0"
        // when the single-argument newInstance was used.
        MyPointEntity.Tool myTool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WIND_AND_TIDE, Integer.toString(mPrefectureId));
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(myTool, 3);

        mPrefectureSelector = ViewUtil.findViewById(mRootView, PrefectureSelectCustomView.class, R.id.weather_tool_wind_and_wave_near_prefecture_select);
        mPrefectureSelector.initialize(mPrefectureId, true, new PrefectureSelectCustomView.OnSelectedPrefectureCallback() {
            @Override
            public void onSelectedPrefecture(int prefectureId) {
                // Re-selecting the current prefecture does nothing, avoiding a needless reload.
                if(mPrefectureId != prefectureId) {
                    mPrefectureId = prefectureId;
                    updatePrefecture();
                }
            }
        });

        DateSelectorCustomView dateSelector = ViewUtil.findViewById(mRootView, DateSelectorCustomView.class, R.id.point_detail_wind_and_tide_date_selector);
        dateSelector.initialize(CalendarUtil.getCalendarFromDate(mDate), new DateSelectorCustomView.OnSelectedDateCallback() {
            @Override
            public void onSelectedDate(Date date) {
                // Copies the picked time into a new Date, so later changes to the callback's
                // object do not alter mDate.
                mDate = new Date(date.getTime());
                mIsOld = true;
                update();
            }

            @Override
            public void onClickDate() {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_26);
            }
        });

        ViewUtil.findViewById(mRootView, ImageView.class, R.id.weather_tide_tool_weekly_forecast_wind_and_wave_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state for the current prefecture and saves it straight away, then
                // refreshes the icon.
                mIsFavorite = !mIsFavorite;
                MyPointEntity.Tool myTool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WIND_AND_TIDE, Integer.toString(mPrefectureId));
                DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(myTool, mIsFavorite, 3);

                updateFavoriteImage();
            }
        });

        updateFavoriteImage();

        return mRootView;
    }

    private void update() {
        if(!mIsOld) {
            mWeatherData.update(mMapId, mDate);
        } else {
            mWeatherData.updateOld(mMapId, mDate);
        }
    }

    private void updatePrefecture() {
        // The favorite state is refreshed before the map lookup, so the icon follows the new
        // prefecture even when no map id is found.
        MyPointEntity.Tool myTool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.WIND_AND_TIDE, Integer.toString(mPrefectureId));
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(myTool, 3);
        updateFavoriteImage();

        String mapId = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId).mMapId;

        // A prefecture without a map id keeps the previous map id and the data already shown.
        if(mapId == null) {
            return;
        }
        mMapId = mapId;

        mWeatherData.update(mMapId, mDate);
    }

    private void updateFavoriteImage() {
        ImageView favorite = ViewUtil.findViewById(mRootView, ImageView.class, R.id.weather_tide_tool_weekly_forecast_wind_and_wave_favorite);
        if(mIsFavorite) {
            favorite.setImageResource(R.mipmap.btn_clip_on);
        } else {
            favorite.setImageResource(R.mipmap.btn_clip_goff);
        }
    }

    @Override
    public void onResume() {

        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_13;
        mParamView = "";

        // mParamView stays empty when no point id was given or the point is not found in the point
        // list.
        if(!TextUtils.isEmpty(mPointId)) {
            PointListEntity point = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
            if(point != null) {
                mParamView = point.mName;
            }
        }

        super.onResume();
    }
}
