/*
 * RecyclerView adapter that shows one weather summary row per favourite point and refreshes each
 * point once, the first time its row is bound. onBindViewHolder fills the row from a
 * WeatherPointInfoListEntity and calls startUpdate, which queues one UpdatePeriodTimeProcess
 * tagged "UP" per point id not yet seen. The queue runs one process at a time: the head starts
 * when the queue grows from empty to one entry, and again after each finish event. The adapter
 * registers itself on the default EventBus in its constructor; when an "UP" process finishes it
 * pops the head, starts the next one, and on success rebuilds that point's row from stored data
 * with popularWeatherEachPoint. A click on a row posts a choosePointDetailFinishedEvent carrying
 * the point id and the adapter position.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WeatherWaveWindCustomView;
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
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.process.UpdatePeriodTimeProcess;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.MoonPhaseTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ImageLruCache;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * List adapter for My Point
 *
 */
public class MyFavouritePointAdapter_New extends RecyclerView.Adapter<MyFavouritePointAdapter_New.FavouritePointViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Typed as Object, but only WeatherPointInfoListEntity instances are put in, and every read
     * casts back to that type.
     */
    private List<Object> mListPointAdapter;
    /**
     * Ids of points already queued for an update; each id is queued at most once until refreshData
     * clears this list.
     */
    ArrayList<String> listPointUpdated = new ArrayList<>();
    /**
     * FIFO queue of update processes; the entry at index 0 is the one that was started, and it is
     * removed only when its finish event arrives.
     */
    ArrayList<UpdatePeriodTimeProcess> updatePeriodTimeProcessArrayList = new ArrayList<>();

    /**
     * The entities are copied into the adapter's own list, so the caller's list can change without
     * affecting the rows. Registration means this adapter keeps receiving finish events until
     * eventBusRegister(false) is called.
     */
    public MyFavouritePointAdapter_New(Context context, List<WeatherPointInfoListEntity> containers) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListPointAdapter = new ArrayList<Object>();
        mListPointAdapter.addAll(containers);
        eventBusRegister(true);
    }

    /**
     * Replace point weather in adapter
     *
     * @param containers list point weather
     */
    public void updateData(List<WeatherPointInfoListEntity> containers) {
        // listPointUpdated is left as it is, so points already refreshed are not queued again
        // after the data is replaced.
        mListPointAdapter.clear();
        mListPointAdapter.addAll(containers);
        notifyDataSetChanged();
    }

    public void notifyDataAt(int position, WeatherPointInfoListEntity containers) {
        // A position at or past the end of the list is ignored, with no change and no
        // notification.
        if (mListPointAdapter != null && mListPointAdapter.size() > position) {
            mListPointAdapter.set(position, containers);
            notifyItemChanged(position);
        }
    }

    /**
     * There is only one view type: every row inflates the same layout, and viewType is ignored.
     */
    @Override
    public FavouritePointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Inflated against the parent for layout params, but not attached, because RecyclerView
        // attaches item views itself.
        v = mInflater.inflate(R.layout.weather_point_brief_custom_view_layout_header, parent, false);
        FavouritePointViewHolder favouritePointViewHolder = new FavouritePointViewHolder(v);
        favouritePointViewHolder.mHolderTag = "";

        return favouritePointViewHolder;
    }

    @Override
    public void onBindViewHolder(FavouritePointViewHolder holder, int position) {
        final WeatherPointInfoListEntity item = (WeatherPointInfoListEntity) mListPointAdapter.get(position);
        // The row first shows whatever the entity already holds; a finished update later replaces
        // the entity and rebinds the row.
        holder.onBindViewHolder(item, mContext);
        startUpdate(item, position);
    }

    /**
     * Clear the updated points and the pending update queue
     */
    public void refreshData() {
        // After this, the next bind of each point queues that point again; processes that were
        // queued but not yet started are dropped.
        listPointUpdated.clear();
        updatePeriodTimeProcessArrayList.clear();
    }

    /**
     * eventBusRegister
     *
     * @param isRegister register/unregister eventBus
     */
    public void eventBusRegister(boolean isRegister) {
        // The isRegistered checks make repeated calls harmless; EventBus 2 throws if an already
        // registered subscriber is registered again.
        if (isRegister) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    private void startUpdate(WeatherPointInfoListEntity weatherPointInfoListEntity, final int mIndex) {
        // Example: the first bind of point "P1" at position 3 adds "P1" here and queues a process
        // with ids ["P1"] and positions ["3"]. Rebinding P1 after a scroll queues nothing more.
        if (!listPointUpdated.contains(weatherPointInfoListEntity.mPointId)) {
            listPointUpdated.add(weatherPointInfoListEntity.mPointId);
            ArrayList<String> listPointId = new ArrayList<>();
            listPointId.add(weatherPointInfoListEntity.mPointId);
            ArrayList<String> listPosition = new ArrayList<>();
            // The position is carried as a string and parsed back in the finish handler.
            listPosition.add(String.valueOf(mIndex));

            updatePeriodTimeProcessArrayList.add(new UpdatePeriodTimeProcess(listPointId, listPosition, "UP", false));
            // Only the transition from empty to one entry starts work; when the queue already had
            // entries, the head is running and the finish handler will start this entry in turn.
            if (updatePeriodTimeProcessArrayList.size() == 1) {
                startNextUpdatePeriod();
            }
        }
    }

    /**
     * Starts the head without removing it; the finish handler removes it, which keeps the list's
     * first entry equal to the running process.
     */
    public void startNextUpdatePeriod() {
        if (updatePeriodTimeProcessArrayList.size() > 0) {
            UpdatePeriodTimeProcess updatePeriodTimeProcess = updatePeriodTimeProcessArrayList.get(0);
            updatePeriodTimeProcess.start();
        }
    }

    /**
     * EventBus 2 calls onEventMainThread handlers on the main thread, so the list and adapter are
     * only touched there. Any finished event with tag "UP" pops the queue head and starts the
     * next one. Only a SUCCEEDED result reloads the finished point's row.
     */
    public void onEventMainThread(UpdatePeriodTimeProcess.UpdatePeriodTimeProcessFinishedEvent event) {
        // Start the next queued update and reload the weather of the finished point
        if (event.mTag.equalsIgnoreCase("UP")) {
            if (updatePeriodTimeProcessArrayList != null && updatePeriodTimeProcessArrayList.size() > 0) {
                // The head is removed whatever the result, so a failed update does not stall the
                // points queued behind it.
                updatePeriodTimeProcessArrayList.remove(0);
                startNextUpdatePeriod();
            }

            if (event.mResult == NetCommonResponse.Result.SUCCEEDED
                    && event.mPointIds != null && event.mPointIds.size() > 0 && event.mPositions != null && event.mPositions.size() > 0) {
                // The index is the adapter position recorded as a string when the update was
                // queued. If that row no longer holds the point, the point is looked up by id,
                // and a point no longer in the list is dropped.
                String pointId = event.mPointIds.get(0);
                // Positions come from String.valueOf in startUpdate, so they parse as integers.
                int index = Integer.parseInt(event.mPositions.get(0));
                // Example: P1 was queued at position 3, but updateData has since put "P2" at row
                // 3; indexOfPoint then finds P1 at, say, row 1. If P1 is gone, the index becomes
                // -1 and the next check skips the update.
                if (mListPointAdapter != null && (mListPointAdapter.size() <= index
                        || !TextUtils.equals(pointId, ((WeatherPointInfoListEntity) mListPointAdapter.get(index)).mPointId))) {
                    index = indexOfPoint(pointId);
                }
                if (mListPointAdapter != null && index >= 0 && mListPointAdapter.size() > index) {
                    // The point's list entry is read by id through DataHolder, and the row is
                    // rebuilt only from stored data rather than from anything carried in the
                    // event.
                    PointListEntity pointListEntityTemp = DataHolder.getInstance().mPointListData.getPointListEntityWithDb(pointId);

                    WeatherPointInfoListEntity weatherPointInfoListEntity = popularWeatherEachPoint(pointListEntityTemp);
                    // The new entity has mDataChange set to true; binding it clears the flag
                    // again.
                    mListPointAdapter.set(index, weatherPointInfoListEntity);
                    notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first row whose point id matches, or -1; TextUtils.equals also
     * treats two null ids as equal.
     */
    private int indexOfPoint(String pointId) {
        for (int i = 0; i < mListPointAdapter.size(); i++) {
            if (TextUtils.equals(pointId, ((WeatherPointInfoListEntity) mListPointAdapter.get(i)).mPointId)) {
                return i;
            }
        }
        return -1;
    }

    private String getEmptyWeatherText(String weatherValue) {
        // The result depends only on OtherUtil; popularWeatherEachPoint calls this with null to
        // get the single text it uses for every missing field.
        return OtherUtil.getEmptyWeatherText(weatherValue, mInflater.getContext());
    }

    /**
     * Builds a fresh row entity from the locally stored tide, rain (anal), qma, nowc, rvb and msst
     * data for one point. The id and mDataChange are set before the try block, so if any step
     * throws, the entity is still returned with its id, every field set before the failure, and
     * defaults for the rest.
     */
    private WeatherPointInfoListEntity popularWeatherEachPoint(PointListEntity pointListEntity) {
        WeatherPointInfoListEntity weatherPointInfo = new WeatherPointInfoListEntity();

        Resources res = mInflater.getContext().getResources();

        Date today = CalendarUtil.getTodaysDateHour(0, 0);

        String strEmpty = getEmptyWeatherText(null);

        weatherPointInfo.mPointId = pointListEntity.mPointId;
        weatherPointInfo.mDataChange = true;

        try {
            long currentTime = new Date().getTime();

            // Tide
            TideEntity tide = null;
            // Tide rows are looked up first under the point id and then under the point's separate
            // tide data id; when neither lookup returns anything, tide stays null and the tide
            // texts show as empty.
            List<TideEntity> listTide = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(pointListEntity.mPointId,
                    CalendarUtil.getDateFromDate(today, 0, 0, 0), 1);
            if (listTide == null || listTide.size() == 0) {
                listTide = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(pointListEntity.mTideDataId,
                        CalendarUtil.getDateFromDate(today, 0, 0, 0), 1);
            }
            if (listTide != null && listTide.size() > 0) {
                tide = listTide.get(0);
            }

            // PointAnal
            PointAnalHeaderEntity pointAnalHeaderEntity = DataHolder.getInstance().mPointAnalData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            PointAnalEntity pointAnal = null;
            Date analUpdateTime = null;
            // Every source follows the same pattern: the header must have at least one entry, and
            // only the newest entity is used.
            if (pointAnalHeaderEntity != null && pointAnalHeaderEntity.mList.size() > 0) {
                pointAnal = PointAnalData.getNewestEntityFromHeaderEntity(pointAnalHeaderEntity);
                if (pointAnal != null) {
                    // checkUpdateDate keeps the first non-null date, so the shown update time
                    // comes from the first source found in the order anal, qma, nowc, rvb, msst.
                    // Example: anal missing, qma at 10:00, nowc at 11:00 gives 10:00.
                    analUpdateTime = checkUpdateDate(analUpdateTime, pointAnal.mDate);
                }
            }

            // PointQma
            PointQmaHeaderEntity pointQmaHeaderEntity = DataHolder.getInstance().mPointQmaData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            PointQmaEntity pointQma = null;
            if (pointQmaHeaderEntity != null && pointQmaHeaderEntity.mList.size() > 0) {
                pointQma = PointQmaData.getNewestEntityFromHeaderEntity(pointQmaHeaderEntity);
                if (pointQma != null) {
                    analUpdateTime = checkUpdateDate(analUpdateTime, pointQma.mDate);
                }
            }

            // PointNowc
            PointNowcHeaderEntity pointNowcHeaderEntity = DataHolder.getInstance().mPointNowcData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            PointNowcEntity pointNowc = null;
            int minIndexForThunder = -1;
            String thunderText = null;
            boolean isParseError = false;

            if (pointNowcHeaderEntity != null && pointNowcHeaderEntity.mList.size() > 0) {
                pointNowc = PointNowcData.getNewestEntityFromHeaderEntity(pointNowcHeaderEntity);
                if (pointNowc != null) {
                    analUpdateTime = checkUpdateDate(analUpdateTime, pointNowc.mDate);

                    // Only the first thunder value is checked. "3" sets minIndexForThunder to 0;
                    // "1" leaves it at -1 without an error; an empty value or "-1" (isDigitsOnly
                    // rejects the minus) marks a parse error. A digit string too large for an int
                    // makes Integer.valueOf throw, which ends the method in the catch.
                    thunderText = pointNowc.mThunders[0];
                    if (TextUtils.isEmpty(thunderText) || !TextUtils.isDigitsOnly(thunderText)) {
                        isParseError = true;
                    } else {
                        int thunder = Integer.valueOf(thunderText);
                        if (thunder >= 2) {
                            minIndexForThunder = 0;
                        }
                    }
                }
            }

            // PointRvb
            PointRvbHeaderEntity pointRvbHeaderEntity = DataHolder.getInstance().mPointRvbData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            PointRvbEntity pointRvb = null;
            if (pointRvbHeaderEntity != null && pointRvbHeaderEntity.mList.size() > 0) {
                pointRvb = PointRvbData.getNewestEntityFromHeaderEntity(pointRvbHeaderEntity);
                if (pointRvb != null) {
                    analUpdateTime = checkUpdateDate(analUpdateTime, pointRvb.mDate);
                }
            }

            // pointMsst
            int subTraceDaySea = 1;
            PointMsstHeaderEntity pointMsstHeaderEntity = DataHolder.getInstance().mPointMsstData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            PointMsstEntity pointMsst = null;
            PointMsstEntity pointPreviousMsst = null;

            // At least two entries are required, because the change needs both the newest value
            // and the previous day's value; with fewer, both stay null and both sea texts are
            // empty.
            if (pointMsstHeaderEntity != null && pointMsstHeaderEntity.mList.size() >= 2) {
                pointMsst = PointMsstData.getNewestEntityFromHeaderEntity(pointMsstHeaderEntity);
                if (pointMsst != null) {
                    analUpdateTime = checkUpdateDate(analUpdateTime, pointMsst.mDate);
                    pointPreviousMsst = PointMsstData.getEntityFromHeaderEntity(pointMsstHeaderEntity, CalendarUtil.getPrevDay(pointMsst.mDate, subTraceDaySea));
                }
            }

            // Use the oldest data time as the reference time
            if (pointAnal != null) {
                if (pointAnal.mDate.getTime() < today.getTime()) {
                    today = pointAnal.mDate;
                }
            }

            if (pointNowc != null) {
                if (pointNowc.mDate.getTime() < today.getTime()) {
                    today = pointNowc.mDate;
                }
            }

            if (pointQma != null) {
                if (pointQma.mDate.getTime() < today.getTime()) {
                    today = pointQma.mDate;
                }
            }

            if (pointRvb != null) {
                if (pointRvb.mDate.getTime() < today.getTime()) {
                    today = pointRvb.mDate;
                }
            }

            if (pointMsst != null) {
                if (pointMsst.mDate.getTime() < today.getTime()) {
                    today = pointMsst.mDate;
                }
            }

            // The name is formatted from the point name and its prefecture name by the format
            // string resource.
            weatherPointInfo.mName = res.getString(R.string.format_point_name_prefecture, pointListEntity.mName, pointListEntity.mPrefectureName);

            //Update Time
            Date updateTime = analUpdateTime;

            // With no source date, the current time is used with only its minutes zeroed; for
            // example, 14:37:12 becomes 14:00:12 before formatting.
            if (updateTime == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.MINUTE, 0);
                updateTime = calendar.getTime();
            }
            weatherPointInfo.mUpdateTime = CalendarUtil.getDHH00StringFromDate(updateTime);

            // High Tide Time
            if (tide != null) {
                Date tmpTideTime = null;
                CalendarUtil.getDateTimeWithDowFromDate(today);

                String tmpTidePoint = tide.mSeaTide;
                tmpTideTime = today;
                CalendarUtil.getHHmmStringFromDate(tmpTideTime);
            }


            //Rain Fall
            if (pointAnal == null) {
                // No rain analysis gives the empty text; otherwise the rain level is placed into
                // the format string.
                weatherPointInfo.mRainFallValueText = strEmpty;
            } else {
                weatherPointInfo.mRainFallValueText = res.getString(R.string.rain_fall_value_text, pointAnal.mRainLevel);
            }

            // Thunder
            if (pointNowc != null) {
                if (minIndexForThunder >= 0) {
                    CalendarUtil.getHmStringFromDate(pointNowc.mThunderDates[minIndexForThunder]);
                } else {
                    CalendarUtil.getHmStringFromDate(pointNowc.mThunderDates[0]);

                }

                // Three outcomes are possible: a value of 2 or more gives the valid text, a
                // non-numeric value gives the parse-error text, and a lower value gives the
                // invalid text.
                if (minIndexForThunder < 0) {
                    if (isParseError) {
                        weatherPointInfo.mRainThunderValueText = res.getString(R.string.rain_has_thunder_value_text, res.getString(R.string.weather_information_thunder_text1_parse_error));
                    } else {
                        weatherPointInfo.mRainThunderValueText = res.getString(R.string.rain_has_thunder_value_text, res.getString(R.string.weather_information_thunder_text1_invalid));
                    }
                } else {
                    weatherPointInfo.mRainThunderValueText = res.getString(R.string.rain_has_thunder_value_text, res.getString(R.string.weather_information_thunder_text1_valid));
                }
            } else {
                // isParseError is set only inside the nowc block, so without nowc data this branch
                // always picks the invalid text.
                if (isParseError) {
                    weatherPointInfo.mRainThunderValueText = res.getString(R.string.rain_has_thunder_value_text, res.getString(R.string.weather_information_thunder_text1_parse_error));
                } else {
                    weatherPointInfo.mRainThunderValueText = res.getString(R.string.rain_has_thunder_value_text, res.getString(R.string.weather_information_thunder_text1_invalid));
                }
            }

            // Temperature
            if (pointQma == null) {
                weatherPointInfo.mRainTemperatureValueText = getEmptyWeatherText(null);
            } else {
                if (OtherUtil.isEmptyString(pointQma.mTemperature)) {
                    weatherPointInfo.mRainTemperatureValueText = getEmptyWeatherText(pointQma.mTemperature);
                } else {
                    weatherPointInfo.mRainTemperatureValueText = res.getString(R.string.rain_temperature_text, pointQma.mTemperature);
                    // The raw temperature is stored only when it is non-empty; the holder passes
                    // it to the rain icon.
                    weatherPointInfo.mTemperature = pointQma.mTemperature;
                }
            }

            // Wind Field
            if (pointQma == null) {
                // With no qma data, the direction text is looked up with -1 and the speed is shown
                // as the empty text.
                weatherPointInfo.mWindFieldValueText = res.getString(R.string.wind_field_value_text, DirectionTable.getText(-1, mInflater.getContext()), strEmpty);
            } else {
                String windSpeed = OtherUtil.isEmptyString(pointQma.mWindSpeed) ? strEmpty : res.getString(R.string.wind_speed_text, pointQma.mWindSpeed);
                weatherPointInfo.mWindFieldValueText = res.getString(R.string.wind_field_value_text, DirectionTable.getText(pointQma.mWindDirectionId, mInflater.getContext()), windSpeed);
                weatherPointInfo.mWindSpeed = pointQma.mWindSpeed;
                weatherPointInfo.mWindDirectionId = pointQma.mWindDirectionId;
                // mPointDirectionId is set only when qma data exists, yet the wave icon also uses
                // it, so without qma data both icons receive the entity's default point direction.
                weatherPointInfo.mPointDirectionId = pointListEntity.mDirectinId;
            }

            // Wave Field
            if (pointRvb == null) {
                weatherPointInfo.mWaveFieldValueText = res.getString(R.string.wave_field_value_text, strEmpty, strEmpty, strEmpty);
            } else {
                // The direction text is also passed through getEmptyWeatherText, while height and
                // period each fall back to the empty text when their raw value is empty.
                weatherPointInfo.mWaveFieldValueText = res.getString(R.string.wave_field_value_text,
                        getEmptyWeatherText(DirectionTable.getText(pointRvb.mTideDirectionId, mInflater.getContext())),
                        (OtherUtil.isEmptyString(pointRvb.mTideHeight)) ? getEmptyWeatherText(pointRvb.mTideHeight)
                                : res.getString(R.string.wave_direction_height_text, pointRvb.mTideHeight),
                        (OtherUtil.isEmptyString(pointRvb.mTideCycle)) ? getEmptyWeatherText(pointRvb.mTideCycle)
                                : res.getString(R.string.wave_period_text, pointRvb.mTideCycle));
                weatherPointInfo.mTideHeight = pointRvb.mTideHeight;
                weatherPointInfo.mTideDirectionId = pointRvb.mTideDirectionId;
            }

            // The moon phase comes from the current date, not from the data dates; a negative
            // lunar age leaves mMoonPhareResId at its default value.
            int lunarAge = CalendarUtil.getLunarAge(new Date());

            if (lunarAge >= 0) {
                weatherPointInfo.mMoonPhareResId = MoonPhaseTable.getImageResId(lunarAge);
            }

            // Tide
            if (tide != null) {
                // Two high-tide and two low-tide times (indices 0 and 1) are shown, and each
                // missing time is replaced individually with the empty text.
                weatherPointInfo.mTideFieldStartTimeText = res.getString(R.string.tide_field_start_value_text, getEmptyWeatherText(tide.mHighTideTime[0]), getEmptyWeatherText(tide.mHighTideTime[1]));
                weatherPointInfo.mTideFieldEndTimeText = res.getString(R.string.tide_field_end_value_text, getEmptyWeatherText(tide.mLowTideTime[0]), getEmptyWeatherText(tide.mLowTideTime[1]));
            } else {
                weatherPointInfo.mTideFieldStartTimeText = res.getString(R.string.tide_field_start_value_text, strEmpty, strEmpty);
                weatherPointInfo.mTideFieldEndTimeText = res.getString(R.string.tide_field_end_value_text, strEmpty, strEmpty);
            }

            // The rain level for the rain icon is copied only when both the rain analysis and the
            // qma data exist; otherwise the icon gets the default value.
            if (pointAnal != null && pointQma != null) {
                weatherPointInfo.mRainLevel = pointAnal.mRainLevel;
            }

            //Sea Temperature Field
            if (pointMsst == null || OtherUtil.isEmptyString(pointMsst.mTemperature)
                    || pointPreviousMsst == null || OtherUtil.isEmptyString(pointPreviousMsst.mTemperature)) {
                weatherPointInfo.mSeaTemperature = strEmpty;
            } else {
                weatherPointInfo.mSeaTemperature = res.getString(R.string.rain_temperature_text, pointMsst.mTemperature);
            }

            //Sea Temperature
            if (pointMsst == null || pointPreviousMsst == null) {
                weatherPointInfo.mSeaTemperatureChange = strEmpty;
            } else {
                float temp1 = OtherUtil.parserFloatValue(pointPreviousMsst.mTemperature);
                float temp2 = OtherUtil.parserFloatValue(pointMsst.mTemperature);

                if (OtherUtil.isErrorValue(temp1) || OtherUtil.isErrorValue(temp2)) {
                    weatherPointInfo.mSeaTemperatureChange = strEmpty;
                } else {
                    // Example: previous 18.4, newest 17.9 gives a difference of about -0.5, so the
                    // sign is the full-width minus and the magnitude 0.5 goes to
                    // convertToFloatWithOneDecimal. An exact zero difference gets "±".
                    float tempDiff = temp2 - temp1;
                    String sign = null;
                    if (Float.compare(tempDiff, 0f) == 0) {
                        sign = "±";
                    } else if (tempDiff < 0) {
                        sign = "－";
                    } else {
                        sign = "＋";
                    }

                    weatherPointInfo.mSeaTemperatureChange = res.getString(R.string.rain_temperature_text, sign + OtherUtil.convertToFloatWithOneDecimal(Math.abs(tempDiff)));
                }
            }

        } catch (Exception e) {
            // Any failure during the build is logged here, and the partly filled entity is still
            // returned below.
            DebugDevelopment.putLog("Parse Weather Error" + e.getCause());
            DebugDevelopment.printStackTrace(e);

        }
        return weatherPointInfo;
    }

    @Override
    public int getItemCount() {
        return mListPointAdapter != null ? mListPointAdapter.size() : 0;
    }

    /**
     * Returns date unless it is null, in which case tmpDate is returned; later calls therefore
     * never replace the first date found.
     */
    private Date checkUpdateDate(Date date, Date tmpDate) {
        Date returnDate = date;
        if (returnDate == null) {
            returnDate = tmpDate;
        }
        return returnDate;
    }

    /**
     * Holds one row's views and fills them from a WeatherPointInfoListEntity; the fields are
     * package-private so that the ButterKnife binder can assign them.
     */
    public static class FavouritePointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mRootView;
        TextView mTxtPointName;
        TextView mTxtPointUpdateTime;
        TextView mTxtRainFall;
        TextView mTxtRainTemperature;
        TextView mTxtRainThunder;
        WeatherWaveWindCustomView mImgRain;
        WeatherWaveWindCustomView mImgWind;
        WeatherWaveWindCustomView mImgWave;
        ImageView mImgMoon;
        TextView mTxtWindFieldValue;
        TextView mTxtWaveFieldValue;
        TextView mTxtTideStartTimeValue;
        TextView mTxtTideEndTimeValue;
        TextView mTxtSeaTemperatureFieldValue1;
        TextView mTxtSeaTemperatureFieldValue2;

        private String mHolderTag;

        /**
         * The entity last bound to this row; onClick reads its point id.
         */
        WeatherPointInfoListEntity mWeatherPoint;


        public FavouritePointViewHolder(View itemView) {
            super(itemView);

            // ButterKnife.bind must run first, because mRootView is null until the binder assigns
            // it.
            ButterKnife.bind(this, itemView);
            mRootView.setOnClickListener(this);

        }

        /**
         * Remembers the entity for click handling, fills the views, then invalidates the root so
         * the custom icons redraw.
         */
        public void onBindViewHolder(WeatherPointInfoListEntity data, Context context) {
            mWeatherPoint = data;
            updateWeather(data, context);
            this.mRootView.invalidate();
        }

        private void updateWeather(WeatherPointInfoListEntity data, Context context) {

            try {
                // Binding marks the entity as shown; popularWeatherEachPoint sets this flag to
                // true on every rebuilt entity.
                data.mDataChange = false;
                for (TextView view : new TextView[]{mTxtWindFieldValue, mTxtWaveFieldValue, mTxtTideStartTimeValue, mTxtTideEndTimeValue,
                        mTxtRainFall, mTxtRainTemperature, mTxtRainThunder, mTxtSeaTemperatureFieldValue1, mTxtSeaTemperatureFieldValue2}) {
                    // Cleared first, so a setter that throws leaves blanks, not another point's values.
                    view.setText(null);
                }

                this.mTxtPointName.setText(data.mName);
                // The row shows the current time at bind time, not the entity's mUpdateTime.
                this.mTxtPointUpdateTime.setText(CalendarUtil.getDHH00StringFromDate(new Date(System.currentTimeMillis())));
                // The control types are set on every bind because the custom views are reused
                // across rows.
                this.mImgWind.setControlType(WeatherWaveWindCustomView.WEATHER_VIEW_TYPE.WIND);
                this.mImgWave.setControlType(WeatherWaveWindCustomView.WEATHER_VIEW_TYPE.WAVE);
                this.mImgRain.setControlType(WeatherWaveWindCustomView.WEATHER_VIEW_TYPE.RAIN);


                // Wind

                this.mTxtWindFieldValue.setText(data.getWindFieldValueText(context), TextView.BufferType.SPANNABLE);

                mImgWind.updateWindStatus(data.mWindSpeed, data.mWindDirectionId, data.mPointDirectionId, context);


                //Wave
                this.mTxtWaveFieldValue.setText(data.getWaveFieldValueText(context), TextView.BufferType.SPANNABLE);
                mImgWave.updateWaveStatus(data.mTideHeight, data.mTideDirectionId, data.mPointDirectionId, context);


                //Moon
                this.mImgMoon.setImageBitmap(ImageLruCache.getInstance().getBitmap(data.mMoonPhareResId, context));

                String tideStartTimeValue = null, tideEndTimeValue = null;

                tideStartTimeValue = data.mTideFieldStartTimeText;

                this.mTxtTideStartTimeValue.setText(tideStartTimeValue);
                tideEndTimeValue = data.mTideFieldEndTimeText;
                this.mTxtTideEndTimeValue.setText(tideEndTimeValue);
                // The rain icon uses mRainLevel and mTemperature, which stay at their defaults
                // when the matching sources were missing.
                mImgRain.updateRainStatus(data.mRainLevel, data.mTemperature, false, context);


                // Rain fall
                this.mTxtRainFall.setText(data.getRainFallText(context), TextView.BufferType.SPANNABLE);

                // Rain temperature
                this.mTxtRainTemperature.setText(data.getRainTemperatureText(context), TextView.BufferType.SPANNABLE);

                // Rain Thunder
                this.mTxtRainThunder.setText(Html.fromHtml(data.mRainThunderValueText));

                // Sea Temperature
                this.mTxtSeaTemperatureFieldValue1.setText(data.getSeaTemperatureFieldValue1Text(context), TextView.BufferType.SPANNABLE);
                this.mTxtSeaTemperatureFieldValue2.setText(data.getSeaTemperatureFieldValue2Text(context), TextView.BufferType.SPANNABLE);

            } catch (Exception e) {
                // A failure partway through leaves every later text view blank, because all of
                // them were cleared at the start.
                DebugDevelopment.printStackTrace(e);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the root view has this listener, so the id check always matches for clicks from
            // this holder.
            final int id = v.getId();
            if (id == R.id.layoutRoot) {
                try {
                    if (mWeatherPoint != null) {
                        choosePointDetailFinishedEvent event = new choosePointDetailFinishedEvent();
                        event.point = mWeatherPoint.mPointId;
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or before layout, so receivers may get -1.
                        event.index = getAdapterPosition();
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception ex) {
                    DebugDevelopment.printStackTrace(ex);

                }
            }
        }

    }

    /**
     * Posted on the default EventBus when a row is clicked: point holds the point id and index
     * holds the adapter position at the moment of the click.
     */
    public static class choosePointDetailFinishedEvent implements BaseProcess.BaseProcessEvent {
        public String point;
        public int index;
    }
}
