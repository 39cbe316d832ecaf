/*
 * Builds and shows a scrolling list of the user's favourite points, each row holding weather,
 * wave, tide, moon and sea-temperature text read from stored data. onCreateView posts initialize
 * after 500 ms, and initialize registers with EventBus and fills the adapter from favourites of
 * type 1. onResume posts requestUpdate after 1500 ms, which starts ShowInfoMyPointGmoApiProcess.
 * Its success event starts UpdatePeriodTimeProcess tagged "UP", and that process's success event
 * rebuilds the rows. Opening a row's detail records its index, so the next onResume rebuilds only
 * that row instead of requesting a full update.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.adapter.LinearLayoutManager;
import jp.teldenia.android.namidensetsu.adapter.MyFavouritePointAdapter;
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
import jp.teldenia.android.namidensetsu.process.UpdatePeriodTimeProcess;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.MoonPhaseTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MyWeatherInformationFragment extends Fragment  {
	private RecyclerView mRvListMyPoint;
	/**
	 * Favourite points of type 1 from DataHolder. popularWeather builds one row per entry in this
	 * order, so row indexes match list indexes.
	 */
	List<PointListEntity> mMyPoints;
	MyFavouritePointAdapter mFavouritePointAdapter; 
	private LayoutInflater mInflater;
    private View mRootView;
	/**
	 * The rows last built by popularWeather, or one of them replaced by updateSpecificItem. The
	 * detail-event handler and updateSpecificItem look rows up here by adapter index.
	 */
	ArrayList<WeatherPointInfoListEntity> mLstWeatherData;
	/**
	 * mMyInitRunnable runs initialize and mMyUpateRunnable runs requestUpdate; both are posted on
	 * myHandler and removed in onPause.
	 */
	Runnable mMyUpateRunnable, mMyInitRunnable;
	/**
	 * -1 means no row has been opened. Any other value is the index of the last row whose detail
	 * screen was opened, and onResume refreshes that row.
	 */
	int mLastChooseIndex =-1;
	/**
	 * Set to null by onPause and recreated in onStart. Every post first checks it against null.
	 */
	Handler myHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On re-creation the cached view is returned as is, so the delayed initialize is not
        // posted a second time.
        if (mRootView != null) {
            return mRootView;
        }
		mInflater = inflater;
		myHandler = new Handler();
		// レイアウトInflate
		mRootView =  mInflater.inflate(R.layout.my_weather_information_fragment, container, false);
		PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_MY_TIDE_INFORMATION");
		mRvListMyPoint = ViewUtil.findViewById(mRootView, RecyclerView.class, R.id.rvListMyPoint);
		mMyInitRunnable = new Runnable() {
			@Override
			public void run() {
				// データを取得して画面表示を行う
				initialize();
			}
		};
		// Setup is deferred by 500 ms rather than run during inflation; onPause removes this
		// callback if it has not run yet.
		myHandler.postDelayed(mMyInitRunnable, 500);
		return mRootView;
	}
	/**
	 * Can run both from the delayed runnable and from nowhere else here. Registration is checked
	 * first because onResume may already have registered this instance, and a second register call
	 * would fail.
	 */
	public void initialize() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mMyPoints = DataHolder.getInstance().mMyPointData
				.getMyFavouritePoint(1);
		{
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			// The custom layout manager is given a fixed row height taken from the dimension
			// resource.
			layoutManager.setChildSize(mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.weather_point_brief_cell_height));
			mRvListMyPoint.setLayoutManager(layoutManager);
			mRvListMyPoint.setNestedScrollingEnabled(true);
			// popularWeather(false) reads stored data for each point and also sets
			// mLstWeatherData, so the adapter and that list hold the same rows.
			mFavouritePointAdapter =new MyFavouritePointAdapter(mInflater.getContext(), popularWeather(false));
			mRvListMyPoint.setAdapter(mFavouritePointAdapter);
			layoutManager.scrollToPosition(0);
		}
	}
	/**
	 * Non-forced refresh, run from the delayed update runnable posted in onResume.
	 */
	private void requestUpdate()
	{
		requestRefresh(false, null);
	}
	/**
	 * Starts the fetch for favourites of type 1; isForce is true only for the swipe-refresh event.
	 * The result comes back as a ShowInfoMyPointProcessFinishedEvent.
	 */
	private void requestRefresh(boolean isForce, SwipeRefreshHelper.OnRefreshEvent refreshEvent) {
		new ShowInfoMyPointGmoApiProcess(
				1,
				isForce).start();
	}
	public void onEventMainThread(UpdatePeriodTimeProcess.UpdatePeriodTimeProcessFinishedEvent updatePeriodTime) {
		// Only success events tagged "UP" are handled, matching the tag this fragment passes when
		// it starts the process; the comparison ignores case.
		if (updatePeriodTime.mResult == NetCommonResponse.Result.SUCCEEDED && updatePeriodTime.mTag.equalsIgnoreCase("UP")) {
			mMyPoints = DataHolder.getInstance().mMyPointData
					.getMyFavouritePoint(1);
			// If initialize has not run yet the adapter is created here; otherwise the existing
			// adapter gets freshly built rows.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if (mFavouritePointAdapter == null) {
						mFavouritePointAdapter =new MyFavouritePointAdapter(mInflater.getContext(), popularWeather(false));
						mRvListMyPoint.setAdapter(mFavouritePointAdapter);
					}else
					{
						mFavouritePointAdapter.updateData(popularWeather(false));
					}
				}
			});
		}
	}

	/**
	 * Second step of the update chain: after the fetch for type 1 succeeds, the period-time update
	 * is started for the ids of the user's tide-information list.
	 */
	public void onEventMainThread(
			ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event) {
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED
				&& event.mType == 1) {
			List<String> idList = DataHolder.getInstance().mMyPointData
					.getMyTideInformationList(1);
			{
				// When no favourites were loaded before, the list is reloaded and the adapter is
				// filled with placeholder rows, built by emptyWeatherEntity, until the "UP" event
				// brings real data.
				if (mMyPoints == null || mMyPoints.size() == 0) {
					mMyPoints = DataHolder.getInstance().mMyPointData
							.getMyFavouritePoint(1);
					mFavouritePointAdapter.updateData(popularWeather(true));
				}
				// Tag "UP" is what the UpdatePeriodTimeProcessFinishedEvent handler checks before
				// rebuilding the rows.
				new UpdatePeriodTimeProcess(idList, "UP", false).start();
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// onPause drops the handler, so a new one is made here before onResume posts to it.
		if (myHandler == null) {
			myHandler = new Handler();
		}
	}

	@Override
	public void onResume() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The update runnable is created once and reused, so removeCallbacks in onPause can find
		// the same instance.
		if (mMyUpateRunnable == null) {
			mMyUpateRunnable = new Runnable() {
				@Override
				public void run() {
					// データを取得して画面表示を行う
					requestUpdate();
				}
			};
		}
		// The delayed init is posted again if onPause removed it before it ran.
		if (mFavouritePointAdapter == null && myHandler != null && mMyInitRunnable != null) {
			myHandler.removeCallbacks(mMyInitRunnable);
			myHandler.postDelayed(mMyInitRunnable, 500);
		}
		// With no row opened, a full update is posted after 1500 ms. After returning from a detail
		// screen, only the chosen row is rebuilt from stored data and no fetch is started.
		if (mLastChooseIndex == -1) {
			if (myHandler != null)
				myHandler.postDelayed(mMyUpateRunnable, 1500);
		}else
		{
			updateSpecificItem(mLastChooseIndex);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (myHandler != null) {
			myHandler.removeCallbacks(mMyUpateRunnable);
			myHandler.removeCallbacks(mMyInitRunnable);
			// Both pending callbacks are dropped before the handler reference is cleared, so
			// neither runs while the fragment is paused.
			myHandler = null;
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		// Unregistering on stop means events sent while the fragment is stopped are not delivered;
		// onResume registers again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}

    /**
     * A swipe refresh always forces the fetch.
     */
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent refreshEvent) {
        requestRefresh(true, refreshEvent);
    }
    public void onEventMainThread(MyFavouritePointAdapter.choosePointDetailFinishedEvent detailFinished) {
    	// Ignores the event when no rows exist or the index is past the end, e.g. index 3 with
    	// only 3 rows.
    	if(mLstWeatherData==null|| (mLstWeatherData !=null && mLstWeatherData.size()<=detailFinished.index))
    		return;
    	WeatherPointInfoListEntity weatherInfoEntity =mLstWeatherData.get(detailFinished.index);
		// The point id must also match the row at that index (ignoring case), so an index from an
		// older list that now holds a different point opens nothing.
		if (weatherInfoEntity.mPointId.equalsIgnoreCase(detailFinished.point))
        {
        	// Remembered so that onResume rebuilds just this row after the detail screen closes.
        	mLastChooseIndex = detailFinished.index;
        	TransitionManager.getInstance().openPointDetail(
	                PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION,
	                weatherInfoEntity.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
    	}
    }
    
	/**
	 * Rebuilds one row from the database copy of its point and pushes it to the adapter at the
	 * same index. Out-of-range indexes are ignored.
	 */
	public void updateSpecificItem(int index)
	{
		if(mLstWeatherData == null || mLstWeatherData.size() <= index)
			return;
		WeatherPointInfoListEntity baseWeatherInfo = mLstWeatherData.get(index);
		// The point entity is read again by id rather than taken from mMyPoints, so the row
		// reflects the current database record.
		PointListEntity point = DataHolder.getInstance().mPointListData
				.getPointListEntityWithDb(baseWeatherInfo.mPointId);
		WeatherPointInfoListEntity weatherPointInfo = popularWeatherEachPoint(point);
		mLstWeatherData.set(index, weatherPointInfo);
		mFavouritePointAdapter.notifyDataAt(index, weatherPointInfo);
	}

	/**
	 * Passes the value and the inflater's context to OtherUtil.getEmptyWeatherText; with null it
	 * gives the text used for an invalid value.
	 */
	private String getEmptyWeatherText(String weather) {
		return OtherUtil.getEmptyWeatherText(weather, mInflater.getContext());
	}

	/**
	 * Returns one row per favourite point, either placeholders when isEmptyData is true or rows
	 * built from stored data, and stores the same list in mLstWeatherData.
	 */
	private ArrayList<WeatherPointInfoListEntity>  popularWeather(boolean isEmptyData) {
		ArrayList<WeatherPointInfoListEntity> arrLstWeatherData = new ArrayList<WeatherPointInfoListEntity>();
		try {
			// No favourites gives an empty list, which still replaces mLstWeatherData.
			if (mMyPoints == null || mMyPoints .size() == 0) {
				mLstWeatherData = arrLstWeatherData;
				return arrLstWeatherData;
			}
			for (PointListEntity point : mMyPoints) {
				if (isEmptyData) {
					arrLstWeatherData.add(emptyWeatherEntity(point));
				}else
				{
					arrLstWeatherData.add(popularWeatherEachPoint(point));
				}
			}
			mLstWeatherData = arrLstWeatherData;
		} catch (Exception e) {
			DebugDevelopment.printStackTrace(e);
		}
		return arrLstWeatherData;
	}

	/**
	 * Builds a placeholder row: the name and update time are real, every weather, wave, tide and
	 * rain value is the invalid text.
	 */
	private WeatherPointInfoListEntity emptyWeatherEntity(PointListEntity point) {
		WeatherPointInfoListEntity weatherInfoEntity = new WeatherPointInfoListEntity();
        Resources resources = mInflater.getContext().getResources();
		String strInvalidValue = getEmptyWeatherText(null);
		weatherInfoEntity.mPointId = point.mPointId;
		weatherInfoEntity.mDataChange = true;
		weatherInfoEntity.mName = resources.getString(
                R.string.format_point_name_prefecture, point.mName,
                point.mPrefectureName);
		// Only the minute field is zeroed, so 14:37:20 becomes 14:00:20 before formatting.
		Calendar upateCal =Calendar.getInstance();
		Date updateDate = new Date();
		upateCal.setTime(updateDate);
		upateCal.set(Calendar.MINUTE, 0);
		weatherInfoEntity.mUpdateTime = CalendarUtil.getDHHMMStringFromDate(upateCal.getTime());

		weatherInfoEntity.mWindFieldValueText = resources.getString(
                R.string.wind_field_value_text,
                DirectionTable.getText(-1,
						mInflater.getContext()), strInvalidValue);
		weatherInfoEntity.mWaveFieldValueText = resources.getString(
                R.string.wave_field_value_text, strInvalidValue,
                strInvalidValue, strInvalidValue);
        // The moon image is set here only for an age above 0, but the final assignment before the
        // return sets it from -1 regardless of the age.
        int lunarAge = CalendarUtil.getLunarAge(new Date());
        if (lunarAge > 0)
        {
        	weatherInfoEntity.mMoonPhareResId = MoonPhaseTable
                    .getImageResId(lunarAge);
        }
        weatherInfoEntity.mSeaTemperature = strInvalidValue;
        weatherInfoEntity.mSeaTemperatureChange= strInvalidValue;
        weatherInfoEntity.mTideFieldStartTimeText = resources.getString(
                R.string.tide_field_start_value_text, strInvalidValue,
                strInvalidValue);
        weatherInfoEntity.mTideFieldEndTimeText = resources.getString(
                R.string.tide_field_end_value_text, strInvalidValue,
                strInvalidValue);
        weatherInfoEntity.mRainFallValueText = strInvalidValue;
        weatherInfoEntity.mRainThunderValueText = resources
                .getString(R.string.weather_information_thunder_text1_invalid);
        weatherInfoEntity.mRainTemperatureValueText= getEmptyWeatherText(null);
        weatherInfoEntity.mMoonPhareResId= MoonPhaseTable.getImageResId(-1);
		return weatherInfoEntity;
	}

	/**
	 * Builds a filled row for one point from the newest stored tide, anal, nowc, qma, rvb and msst
	 * records. Each missing source falls back to the invalid text, and any exception is logged and
	 * leaves the row partly filled.
	 */
	private WeatherPointInfoListEntity popularWeatherEachPoint(
			PointListEntity point) {
        WeatherPointInfoListEntity weatherInfoEntity = new WeatherPointInfoListEntity();
		Resources resources = mInflater.getContext().getResources();
		// Starting value for the earliest-date search below; the tide lookup also uses its date
		// part.
		Date updateDate = CalendarUtil.getTodaysDateHour(0, 0);
		String strInvalidValue = getEmptyWeatherText(null);
		weatherInfoEntity.mPointId = point.mPointId;
		weatherInfoEntity.mDataChange = true;
		try {
			TideEntity tideEntity = null;
			PointAnalEntity analEntity = null;
			PointNowcEntity nowcEntity = null;
			PointQmaEntity qmaEntity = null;
			PointRvbEntity rvbEntity = null;
			PointMsstEntity msstEntity = null;
			PointMsstEntity msstSubEntity = null;
			List<TideEntity> tides = DataHolder.getInstance().mTideData
			.getEntitiesWithReadDb(point.mPointId, CalendarUtil.getDateFromDate(updateDate, 0, 0, 0), 1);
			// Fall back to the tide data id
			if(tides == null || tides.size() == 0)
			{
				tides = DataHolder.getInstance().mTideData
						.getEntitiesWithReadDb(point.mTideDataId, CalendarUtil.getDateFromDate(updateDate, 0, 0, 0), 1);
			}
			if (tides != null && tides.size() > 0) {
				tideEntity = tides.get(0);
			}
			
			// For each source, the newest entity is taken only when the stored header has at least
			// one entry.
			PointAnalHeaderEntity headerEntity = DataHolder.getInstance().mPointAnalData.getHeaderEntityWithReadDb(point.mPointId);
			if(headerEntity != null && headerEntity.mList.size() > 0)
			{
				analEntity = PointAnalData.getNewestEntityFromHeaderEntity(headerEntity);
			}
			
			// Becomes 0 when the first thunder value in the newest nowc record is a digit string
			// of 2 or more: "3" counts, while "1", "" or "-1" do not, since "-1" is not digits
			// only.
			int pixelIndex = -1;
			PointNowcHeaderEntity headerNowEntity =DataHolder.getInstance().mPointNowcData.getHeaderEntityWithReadDb(point.mPointId);
			if(headerNowEntity != null && headerNowEntity.mList.size() > 0)
			{
				nowcEntity = PointNowcData.getNewestEntityFromHeaderEntity(headerNowEntity);
				if(nowcEntity != null)
				{
					String thunder = nowcEntity.mThunders[0];
					if (!TextUtils.isEmpty(thunder) && TextUtils.isDigitsOnly(thunder) && Integer.valueOf(thunder) >= 2) {
						pixelIndex = 0;
					}
				}
			}

			PointQmaHeaderEntity headerQmaEntity = DataHolder.getInstance().mPointQmaData.getHeaderEntityWithReadDb(point.mPointId);
			if(headerQmaEntity != null && headerQmaEntity.mList.size() > 0)
			{
				qmaEntity = PointQmaData.getNewestEntityFromHeaderEntity(headerQmaEntity);
			}
			
			PointRvbHeaderEntity headerRvbEntity = DataHolder.getInstance().mPointRvbData.getHeaderEntityWithReadDb(point.mPointId);
			if(headerRvbEntity != null && headerRvbEntity.mList.size() > 0)
			{
				rvbEntity = PointRvbData.getNewestEntityFromHeaderEntity(headerRvbEntity);
			}
			
			PointMsstHeaderEntity headerMsstEntity = DataHolder.getInstance().mPointMsstData.getHeaderEntityWithReadDb(point.mPointId);
			// At least two msst entries are needed, because the change shown later compares the
			// newest record with the one dated one day before it.
			if(headerMsstEntity != null && headerMsstEntity.mList.size() >= 2)
			{
				msstEntity = PointMsstData.getNewestEntityFromHeaderEntity(headerMsstEntity);
				if(msstEntity!=null)
				msstSubEntity = PointMsstData.getEntityFromHeaderEntity(headerMsstEntity,CalendarUtil.getPrevDay(msstEntity.mDate, 1));
			}
			
			// Each source whose date is earlier replaces updateDate, so it ends as the earliest
			// date among the sources found. For example, with anal at 09:00 and qma at 08:30, both
			// earlier than the start value, the result is 08:30.
			if (analEntity != null && analEntity.mDate.getTime() < updateDate.getTime()) {
				updateDate = analEntity.mDate;
			}
			if (nowcEntity != null && nowcEntity.mDate.getTime() < updateDate.getTime()) {
				updateDate = nowcEntity.mDate;
			}
			if (qmaEntity != null && qmaEntity.mDate.getTime() < updateDate.getTime()) {
				updateDate = qmaEntity.mDate;
			}
			if (rvbEntity != null && rvbEntity.mDate.getTime() < updateDate.getTime()) {
				updateDate = rvbEntity.mDate;
			}
			if (msstEntity != null && msstEntity.mDate.getTime() < updateDate.getTime()) {
				updateDate = msstEntity.mDate;
			}
			weatherInfoEntity.mName = resources.getString(
					R.string.format_point_name_prefecture, point.mName,
					point.mPrefectureName);
			// The displayed update time is the current time with the minute zeroed, not the
			// earliest source date.
			Calendar upateCal1 =Calendar.getInstance();
			upateCal1.setTime(new Date());
			upateCal1.set(Calendar.MINUTE, 0);
			weatherInfoEntity.mUpdateTime = CalendarUtil
					.getDHHMMStringFromDate(upateCal1.getTime());

			if (tideEntity != null) {
				String strDate = CalendarUtil
						.getDateTimeWithDowFromDate(updateDate);
				String strTime = CalendarUtil
						.getHHmmStringFromDate(updateDate);
			}
			// Rain fall is formatted from the anal rain level, or invalid when no anal record
			// exists.
			if (analEntity == null) {
				weatherInfoEntity.mRainFallValueText = strInvalidValue;
			} else {
					weatherInfoEntity.mRainFallValueText = resources
							.getString(R.string.rain_fall_value_text,
									analEntity.mRainLevel);
			}
			if (nowcEntity != null) {
				if (pixelIndex >= 0) {
					CalendarUtil
							.getHmStringFromDate(nowcEntity.mThunderDates[pixelIndex]);
				} else {
					CalendarUtil
							.getHmStringFromDate(nowcEntity.mThunderDates[0]);
				}
				// The thunder text is the invalid variant unless pixelIndex was set to 0 above; a
				// missing nowc record also gives the invalid variant.
				if (pixelIndex < 0) {
					// 雷無
					weatherInfoEntity.mRainThunderValueText = resources
							.getString(
									R.string.rain_has_thunder_value_text,
									resources
											.getString(R.string.weather_information_thunder_text1_invalid));
				} else {
					// 雷有
					weatherInfoEntity.mRainThunderValueText = resources
							.getString(
									R.string.rain_has_thunder_value_text,
									resources
											.getString(R.string.weather_information_thunder_text1_valid));
				}
			} else {
				weatherInfoEntity.mRainThunderValueText = resources.getString(
						R.string.rain_has_thunder_value_text, resources.getString(
                        R.string.weather_information_thunder_text1_invalid));
			}
			// Temperature is formatted only when the qma value is non-empty; the raw temperature
			// field is set only in that case.
			if (qmaEntity != null) {
				// 気温
				if (OtherUtil.isEmptyString(qmaEntity.mTemperature)) {
					weatherInfoEntity.mRainTemperatureValueText = getEmptyWeatherText(qmaEntity.mTemperature);
				} else {
					weatherInfoEntity.mRainTemperatureValueText = resources
							.getString(R.string.rain_temperature_text,
									qmaEntity.mTemperature);
					weatherInfoEntity.mTemperature = qmaEntity.mTemperature;
				}
				// 風向
				String strSpeed = strInvalidValue;
				// Wind speed falls back to the invalid text when empty, while the direction still
				// comes from DirectionTable for the stored id.
				if (!OtherUtil.isEmptyString(qmaEntity.mWindSpeed)) {
					strSpeed = resources.getString(
							R.string.wind_speed_text, qmaEntity.mWindSpeed);
				}
				weatherInfoEntity.mWindFieldValueText = resources.getString(
						R.string.wind_field_value_text,
						DirectionTable.getText(qmaEntity.mWindDirectionId,
								mInflater.getContext()), strSpeed);
				weatherInfoEntity.mWindSpeed = qmaEntity.mWindSpeed;
				weatherInfoEntity.mWindDirectionId = qmaEntity.mWindDirectionId;
				// The point's own direction id is stored alongside the wind values only when a qma
				// record exists.
				weatherInfoEntity.mPointDirectionId = point.mDirectinId;
			} else {
				weatherInfoEntity.mRainTemperatureValueText = getEmptyWeatherText(null);
				weatherInfoEntity.mWindFieldValueText = resources.getString(
						R.string.wind_field_value_text,
						DirectionTable.getText(-1,
								mInflater.getContext()), strInvalidValue);
			}
			// Each of wave direction, height and period falls back to getEmptyWeatherText of its
			// own raw value when empty, so one missing part does not blank the others.
			if (rvbEntity != null) {
				weatherInfoEntity.mWaveFieldValueText = resources.getString(
						R.string.wave_field_value_text,
						getEmptyWeatherText(DirectionTable.getText(
								rvbEntity.mTideDirectionId,
								mInflater.getContext())),
						OtherUtil.isEmptyString(rvbEntity.mTideHeight) ? getEmptyWeatherText(rvbEntity.mTideHeight): resources
								.getString(R.string.wave_direction_height_text,
										rvbEntity.mTideHeight),
						OtherUtil.isEmptyString(rvbEntity.mTideCycle) ? getEmptyWeatherText(rvbEntity.mTideCycle): resources
								.getString(R.string.wave_period_text,
										rvbEntity.mTideCycle));
				weatherInfoEntity.mTideHeight = rvbEntity.mTideHeight;
				weatherInfoEntity.mTideDirectionId = rvbEntity.mTideDirectionId;
			} else {
				weatherInfoEntity.mWaveFieldValueText = resources.getString(
						R.string.wave_field_value_text, strInvalidValue,
						strInvalidValue, strInvalidValue);
			}
				// Unlike the placeholder row, an age of 0 also sets the moon image here.
				int moonAge = CalendarUtil.getLunarAge(new Date());
				if (moonAge >= 0) {
					weatherInfoEntity.mMoonPhareResId = MoonPhaseTable
							.getImageResId(moonAge);
				}

				// The first two high and two low tide times of the day fill the start and end
				// texts, each passed through getEmptyWeatherText.
				if (tideEntity != null) {
					weatherInfoEntity.mTideFieldStartTimeText = resources
							.getString(R.string.tide_field_start_value_text,
									getEmptyWeatherText(tideEntity.mHighTideTime[0]),
									getEmptyWeatherText(tideEntity.mHighTideTime[1]));
					weatherInfoEntity.mTideFieldEndTimeText = resources.getString(
							R.string.tide_field_end_value_text,
							getEmptyWeatherText(tideEntity.mLowTideTime[0]),
							getEmptyWeatherText(tideEntity.mLowTideTime[1]));
				} else {
					weatherInfoEntity.mTideFieldStartTimeText = resources
							.getString(R.string.tide_field_start_value_text,
									strInvalidValue,
									strInvalidValue);
					weatherInfoEntity.mTideFieldEndTimeText = resources.getString(
							R.string.tide_field_end_value_text, strInvalidValue,
							strInvalidValue);

				}
				// The raw rain level is stored only when both anal and qma records exist.
				if (analEntity != null && qmaEntity != null) {
					weatherInfoEntity.mRainLevel = analEntity.mRainLevel;
				}

            // 水温
            String valueText = strInvalidValue;
			// The sea temperature is shown only when the previous day's msst value is also
			// non-empty; otherwise it stays invalid.
			if (msstEntity != null) {
				if (!OtherUtil.isEmptyString(msstEntity.mTemperature)) {
					if (msstSubEntity != null
							&& !OtherUtil.isEmptyString(msstSubEntity.mTemperature)) {
						valueText = resources.getString(
								R.string.rain_temperature_text,
								msstEntity.mTemperature);
					}
				}
			}
			weatherInfoEntity.mSeaTemperature = valueText;
            // 水温差
            valueText = strInvalidValue;
			// The change is computed only when both temperatures parse without an error value.
			if (msstEntity != null && msstSubEntity != null) {
				float temperatureOld = OtherUtil
						.parserFloatValue(msstSubEntity.mTemperature);
				float temperatureNew = OtherUtil
						.parserFloatValue(msstEntity.mTemperature);

				if (!OtherUtil.isErrorValue(temperatureOld)
						&& !OtherUtil.isErrorValue(temperatureNew)) {
					// Example: new 18.4 and old 18.9 give about -0.5, shown as "－" followed by the
					// one-decimal form of 0.5. A rise uses "＋".
					float temperatureDiff = temperatureNew - temperatureOld;
					String plusValue = "＋";
					String minusValue = "－";
					String valueChange = "";
					// Only an exact zero difference uses "±".
					if (Float.compare(temperatureDiff, 0) == 0) {
						valueChange = "±"
								+ OtherUtil
										.convertToFloatWithOneDecimal(Math
												.abs(temperatureDiff));
					} else {
						if (temperatureDiff < 0) {
							valueChange = minusValue
									+ OtherUtil
											.convertToFloatWithOneDecimal(Math
													.abs(temperatureDiff));
						} else {
							valueChange = plusValue
									+ OtherUtil
											.convertToFloatWithOneDecimal(Math
													.abs(temperatureDiff));
						}
					}
					valueText = resources.getString(R.string.rain_temperature_text, valueChange);
				}
			}
			weatherInfoEntity.mSeaTemperatureChange = valueText;
		} catch (Exception e) {
			DebugDevelopment.putLog("Parse Weather Error"+e.getCause());
			DebugDevelopment.printStackTrace(e);
		}
		return weatherInfoEntity;
	}


}
