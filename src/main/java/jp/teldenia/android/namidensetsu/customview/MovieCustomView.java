/*
 * Shows one movie tile: a thumbnail, a type icon, and a caption zone with date and score. Data
 * comes either from stored MovieEntity data through update, or from a StreamingVideoEntity through
 * updateForUmi. Both paths set mIsUpdated and then request a thumbnail, but loading also needs
 * mIsLayouted, which only the one-shot layout listener sets. Whichever of the two happens last
 * triggers the load at the measured width. Tapping the thumbnail opens a player for the spot's
 * newest streaming video and logs a Firebase event. A finished movie transaction event re-runs
 * update.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.StreamingVideoData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.process.MovieTransactionProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MovieCustomView extends RelativeLayout {
    /**
     * "-1" means no spot. While it holds this value, data lookups and the click action are
     * skipped.
     */
    private String mSpotId = "-1";
    /**
     * Selects which of the spot's movies update reads. The two-argument update uses 0.
     */
    private int mMovieIndex;
    private TYPE mType;
    private MOVIE_TYPE mMovieType;
    private ImageView mThumbnail;
    private ImageView mUpperIcon;
    private TextView mLowerText;
    private TextView mScore;
    /**
     * Set when there is data to draw. Together with mIsLayouted, it gates both thumbnail loaders.
     */
    private boolean mIsUpdated;
    /**
     * Set once by the global layout listener after the first layout pass.
     */
    private boolean mIsLayouted;
    /**
     * True when the spot's movie has type 2 and the user is not a super-live user. The thumbnail
     * then shows the not-superlive image.
     */
    private boolean mIsNotSuperLive;
    private PointListEntity mPoint;
    private OnClickMovie mOnClickMovie;
    /**
     * Non-null only after updateForUmi received data. The layout listener uses it to choose which
     * loader to retry.
     */
    private StreamingVideoEntity mEntity;

    public MovieCustomView(final Context context) {
        super(context);
        initViews(context);
    }

    public MovieCustomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MovieCustomView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MovieCustomView(final Context context, final AttributeSet attrs, final int defStyleAttr, final
    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void setOnClickMovie(OnClickMovie onClickMovie) {
        mOnClickMovie = onClickMovie;
    }

    private void initViews(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.movie_custom_view, this);
        mThumbnail = ViewUtil.findViewById(view, ImageView.class, R.id.movie_thumbnail);
        // Thumbnail width is unknown until first layout. The listener removes itself so it runs
        // once, then marks the view as laid out and retries the streaming or movie thumbnail load
        // that was skipped earlier.
        mThumbnail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mThumbnail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mIsLayouted = true;
                if (mEntity != null) {
                    updateThumbnailForUmi(mEntity);
                } else {
                    updateThumbnail();
                }
            }// end callback method

        });// end OnGlobalLayoutListener
        mUpperIcon = ViewUtil.findViewById(view, ImageView.class, R.id.movie_upper_icon);
        mLowerText = ViewUtil.findViewById(view, TextView.class, R.id.movie_overlay_caption_text);
        mScore = ViewUtil.findViewById(view, TextView.class, R.id.movie_overlay_caption_score);
        mThumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamingVideoEntity videoEntity = null;
                // The click always resolves the newest streaming entry for the spot, whichever
                // update path filled the view. With no spot or no entry, the tap does nothing.
                if (!mSpotId.equals("-1")) {
                    videoEntity = StreamingVideoData.getNewestEntityFromHeaderEntity(DataHolder.getInstance().mStreamingMovieData.getHeaderEntity(mSpotId));
                }
                if (videoEntity == null) {
                    return;
                }
                String acTag = "";
                // Movie types 1, 2 and 3 map to tracking tab labels. Any other type leaves acTag
                // empty, and the Firebase event is skipped.
                switch (videoEntity.mMovieType) {
                    case 1:
                        acTag = context.getString(TrackingManager.EVENT_TAB.TAB_97.getLabel());
                        break;
                    case 2:
                        acTag = context.getString(TrackingManager.EVENT_TAB.TAB_99.getLabel());
                        break;
                    case 3:
                        acTag = context.getString(TrackingManager.EVENT_TAB.TAB_98.getLabel());
                        break;
                }
                if (!TextUtils.isEmpty(acTag)) {
                    String spotName = "";
                    if (mPoint != null) {
                        spotName = mPoint.mName;
                    }
                    // The spot name is empty when onReloadPoint found no point.
                    String message = String.format(Locale.ENGLISH, context.getString(R.string.text_tracking_fb_movie_fm), acTag, spotName);
                    TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.MOVIE, TrackingManager.PAGE_VIEW_NAME.SCREEN_MOVIE, message);
                }

                // Type 2 plays in the web view player; every other type plays in the regular
                // player.
                if (videoEntity.mMovieType == 2) {
                    TransitionManager.getInstance().openWebViewMoviePlayer(videoEntity.mMovieUrl);
                } else {
                    TransitionManager.getInstance().openBestMoviePlayer(videoEntity.mMovieUrl);
                }
                // The callback runs after the player screen has been opened.
                if (mOnClickMovie != null) {
                    mOnClickMovie.click(videoEntity.mMovieUrl);
                }
            }
        });
    }

    /**
     * An empty spotID keeps the previously loaded point rather than clearing it.
     */
    public void onReloadPoint(String spotID){
        if(!TextUtils.isEmpty(spotID)) {
            mPoint = DataHolder.getInstance().mPointListData.getPointListEntity(spotID);
        }
    }

    /**
     * Sizes the caption zone and text for LARGE or SMALL tiles, using pixel values from dimension
     * resources. type must not be null, since a switch on a null enum throws. LARGE also changes
     * update's fallback, so the thumbnail loader still runs when there is nothing to draw.
     */
    public void initialize(final TYPE type,String spotID) {
        onReloadPoint(spotID);
        mType = type;
        int height = 0;
        int fontSize = 0;
        Resources res = getResources();
        switch (mType) {
            case SMALL:
                height = res.getDimensionPixelOffset(R.dimen.movie_small_caption_height);
                fontSize = res.getDimensionPixelSize(R.dimen.normal_medium_font_size);
                break;

            case LARGE:
                height = res.getDimensionPixelOffset(R.dimen.movie_large_caption_height);
                fontSize = res.getDimensionPixelSize(R.dimen.normal_large_font_size);
                break;
        }
        final ViewGroup zone = ViewUtil.findViewById(this, ViewGroup.class, R.id.movie_overlay_caption_zone);
        final ViewGroup.LayoutParams params = zone.getLayoutParams();
        params.height = height;
        mLowerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    public void update(final String spotId, final MOVIE_TYPE movieType) {
        update(spotId, 0, movieType);
    }

    /**
     * Stores the spot, index and type, then redraws from stored movie data.
     */
    public void update(final String spotId, final int movieIndex, final MOVIE_TYPE movieType) {
        mSpotId = spotId;
        mMovieIndex = movieIndex;
        mMovieType = movieType;
        update();
    }

    /**
     * Streaming Movie Data
     *
     * @param data
     */
    public void updateForUmi(final StreamingVideoEntity data) {
        // Null data resets the spot to the no-spot value, so the caption will be hidden. The
        // streaming path always shows the fixed-camera icon.
        if (data != null) {
            mSpotId = data.mSpotId;
        } else {
            mSpotId = "-1";
        }
        mMovieType = MOVIE_TYPE.FIXED_CAMERA;
        mEntity = data;
        updateForUmi();
    }

    public void updateForUmi() {
        // With no spot or no entity, the caption is hidden and the method returns early; the icon
        // and thumbnail are left untouched.
        if (mSpotId.equals("-1") || mEntity == null) {
            ViewUtil.findViewById(this, ViewGroup.class, R.id.movie_overlay_caption_zone).setVisibility(GONE);
            return;
        }
        int resTypeMovie = 0;
        // mMovieType must already be set, since a switch on a null enum throws. updateForUmi(data)
        // always sets it.
        switch (mMovieType) {
            case REPORT:
                resTypeMovie = R.mipmap.movie_icon_report;
                break;
            case SUPER_LIVE:
                resTypeMovie = R.mipmap.movie_icon_super_live;
                break;
            case FIXED_CAMERA:
                resTypeMovie = R.mipmap.movie_icon_fixed;
                break;
        }
        mUpperIcon.setImageResource(resTypeMovie);
        if (mEntity != null) {
            final int visibility = View.VISIBLE;
            ViewUtil.findViewById(this, ViewGroup.class, R.id.movie_overlay_caption_zone).setVisibility(visibility);
            mIsUpdated = true;
            // mIsUpdated is set first because updateThumbnailForUmi returns early without it.
            updateThumbnailForUmi(mEntity);
            mLowerText.setText(CalendarUtil.getyyyyDmmDddSHHCmmStringFromDate(mEntity.mDate));
            mScore.setText(mEntity.mScore);
        } else {
            final int visibility = View.GONE;
            mIsUpdated = false;
            ImageLoaderManager.getPicasso().cancelRequest(mThumbnail);
            ViewUtil.findViewById(this, ViewGroup.class, R.id.movie_overlay_caption_zone).setVisibility(visibility);
            mThumbnail.setImageResource(R.mipmap.movie_no_data);
            mLowerText.setText("");
            mScore.setText("");
        }
    }

    /**
     * Streaming Movie Data
     */
    private void updateThumbnailForUmi(final StreamingVideoEntity data) {
        if (mEntity == null)
            return;
        if (!mIsUpdated || !mIsLayouted)
            return;
        // Before the first measure the width is 0 and the load is skipped; the layout listener
        // retries it later.
        final int width = mThumbnail.getMeasuredWidth();
        if (width <= 0) {
            return;
        }
        boolean isDraw = false;
        if (!mSpotId.equals("-1")) {
            isDraw = true;
        }
        if (isDraw) {
            // A non-empty URL is loaded at the view's width with height 0, which Picasso treats as
            // keeping the aspect ratio. An empty URL leaves the current image in place.
            if (data != null) {
                if (!OtherUtil.isEmptyString(data.mThumbnailUrl)) {
                    ImageLoaderManager.getPicasso().load(data.mThumbnailUrl)
                            .resize(width, 0).into(mThumbnail);
                }
                return;
            }
            ImageLoaderManager.getPicasso().load(R.mipmap.movie_no_data)
                    .resize(width, 0).into(mThumbnail);
        } else {
            ImageLoaderManager.getPicasso().load(R.mipmap.movie_no_data)
                    .resize(width, 0).into(mThumbnail);
        }

    }

    /**
     * Decides whether the tile has content to draw: a stored entity must exist and must not be a
     * type-2 movie shown to a non-super-live user. Example: a type-2 entity for a regular user
     * sets mIsNotSuperLive and isDraw false. The caption is then hidden, and updateThumbnail picks
     * the not-superlive image.
     */
    private void update() {
        int resId = 0;
        MovieEntity entity = null;
        if (!mSpotId.equals("-1")) {
            entity = DataHolder.getInstance().mMovieData.getEntity(mSpotId, mMovieIndex);
        }
        final boolean isDraw;
        if (entity != null) {
            final UserData.USER_TYPE userType = DataHolder.getInstance().mUserData.getUserType();
            final boolean isSuperLiveUser;
            switch (userType) {
                case SUPER_LIVE:
                    isSuperLiveUser = true;
                    break;
                default:
                    isSuperLiveUser = false;
                    break;
            }
            if (entity.mMovieType == 2 && !isSuperLiveUser) {
                mIsNotSuperLive = true;
                isDraw = false;
            } else {
                mIsNotSuperLive = false;
                isDraw = true;
            }
        } else {
            mIsNotSuperLive = false;
            isDraw = false;
        }
        // Relies on mMovieType having been set by the three-argument update.
        switch (mMovieType) {
            case REPORT:
                resId = R.mipmap.movie_icon_report;
                break;
            case SUPER_LIVE:
                resId = R.mipmap.movie_icon_super_live;
                break;
            case FIXED_CAMERA:
                resId = R.mipmap.movie_icon_fixed;
                break;
        }
        mUpperIcon.setImageResource(resId);
        if (isDraw) {
            final int visibility = View.VISIBLE;
            ViewUtil.findViewById(this, ViewGroup.class, R.id.movie_overlay_caption_zone).setVisibility(visibility);
            mIsUpdated = true;
            updateThumbnail();
            // Super-live tiles show only the score, with no date.
            if (mMovieType != MOVIE_TYPE.SUPER_LIVE) {
                mLowerText.setText(CalendarUtil.getyyyyDmmDddSHHCmmStringFromDate(entity.mDate));
            } else {
                mLowerText.setText("");
            }
            mScore.setText(entity.mScore);
        } else {
            // Not-superlive tiles and LARGE tiles still run the thumbnail loader, which picks the
            // not-superlive or not-data image. SMALL tiles with no data cancel any pending load
            // and clear the image instead.
            if (mIsNotSuperLive || mType == TYPE.LARGE) {
                mIsUpdated = true;
                updateThumbnail();
            } else {
                mIsUpdated = false;
                ImageLoaderManager.cancel(mThumbnail);
                mThumbnail.setImageDrawable(null);
            }
            final int visibility = View.GONE;
            ViewUtil.findViewById(this, ViewGroup.class, R.id.movie_overlay_caption_zone).setVisibility(visibility);
            mThumbnail.setImageResource(R.mipmap.movie_no_data);
            mLowerText.setText("");
            mScore.setText("");
        }
    }

    /**
     * Chooses the image for the stored-movie path at the measured width. It draws the
     * not-superlive image, the entity's thumbnail, or the not-data image when there is no spot or
     * no entity. An entity with an empty thumbnail URL draws nothing new.
     */
    private void updateThumbnail() {
        if (!mIsUpdated || !mIsLayouted)
            return;
        final int width = mThumbnail.getMeasuredWidth();
        if (width <= 0) {
            return;
        }
        boolean isDraw = false;
        if (!mSpotId.equals("-1")) {
            isDraw = true;
        }
        if (isDraw) {
            if (mIsNotSuperLive) {
                ImageLoaderManager.draw(R.mipmap.movie_not_superlive, mThumbnail, width, 0);
            } else {
                MovieEntity entity = DataHolder.getInstance().mMovieData.getEntity(mSpotId,
                        mMovieIndex);
                if (entity != null) {
                    if (!OtherUtil.isEmptyString(entity.mThumbnailUrl)) {
                        ImageLoaderManager.draw(entity.mThumbnailUrl, mThumbnail, width, 0);
                    }
                } else {
                    ImageLoaderManager.draw(R.mipmap.movie_not_data, mThumbnail, width, 0);
                }
            }
        } else {
            ImageLoaderManager.draw(R.mipmap.movie_not_data, mThumbnail, width, 0);
        }
    }

    // ---- eventBus ----
    public void onEventMainThread(MovieTransactionProcess.MovieTransactionProcessFinishedEvent event) {
        update();
    }

    /**
     * Tile size; initialize uses it to choose caption height and font size.
     */
    public enum TYPE {
        LARGE, SMALL,
    }

    /**
     * Chooses the upper icon in both update paths.
     */
    public enum MOVIE_TYPE {
        REPORT, SUPER_LIVE, FIXED_CAMERA
    }

    /**
     * Receives the played movie's URL after the player screen has been opened.
     */
    public interface OnClickMovie {
        void click(String movieUrl);
    }

}
