/*
 * Shows a seek bar whose progress counts time units after a start date, and reports the matching
 * Date to a callback whenever progress changes or the slider is initialized. One of the
 * initializeRange methods must run before other use, since it sets the range that fixes the unit
 * length, the start date and the callback; calcurateDate and calcurateProgress convert between
 * progress and dates in that unit. Back and forward step by mUnitProgress, update returns to zero,
 * and play drives progress from a java.util.Timer held in mPlayTimer, which manual actions, reset
 * and detach cancel. updatePlayPause keeps the play icon in step with mPlayTimer and
 * mIsEnabledPlay.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 時間のスライダーを操作できるクラス
 */
public class TimeSliderCustomView extends RelativeLayout {
    // enum
    private enum RANGE {
        /**
         * Chooses the time length of one progress unit used by calcurateDate and
         * calcurateProgress; AFTER6DAYS and AFTERXHOURS both end up at one minute.
         */
        AFTER6DAYS, // 1分毎の変化
        BEFORE24HOURS, // 10秒毎の変化
        AFTER72HOURS, // 30秒毎の変化
        AFTERXHOURS, // 1分毎の変化
    }

    /**
     * WITH_BUTTON shows the control button row under initialize and setClose; any other type hides
     * it.
     */
    public enum TYPE {
        DEFAULT, WITH_BUTTON,
    }

    // interface
    public interface OnChangedTimeSliderCallback {
        /**
         * Receives the Date matching the slider's progress, from the change listener and from the
         * initialize and update methods.
         */
        void onChangedTimeSlider(Date date);
    }

    public interface OnWillMoveTimeCallback {
        Date getNextTime(Date date);

        Date getPreviousTime(Date date);
    }

    public interface OnStartAutoPlayCallback {
        /**
         * Returning false stops the play button before any timer starts; the tracking event has
         * already been sent by then.
         */
        boolean onStartAutoPlay();
    }

    // constant
    private static final int[] DOT_TEXT_TYPE_DAYS_RESIDS = {R.string.weather_information_day0,
            R.string.weather_information_day1, R.string.weather_information_day2,
            R.string.weather_information_day3, R.string.weather_information_day4,
            R.string.weather_information_day5, R.string.weather_information_day6};

    // instance
    private RANGE mRange;
    /**
     * Set in initialize; setClose reads it when reopening, so initialize must have run before
     * setClose(false) follows a close.
     */
    private TYPE mType;

    // fields
    private Date mStartDate;
    /**
     * Progress steps per back or forward press and per second of playback, derived by
     * calcurateProgress as the distance from mStartDate to the given todayUpdateDate; e.g. 1 hour
     * in the 72-hour range is 3600 / 30 = 120 steps. Initializers that pass no todayUpdateDate
     * leave it unchanged.
     */
    private int mUnitProgress;
    private int mUnitProgressInPlay;
    private SeekBar mSeekBar;
    private View mControlButton;
    private ImageView mPlayPause;
    /**
     * Non-null only while playback runs; each stop path cancels it, sets it to null and then calls
     * updatePlayPause so the icon follows.
     */
    private Timer mPlayTimer;
    private OnChangedTimeSliderCallback mChangedTimeSliderCallback;
    private OnStartAutoPlayCallback mOnStartAutoPlayCallback;
    private boolean mIsEnabled = true;
    private boolean mIsEnabledPlay = true;
    private TrackingManager.EVENT_NAME mTimeEvent;
    /**
     * While true the seek bar and control buttons are hidden; initialize honors it when showing
     * the buttons.
     */
    private boolean mIsClose;

    public TimeSliderCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public TimeSliderCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TimeSliderCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public TimeSliderCustomView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context);
    }

    /**
     * Inflates the layout and wires the seek bar and the four control images; every constructor
     * calls it so the child references exist before any public method runs.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the attached root returns this, so v and this name the same view
        // in the lookups below.
        View v = inflater.inflate(R.layout.time_slider_custom_view, this);
        mSeekBar = ViewUtil.findViewById(v, SeekBar.class, R.id.time_slider_seekbar);
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getParent here is this custom view's parent, so each walk below starts above the
                // slider and climbs to the root.
                ViewParent parent = getParent();
                switch (event.getAction()) {
                    // During a drag, every ViewPager or SwipeRefreshLayout ancestor is told not to
                    // intercept, so moves stay with the seek bar instead of paging or refreshing.
                    case MotionEvent.ACTION_MOVE:
                        while (parent != null) {
                            if ((parent instanceof ViewPager)
                                    || (parent instanceof SwipeRefreshLayout)) {
                                //親の親に向かってViewPagerかSwipeRefreshViewが存在したときに、ViewPagerの処理をさせないようにする
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                            parent = parent.getParent();
                        }
                        break;
                    // On touch down, each SwipeRefreshLayoutCustomView ancestor gets a callback
                    // that always reports the child can scroll up, for as long as the touch lasts.
                    case MotionEvent.ACTION_DOWN:
                        while (parent != null) {
                            if (parent instanceof SwipeRefreshLayoutCustomView) {
                                ((SwipeRefreshLayoutCustomView) parent)
                                        .setCanChildScrollUpCallback(
                                                new SwipeRefreshLayoutCustomView
                                                        .CanChildScrollUpCallback() {
                                                    @Override
                                                    public boolean canScrollUp() {
                                                        return true;
                                                    }
                                                });
                            }
                            parent = parent.getParent();
                        }
                        break;
                    // Release or cancel clears that callback by passing null to every such
                    // ancestor.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        while (parent != null) {
                            if (parent instanceof SwipeRefreshLayoutCustomView) {
                                ((SwipeRefreshLayoutCustomView) parent)
                                        .setCanChildScrollUpCallback(null);
                            }
                            parent = parent.getParent();
                        }
                        break;
                }
                // Returning false leaves the event to the seek bar's own handling.
                return false;
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags, button steps and timer ticks alike, since fromUser is not
                // checked.
                if (mChangedTimeSliderCallback != null) {
                    mChangedTimeSliderCallback.onChangedTimeSlider(calcurateDate(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 再生中なら停止する
                if (mPlayTimer != null) {
                    mPlayTimer.cancel();
                    mPlayTimer = null;
                    updatePlayPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mControlButton = ViewUtil.findViewById(this, View.class, R.id.time_slider_control_button);
        ImageView update = ViewUtil.findViewById(v, ImageView.class,
                R.id.time_slider_control_update);
        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayTimer != null) {
                    mPlayTimer.cancel();
                    mPlayTimer = null;
                    updatePlayPause();
                }
                // Returns to the start date; the listener reports it if progress actually moved.
                mSeekBar.setProgress(0);
            }
        });
        ImageView back = ViewUtil.findViewById(v, ImageView.class, R.id.time_slider_control_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayTimer != null) {
                    mPlayTimer.cancel();
                    mPlayTimer = null;
                    updatePlayPause();
                }
                int progress = mSeekBar.getProgress();
                // The seek bar clamps a negative result to 0.
                progress -= mUnitProgress;
                mSeekBar.setProgress(progress);
            }
        });
        mPlayPause = ViewUtil.findViewById(v, ImageView.class, R.id.time_slider_control_play);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mPlayTimer == null) {
                    // The tracking event is logged on every start attempt, before the callback can
                    // veto it.
                    TrackingManager.getInstance().onEvent(mTimeEvent);
                    int progress = mSeekBar.getProgress();
                    // 最後まで再生済みなら先頭から再生する
                    if (progress == mSeekBar.getMax()) {
                        progress = 0;
                    }
                    if (mOnStartAutoPlayCallback != null) {
                        if (!mOnStartAutoPlayCallback.onStartAutoPlay()) {
                            return;
                        }
                    }
                    // A non-daemon timer whose task runs on its own thread; it is kept in a local
                    // too so the completion check can tell whether the field still refers to it.
                    mPlayTimer = new Timer(false);
                    final Timer playTimer = mPlayTimer;
                    final int baseProgress = progress;
                    mPlayTimer.scheduleAtFixedRate(new TimerTask() {
                        private int mCount;

                        @Override
                        public void run() {
                            mCount++;
                            // Advances mUnitProgress per 20 ticks, one second at 50 ms per tick;
                            // e.g. with a unit of 60 from progress 100, tick 1 gives 100 + 60*1/20
                            // = 103 and tick 20 gives 160. Multiplying before dividing lets units
                            // below 20 still move.
                            int wPos = baseProgress + mUnitProgress * mCount / 20;
                            mSeekBar.setProgress(wPos);
                            // Reaching or passing the maximum ends playback; the seek bar holds
                            // progress at its maximum.
                            if (wPos >= mSeekBar.getMax()) {
                                playTimer.cancel();
                                // run() executes on the Timer thread, so the field and icon update
                                // are posted to the view's thread.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears the field only if no newer timer has replaced
                                        // this one since the task finished.
                                        if (mPlayTimer == playTimer) {
                                            mPlayTimer = null;
                                            updatePlayPause();
                                        }
                                    }
                                });
                            }
                        }
                    }, 50, 50);
                    updatePlayPause();
                } else {
                    // Pressing while playing pauses at the current progress.
                    mPlayTimer.cancel();
                    mPlayTimer = null;
                    updatePlayPause();
                }
            }
        });
        ImageView forward = ViewUtil.findViewById(v, ImageView.class,
                R.id.time_slider_control_forward);
        forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayTimer != null) {
                    mPlayTimer.cancel();
                    mPlayTimer = null;
                    updatePlayPause();
                }
                int progress = mSeekBar.getProgress();
                // The seek bar clamps values above its maximum.
                progress += mUnitProgress;
                mSeekBar.setProgress(progress);
            }
        });
    }

    /**
     * 6日間専用イニシャライズ
     *
     * @param startDate
     * @param callback
     */
    public void initializeRange6Days(TYPE type, Date startDate, Date today,
                                     OnChangedTimeSliderCallback callback) {
        // One-minute units; the seek bar maximum is left as set by the layout or an earlier call.
        mRange = RANGE.AFTER6DAYS;
        initialize(type, null, null, startDate, today, callback, null);
    }

    /**
     * 24時間専用イニシャライズ
     *
     * @param todayUpdateDate
     * @param callback
     */
    public void initializeRange24Hours(TYPE type, Date todayUpdateDate,
                                       OnChangedTimeSliderCallback callback) {
        mRange = RANGE.BEFORE24HOURS;
        CalendarUtil.getHourFromDate(todayUpdateDate);
        // Start is 24 hours before todayUpdateDate and no todayUpdateDate is passed on, so
        // mUnitProgress keeps its previous value; initialize then moves the slider to its maximum.
        initialize(type, null, null, new Date(todayUpdateDate.getTime() - 24 * 60/*minute*/
                * 60/*second*/ * 1000/*mlsec*/), null, callback, null);
    }

    /**
     * 72時間専用イニシャライズ
     *
     * @param startDate
     * @param todayUpdateDate
     * @param callback
     */
    public void initializeRange72Hours(TYPE type, Date startDate, Date todayUpdateDate,
                                       OnChangedTimeSliderCallback callback) {
        mRange = RANGE.AFTER72HOURS;
        CalendarUtil.getHourFromDate(startDate);
        // Units are 30 seconds, and mUnitProgress becomes the distance from startDate to
        // todayUpdateDate in those units.
        initialize(type, null, null, startDate, todayUpdateDate, callback, null);
    }

    public void initializeRangeXHours(TYPE type, Date startDate, Date endDate, Date todayUpdateDate,
                                      OnChangedTimeSliderCallback callback, OnStartAutoPlayCallback
                                                  onStartAutoPlayCallback) {
        mRange = RANGE.AFTERXHOURS;
        CalendarUtil.getHourFromDate(startDate);
        // Maximum is the span in whole minutes, the AFTERXHOURS unit, with leftover seconds
        // dropped; e.g. a 3-hour span gives 180.
        int progressMax = (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000));
        mSeekBar.setMax(progressMax);
        initialize(type, null, null, startDate, todayUpdateDate, callback, onStartAutoPlayCallback);
    }

    public void update(Date startDate, Date endDate, Date todayUpdateDate) {
        // Progress returns to 0 while the old start date still applies, so any listener report
        // from this call uses the old start; the explicit report at the end gives the new one.
        mSeekBar.setProgress(0);
        mStartDate = startDate;
        // Must follow the mStartDate assignment, since calcurateProgress measures from mStartDate.
        mUnitProgress = calcurateProgress(todayUpdateDate);
        // The maximum is counted in whole minutes whatever the range.
        int progressMax = (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000));
        mSeekBar.setMax(progressMax);
        if (mChangedTimeSliderCallback != null) {
            mChangedTimeSliderCallback.onChangedTimeSlider(calcurateDate(mSeekBar.getProgress()));
        }
    }

    public void setEnabled(boolean enabled, boolean enabledPlay) {
        mIsEnabled = enabled;
        mIsEnabledPlay = enabledPlay;
        // enabled governs the seek bar and the update, back and forward images; enabledPlay
        // governs only the play image, whose icon updatePlayPause picks.
        this.mSeekBar.setEnabled(mIsEnabled);
        ImageView update = ViewUtil.findViewById(this, ImageView.class,
                R.id.time_slider_control_update);
        ImageView back = ViewUtil.findViewById(this, ImageView.class,
                R.id.time_slider_control_back);
        ImageView play = ViewUtil.findViewById(this, ImageView.class,
                R.id.time_slider_control_play);
        ImageView forward = ViewUtil.findViewById(this, ImageView.class,
                R.id.time_slider_control_forward);
        update.setEnabled(mIsEnabled);
        back.setEnabled(mIsEnabled);
        play.setEnabled(mIsEnabledPlay);
        forward.setEnabled(mIsEnabled);
        if (mIsEnabled) {
            mSeekBar.setThumb(ViewUtil.getDrawable(R.drawable.seekbar_thumb, getResources()));
            update.setImageResource(R.mipmap.time_slider_update);
            back.setImageResource(R.mipmap.time_slider_back);
            forward.setImageResource(R.mipmap.time_slider_forward);
        } else {
            mSeekBar.setThumb(ViewUtil.getDrawable(R.drawable.seekbar_gray_thumb, getResources()));
            update.setImageResource(R.mipmap.time_slider_gray_update);
            back.setImageResource(R.mipmap.time_slider_gray_back);
            forward.setImageResource(R.mipmap.time_slider_gray_forward);
        }
        updatePlayPause();
    }

    public void play() {
        // Acts exactly like a tap on the play image, so calling it during playback pauses.
        mPlayPause.performClick();
    }

    public void reset(Date date, boolean first) {
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
            mPlayTimer = null;
            updatePlayPause();
        }
        // The 24-hour range keeps its start one day before the given date, as
        // initializeRange24Hours does; mUnitProgress and the maximum are not recomputed here.
        if (mRange == RANGE.BEFORE24HOURS) {
            mStartDate = new Date(date.getTime() - 24 * 60/*minute*/ * 60/*second*/
                    * 1000/*mlsec*/);
        } else {
            mStartDate = date;
        }
        // Without first, progress is kept and now maps to a date under the new start; no report is
        // sent unless progress changes.
        if (first) {
            this.mSeekBar.setProgress(0);
        }
    }

    public void setEventName(TrackingManager.EVENT_NAME name) {
        mTimeEvent = name;
    }

    public void setClose(boolean close) {
        // Acts only on a change of state; reopening shows the control row only for WITH_BUTTON.
        if (close != mIsClose) {
            mIsClose = close;
            if (mIsClose) {
                mSeekBar.setVisibility(View.GONE);
                mControlButton.setVisibility(View.GONE);
            } else {
                mSeekBar.setVisibility(View.VISIBLE);
                switch (mType) {
                    case WITH_BUTTON:
                        mControlButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mControlButton.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Shared setup for the initializers, which set mRange first because the date conversions here
     * depend on it.
     */
    private void initialize(TYPE type, String[] titles, TimeSliderDotsCustomView.DotParameter[] dots,
                            Date startDate,
                            Date todayUpdateDate, OnChangedTimeSliderCallback callback,
                            OnStartAutoPlayCallback
                                    onStartAutoPlayCallback) {
        mType = type;
        switch (mType) {
            case WITH_BUTTON:
                if (mIsClose) {
                    mControlButton.setVisibility(View.GONE);
                } else {
                    mControlButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                mControlButton.setVisibility(View.GONE);
                break;
        }
        mStartDate = startDate;
        // A null todayUpdateDate, as from the 24-hour initializer, leaves mUnitProgress unchanged.
        if (todayUpdateDate != null) {
            mUnitProgress = calcurateProgress(todayUpdateDate);
        }
        mChangedTimeSliderCallback = callback;
        mOnStartAutoPlayCallback = onStartAutoPlayCallback;
        switch (mRange) {
            case BEFORE24HOURS:
                // The 24-hour range opens at its latest time. The change listener reports that
                // only if progress actually moves, so a slider already there tells the new
                // callback itself.
                if (mSeekBar.getProgress() == mSeekBar.getMax() && mChangedTimeSliderCallback != null) {
                    mChangedTimeSliderCallback.onChangedTimeSlider(calcurateDate(mSeekBar.getMax()));
                }
                mSeekBar.setProgress(mSeekBar.getMax());
                break;
            default:
                // Reports the date at progress 0 but leaves progress where it is.
                if (mChangedTimeSliderCallback != null) {
                    mChangedTimeSliderCallback.onChangedTimeSlider(calcurateDate(0));
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running timer so its thread no longer drives the seek bar once the view is
        // detached.
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
            mPlayTimer = null;
            updatePlayPause();
        }
    }

    public void setTimeText(String text) {
        // The label is only changed through this method in this class.
        TextView timeText = ViewUtil.findViewById(this, TextView.class, R.id.time_slider_time_text);
        timeText.setText(text);
    }

    // このクラスが中心に扱う「時間」の変換
    private Date calcurateDate(int progress) {
        // Adds progress units to mStartDate; the 1000L factor makes the product long. E.g. in the
        // 24-hour range progress 360 is 360 * 10 s, one hour after start, and a full day is 8640
        // units.
        Date date;
        switch (mRange) {
            case BEFORE24HOURS:
                date = new Date(mStartDate.getTime() + progress * 10/*unit seconds*/
                                                * 1000L/*mls*/
                );
                break;
            case AFTER72HOURS:
                date = new Date(mStartDate.getTime() + progress * 30/*unit seconds*/
                                                * 1000L/*mls*/
                );
                break;
            case AFTERXHOURS:
                date = new Date(mStartDate.getTime() + progress * 1/*unit minutes*/
                                                * 60/*second*/ * 1000L/*mls*/
                );
                break;
            default:
                date = new Date(mStartDate.getTime() + progress * 1/*unit minutes*/
                                                * 60/*second*/ * 1000L/*mls*/
                );
        }
        return date;
    }

    /**
     * Inverse of calcurateDate: whole units from mStartDate to date, truncated toward zero and
     * negative for dates before the start; e.g. 90 minutes in the 72-hour range is 5,400,000 /
     * 30,000 = 180.
     */
    private int calcurateProgress(Date date) {
        int progress;
        switch (mRange) {
            case BEFORE24HOURS:
                progress = (int) ((date.getTime() - mStartDate.getTime())
                                  / (10/*unit seconds*/
                                     * 1000/*mls*/
                ));
                break;
            case AFTER72HOURS:
                progress = (int) ((date.getTime() - mStartDate.getTime())
                                  / (30/*unit seconds*/
                                     * 1000/*mls*/
                ));
                break;
            case AFTERXHOURS:
                progress = (int) ((date.getTime() - mStartDate.getTime())
                                  / (1/*unit minutes*/
                                     * 60/*second*/
                                     * 1000/*mls*/
                ));
                break;
            default:
                progress = (int) ((date.getTime() - mStartDate.getTime())
                                  / (1/*unit minutes*/
                                     * 60/*second*/
                                     * 1000/*mls*/
                ));
        }
        return progress;
    }

    private void updatePlayPause() {
        // Picks one of four icons: pause while mPlayTimer is non-null, play otherwise, gray in
        // either case when play is disabled.
        if (mPlayTimer != null) {
            if (mIsEnabledPlay) {
                mPlayPause.setImageResource(R.mipmap.time_slider_pause);
            } else {
                mPlayPause.setImageResource(R.mipmap.time_slider_gray_pause);
            }
        } else {
            if (mIsEnabledPlay) {
                mPlayPause.setImageResource(R.mipmap.time_slider_play);
            } else {
                mPlayPause.setImageResource(R.mipmap.time_slider_gray_play);
            }
        }
    }
}
