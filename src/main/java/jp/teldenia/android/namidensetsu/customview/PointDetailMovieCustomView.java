/*
 * Shows a point's movie in a tabbed panel: a selector picks a movie category, the panel looks up
 * the point's spot ids, finds the first stored video of that category and hands it to the embedded
 * MovieCustomView. initialize must run after construction to set the point, the tabs and the
 * history button, and it registers the view on EventBus; onDetachedFromWindow unregisters it. Two
 * refresh paths share mSpotId and mMovieIndex: update() reads MovieEntity records, while
 * updateForUmi() reads streaming headers and leaves the last one in mHeaderEntity for the history
 * button. Finished-download and history-choice events rerun these paths.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.adapter.VideoHistoryAdapter;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.data.StreamingVideoData;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.db.StreamingVideoHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.MovieHistoryDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.process.MovieTransactionProcess;
import jp.teldenia.android.namidensetsu.process.StreamingMovieTransactionProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointDetailMovieCustomView extends LinearLayout {

    /**
     * Tab labels for the three-tab layout; a label's position is the index that getMovieType() and
     * update() turn into a movie type.
     */
    private static final int[] SELECT_TEXT_RESIDS = {
            R.string.movie_report,
            R.string.movie_super_live,
            R.string.movie_camera,
    };

    /**
     * Two-tab labels for TIDE_GAUGE_AND_MOVIE, where index 0 means super live and index 1 means
     * fixed camera.
     */
    private static final int[] SELECT_TEXT_RESIDS_IN_TIDE_GAUGE_MOVIE = {
            R.string.movie_super_live,
            R.string.movie_camera,
    };

    private String mPointId;
    /**
     * Holds "-1" when no movie is shown; history events are matched against this value.
     */
    private String mSpotId;
    /**
     * Position of the checked tab, set by the selector callback.
     */
    private int mIndex;
    /**
     * Which history entry of the spot update() shows; reset to 0 on a tab change or when no movie
     * is found.
     */
    private int mMovieIndex;
    private PointDetailTideInformationOrder.DETAIL_TYPE mDetailType;
    private TabLikeSelectCustomView mSelector;
    private Calendar mSelectedDate;
    /**
     * Last header read by updateForUmi(); it may be null or belong to a spot that had no matching
     * video.
     */
    private StreamingVideoHeaderEntity mHeaderEntity;
    private DateSelectorCustomView.OnSelectedDateCallback mCallback;
    private MovieCustomView mMovie;
    private TextView mHistory;

    public PointDetailMovieCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailMovieCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailMovieCustomView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PointDetailMovieCustomView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.point_detail_movie_custom_view, this);
        mSelector = ViewUtil.findViewById(view, TabLikeSelectCustomView.class, R.id.point_detail_movie_selector);
        mMovie = ViewUtil.findViewById(view, MovieCustomView.class, R.id.point_detail_movie_movie);
        // Constructors run before initialize, so the point id is supplied later through
        // onReloadPoint.
        mMovie.initialize(MovieCustomView.TYPE.LARGE, mPointId);
        mMovie.setOnClickMovie(new MovieCustomView.OnClickMovie() {
            @Override
            public void click(String spotId) {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_19);
            }
        });
        mHistory = ViewUtil.findViewById(view, TextView.class, R.id.point_detail_movie_history);
        // Once initialize runs, it sets a new listener on this same view, which replaces this one
        // because a view keeps a single click listener.
        mHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.QuickOperationGuardHelper.start(v);
                TransitionManager.getInstance().openMovieHistory(mSpotId);
            }
        });
    }

    public void initialize(String pointId, PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
        mPointId = pointId;
        mMovie.onReloadPoint(mPointId);
        mDetailType = detailType;
        // Starts with no spot shown until a refresh finds one.
        mSpotId = "-1";
        mMovieIndex = 0;
        // The weather layout hides the tabs, so the panel stays on whichever tab initialize
        // checks.
        if (detailType == PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION) {
            mSelector.setVisibility(View.GONE);
        }
        TideInformationEditButtonCustomView editMark = ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_movie_edit_mark);
        editMark.initialize(detailType);
        int helpResId;
        switch (detailType) {
            case TIDE_GAUGE_AND_MOVIE:
                helpResId = getResources().getInteger(R.integer.help_type_point_detail_movie_in_tide_gauge_and_movie);
                break;
            default:
                helpResId = getResources().getInteger(R.integer.help_type_point_detail_movie_in_tide_information);
                break;
        }
        HelpButtonCustomView helpButton = ViewUtil.findViewById(this, HelpButtonCustomView.class, R.id.point_detail_movie_help);
        helpButton.initialize(helpResId);
        // The help type is still resolved and set even though the button is then hidden.
        ViewUtil.findViewById(this, HelpButtonCustomView.class, R.id.point_detail_movie_help).setVisibility(View.GONE);
        // The label array fixes the tab count, and so which indices the selector can report back.
        int[] select_text_resid = SELECT_TEXT_RESIDS;
        if (mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE) {
            select_text_resid = SELECT_TEXT_RESIDS_IN_TIDE_GAUGE_MOVIE;
        }
        float textSize = getResources().getDimensionPixelSize(R.dimen.normal_small_font_size);
        mSelector.initialize(TabLikeSelectCustomView.TYPE.FILL, select_text_resid, textSize,
                new TabLikeSelectCustomView.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(int n) {
                        // Changing tabs restarts at the first history entry and refreshes through
                        // the streaming path.
                        mIndex = n;
                        mMovieIndex = 0;
                        updateForUmi();
                    }
                });
        // The last tab, which getMovieType() maps to FIXED_CAMERA in both selector layouts.
        mSelector.check(select_text_resid.length - 1);
        Date today = new Date();
        mSelectedDate = CalendarUtil.getCalendarFromDate(today);
        // Replaces the listener set in initViews: the history link now opens the video history
        // selector with the current header's list.
        ViewUtil.findViewById(this, TextView.class, R.id.point_detail_movie_history).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mHeaderEntity is null before any updateForUmi() run or when the last spot
                // scanned had no header; an empty header is created so the cast and field read do
                // not fail on null.
                if (mHeaderEntity == null) {
                    mHeaderEntity = new StreamingVideoHeaderEntity();
                }
                TransitionManager.getInstance().openVideoHistorySelector((ArrayList) mHeaderEntity.mList);
            }
        });
        // EventBus delivers the events to the onEventMainThread methods below on the main thread;
        // registration is undone in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    /**
     * Maps the tab index to a movie type, with the meaning shifted in the two-tab layout: index 1
     * gives SUPER_LIVE with three tabs but FIXED_CAMERA with two, and any out-of-range index falls
     * into the index 0 case.
     */
    private MovieCustomView.MOVIE_TYPE getMovieType() {
        MovieCustomView.MOVIE_TYPE ret;
        switch (mIndex) {
            case 0:
            default:
                ret = MovieCustomView.MOVIE_TYPE.REPORT;
                if (mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE) {
                    ret = MovieCustomView.MOVIE_TYPE.SUPER_LIVE;
                }
                break;
            case 1:
                ret = MovieCustomView.MOVIE_TYPE.SUPER_LIVE;
                if (mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE) {
                    ret = MovieCustomView.MOVIE_TYPE.FIXED_CAMERA;
                }
                break;
            case 2:
                ret = MovieCustomView.MOVIE_TYPE.FIXED_CAMERA;
                break;
        }
        return ret;
    }

    public void update() {
        // The third argument is true only in the tide gauge layout, so the spot list depends on
        // the layout as well as the point.
        List<String> spotIdList = MovieData.getSpotIdsFromPointId(mPointId, true, mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE);
        // With no spots the movie view gets the "-1" placeholder and the history link is hidden.
        if (spotIdList == null) {
            mSpotId = "-1";
            mMovieIndex = 0;
            mMovie.update(mSpotId, getMovieType());
            mHistory.setVisibility(GONE);
            return;
        }

        // movie type of the entity: 1 = report, 2 = super live, 3 = fixed camera
        int type;
        // Mirrors getMovieType(): for example, tab 1 in the two-tab layout gives 3, while in the
        // three-tab layout it gives 2.
        switch (mIndex) {
            case 0:
            default:
                type = 1;
                if (mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE) {
                    type = 2;
                }
                break;
            case 1:
                type = 2;
                if (mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE) {
                    type = 3;
                }
                break;
            case 2:
                type = 3;
                break;
        }

        boolean isShowed = false;
        // The first spot whose stored entity has the wanted type wins; spots with no entity or
        // another type are skipped.
        for (String spotId : spotIdList) {
            MovieEntity entity = DataHolder.getInstance().mMovieData.getEntityWithReadDb(spotId);
            if (entity == null) continue;
            if (entity.mMovieType != type) continue;
            mSpotId = entity.mSpotId;
            // Passes mMovieIndex so a history entry chosen in the dialog is shown instead of the
            // first one.
            mMovie.update(mSpotId, mMovieIndex, getMovieType());
            isShowed = true;
            break;
        }
        if (!isShowed) {
            mSpotId = "-1";
            mMovieIndex = 0;
            mMovie.update(mSpotId, getMovieType());
            mHistory.setVisibility(GONE);
        } else {
            // Super live movies (type 2) get no history link; the other types show it.
            if (type == 2) {
                mHistory.setVisibility(GONE);
            } else {
                mHistory.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * On failure hides the history link and caption overlay and clears the date; on success it
     * only shows them, since the caller has already written the date.
     */
    private void updateLayout(boolean isSucceeded) {
        if (!isSucceeded) {
            ViewUtil.findViewById(this, TextView.class, R.id.point_detail_movie_history).setVisibility(GONE);
            ViewUtil.findViewById(this, TextView.class, R.id.point_detail_movie_date).setText("");
            ViewUtil.findViewById(this, View.class, R.id.movie_overlay_caption_zone).setVisibility(View.GONE);
        } else {
            ViewUtil.findViewById(this, TextView.class, R.id.point_detail_movie_history).setVisibility(VISIBLE);
            ViewUtil.findViewById(this, View.class, R.id.movie_overlay_caption_zone).setVisibility(View.VISIBLE);
        }
    }

    public boolean updateForUmi() {
        return updateForUmi(0);
    }

    /**
     * targetIndex selects which video in a spot's header is used; 0 is used on a tab change or a
     * finished download.
     */
    public boolean updateForUmi(int targetIndex) {
        // Reset first so a scan with no match leaves "-1", and history events for the previous
        // spot are then ignored.
        mSpotId = "-1";
        List<String> spotIdList = MovieData.getSpotIdsFromPointId(mPointId, true, mDetailType == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE);
        if (spotIdList == null) {
            updateLayout(false);
            return false;
        }

        for (String spotId : spotIdList) {
            // Overwritten on each pass, so after a failed scan it holds the last spot's header or
            // null.
            mHeaderEntity = DataHolder.getInstance().mStreamingMovieData.getHeaderEntityWithReadDb(spotId);
            if (mHeaderEntity == null) continue;

            StreamingVideoEntity entity = StreamingVideoData.getEntityFromHeaderEntity(mHeaderEntity, targetIndex);
            if (entity == null) continue;
            // Only fixed-camera entries (type 3) are shown here, whichever tab is checked.
            if (entity.mMovieType != 3) continue;

            ViewUtil.findViewById(this, TextView.class, R.id.point_detail_movie_date).setText(CalendarUtil.getDHHMMStringFromDate(entity.mDate));
            // Keeps the shown video's date as a Calendar alongside the text label.
            mSelectedDate = CalendarUtil.getCalendarFromDate(entity.mDate);
            mSpotId = entity.mSpotId;
            mMovie.updateForUmi(entity);
            updateLayout(true);
            return true;
        }

        updateLayout(false);
        return false;
    }

    /**
     * A finished movie download refreshes through the MovieEntity path, keeping the current
     * mMovieIndex.
     */
    public void onEventMainThread(MovieTransactionProcess.MovieTransactionProcessFinishedEvent event) {
        update();
    }

    public void onEventMainThread(MovieHistoryDialogFragment.MovieHistoryDialogFragmentFinishedEvent event) {
        // Ignores choices for another spot or with a negative index, which leave the shown movie
        // unchanged.
        if (!event.mSpotId.equals(mSpotId)) return;
        if (event.mMovieIndex < 0) return;

        mMovieIndex = event.mMovieIndex;
        update();
    }

    /**
     * A finished streaming download reloads starting from index 0 of the header.
     */
    public void onEventMainThread(StreamingMovieTransactionProcess.StreamingMovieTransactionProcessFinishedEvent event) {
        updateForUmi();
    }
    public void onEventMainThread(VideoHistoryAdapter.VideoHistoryChooseFinishedEvent event) {
        // A negative index leaves the current video in place; otherwise the chosen video is
        // loaded.
        if (event.index < 0) return;
        updateForUmi(event.index);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the register call in initialize so a detached view stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
