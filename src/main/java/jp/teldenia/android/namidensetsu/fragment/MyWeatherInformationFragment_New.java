/*
 * Shows the user's favourite points as a list of weather rows, each combining tide, rain, thunder,
 * wind, wave, moon and sea temperature values read from the local data store. onCreateView
 * inflates the layout once and schedules initialize, which loads the favourite points, builds one
 * row per point through popularWeather and popularWeatherEachPoint, and attaches the adapter.
 * onResume schedules a background fetch with ShowInfoMyPointGmoApiProcess, whose finished event
 * arrives over EventBus and rebuilds all rows; choosing a row records its index so the next resume
 * rebuilds only that row. The shared state is mMyPoints, the row list mLstWeatherData that must
 * stay index-aligned with the adapter, and myHandler, which onPause clears and onStart recreates.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.adapter.LinearLayoutManager;
import jp.teldenia.android.namidensetsu.adapter.MyFavouritePointAdapter_New;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.TyphoonAlertView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointAnalData;
import jp.teldenia.android.namidensetsu.data.PointMsstData;
import jp.teldenia.android.namidensetsu.data.PointNowcData;
import jp.teldenia.android.namidensetsu.data.PointQmaData;
import jp.teldenia.android.namidensetsu.data.PointRvbData;
import jp.teldenia.android.namidensetsu.db.PointAnalEntity;
import jp.teldenia.android.namidensetsu.db.PointAnalHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PointMsstEntity;
import jp.teldenia.android.namidensetsu.db.PointMsstHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointNowcEntity;
import jp.teldenia.android.namidensetsu.db.PointNowcHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointQmaEntity;
import jp.teldenia.android.namidensetsu.db.PointQmaHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointRvbEntity;
import jp.teldenia.android.namidensetsu.db.PointRvbHeaderEntity;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.db.WeatherPointInfoListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.MoonPhaseTable;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MyWeatherInformationFragment_New extends BaseFragment {

    private LayoutInflater mInflater;
    private View mRootView;
    private AppBarLayout mAppBarLayout;
    /**
     * Created only in initialize, so null means initialize has not run yet; onResume and the
     * finished-event handler test for that before using it.
     */
    MyFavouritePointAdapter_New mFavouritePointAdapter;
    /**
     * Rows shown by the adapter, in the same order; popularWeather replaces the whole list and
     * updateSpecificItem swaps single entries. Positions from choose events are checked against
     * it.
     */
    ArrayList<WeatherPointInfoListEntity> mLstWeatherData;

    private RecyclerView mRvListMyPoint;

    /**
     * Favourite points loaded from DataHolder; popularWeather builds one row per entry, in this
     * order.
     */
    List<PointListEntity> mMyPoints;

    /**
     * Position of the row last opened in detail, or -1 when none; while it is not -1, onResume
     * refreshes that one row instead of scheduling a full update.
     */
    int mLastChooseIndex = -1;


    /**
     * Main-thread handler for the delayed init and update runnables; set to null in onPause and
     * recreated in onStart, and every use checks it for null.
     */
    Handler myHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A root view kept from an earlier call is returned as is, so the layout, adapter and
        // advertise view are not built a second time.
        if (mRootView != null) {
            return mRootView;
        }
        mInflater = inflater;

        myHandler = new Handler();
        mRootView = mInflater.inflate(R.layout.my_weather_information_fragment, container, false);

        PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_MY_TIDE_INFORMATION");

        mRvListMyPoint = ViewUtil.findViewById(mRootView, RecyclerView.class, R.id.rvListMyPoint);
        mAppBarLayout = ViewUtil.findViewById(mRootView, AppBarLayout.class, R.id.appbar_view);

        AdvertiseCustomView myWeatherInfoAdvertise = ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.my_weather_information_advertise);
        myWeatherInfoAdvertise.initialize(1, -1, null);

        mMyInitRunnable = new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        };

        // initialize runs 500 ms after creation. onPause removes this runnable, so a pause within
        // that window cancels it until onResume posts it again.
        myHandler.postDelayed(mMyInitRunnable, 500);

        TyphoonAlertView typhoonAlertView = ViewUtil.findViewById(mRootView, TyphoonAlertView.class, R.id.typhoon_view);
        typhoonAlertView.initialize();

        return mRootView;
    }


    public void initialize() {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The argument 1 matches the process type created in requestRefresh and the mType checked
        // in the finished-event handler.
        mMyPoints = DataHolder.getInstance().mMyPointData.getMyFavouritePoint(1);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Each row has a fixed cell height, which is passed to the project's layout manager as the
        // child size.
        int iChildSize = mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.weather_point_brief_cell_height);
        layoutManager.setChildSize(iChildSize);
        mRvListMyPoint.setLayoutManager(layoutManager);

        // popularWeather also stores the built list in mLstWeatherData, so the adapter and that
        // field start from the same rows.
        mFavouritePointAdapter = new MyFavouritePointAdapter_New(mInflater.getContext(), popularWeather(false));
        // With no item animator, row updates are drawn without a change animation.
        mRvListMyPoint.setItemAnimator(null);
        mRvListMyPoint.setAdapter(mFavouritePointAdapter);

        layoutManager.scrollToPosition(0);

        // change refresh enable true/false base on offset of appbar
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Offset 0 means the app bar is fully expanded; any collapse gives a negative
                // offset, so pull-to-refresh on the parent works only at the top.
                boolean enable = (verticalOffset == 0);

                // The swipe setting is passed on only when the parent fragment is
                // MyHomeFragment_new; otherwise the offset change is ignored.
                if (getParentFragment() instanceof MyHomeFragment_new) {
                    ((MyHomeFragment_new) getParentFragment()).setEnableSwipe(enable);
                }
            }
        });
    }


    /**
     * Created lazily in onResume and then kept, so the removeCallbacks in onPause matches the
     * instance that was posted.
     */
    Runnable mMyUpateRunnable;
    Runnable mMyInitRunnable;

    /**
     * Silent refresh: failures are not shown to the user, unlike a swipe refresh.
     */
    private void requestUpdate() {
        requestRefresh(false, null);
    }

    /**
     * The fetch runs in ShowInfoMyPointGmoApiProcess; its outcome comes back asynchronously as a
     * ShowInfoMyPointProcessFinishedEvent handled below, not as a return value here.
     */
    private void requestRefresh(boolean bNeedShowError, SwipeRefreshHelper.OnRefreshEvent event) {
        ShowInfoMyPointGmoApiProcess process = new ShowInfoMyPointGmoApiProcess(1, bNeedShowError);
        process.start();
    }

    /**
     * Reacts only to a successful type-1 fetch; other results leave the list as it was. The
     * favourites are reread first because popularWeather builds rows from mMyPoints. If the
     * adapter does not exist yet, only mMyPoints is updated, and initialize builds the rows later.
     */
    public void onEventMainThread(ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            if (event.mType == 1) {
                mMyPoints = DataHolder.getInstance().mMyPointData.getMyFavouritePoint(1);
                if (mFavouritePointAdapter != null) {
                    mFavouritePointAdapter.refreshData();
                    mFavouritePointAdapter.updateData(popularWeather(false));
                }

                // An empty favourites list after a successful fetch sends the user to the search
                // screen.
                if (mMyPoints == null || mMyPoints.size() <= 0) {
                    TransitionManager.getInstance().openSearchScreenWhenFirstLogin();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onPause drops the handler, so it is rebuilt here before onResume posts to it.
        if (myHandler == null) {
            myHandler = new Handler();
        }
    }

    @Override
    public void onResume() {

        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_7;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // With an adapter the list already exists and only the adapter's own EventBus registration
        // is restored; without one the pending init is removed and reposted, so it is queued just
        // once, 500 ms from now.
        if (mFavouritePointAdapter != null) {
            mFavouritePointAdapter.eventBusRegister(true);
        } else if (myHandler != null && mMyInitRunnable != null) {
            myHandler.removeCallbacks(mMyInitRunnable);
            myHandler.postDelayed(mMyInitRunnable, 500);
        }

        if (mMyUpateRunnable == null)
            mMyUpateRunnable = new Runnable() {
                @Override
                public void run() {
                    requestUpdate();
                }
            };

        // With no chosen row, a full update is posted 1500 ms out, 1000 ms after the init posted
        // above; if the result still arrives before the adapter exists, the finished handler's
        // null check skips the row rebuild. After returning from a detail screen, only the chosen
        // row is rebuilt from local data.
        if (mLastChooseIndex == -1) {
            // If the handler is null, no update is scheduled.
            if (myHandler != null) {
                myHandler.postDelayed(mMyUpateRunnable, 1500);
            }
        } else {
            updateSpecificItem(mLastChooseIndex);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        // Both pending runnables are removed so neither initialize nor a fetch starts while
        // paused; the handler is dropped and onStart makes a new one.
        if (myHandler != null) {
            myHandler.removeCallbacks(mMyUpateRunnable);
            myHandler.removeCallbacks(mMyInitRunnable);
            myHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {

        // Both the fragment and the adapter stop receiving events while stopped; initialize or
        // onResume registers them again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mFavouritePointAdapter != null) {
            mFavouritePointAdapter.eventBusRegister(false);
        }
        super.onStop();
    }


    /**
     * A pull-to-refresh starts the same fetch as the timed update, but with error display turned
     * on.
     */
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        requestRefresh(true, event);
    }

    /**
     * The index and point id both come from the adapter; the detail screen opens only if the
     * stored row at that index still has the same point id, compared case-insensitively, so a list
     * rebuilt in the meantime does not open the wrong point. A negative index passes the size
     * check, but get throws and the catch only prints the trace.
     */
    public void onEventMainThread(MyFavouritePointAdapter_New.choosePointDetailFinishedEvent data) {

        if (mLstWeatherData != null && mLstWeatherData.size() > data.index) {
            try {
                WeatherPointInfoListEntity entity = mLstWeatherData.get(data.index);
                if (entity.mPointId.equalsIgnoreCase(data.point)) {
                    // Remembered so onResume refreshes this row when the user comes back from the
                    // detail screen.
                    mLastChooseIndex = data.index;

                    TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION,
                            entity.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rereads the point from the database by id, rebuilds its row with popularWeatherEachPoint and
     * replaces it in both mLstWeatherData and the adapter, keeping the two aligned.
     * mLstWeatherData is only set by popularWeather, whose calls happen while the adapter is being
     * created or updated, so a non-null list means the adapter exists.
     */
    public void updateSpecificItem(int pos) {
        if (mLstWeatherData != null && mLstWeatherData.size() > pos) {
            WeatherPointInfoListEntity entity = mLstWeatherData.get(pos);
            PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntityWithDb(entity.mPointId);
            WeatherPointInfoListEntity newInfo = popularWeatherEachPoint(pointListEntity);
            mLstWeatherData.set(pos, newInfo);

            mFavouritePointAdapter.notifyDataAt(pos, newInfo);
        }
    }

    /**
     * Called with null to get the text this class shows for every absent value; otherwise the
     * given text is passed to OtherUtil together with the context.
     */
    private String getEmptyWeatherText(String text) {
        return OtherUtil.getEmptyWeatherText(text, mInflater.getContext());
    }


    /**
     * Builds one row per favourite point: placeholders when emptyUpdate is true, stored data
     * otherwise; both calls in this class pass false. A null or empty mMyPoints yields an empty
     * list, which is also stored. If a row throws, the exception is logged and the partly filled
     * list is returned, but mLstWeatherData keeps its previous value because the assignment after
     * the loop is skipped.
     */
    private ArrayList<WeatherPointInfoListEntity> popularWeather(boolean emptyUpdate) {
        ArrayList<WeatherPointInfoListEntity> appInfoList = new ArrayList<>();
        try {
            if (mMyPoints == null || mMyPoints.size() == 0) {
                mLstWeatherData = appInfoList;
                return appInfoList;
            }
            if (mMyPoints != null && mMyPoints.size() > 0) {
                for (PointListEntity entity : mMyPoints) {
                    if (emptyUpdate) { // placeholder entries without weather info
                        appInfoList.add(emptyWeatherEntity(entity));
                    } else {
                        appInfoList.add(popularWeatherEachPoint(entity));
                    }
                }

                mLstWeatherData = appInfoList;
            }
        } catch (Exception e) {
            DebugDevelopment.printStackTrace(e);
        }

        return appInfoList;
    }

    /**
     * Builds a row with only the point id and name filled in and every value set to the
     * empty-weather text or the invalid thunder text.
     */
    private WeatherPointInfoListEntity emptyWeatherEntity(PointListEntity pointListEntity) {
        WeatherPointInfoListEntity appInfo = new WeatherPointInfoListEntity();

        Resources res = mInflater.getContext().getResources();


        String wind_wave_const_speed = getEmptyWeatherText(null);

        String tide_field_value = wind_wave_const_speed;

        String thunderText = res.getString(R.string.weather_information_thunder_text1_invalid);

        String pointName;
        Date updateDate = null;

        pointName = res.getString(R.string.format_point_name_prefecture, pointListEntity.mName, pointListEntity.mPrefectureName);

        appInfo.mPointId = pointListEntity.mPointId;
        appInfo.mDataChange = true;
        appInfo.mName = pointName;


        // The update time is the current hour with minutes set to 0; seconds and milliseconds are
        // left as they are, so 14:37:22 becomes 14:00:22 before formatting.
        if (updateDate == null) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());
            nowCal.set(Calendar.MINUTE, 0);

            updateDate = nowCal.getTime();
        }
        appInfo.mUpdateTime = CalendarUtil.getDHHMMStringFromDate(updateDate);

        // Direction id -1 is the id this class passes whenever no wind direction is known.
        String windDirectionStr = DirectionTable.getText(-1, mInflater.getContext());

        appInfo.mWindFieldValueText = res.getString(R.string.wind_field_value_text, windDirectionStr, wind_wave_const_speed);
        appInfo.mWaveFieldValueText = res.getString(R.string.wave_field_value_text, wind_wave_const_speed, wind_wave_const_speed, wind_wave_const_speed);

        // MOON
        int lunarAge = CalendarUtil.getLunarAge(new Date());
        if (lunarAge > 0) {
            appInfo.mMoonPhareResId = MoonPhaseTable.getImageResId(lunarAge);
        }
        // sea temperature
        String salinity = wind_wave_const_speed;
        appInfo.mSeaTemperature = salinity;
        appInfo.mSeaTemperatureChange = salinity;

        // tide point info
        appInfo.mTideFieldStartTimeText = res.getString(R.string.tide_field_start_value_text, tide_field_value, tide_field_value);
        appInfo.mTideFieldEndTimeText = res.getString(R.string.tide_field_end_value_text, tide_field_value, tide_field_value);

        // rain point info
        appInfo.mRainFallValueText = tide_field_value;
        appInfo.mRainThunderValueText = thunderText;
        appInfo.mRainTemperatureValueText = getEmptyWeatherText(null);

        // other
        appInfo.mMoonPhareResId = MoonPhaseTable.getImageResId(-1);

        return appInfo;
    }

    /**
     * Reads the stored tide, anal, qma, nowc, rvb and msst data for one point and formats them
     * into display strings, falling back to the empty-weather text for each source that is
     * missing. The point id and mDataChange are set before the try, so a row that fails midway
     * still carries its id and any fields set before the failure.
     */
    private WeatherPointInfoListEntity popularWeatherEachPoint(PointListEntity pointListEntity) {
        WeatherPointInfoListEntity appInfo = new WeatherPointInfoListEntity();

        Resources res = mInflater.getContext().getResources();

        Date todayDateHour = CalendarUtil.getTodaysDateHour(0, 0);

        String wind_wave_const_speed = getEmptyWeatherText(null);

        List<TideEntity> tideList = null;

        PointRvbEntity pointRvbEntity = null;
        PointAnalEntity pointAnalEntity = null;
        PointNowcEntity pointNowcEntity = null;
        PointQmaEntity pointQmaEntity = null;
        PointMsstEntity pointMsstEntity = null;
        PointMsstEntity prevMsstEntity = null;

        String thunderText = null;
        String pointName;

        boolean hasThunder = false;
        boolean thunderParseError = false;

        // Starts at the current hour and is only ever lowered, so it ends as the earliest of that
        // hour and the entity dates below.
        Date mostRecentDate = todayDateHour;
        Date updateDate = null;

        appInfo.mPointId = pointListEntity.mPointId;
        appInfo.mDataChange = true;

        try {
            // tide data by point id, falling back to the tide data id
            tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(pointListEntity.mPointId, CalendarUtil.getDateFromDate(todayDateHour, 0, 0, 0), 1);
            if (tideList == null || tideList.size() == 0) {
                tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(pointListEntity.mTideDataId, CalendarUtil.getDateFromDate(todayDateHour, 0, 0, 0), 1);
            }
            // Only the first tide entity returned is used.
            TideEntity tideEntity = tideList != null && tideList.size() > 0 ? tideList.get(0) : null;

            PointAnalHeaderEntity pointAnalHeaderEntity = DataHolder.getInstance().mPointAnalData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            if (pointAnalHeaderEntity != null && pointAnalHeaderEntity.mList.size() > 0) {
                // The anal date always wins: with updateDate still null, checkUpdateDate returns
                // it directly. The later sources fill updateDate only while it is still null,
                // giving the priority anal, qma, nowc header, nowc entity, rvb, msst header, msst
                // entity, then the current hour.
                pointAnalEntity = PointAnalData.getNewestEntityFromHeaderEntity(pointAnalHeaderEntity);
                if (pointAnalEntity != null) {
                    updateDate = checkUpdateDate(updateDate, pointAnalEntity.mDate);
                }
            }

            PointQmaHeaderEntity pointQmaHeaderEntity = DataHolder.getInstance().mPointQmaData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            if (pointQmaHeaderEntity != null && pointQmaHeaderEntity.mList.size() > 0) {

                pointQmaEntity = PointQmaData.getNewestEntityFromHeaderEntity(pointQmaHeaderEntity);
                if (updateDate == null && pointQmaEntity != null) {
                    updateDate = pointQmaEntity.mDate;
                }
            }

            PointNowcHeaderEntity pointNowcHeaderEntity = DataHolder.getInstance().mPointNowcData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            if (pointNowcHeaderEntity != null && pointNowcHeaderEntity.mList.size() > 0) {

                if (updateDate == null) {
                    // use mUpdateDate
                    updateDate = pointNowcHeaderEntity.mUpdateDate;
                }
                pointNowcEntity = PointNowcData.getNewestEntityFromHeaderEntity(pointNowcHeaderEntity);
                if (pointNowcEntity != null) {
                    if (updateDate == null) {
                        updateDate = pointNowcEntity.mDate;
                    }
                    // Only the first thunder slot is read. A digits-only value of 2 or more sets
                    // hasThunder, so "3" means thunder and "1" does not; an empty value or one
                    // with any other character, such as "-1", marks a parse error. A digit string
                    // too long for an int makes Integer.valueOf throw, which ends the whole row in
                    // the outer catch.
                    String thunder = pointNowcEntity.mThunders[0];

                    // check integer
                    if (!TextUtils.isEmpty(thunder) && TextUtils.isDigitsOnly(thunder)) {
                        int dangerLevel = Integer.valueOf(thunder);
                        if (dangerLevel >= 2) {
                            hasThunder = true;
                        }
                    } else {
                        thunderParseError = true;
                    }
                }
            }

            PointRvbHeaderEntity pointRvbHeaderEntity = DataHolder.getInstance().mPointRvbData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            if (pointRvbHeaderEntity != null && pointRvbHeaderEntity.mList.size() > 0) {
                pointRvbEntity = PointRvbData.getNewestEntityFromHeaderEntity(pointRvbHeaderEntity);
                if (updateDate == null && pointRvbEntity != null) {
                    updateDate = pointRvbEntity.mDate;
                }
            }

            PointMsstHeaderEntity pointMsstHeaderEntity = DataHolder.getInstance().mPointMsstData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            // At least two entries are required because the sea-temperature change compares the
            // newest entry with the one from the previous day.
            if (pointMsstHeaderEntity != null && pointMsstHeaderEntity.mList.size() >= 2) {
                if (updateDate == null) {
                    updateDate = pointMsstHeaderEntity.mUpdateDate;
                }
                pointMsstEntity = PointMsstData.getNewestEntityFromHeaderEntity(pointMsstHeaderEntity);
                if (pointMsstEntity != null) {
                    if (updateDate == null) {
                        updateDate = pointMsstEntity.mDate;
                    }

                    // The comparison entity is looked up by the date one day before the newest
                    // entry; if the lookup gives null, both sea-temperature fields get the empty
                    // text below.
                    Date prevDate = CalendarUtil.getPrevDay(pointMsstEntity.mDate, 1);
                    prevMsstEntity = PointMsstData.getEntityFromHeaderEntity(pointMsstHeaderEntity, prevDate);
                }
            }

            // select the oldest date among the entities
            if (pointAnalEntity != null) {
                Date dateTime = pointAnalEntity.mDate;
                if (dateTime.getTime() < mostRecentDate.getTime()) {
                    mostRecentDate = dateTime;
                }
            }
            if (pointNowcEntity != null) {
                Date dateTime = pointNowcEntity.mDate;
                if (dateTime.getTime() < mostRecentDate.getTime()) {
                    mostRecentDate = dateTime;
                }
            }
            if (pointQmaEntity != null) {
                Date dateTime = pointQmaEntity.mDate;
                if (dateTime.getTime() < mostRecentDate.getTime()) {
                    mostRecentDate = dateTime;
                }
            }
            if (pointRvbEntity != null) {
                Date dateTime = pointRvbEntity.mDate;
                if (dateTime.getTime() < mostRecentDate.getTime()) {
                    mostRecentDate = dateTime;
                }
            }
            if (pointMsstEntity != null) {
                Date dateTime = pointMsstEntity.mDate;
                if (dateTime.getTime() < mostRecentDate.getTime()) {
                    mostRecentDate = dateTime;
                }
            }

            pointName = res.getString(R.string.format_point_name_prefecture, pointListEntity.mName, pointListEntity.mPrefectureName);

            appInfo.mName = pointName;


            // Same fallback as in emptyWeatherEntity: the current hour with minutes zeroed, used
            // only when no source supplied a date.
            if (updateDate == null) {
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(new Date());
                nowCal.set(Calendar.MINUTE, 0);

                updateDate = nowCal.getTime();
            }
            appInfo.mUpdateTime = CalendarUtil.getDHH00StringFromDate(updateDate);

            if (tideEntity != null) {
                CalendarUtil.getDateTimeWithDowFromDate(mostRecentDate);
                String seaTide = tideEntity.mSeaTide;
                CalendarUtil.getHHmmStringFromDate(mostRecentDate);
            }
            String tide_field_start_time1 = wind_wave_const_speed;
            String tide_field_start_time2 = wind_wave_const_speed;
            String tide_field_end_value1 = wind_wave_const_speed;
            String tide_field_end_value2 = wind_wave_const_speed;

            // rain point info
            String rain_fall_value_0 = wind_wave_const_speed;

            String wind_direction_str = wind_wave_const_speed;
            String wind_field_value_0 = wind_wave_const_speed; // wind;

            String wave_direction_str = wind_wave_const_speed;
            String wave_height_str = wind_wave_const_speed;
            String wave_cycle_str = wind_wave_const_speed;
            String wave_field_value_0 = wind_wave_const_speed; // wave;

            String salinity = wind_wave_const_speed;

            if (pointAnalEntity == null) {

                rain_fall_value_0 = wind_wave_const_speed;

            } else {
                // The rain text is the rain_fall_value_text format filled with the stored rain
                // level.
                rain_fall_value_0 = res.getString(R.string.rain_fall_value_text, pointAnalEntity.mRainLevel);
            }
            appInfo.mRainFallValueText = rain_fall_value_0;

            // Without nowcast data the invalid text is used. With it there are three outcomes:
            // level 2 or more gives the valid text, an unreadable level gives the parse-error
            // text, and anything else gives the invalid text.
            if (pointNowcEntity == null) {
                thunderText = res.getString(R.string.weather_information_thunder_text1_invalid);
            } else {
                CalendarUtil.getHmStringFromDate(pointNowcEntity.mThunderDates[0]);
                if (!hasThunder) {
                    if (thunderParseError) {
                        thunderText = res.getString(R.string.weather_information_thunder_text1_parse_error);
                    } else {
                        thunderText = res.getString(R.string.weather_information_thunder_text1_invalid);
                    }
                } else {
                    thunderText = res.getString(R.string.weather_information_thunder_text1_valid);
                }
            }
            appInfo.mRainThunderValueText = res.getString(R.string.rain_has_thunder_value_text, thunderText);

            // rain info, temperature
            if (pointQmaEntity == null) {
                appInfo.mRainTemperatureValueText = getEmptyWeatherText(null);
                wind_direction_str = DirectionTable.getText(-1, mInflater.getContext());
                wind_field_value_0 = res.getString(R.string.wind_field_value_text, wind_direction_str, wind_wave_const_speed);
            } else {
                String temperatureTextPart = pointQmaEntity.mTemperature;
                // The raw temperature is stored on the row only when it is non-empty; otherwise
                // only the empty display text is set.
                if (OtherUtil.isEmptyString(pointQmaEntity.mTemperature) == false) {
                    temperatureTextPart = res.getString(R.string.rain_temperature_text, pointQmaEntity.mTemperature);
                    appInfo.mTemperature = pointQmaEntity.mTemperature;
                } else {
                    temperatureTextPart = getEmptyWeatherText(pointQmaEntity.mTemperature);
                }
                appInfo.mRainTemperatureValueText = temperatureTextPart;

                String wind_speed = wind_wave_const_speed;
                if (!OtherUtil.isEmptyString(pointQmaEntity.mWindSpeed)) {
                    wind_speed = res.getString(R.string.wind_speed_text, pointQmaEntity.mWindSpeed);
                }

                wind_direction_str = DirectionTable.getText(pointQmaEntity.mWindDirectionId, mInflater.getContext());
                wind_field_value_0 = res.getString(R.string.wind_field_value_text, wind_direction_str, wind_speed);

                appInfo.mWindSpeed = pointQmaEntity.mWindSpeed;
                appInfo.mWindDirectionId = pointQmaEntity.mWindDirectionId;

                // The point's own direction id is copied only in this branch, so it stays unset
                // when there is no qma data.
                appInfo.mPointDirectionId = pointListEntity.mDirectinId;
            }
            appInfo.mWindFieldValueText = wind_field_value_0;

            // wave info
            if (pointRvbEntity == null) {
                wave_field_value_0 = res.getString(R.string.wave_field_value_text, wind_wave_const_speed, wind_wave_const_speed, wind_wave_const_speed);
            } else {

                // The direction text goes through getEmptyWeatherText; height and period are
                // formatted with their units only when they are non-empty.
                wave_direction_str = getEmptyWeatherText(DirectionTable.getText(pointRvbEntity.mTideDirectionId, mInflater.getContext()));
                wave_height_str = OtherUtil.isEmptyString(pointRvbEntity.mTideHeight) ? getEmptyWeatherText(pointRvbEntity.mTideHeight) : res.getString(R.string.wave_direction_height_text, pointRvbEntity.mTideHeight);
                wave_cycle_str = OtherUtil.isEmptyString(pointRvbEntity.mTideCycle) ? getEmptyWeatherText(pointRvbEntity.mTideCycle) : res.getString(R.string.wave_period_text, pointRvbEntity.mTideCycle);

                wave_field_value_0 = res.getString(R.string.wave_field_value_text, wave_direction_str, wave_height_str, wave_cycle_str);
            }
            appInfo.mWaveFieldValueText = wave_field_value_0;
            // The raw height and direction are kept on the row next to the formatted wave text.
            if (pointRvbEntity != null) {
                appInfo.mTideHeight = pointRvbEntity.mTideHeight;
                appInfo.mTideDirectionId = pointRvbEntity.mTideDirectionId;
            }

            // MOON
            int lunarAge = CalendarUtil.getLunarAge(new Date());
            // Unlike emptyWeatherEntity, a lunar age of 0 also selects an image here.
            if (lunarAge >= 0) {
                appInfo.mMoonPhareResId = MoonPhaseTable.getImageResId(lunarAge);
            }

            // tide point info
            if (tideEntity == null) {
                tide_field_start_time1 = wind_wave_const_speed;
                tide_field_start_time2 = wind_wave_const_speed;

                tide_field_end_value1 = wind_wave_const_speed;
                tide_field_end_value2 = wind_wave_const_speed;

                appInfo.mTideFieldStartTimeText = res.getString(R.string.tide_field_start_value_text, wind_wave_const_speed, wind_wave_const_speed);
                appInfo.mTideFieldEndTimeText = res.getString(R.string.tide_field_end_value_text, wind_wave_const_speed, wind_wave_const_speed);
            } else {
                // Two high and two low tide times are read; each is passed through
                // getEmptyWeatherText, so an absent second tide shows the empty text. An array
                // shorter than two throws and ends the row in the outer catch.
                tide_field_start_time1 = tideEntity.mHighTideTime[0];
                tide_field_start_time2 = tideEntity.mHighTideTime[1];

                tide_field_end_value1 = tideEntity.mLowTideTime[0];
                tide_field_end_value2 = tideEntity.mLowTideTime[1];

                appInfo.mTideFieldStartTimeText = res.getString(R.string.tide_field_start_value_text, getEmptyWeatherText(tide_field_start_time1), getEmptyWeatherText(tide_field_start_time2));
                appInfo.mTideFieldEndTimeText = res.getString(R.string.tide_field_end_value_text, getEmptyWeatherText(tide_field_end_value1), getEmptyWeatherText(tide_field_end_value2));
            }

            // The raw rain level is copied only when both anal and qma data exist.
            if (pointAnalEntity != null && pointQmaEntity != null) {
                appInfo.mRainLevel = pointAnalEntity.mRainLevel;
            }

            // sea temperature
            if (pointMsstEntity == null || prevMsstEntity == null) {
                salinity = wind_wave_const_speed;
            } else {

                String temperatureTextPart = pointMsstEntity.mTemperature;

                if (OtherUtil.isEmptyString(pointMsstEntity.mTemperature) == false
                        && OtherUtil.isEmptyString(prevMsstEntity.mTemperature) == false) {
                    temperatureTextPart = res.getString(R.string.rain_temperature_text, pointMsstEntity.mTemperature);
                } else {
                    temperatureTextPart = wind_wave_const_speed;
                }
                salinity = temperatureTextPart;
            }
            appInfo.mSeaTemperature = salinity;

            if (pointMsstEntity == null || prevMsstEntity == null) {
                appInfo.mSeaTemperatureChange = wind_wave_const_speed;
            } else {
                // prevMsstEntity is parsed into todaySalinity and the newest entity into
                // tomorrowSalinity, so diff is the newest value minus the previous day's.
                float todaySalinity = OtherUtil.parserFloatValue(prevMsstEntity.mTemperature);
                float tomorrowSalinity = OtherUtil.parserFloatValue(pointMsstEntity.mTemperature);

                // check error value such as ""
                if (OtherUtil.isErrorValue(todaySalinity) || OtherUtil.isErrorValue(tomorrowSalinity)) {
                    appInfo.mSeaTemperatureChange = wind_wave_const_speed;
                } else {
                    float diff = tomorrowSalinity - todaySalinity;
                    String prefix = "";
                    // Exactly zero gets ±, otherwise a full-width minus or plus, and the magnitude
                    // is formatted separately. Example: previous 18.4 and newest 17.9 give a diff
                    // near -0.5, so the prefix is "－" followed by the one-decimal form of about
                    // 0.5, then wrapped in rain_temperature_text. Any nonzero float difference
                    // takes a sign.
                    if (Float.compare(diff, 0.0f) == 0) {
                        prefix = "±";
                    } else if (diff < 0.0f) {
                        prefix = "－";
                    } else {
                        prefix = "＋";
                    }
                    String convertedValue = OtherUtil.convertToFloatWithOneDecimal(Math.abs(diff));
                    prefix = prefix + convertedValue;

                    appInfo.mSeaTemperatureChange = res.getString(R.string.rain_temperature_text, prefix);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; the returned row keeps whatever was set before
            // the exception.
            DebugDevelopment.putLog("Parse Weather Error" + e.getCause());
            DebugDevelopment.printStackTrace(e);
        }
        return appInfo;
    }


    /**
     * Returns the later of two dates and ignores a null new date. Example: old 10:00 and new 11:00
     * give 11:00; a null old date gives the new one, even when that is null; a null new date keeps
     * the old one.
     */
    private Date checkUpdateDate(Date oldUpdate, Date newUpdateDate) {
        if (oldUpdate == null || (newUpdateDate != null && oldUpdate.before(newUpdateDate))) {
            return newUpdateDate;
        }
        return oldUpdate;
    }
}
