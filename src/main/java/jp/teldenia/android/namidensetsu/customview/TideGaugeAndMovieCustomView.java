/*
 * Shows one point as a clickable row: its name, a wind and tide summary from the newest
 * observation, and a movie icon when the point has a movie id. update pulls all of this from the
 * DataHolder singleton by point id. initialize runs update once, then registers with the default
 * EventBus so that a finished wind-and-tide transaction refreshes the row. The id stored by update
 * is also what both click handlers pass to TransitionManager, and the registration is dropped when
 * the view leaves the window.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PointRvbEntity;
import jp.teldenia.android.namidensetsu.db.PointRvbHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.process.PointRvbTransactionProcess;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント名、風・潮の情報、動画アイコンを表示するView。
 *
 */
public class TideGaugeAndMovieCustomView extends RelativeLayout {

    // Views.
    private TextView mName;
    private TextView mWindAndTide;
    private ImageView mMovie;

    // Data.
    private String mPointId;

    public TideGaugeAndMovieCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public TideGaugeAndMovieCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TideGaugeAndMovieCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TideGaugeAndMovieCustomView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {

        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // moveView is this view itself.
        View moveView = LayoutInflater.from(getContext())
                .inflate(R.layout.tide_gauge_and_movie_custom_view, this);

        ViewUtil.setBackground(this, ViewUtil.getDrawable(R.drawable.focusable_background_in_component, getResources()));
        // Sets 10dp of top and bottom padding, converted to pixels for the current density.
        setPadding(0, (int) ViewUtil.getPxFromDp(10, getContext()), 0, (int) ViewUtil.getPxFromDp(10, getContext()));

        mName = ViewUtil.findViewById(moveView, TextView.class, R.id.tide_gauge_and_movie_point_name);
        mWindAndTide = ViewUtil.findViewById(moveView, TextView.class, R.id.tide_gauge_and_movie_wind_and_tide);
        mMovie = ViewUtil.findViewById(moveView, ImageView.class, R.id.tide_gauge_and_movie_movie);

        // View全体のクリック時に詳細画面へ遷移
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPointId is read at click time, so the click opens whichever point the last
                // update set.
                TransitionManager.getInstance().openPointDetail(
                        PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE,
                        mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
            }
        });

        // 動画アイコンのクリック時に詳細画面へ遷移
        mMovie.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's own listener takes the click instead of the row's and opens the
                // detail at the MOVIE component.
                TransitionManager.getInstance().openPointDetail(
                        PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE,
                        mPointId, PointDetailTideInformationOrder.COMPONENT.MOVIE);
            }
        });
    }

    /**
     * 初期化。
     *
     * @param pointId このコンポーネントが表すポイント
     */
    public void initialize(String pointId) {

        // update runs first, so the row already shows current data before any refresh event can
        // reach it.
        update(pointId);

        EventBus.getDefault().register(this);
    }

    /**
     * ポイントを変更。
     *
     * @param pointId このコンポーネントが表すポイント
     */
    public void update(String pointId) {

        // Stored before any lookup, so clicks and later refreshes use this id even when no data
        // exists for it yet.
        mPointId = pointId;

        // ポイント名
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);

        // With no list entry, the name and the icon keep their previous state.
        if (pointListEntity != null) {

            mName.setText(pointListEntity.mName);

            // hasMovie is true when at least one of the two ids is non-empty; INVISIBLE rather
            // than GONE keeps the icon's space so the row does not shift.
            boolean hasMovie = !(OtherUtil.isEmptyString(pointListEntity.mSuperLiveMovieId) &&
                    OtherUtil.isEmptyString(pointListEntity.mFixedCameraMovieId));

            // スーパーライブ用IDまたは定点カメラ用IDが存在する場合のみ、動画ボタンアイコンを表示する。
            mMovie.setVisibility(hasMovie ? VISIBLE : INVISIBLE);
        }
        // 風・潮
        PointRvbHeaderEntity pointRvbHeaderEntity = DataHolder.getInstance().mPointRvbData.getHeaderEntity(pointId);

        // Only the newest entry, the last of the oldest-first list, is shown. A missing header or
        // empty list leaves the previous wind and tide text in place.
        if (pointRvbHeaderEntity != null && pointRvbHeaderEntity.mList.size() > 0) {

            PointRvbEntity rvb = pointRvbHeaderEntity.mList.get(pointRvbHeaderEntity.mList.size() - 1);

            // Five format arguments in this order: wind direction text, wind speed, tide direction
            // text, tide height and tide cycle; DirectionTable turns the direction ids into text.
            String str = getContext().getString(R.string.tide_gauge_and_movie_wind_and_tide,
                    DirectionTable.getText(rvb.mWindDirectionId, getContext()), rvb.mWindSpeed,
                    DirectionTable.getText(rvb.mTideDirectionId, getContext()), rvb.mTideHeight, rvb.mTideCycle);

            mWindAndTide.setText(str);
        }
    }

    /**
     * 風・潮更新完了時処理。
     *
     * @param event イベント詳細
     */
    public void onEventMainThread(PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent event) {
        // EventBus delivers onEventMainThread on the main thread, so the views can be touched
        // directly; the data is re-read for the current point.
        update(mPointId);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Checked because initialize may never have been called. After detaching, the row stops
        // refreshing until initialize registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
