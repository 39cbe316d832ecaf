/*
 * Shows one or two weather map images that step through time under a shared time slider: a wind,
 * rain or atmosphere image, plus, for the wind-and-tide type, an optional tide height or tide
 * cycle image. initialize sets up the selectors and the slider, then calls update, which starts
 * MapJsonTransactionProcess requests under fresh unique tags. Results come back through EventBus
 * to onEventMainThread, are stored in mJsonDatas by header type, widen the slider range and redraw
 * the image for mNowDate. When auto-play starts, frames are preloaded in batches of ten, with
 * LoadedContext counting finished loads per batch and ImageLoadedCallback reporting into it.
 * updateOperationEnabled combines the preload state of both images to set the slider's state and
 * hide the progress overlays.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.Limit;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.MapJsonData;
import jp.teldenia.android.namidensetsu.db.MapJsonEntity;
import jp.teldenia.android.namidensetsu.db.MapJsonHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.MapJsonTransactionProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * All state belongs to the current map id and date. The image 2 fields stay null while the tide
 * panel is closed, and the image 2 paths check mImageView2 for that.
 */
public class WeatherDataCustomView extends LinearLayout {

    /**
     * Label resource arrays for the tab-like selectors. Selector 1 has one tab per type; selector
     * 2 has two tabs, whose index 0 and 1 pick the tide height and tide cycle JSON types in
     * getImage2JsonTransactionType.
     */
    private static final int[] WIND_AND_TIDE_SELECTOR1_RESIDS = {R.string.tide_tool_top_weekly_wind_direction_and_speed};
    private static final int[] RAIN_SELECTOR1_RESIDS = {R.string.tide_tool_top_weekly_rain};
    private static final int[] ATMOSPHERE_SELECTOR1_RESIDS = {R.string.tide_tool_top_weekly_atmosphere};
    private static final int[] WIND_AND_TIDE_SELECTOR2_RESIDS = {R.string.weather_information_wind_and_tide_tide_height, R.string.weather_information_wind_and_tide_heave_cycle};
    /**
     * Size tab labels; index 0 picks the small image height and index 1 the large one in
     * updateSize.
     */
    private static final int[] IMAGE_SIZE_SELECTOR = {R.string.weather_information_size_small, R.string.weather_information_size_big};
    private ImageView mImageView1;
    private View mImageView1Frame;
    private View mImageView1Progress;
    private View mImageView1ProgressBg;
    private ImageView mImageView2;
    private View mImageView2Frame;
    private View mImageView2Progress;
    private View mImageView2ProgressBg;
    private TimeSliderCustomView mTimeSlider;
    /**
     * True while showing old data (set through updateOld). It selects the old JSON types, the 24 +
     * 1 request argument, trimming through filterNowTimeMax, and the no-image dialog in
     * onFailedJsons.
     */
    private boolean mIsOld;
    /**
     * Failure flags per request, set from the finished event and read by onFailedJsons.
     */
    private boolean mFailedJson1;
    /**
     * True from the moment a request starts until its finished event arrives; while true, a
     * missing image is drawn blank instead of as the no-data picture.
     */
    private boolean mIsNowAccess1;
    /**
     * Whether preloading has already run for the current data; requestRefresh resets these so a
     * refresh preloads again.
     */
    private boolean mIsPreloadedImage1;
    private boolean[] mIsPreloadedImage2 = new boolean[2];
    /**
     * Progress of the current preload batch for image 1 and for the two tide images; the array
     * index equals the selector 2 index.
     */
    private LoadedContext mLoadedImage1Context;
    private LoadedContext[] mLoadedImage2Context = new LoadedContext[2];
    /**
     * Set once the slider has been enabled after preloading; afterwards updateOperationEnabled
     * treats both images as ready without checking the contexts again.
     */
    private boolean mIsFirstPreloaded;
    /**
     * Set the first time auto-play starts, so preloading runs once per update.
     */
    private boolean mIsStartedPreload1;
    private boolean mIsStartedPreload2;
    /**
     * Set by onFailedJsons when an old-data view has nothing to show; it keeps the slider's first
     * enable argument false.
     */
    private boolean mIsNoData;
    private boolean mIsWaitPlay;
    /**
     * Downloaded JSON per header type, holding data for image 1 and both tide types;
     * updateTimeSlider scans all of it.
     */
    private Map<MapJsonHeaderEntity.TYPE, MapJsonData> mJsonDatas = new HashMap();
    private TYPE mType;
    private String mMapId;
    /**
     * Tag of the newest request per image; onEventMainThread compares event tags against these, so
     * results of older requests match nothing.
     */
    private String mTag1;
    private String[] mTag2 = new String[2];
    /**
     * Range shown by the slider. mStartDate begins as the start of the given day and is later
     * replaced by the earliest start found in the loaded data.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Time of the displayed frame; getImageUrl looks up entities by exactly this date.
     */
    private Date mNowDate;
    private boolean mIsWeekly;
    private boolean mIsForeign;
    private int mSelector2Index;
    private int mSizeSelectorIndex;
    /**
     * mStartDate plus one slider step; the step length is the difference between the two.
     */
    private Date mUnitDate;
    private boolean[] mFailedJson2 = new boolean[2];
    private boolean[] mIsNowAccess2 = new boolean[2];
    private int mGeneration;
    private TrackingManager.EVENT_NAME mMinEvent;
    private TrackingManager.EVENT_NAME mMaxEvent;
    private TrackingManager.EVENT_NAME mTab1Event;
    private TrackingManager.EVENT_NAME mTab2Event;
    private TrackingManager.EVENT_NAME mPlayEvent;
    /**
     * Start index of the next preload batch for image 1, advanced by 10 per finished batch.
     */
    private int currentDownImage1;

    /**
     * Stores the tracking events sent by the size and tide selectors and the slider's play event.
     * initialize hands the play event to the slider, so this must be called before initialize.
     */
    public void setEventName(TrackingManager.EVENT_NAME minEvent, TrackingManager.EVENT_NAME maxEvent, TrackingManager.EVENT_NAME tab1Event, TrackingManager.EVENT_NAME tab2Event, TrackingManager.EVENT_NAME playEvent) {
        mMinEvent = minEvent;
        mMaxEvent = maxEvent;
        mTab1Event = tab1Event;
        mTab2Event = tab2Event;
        mPlayEvent = playEvent;
    }

    /**
     * Chooses the JSON type for image 1. Only WIND_AND_TIDE reads the flags, with weekly taking
     * priority over foreign and foreign over old; RAIN and ATMOSPHERE always use their weekly
     * type.
     */
    public enum TYPE {
        WIND_AND_TIDE {
            @Override
            MapJsonHeaderEntity.TYPE getImage1JsonTransactionType(boolean isWeekly, boolean isForeign, boolean isOld) {
                if (isWeekly) {
                    return MapJsonHeaderEntity.TYPE.WIND_WEEKLY;
                } else if (isForeign) {
                    return MapJsonHeaderEntity.TYPE.WIND_FOREIGN;
                } else if (isOld) {
                    return MapJsonHeaderEntity.TYPE.WIND_OLD;
                }
                return MapJsonHeaderEntity.TYPE.WIND;
            }
        },
        RAIN {
            MapJsonHeaderEntity.TYPE getImage1JsonTransactionType(boolean isWeekly, boolean isForeign, boolean isOld) {
                return MapJsonHeaderEntity.TYPE.RAIN_WEEKLY;
            }
        },
        ATMOSPHERE {
            MapJsonHeaderEntity.TYPE getImage1JsonTransactionType(boolean isWeekly, boolean isForeign, boolean isOld) {
                return MapJsonHeaderEntity.TYPE.ATMOSPHERE_WEEKLY;
            }
        };
        abstract MapJsonHeaderEntity.TYPE getImage1JsonTransactionType(boolean isWeekly, boolean isForeign, boolean isOld);
    }

    /**
     * Each constructor calls the matching super constructor and then initViews; the view shows
     * nothing until initialize is called.
     */
    public WeatherDataCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public WeatherDataCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WeatherDataCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public WeatherDataCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and binds the image 1 views. The image 2 views are bound
     * only by initialize with favorite set or by open, so they stay null otherwise.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.weather_data_custom_view, this);
        mImageView1 = ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_image1);
        mImageView1Frame = ViewUtil.findViewById(this, View.class, R.id.weather_data_image1_frame);
        mImageView1Progress = ViewUtil.findViewById(this, View.class, R.id.weather_data_image1_progress);
        mImageView1ProgressBg = ViewUtil.findViewById(this, View.class, R.id.weather_data_image1_progress_bg);
        mLoadedImage1Context = new LoadedContext();
        mLoadedImage2Context[0] = new LoadedContext();
        mLoadedImage2Context[1] = new LoadedContext();
        mIsPreloadedImage2[0] = false;
        mIsPreloadedImage2[1] = false;
    }

    /**
     * Sets up the view for one map and starts loading. The slider is looked up and mNowDate given
     * a placeholder before update runs, because update resets the slider and the redraw paths read
     * mNowDate.
     */
    public void initialize(TYPE type, String mapId, Date nowDate, boolean isWeekly, boolean isForeign, boolean favorite) {
        // 引数、変数初期化
        mType = type;
        mMapId = mapId;
        mStartDate = CalendarUtil.getDateFromDate(nowDate, 0, 0); // 時間指定で拡張しないように日付に変換
        // This 72-hour range is only the starting slider range; updateTimeSlider replaces it with
        // the range found in the loaded data.
        mEndDate = new Date(mStartDate.getTime() + 72 * 60 * 60 * 1000L); // 3日後
        mIsWeekly = isWeekly;
        mIsForeign = isForeign;
        mGeneration = 2;

        // サイズ設定
        TabLikeSelectCustomView tabLikeSelectCustomView = ViewUtil.findViewById(this, TabLikeSelectCustomView.class, R.id.weather_data_image_size_selector);
        // The size tab listener records the min or max event, then resizes both images.
        tabLikeSelectCustomView.initialize(TabLikeSelectCustomView.TYPE.FILL, IMAGE_SIZE_SELECTOR, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {
                switch (index) {
                    case 0:
                        TrackingManager.getInstance().onEvent(mMinEvent);
                        break;
                    case 1:
                        TrackingManager.getInstance().onEvent(mMaxEvent);
                        break;
                }
                mSizeSelectorIndex = index;
                updateSize();
            }
        });
        // Starts with the large size tab selected.
        tabLikeSelectCustomView.check(1);

        // 拡大ボタンの装飾
        ViewUtil.findViewById(this, View.class, R.id.weather_data_zoom_minus_1).setVisibility(View.INVISIBLE);
        ViewUtil.findViewById(this, View.class, R.id.weather_data_zoom_plus_1).setVisibility(View.INVISIBLE);
        ViewUtil.findViewById(this, View.class, R.id.weather_data_expand_zone_2).setVisibility(View.GONE);

        // タイプ別画像独自設定
        final int[] selector1Resids;
        final int[] selector2Resids;
        // RAIN and ATMOSPHERE get no second selector, so the tide panel is closed for them below;
        // every other type gets the wind color bar and the two tide tabs.
        switch (type) {
            case RAIN:
                ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_color_bar).setImageResource(R.mipmap.colorchart_wgnop);
                selector1Resids = RAIN_SELECTOR1_RESIDS;
                selector2Resids = null;
                break;
            case ATMOSPHERE:
                ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_color_bar).setImageResource(R.mipmap.colorchart_wind);
                selector1Resids = ATMOSPHERE_SELECTOR1_RESIDS;
                selector2Resids = null;
                break;
            default:
                ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_color_bar).setImageResource(R.mipmap.colorchart_wind);
                selector1Resids = WIND_AND_TIDE_SELECTOR1_RESIDS;
                selector2Resids = WIND_AND_TIDE_SELECTOR2_RESIDS;
                break;
        }

        // The tide height tab comes first, so the second color bar starts with the wave chart.
        mSelector2Index = 0;
        updateColorChart();

        // セレクター
        TabLikeSelectCustomView selector1 = ViewUtil.findViewById(this, TabLikeSelectCustomView.class, R.id.weather_data_selector1);
        // The first selector has one tab and does nothing on change.
        selector1.initialize(TabLikeSelectCustomView.TYPE.FILL, selector1Resids, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {

            }
        });
        selector1.check(0);

        // With favorite, the image 2 views are bound right away; otherwise close hides the panel
        // and leaves mImageView2 null until open is called.
        if (selector2Resids != null) {
            if (favorite) {
                mImageView2 = ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_image2);
                mImageView2Frame = ViewUtil.findViewById(this, View.class, R.id.weather_data_image2_frame);
                mImageView2Progress = ViewUtil.findViewById(this, View.class, R.id.weather_data_image2_progress);
                mImageView2ProgressBg = ViewUtil.findViewById(this, View.class, R.id.weather_data_image2_progress_bg);
                updateSize();
            } else {
                close();
            }
            TabLikeSelectCustomView selector2 = ViewUtil.findViewById(this, TabLikeSelectCustomView.class, R.id.weather_data_selector2);
            // With the panel shown, a changed index updates the color chart and redraws image 2
            // from the other tide type. When Limit disables preloading, both tide JSONs are
            // requested again before the redraw. With the panel closed, only the index and chart
            // change, so open later draws the chosen tab.
            selector2.initialize(TabLikeSelectCustomView.TYPE.FILL, selector2Resids, new TabLikeSelectCustomView.OnCheckChangedListener() {
                @Override
                public void onCheckChanged(int index) {
                    switch (index) {
                        case 0:
                            TrackingManager.getInstance().onEvent(mTab1Event);
                            break;
                        case 1:
                            TrackingManager.getInstance().onEvent(mTab2Event);
                            break;
                    }
                    if (mImageView2 != null) {
                        if (mSelector2Index != index) {
                            mSelector2Index = index;
                            updateColorChart();
                            if (!Limit.getInstance().isImagePreload()) {
                                loadImage2Json(false, null);
                            }
                            updateImage2(false);
                        }
                    } else {
                        mSelector2Index = index;
                        updateColorChart();
                    }
                }
            });
            selector2.check(0);
        } else {
            close();
        }

        // タイムスライダー設定
        mNowDate = CalendarUtil.MINIMUM_CALENDAR.getTime(); // 仮の日時を入れておく(レイアウト進行距離を極小に)
        mTimeSlider = ViewUtil.findViewById(this, TimeSliderCustomView.class, R.id.weather_data_slider);
        mTimeSlider.setEventName(mPlayEvent);
        mTimeSlider.setEnabled(false); // 無効状態に設定
        // initTimeSlider reads mStartDate and mEndDate, which are set above.
        initTimeSlider();

        // データ更新
        update(mMapId, mStartDate);
    }

    /**
     * Sets up the slider with one-hour steps over mStartDate to mEndDate and attaches the change
     * and auto-play callbacks.
     */
    private void initTimeSlider() {
        mUnitDate = new Date(mStartDate.getTime() + CalendarUtil.SERIAL_1HOUR);
        mTimeSlider.initializeRangeXHours(TimeSliderCustomView.TYPE.WITH_BUTTON, mStartDate, mEndDate, mUnitDate, new TimeSliderCustomView.OnChangedTimeSliderCallback() {
            @Override
            public void onChangedTimeSlider(Date nowDate) {
                // intervalTime is minus one step, so the division truncates toward zero and the
                // product below is positive. Example with hourly steps: 1.5 h past the start gives
                // passTime 5,400,000 ms, and 5,400,000 / -3,600,000 = -1, so the frame lands at
                // start + 1 h, snapping back to the last whole step.
                long intervalTime = mStartDate.getTime() - mUnitDate.getTime();
                long passTime = nowDate.getTime() - mStartDate.getTime();
                long passUnit = passTime / intervalTime;
                Date chageDate = new Date(mStartDate.getTime() + intervalTime * passUnit);
                // Redraws only when the snapped time changes, so dragging within one step does no
                // work.
                if (chageDate.getTime() != mNowDate.getTime()) {
                    String timeText = CalendarUtil.getMinimizeDateTimeStringFromDate(chageDate);
                    mTimeSlider.setTimeText(timeText);
                    mNowDate = chageDate;
                    updateImage1(false);
                    if (mImageView2 != null) {
                        updateImage2(false);
                    }
                }
            }
        }, new TimeSliderCustomView.OnStartAutoPlayCallback() {
            @Override
            public boolean onStartAutoPlay() {
                if (!mIsStartedPreload1) {
                    // プリロード行ってないなら始める
                    preloadImage1(true);
                    mIsStartedPreload1 = true;
                }
                if (!mIsStartedPreload2) {
                    // プリロード行ってないなら始める
                    preloadImage2(0, true);
                    preloadImage2(1, true);
                    mIsStartedPreload2 = true;
                }
                mIsWaitPlay = false;
                updateOperationEnabled();
                return true;
            }
        });
    }

    /**
     * Fits the slider to the loaded data. Among entries whose old flag matches mIsOld, it takes
     * the earliest start, the latest end and the largest cycle in minutes, at least 1. Example:
     * cycles of 60 and 180 minutes give a 180-minute step. The slider is updated only when one of
     * the three values changes.
     */
    private void updateTimeSlider() {
        if (mJsonDatas.size() == 0) {
            return;
        }
        Date minimum = CalendarUtil.MAXIMUM_CALENDAR.getTime();
        Date maxinum = CalendarUtil.MINIMUM_CALENDAR.getTime();
        int minu = 1;
        for (MapJsonData data : mJsonDatas.values()) {
            if (data.getHeaderEntity().mType.isOld() != mIsOld) {
                continue;
            }
            // 日時間隔を検出
            MapJsonHeaderEntity headerEntity = data.getHeaderEntity();
            if (headerEntity.mStartDate.getTime() < minimum.getTime()) {
                minimum = headerEntity.mStartDate;
            }
            if (headerEntity.mEndDate.getTime() > maxinum.getTime()) {
                maxinum = headerEntity.mEndDate;
            }
            if (headerEntity.mCycleMinutes > minu){
                minu = headerEntity.mCycleMinutes;
            }
        }
        // No entry matched mIsOld, so minimum is still the maximum calendar date and the current
        // range is kept.
        if (minimum.getTime() > maxinum.getTime()) {
            return;
        }

        // The unit date is one step after the range start, the same form initTimeSlider uses.
        Date unitDate = new Date(minimum.getTime() + minu * 60 * 1000L);
        if (mStartDate.getTime() != minimum.getTime() || mEndDate.getTime() != maxinum.getTime() || mUnitDate.getTime() != unitDate.getTime()) {
            mStartDate = minimum;
            mEndDate = maxinum;
            mUnitDate = unitDate;
            mTimeSlider.update(minimum, maxinum, unitDate);
        }
    }

    /**
     * Same as update, except that the old JSON types are requested and results are trimmed.
     */
    public void updateOld(String mapId, Date nowDate) {
        update(mapId, nowDate, true);
    }

    public void update(String mapId, Date nowDate) {
        update(mapId, nowDate, false);
    }

    /**
     * Restarts loading for a map and date. Clearing the preload flags makes auto-play preload
     * again. EventBus registration happens here and is undone in onDetachedFromWindow, since
     * results arrive only as events. requestRefresh runs before the redraws, so the in-progress
     * flags are already set and frames without data are drawn blank, not as no data.
     */
    private void update(String mapId, Date nowDate, boolean isOld) {
        System.gc(); // 手動でGCを動かす
        mIsFirstPreloaded = false;
        mIsStartedPreload1 = false;
        mIsStartedPreload2 = false;
        mIsNoData = false;
        mMapId = mapId;
        mIsOld = isOld;
        mStartDate = CalendarUtil.getDateFromDate(nowDate, 0, 0); // 時間指定で拡張しないように日付に変換

        mTimeSlider.reset(mStartDate, mIsOld);
        String timeText = CalendarUtil.getMinimizeDateTimeStringFromDate(mStartDate);
        mTimeSlider.setTimeText(timeText);

        mNowDate = mStartDate;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        requestRefresh(false, null);
        updateImage1(false);
        if (mImageView2 != null) {
            updateImage2(false);
        }
    }

    /**
     * Starts the image 1 request under a new unique tag, so a result still pending for the
     * previous tag no longer matches in onEventMainThread.
     */
    private void loadImage1Json(boolean isNewUser, SwipeRefreshHelper.OnRefreshEvent onRefreshEvent) {
        mTag1 = OtherUtil.getUniqueString();
        mFailedJson1 = false;
        MapJsonHeaderEntity.TYPE jsonType = mType.getImage1JsonTransactionType(mIsWeekly, mIsForeign, mIsOld);
        mIsNowAccess1 = true;
        if (jsonType.isOld()) {
            new MapJsonTransactionProcess(mMapId, jsonType, mStartDate, 24 + 1, mTag1, isNewUser).start();
        } else {
            new MapJsonTransactionProcess(mMapId, jsonType, mStartDate, 72, mTag1, isNewUser).start();
        }
    }

    /**
     * Draws the image 1 frame for mNowDate. With isNewUser true, as when new JSON has just
     * arrived, it also starts downloading the following frames. Without a URL, the view is blank
     * while a request runs and shows the no-data picture once it has finished.
     */
    private void updateImage1(boolean isNewUser) {
        MapJsonData jsonData = mJsonDatas.get(mType.getImage1JsonTransactionType(mIsWeekly, mIsForeign, mIsOld));
        String imageUrl = getImageUrl(jsonData);
        if (imageUrl != null) {
            MapJsonHeaderEntity headerEntity = jsonData.getHeaderEntity();
            if (isNewUser) {
                downloadMoreImage(headerEntity, mLoadedImage1Context);
            }
            ImageLoaderManager.drawNoPlaceHolder(imageUrl, mImageView1, headerEntity.mUser, headerEntity.mPassword, R.mipmap.weather_no_data, getContext());
        } else {
            if (mIsNowAccess1) {
                mImageView1.setImageBitmap(null);
            } else {
                mImageView1.setImageResource(R.mipmap.weather_no_data);
            }
        }
    }

    /**
     * Preloads the frames after the first one into loadedContext. Example: with 25 entities,
     * loadCount is 10, clear(10) starts a new batch, and indices 1 to 9 are requested; index 0 is
     * the frame the caller draws.
     */
    private void downloadMoreImage(MapJsonHeaderEntity headerEntity, LoadedContext loadedContext){
        List<MapJsonEntity> entities = MapJsonData.getEntitiesFromHeaderEntity(headerEntity);
        int num = 10;
        int loadCount = Math.min(num, entities.size());
        loadedContext.clear(loadCount);
        for (int i = 1; i < loadCount; i++) { // ダウンロード1枚は終わっているので2枚目から行う
            String url = entities.get(i).mUrl;
            DebugNet.putLog("download→" + url);
            ImageLoaderManager.preload(url, headerEntity.mUser, headerEntity.mPassword, getContext(), new ImageLoadedCallback(url, loadedContext));
        }
    }

    /**
     * Preloads one batch of up to ten frames starting at currentImage. clear gives the context a
     * new tag, so callbacks still pending from the previous batch no longer count. Example: 25
     * entities and currentImage 10 load indices 10 to 19 with an expected count of 10; the next
     * batch starts at 20 and expects 5.
     */
    private void preLoadMoreImage(MapJsonHeaderEntity headerEntity, LoadedContext loadedContext, int currentImage){
        List<MapJsonEntity> entities = MapJsonData.getEntitiesFromHeaderEntity(headerEntity);
        int num = 10;
        int loadCount = Math.min(currentImage + num, entities.size());
        loadedContext.clear(loadCount - currentImage);
        for (int i = currentImage; i < loadCount; i++) {
            String url = entities.get(i).mUrl;
            DebugNet.putLog("preload→" + url);
            ImageLoaderManager.preload(url, headerEntity.mUser, headerEntity.mPassword, getContext(), new ImageLoadedCallback(url, loadedContext));
        }
    }

    /**
     * Preloads the frames of image 1 in batches when Limit allows it; isForece skips the
     * already-preloaded check. Batches start at index 10 and are chained by the completion
     * callback, which advances currentDownImage1 by 10 until it reaches the list size and then
     * recomputes the slider state. Example with 25 entities: batches 10 to 19 and 20 to 24, then
     * 30 >= 25 ends the chain.
     */
    private void preloadImage1(boolean isForece) {
        if (!Limit.getInstance().isImagePreload()) {
            return;
        }
        if (!isForece) {
            if (mIsPreloadedImage1) {
                updateOperationEnabled();
                return;
            }
        }
        MapJsonData jsonData = mJsonDatas.get(mType.getImage1JsonTransactionType(mIsWeekly, mIsForeign, mIsOld));
        if (jsonData != null) {
            currentDownImage1 = 10;
            final MapJsonHeaderEntity header = jsonData.getHeaderEntity();
            mLoadedImage1Context.loadedContextCallBack = new LoadedContextCallBack() {
                @Override
                public void completed() {
                    List<MapJsonEntity> entities = MapJsonData.getEntitiesFromHeaderEntity(header);
                    currentDownImage1 += 10;
                    if (currentDownImage1 >= entities.size()) {
                        updateOperationEnabled();
                    } else {
                        preLoadMoreImage(header, mLoadedImage1Context, currentDownImage1);
                    }
                }
            };
            preLoadMoreImage(header, mLoadedImage1Context, currentDownImage1);
        }
        // The flag is set even when no JSON has been loaded yet.
        mIsPreloadedImage1 = true;
    }

    /**
     * Start index of the next preload batch per tide type, used like currentDownImage1.
     */
    private int[] currentDownImage2 = new int[2];
    /**
     * Requests both tide types at once under fresh tags and marks both as in progress, so
     * switching tabs can draw from data already stored.
     */
    private void loadImage2Json(boolean isNewUser, SwipeRefreshHelper.OnRefreshEvent onRefreshEvent) {
        mTag2[0] = OtherUtil.getUniqueString();
        mTag2[1] = OtherUtil.getUniqueString();
        mFailedJson2[0] = false;
        mFailedJson2[1] = false;
        MapJsonHeaderEntity.TYPE jsonType0 = getImage2JsonTransactionType(0);
        MapJsonHeaderEntity.TYPE jsonType1 = getImage2JsonTransactionType(1);
        mIsNowAccess2[0] = true;
        mIsNowAccess2[1] = true;
        if (jsonType0.isOld()) {
            new MapJsonTransactionProcess(mMapId, jsonType0, mStartDate, 24 + 1, mTag2[0], isNewUser).start();
        } else {
            new MapJsonTransactionProcess(mMapId, jsonType0, mStartDate, 72, mTag2[0], isNewUser).start();
        }
        if (jsonType1.isOld()) {
            new MapJsonTransactionProcess(mMapId, jsonType1, mStartDate, 24 + 1, mTag2[1], isNewUser).start();
        } else {
            new MapJsonTransactionProcess(mMapId, jsonType1, mStartDate, 72, mTag2[1], isNewUser).start();
        }
    }

    /**
     * Same as updateImage1 for the tide type of the selected tab; downloads started with isNewUser
     * go into that tab's context.
     */
    private void updateImage2(boolean isNewUser) {
        MapJsonData jsonData = mJsonDatas.get(getImage2JsonTransactionType());
        String imageUrl = getImageUrl(jsonData);
        if (imageUrl != null) {
            MapJsonHeaderEntity headerEntity = jsonData.getHeaderEntity();
            if (isNewUser) {
                downloadMoreImage(headerEntity, mLoadedImage2Context[mSelector2Index]);
            }
            ImageLoaderManager.drawNoPlaceHolder(imageUrl, mImageView2, headerEntity.mUser, headerEntity.mPassword, R.mipmap.weather_no_data, getContext());
        } else {
            if (mIsNowAccess2[mSelector2Index]) {
                mImageView2.setImageBitmap(null);
            } else {
                mImageView2.setImageResource(R.mipmap.weather_no_data);
            }
        }
    }

    /**
     * Runs the same batch chain as preloadImage1, separately for tide index 0 and 1, each with its
     * own counter, context and flag.
     */
    private void preloadImage2(final int index, boolean isForece) {
        if (!Limit.getInstance().isImagePreload()) {
            return;
        }
        if (!isForece) {
            if (mIsPreloadedImage2[index]) {
                updateOperationEnabled();
                return;
            }
        }
        MapJsonData jsonData = mJsonDatas.get(getImage2JsonTransactionType(index));
        if (jsonData != null) {
            currentDownImage2[index] = 10;
            final MapJsonHeaderEntity header = jsonData.getHeaderEntity();
            mLoadedImage2Context[index].loadedContextCallBack = new LoadedContextCallBack() {
                @Override
                public void completed() {
                    List<MapJsonEntity> entities = MapJsonData.getEntitiesFromHeaderEntity(header);
                    currentDownImage2[index] += 10;
                    if (currentDownImage2[index] >= entities.size()) {
                        updateOperationEnabled();
                    } else {
                        preLoadMoreImage(header, mLoadedImage2Context[index], currentDownImage2[index]);
                    }
                }
            };
            preLoadMoreImage(header, mLoadedImage2Context[index], currentDownImage2[index]);
        }
        mIsPreloadedImage2[index] = true;
    }

    /**
     * Applies the chosen height to image 1, to image 2 when shown, and to their frames;
     * requestLayout is needed because only the LayoutParams object is changed.
     */
    private void updateSize() {
        int height;
        if (mSizeSelectorIndex == 0) {
            height = getResources().getDimensionPixelSize(R.dimen.weather_image_small_height);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.weather_image_large_height);
        }
        mImageView1.getLayoutParams().height = height;
        mImageView1.requestLayout();
        mImageView1Frame.getLayoutParams().height = height;
        mImageView1Frame.requestLayout();
        if (mImageView2 != null) {
            mImageView2.getLayoutParams().height = height;
            mImageView2.requestLayout();
            mImageView2Frame.getLayoutParams().height = height;
            mImageView2Frame.requestLayout();
        }
    }

    /**
     * Index 0 (tide height) shows the wave chart; index 1 shows the cycle chart.
     */
    private void updateColorChart() {
        int resId = mSelector2Index == 0 ? R.mipmap.colorchart_wave : R.mipmap.colorchart_cycle;
        ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_color_bar2).setImageResource(resId);
    }

    private MapJsonHeaderEntity.TYPE getImage2JsonTransactionType() {
        return getImage2JsonTransactionType(mSelector2Index);
    }

    /**
     * Index 0 maps to the tide height family and 1 to the tide cycle family, with the same
     * priority as image 1: weekly, then foreign, then old, then the plain type.
     */
    private MapJsonHeaderEntity.TYPE getImage2JsonTransactionType(int index) {
        return index == 0 ?
                mIsWeekly ?
                        MapJsonHeaderEntity.TYPE.TIDE_HEIGHT_WEEKLY :
                        mIsForeign ? MapJsonHeaderEntity.TYPE.TIDE_HEIGHT_FOREIGN :
                                mIsOld ? MapJsonHeaderEntity.TYPE.TIDE_HEIGHT_OLD :
                                        MapJsonHeaderEntity.TYPE.TIDE_HEIGHT
                : mIsWeekly ?
                MapJsonHeaderEntity.TYPE.TIDE_CYCLE_WEEKLY : mIsForeign ? MapJsonHeaderEntity.TYPE.TIDE_CYCLE_FOREIGN :
                mIsOld ? MapJsonHeaderEntity.TYPE.TIDE_CYCLE_OLD :
                        MapJsonHeaderEntity.TYPE.TIDE_CYCLE;
    }

    private final int MAX_DOWN_IMAGE = 10;
    /**
     * Shows the tide panel. It binds the image 2 views, applies the current size, requests both
     * tide JSONs and draws the selected one, then recomputes the slider state, which now also
     * counts image 2.
     */
    public void open() {
        ViewUtil.findViewById(this, View.class, R.id.weather_data_expand_zone_1).setVisibility(VISIBLE);
        mImageView2 = ViewUtil.findViewById(this, ImageView.class, R.id.weather_data_image2);
        mImageView2Frame = ViewUtil.findViewById(this, View.class, R.id.weather_data_image2_frame);
        mImageView2Progress = ViewUtil.findViewById(this, View.class, R.id.weather_data_image2_progress);
        mImageView2ProgressBg = ViewUtil.findViewById(this, View.class, R.id.weather_data_image2_progress_bg);
        updateSize();
        loadImage2Json(false, null);

        updateImage2(false);
        updateOperationEnabled();
    }

    /**
     * Hides the tide panel; with mImageView2 null, the guarded image 2 paths skip it and
     * updateOperationEnabled counts it as done.
     */
    public void close() {
        ViewUtil.findViewById(this, View.class, R.id.weather_data_expand_zone_1).setVisibility(GONE);
        mImageView2 = null;
    }

    /**
     * Returns the URL of the entity keyed exactly by mNowDate, or null when the type has no data
     * or no frame at that time.
     */
    private String getImageUrl(MapJsonData jsonData) {
        if (jsonData != null) {
            MapJsonEntity entity = jsonData.getHeaderEntity().mEntities.get(mNowDate);
            if (entity != null) {
                String url = entity.mUrl;
                return url;
            }
        }
        return null;
    }

    /**
     * EventBus delivers request results here on the main thread. The tag tells which request
     * finished; a tag matching none of the current ones changes no stored data. On success, the
     * data is stored by type (trimmed with filterNowTimeMax for old data), the slider range is
     * refitted, and the image is redrawn when its tab is selected. On failure, that type's data is
     * removed, its preload context is marked failed so it counts as complete, and the no-data
     * check and slider state run.
     */
    public void onEventMainThread(MapJsonTransactionProcess.MapJsonTransactionProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            // 画像アップデート
            if (event.mTag.equals(mTag1)) {
                mIsNowAccess1 = false;
                mFailedJson1 = false;
                if (mIsOld) {
                    event.mData.filterNowTimeMax();
                }
                mJsonDatas.put(event.mType, event.mData);
                updateTimeSlider();
                updateImage1(true);
            } else if (event.mTag.equals(mTag2[0])) {
                mIsNowAccess2[0] = false;
                mFailedJson2[0] = false;
                if (mIsOld) {
                    event.mData.filterNowTimeMax();
                }
                mJsonDatas.put(event.mType, event.mData);
                updateTimeSlider();
                if (mSelector2Index == 0) {
                    updateImage2(true);
                }
            } else if (event.mTag.equals(mTag2[1])) {
                mIsNowAccess2[1] = false;
                mFailedJson2[1] = false;
                if (mIsOld) {
                    event.mData.filterNowTimeMax();
                }
                mJsonDatas.put(event.mType, event.mData);
                updateTimeSlider();
                if (mSelector2Index == 1) {
                    updateImage2(true);
                }
            }
        } else {
            if (event.mTag.equals(mTag1)) {
                mIsNowAccess1 = false;
                mFailedJson1 = true;
                mJsonDatas.remove(event.mType);
                updateTimeSlider();
                updateImage1(true);
                mLoadedImage1Context.fail();
            } else if (event.mTag.equals(mTag2[0])) {
                mIsNowAccess2[0] = false;
                mFailedJson2[0] = true;
                mJsonDatas.remove(event.mType);
                updateTimeSlider();
                updateImage2(true);
                mLoadedImage2Context[0].fail();
            } else if (event.mTag.equals(mTag2[1])) {
                mIsNowAccess2[1] = false;
                mFailedJson2[1] = true;
                mJsonDatas.remove(event.mType);
                updateTimeSlider();
                updateImage2(true);
                mLoadedImage2Context[1].fail();
            }
            onFailedJsons();
            updateOperationEnabled();
        }
    }

    /**
     * Applies only to old data. When image 1 failed and either both tide requests failed or the
     * panel is closed, it tells the user there is no image and sets mIsNoData.
     */
    private void onFailedJsons() {
        if (!mIsOld) {
            return;
        }
        if (mFailedJson1 && ((mFailedJson2[0] && mFailedJson2[1]) || mImageView2 == null)) {
            TransitionManager.getInstance().openSmallInformationDialog(getContext().getString(R.string.weather_data_no_image));
            mIsNoData = true;
        }
    }

    /**
     * Clears the preload state and requests fresh JSON for image 1 and, when the panel is shown,
     * both tide types. clear() leaves each context without a list, so it counts as incomplete
     * until a new batch starts or it fails.
     */
    private void requestRefresh(boolean isNewUser, SwipeRefreshHelper.OnRefreshEvent onRefreshEvent) {
        mIsPreloadedImage1 = false;
        mLoadedImage1Context.clear();
        loadImage1Json(isNewUser, onRefreshEvent);
        if (mImageView2 != null) {
            for (int i = 0; i < mIsPreloadedImage2.length; i++) {
                mIsPreloadedImage2[i] = false;
            }
            mLoadedImage2Context[0].clear();
            mLoadedImage2Context[1].clear();
            loadImage2Json(isNewUser, onRefreshEvent);
        }
        updateOperationEnabled();
    }

    /**
     * A swipe refresh reloads everything with isNewUser true, so the arriving data also starts
     * frame downloads.
     */
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent refreshEvent) {
        requestRefresh(true, refreshEvent);
    }

    /**
     * Stops event delivery once the view leaves the window; the next update registers again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sets the slider state and hides finished progress overlays. Image 1 adds one to finishCount
     * when done. Image 2 adds one per finished tide type, or two at once when its preload has not
     * started or the panel is closed. downloadCount counts started preloads, and a closed panel
     * counts as one. Example: panel open before play gives finishCount 3 and downloadCount 0, so
     * setEnabled gets false; after play with both preloads complete, 3 and 2 enable it.
     */
    private void updateOperationEnabled() {
        boolean canChange1 = false;
        boolean canChange2_0 = false;
        boolean canChange2_1 = false;
        int downloadCount = 0;
        int finishCount = 0;
        if (mIsStartedPreload1) {
            downloadCount++;
            // After the first full preload, the images count as ready on every later check.
            if (mIsFirstPreloaded) {
                canChange1 = true;
            } else {
                if (mLoadedImage1Context.isCompleted()) {
                    canChange1 = true;
                }
            }
            if (canChange1) {
                finishCount++;
                mImageView1Progress.setVisibility(INVISIBLE);
                mImageView1ProgressBg.setVisibility(INVISIBLE);
            }

        } else {
            canChange1 = true;
            finishCount++;
            mImageView1Progress.setVisibility(INVISIBLE);
            mImageView1ProgressBg.setVisibility(INVISIBLE);
        }
        if (mImageView2 != null) {
            if (mIsStartedPreload2) {
                downloadCount++;
                if (mIsFirstPreloaded) {
                    canChange2_0 = true;
                    canChange2_1 = true;
                    finishCount += 2;
                } else {
                    if (mLoadedImage2Context[0].isCompleted()) {
                        canChange2_0 = true;
                        finishCount++;
                    }
                    if (mLoadedImage2Context[1].isCompleted()) {
                        canChange2_1 = true;
                        finishCount++;
                    }
                }
                if (canChange2_0 && canChange2_1) {
                    mImageView2Progress.setVisibility(INVISIBLE);
                    mImageView2ProgressBg.setVisibility(INVISIBLE);
                }
            } else {
                canChange2_0 = true;
                canChange2_1 = true;
                finishCount += 2;
                mImageView2Progress.setVisibility(INVISIBLE);
                mImageView2ProgressBg.setVisibility(INVISIBLE);
            }
        } else {
            canChange2_0 = true;
            canChange2_1 = true;
            finishCount += 2;
            downloadCount++;
        }

        // A play waiting on mIsWaitPlay starts as soon as the slider is enabled.
        if (!mIsNoData && finishCount >= 3) {
            if (downloadCount >= 2) {
                mTimeSlider.setEnabled(true, true);
                mIsFirstPreloaded = true;
                if (mIsWaitPlay) {
                    mIsWaitPlay = false;
                    mTimeSlider.play();
                }
            } else {
                mTimeSlider.setEnabled(false, true);
            }
        } else {
            mTimeSlider.setEnabled(false, true);
        }
    }

    /**
     * Tracks one preload batch: the expected count, the URLs finished so far, a failure flag, and
     * a tag that identifies the batch. isCompleted is true after fail, false while no batch is
     * set, and otherwise true once at least mNum distinct URLs have finished.
     */
    private static class LoadedContext {
        public int mNum;
        public Set<String> mIsLoadedList;
        public boolean mIsFail;
        public String mTag;
        public LoadedContextCallBack loadedContextCallBack;

        /**
         * Drops the batch, so isCompleted returns false until a new batch starts or fail is
         * called; the callback is kept.
         */
        public void clear() {
            mTag = null;
            mIsLoadedList = null;
            mNum = 0;
            mIsFail = false;
        }

        /**
         * Starts a batch of num loads under a new tag, so callbacks created for the old tag no
         * longer match. A num of 0 or less counts as complete at once.
         */
        public void clear(int num) {
            mTag = OtherUtil.getUniqueString();
            mIsLoadedList = new HashSet();
            mNum = num;
            mIsFail = false;
        }

        /**
         * The set ignores repeated URLs, so a frame reported twice counts once.
         */
        public void add(String url) {
            mIsLoadedList.add(url);
        }

        public void fail() {
            mIsFail = true;
        }

        public boolean isCompleted() {
            if (mIsFail) {
                return true;
            } else {
                if (mIsLoadedList != null) {
                    if (mIsLoadedList.size() >= mNum) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Called when a preload batch has finished; the preload methods use it to start the next
     * batch.
     */
    public interface LoadedContextCallBack {
        public abstract void completed();
    }

    /**
     * Reports the end of one preload to its LoadedContext. Success and error both count as
     * finished, so a failed image does not stall the batch. The tag captured at creation is
     * compared with the context's current tag, so reports from an older batch are ignored.
     */
    private class ImageLoadedCallback implements Callback {
        private String mUrl;
        private WeakReference<LoadedContext> mLoadedContextRef;
        private String mTag;

        public ImageLoadedCallback(String url, LoadedContext loadedContext) {
            mUrl = url;
            mTag = loadedContext.mTag;
            mLoadedContextRef = new WeakReference<LoadedContext>(loadedContext);
        }

        @Override
        public void onSuccess() {
            onLoaded();
        }

        @Override
        public void onError(Exception e) {
            onLoaded();
        }

        private void onLoaded() {
            LoadedContext context = mLoadedContextRef.get();
            if (mTag.equals(context.mTag)){
                context.add(mUrl);
                if (context.isCompleted()) {
                    if (context.loadedContextCallBack != null) {
                        context.loadedContextCallBack.completed();
                    }
                }
            }
        }
    }
}
