/*
 * Builds a titled two-column grid of small movie tiles for one point: the header shows the point's
 * cams entity name and each tile shows one spot id from MovieData. initialize() inflates the
 * layout into this view and creates one MovieCustomView per spot, keeping the tiles in mMovies in
 * spot order. update() fetches the spot list again and refreshes the tiles in place when the count
 * is unchanged; otherwise it clears everything and calls initialize() again. Both methods set the
 * super-live flag from the user type, and getMovieType maps each spot's movie entity to a tile
 * type.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.CamsEntity;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * タイトルと動画タイルのグリッドで構成されたマイ動画のビュー。
 */
public class MovieTileCustomView extends LinearLayout {

    /**
     * Point id given to initialize(); update() reuses it to fetch the spot ids again.
     */
    private String mPointId;
    /**
     * Tiles in the same order as the spot ids they show, without the filler view. update()
     * compares its size with the spot count to decide whether to rebuild.
     */
    private List<MovieCustomView> mMovies;

    public MovieTileCustomView(Context context) {
        super(context);
        mMovies = new ArrayList<>();
        initViews(context);
    }

    public MovieTileCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMovies = new ArrayList<>();
        initViews(context);
    }

    public MovieTileCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMovies = new ArrayList<>();
        initViews(context);
    }

    public MovieTileCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMovies = new ArrayList<>();
        initViews(context);
    }

    /**
     * 準備
     * @param pointId ポイントID
     */
    public void initialize(String pointId) {
        // Stored before the early returns, so a later update() still works with this id even when
        // nothing was built.
        mPointId = pointId;

        CamsEntity camsEntity = DataHolder.getInstance().mCamsData.getCamsEntity(pointId);
        if (camsEntity == null) {
            return;
        }

        boolean isSuperLive = false;
        // Only the SUPER_LIVE user type sets the flag; every other type leaves it false.
        switch (DataHolder.getInstance().mUserData.getUserType()) {
            case SUPER_LIVE:
                isSuperLive = true;
                break;
            default:
                isSuperLive = false;
                break;
        }

        // マイ動画一覧に追加すべきスポットIDを取得する
        List<String> spotIds = MovieData.getValidSpotIdsFromPointId(
                pointId,
                isSuperLive,
                false,
                true);
        // Nothing is inflated in this case and mMovies stays empty, so a later update() that gets
        // a non-empty list sees a size mismatch and rebuilds.
        if (spotIds == null) {
            return;
        }

        // Inflate
        View root = LayoutInflater.from(getContext()).inflate(R.layout.movie_tile_custom_view, this);

        // ヘッダ
        TextView title = ViewUtil.findViewById(root, TextView.class, R.id.movie_tile_title);
        title.setText(camsEntity.mName);

        // GridLayoutに動的にMovieView追加していく。
        GridLayout container = ViewUtil.findViewById(root, GridLayout.class, R.id.movie_tile_tile);

        // 1スポットだけ持ってるポイントだった場合は、1スポットだけ小さいのが追加されるので、
        // 今までのレイアウトだけだとガタガタになってしまうので空のViewも追加して調整する
        boolean needEmpty = spotIds.size() == 1;

        // With one spot, needEmpty adds an extra pass: i=0 is the tile and i=1 is a filler
        // TextView in the second column. With three spots there are three passes and no filler,
        // and the last row holds one tile.
        for (int i = 0; i < spotIds.size() + (needEmpty ? 1 : 0); i++) {
            // True only on the extra pass, where i equals the spot count.
            boolean isEmpty = needEmpty && (spotIds.size() <= i);
            View view;
            if (!isEmpty) {
                view = new MovieCustomView(getContext());
            } else {
                view = new TextView(getContext());
            }

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();

            // 上下左右のマージン
            float dp = 5;
            int px = (int) ViewUtil.getPxFromDp(dp, getContext());

            // Size
            params.width = 0;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            // Grid layout
            params.columnSpec = GridLayout.spec(i % 2, GridLayout.FILL, 1.0f);
            // Index i goes to column i%2 and row i/2. For example, i=3 goes to column 1, row 1. A
            // width of 0 with weight 1.0 in both specs splits each row equally between the two
            // columns.
            params.rowSpec = GridLayout.spec(i / 2, GridLayout.FILL, 1.0f);

            // Margin
            if (i % 2 == 0) {
                // Only the inner sides get a margin, so the two columns are 2*px apart and the
                // outer edges have none.
                params.rightMargin = px;
            } else {
                params.leftMargin = px;
            }

            // 縦に並ぶ場合の隙間
            if (i / 2 != 0) {
                // Every row after the first gets a top margin, and every row before the last gets
                // a bottom margin.
                params.topMargin = px;
            }
            // The last row index is (spot count - 1) / 2. With three spots it is 1, so row 0 gets
            // a bottom margin and row 1 does not. With one spot it is 0, so neither the tile nor
            // the filler gets one.
            if (i / 2 != (spotIds.size() - 1) / 2) {
                params.bottomMargin = px;
            }

            view.setLayoutParams(params);
            container.addView(view);

            // The filler view is only laid out; it is not initialized and not tracked.
            if (!isEmpty) {
                MovieCustomView tile = (MovieCustomView)view;
                tile.initialize(MovieCustomView.TYPE.SMALL, pointId);

                // Index i is a valid position here because non-filler passes always have i below
                // the spot count.
                String spotId = spotIds.get(i);
                MovieCustomView.MOVIE_TYPE movieType = getMovieType(spotId);

                tile.update(spotId, movieType);

                mMovies.add(tile);
            }
        }
    }

    /**
     * ビュー生成
     * @param context コンテクスト
     */
    private void initViews(Context context) {
        // この部分は initialize で生成する
    }

    /**
     * 種別を取得（レポ動画であることは確定しているものとして）
     * @param spotId スポットID
     * @return 種別（以下のいずれか）
     *
     * 普通のレポ REPORT
     * スーパーライブ SUPER_LIVE（動画種別 2）
     * fixed camera FIXED_CAMERA（動画種別 3）
     *
     */
    private MovieCustomView.MOVIE_TYPE getMovieType(String spotId) {
        // REPORT stays the result when the spot has no movie entity, or when its movie type is
        // neither 2 nor 3.
        MovieCustomView.MOVIE_TYPE ret = MovieCustomView.MOVIE_TYPE.REPORT;

        MovieEntity entity = DataHolder.getInstance().mMovieData.getEntity(spotId);
        if (entity != null) {
            switch (entity.mMovieType) {
                case 2:
                    ret = MovieCustomView.MOVIE_TYPE.SUPER_LIVE;
                    break;
                case 3:
                    ret = MovieCustomView.MOVIE_TYPE.FIXED_CAMERA;
                    break;
                default:
                    ret = MovieCustomView.MOVIE_TYPE.REPORT;
                    break;
            }
        }
        return ret;
    }

    /**
     * 更新
     */
    public void update() {
        // 新たなスポットID群を取得し、中身の種別を更新する。種別が取得できなければ REPORT になる。
        boolean isSuperLive = false;
        // Same user-type check as initialize(), so both methods request the same kind of spot
        // list.
        switch (DataHolder.getInstance().mUserData.getUserType()) {
            case SUPER_LIVE:
                isSuperLive = true;
                break;
            default:
                isSuperLive = false;
                break;
        }
        List<String> spotIds = MovieData.getValidSpotIdsFromPointId(
                mPointId,
                isSuperLive,
                false,
                true);
        // A null list keeps the current tiles unchanged.
        if (spotIds == null) {
            return;
        }
        // When the spots no longer match the tiles (more spots for a super live user, or none
        // built yet), the tiles are built again.
        if (spotIds.size() != mMovies.size()) {
            // Removes the inflated layout and forgets the old tiles so that initialize() starts
            // from an empty view.
            removeAllViews();
            mMovies.clear();
            initialize(mPointId);
            return;
        }
        for (int i = 0; i < spotIds.size(); i++) {
            String spotId = spotIds.get(i);
            MovieCustomView.MOVIE_TYPE movieType = getMovieType(spotId);

            // Position i is the same tile that initialize() created for position i.
            mMovies.get(i).update(spotId, movieType);
        }
    }
}
