/*
 * Shows one area's movie tiles as a vertical list with pull-to-refresh. On the first view creation
 * it reads the area id from its arguments and gathers the area's point ids that pass the movie
 * check, in display order. It then filters those by user type into the valid list and starts a
 * movie fetch tagged with a fresh unique string. The delayed-load helper asks the callback to add,
 * update or remove tiles by index range. When a finished event with the same tag arrives on the
 * main thread, the valid list is rebuilt and the helper is given the new count.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.DelayLoadableLinearLayoutHelper;
import jp.teldenia.android.namidensetsu.customview.MovieTileCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.CamsEntity;
import jp.teldenia.android.namidensetsu.process.MovieTransactionProcess;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * エリアごとの動画一覧のFragment
 */
public class MovieListContentFragment extends Fragment {

    /**
     * Key under which newInstance stores the area id and onCreateView reads it back.
     */
    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";

    private View mRootView;
    /**
     * Point ids of the area that pass the movie check, in display order; built once per view and
     * used for every fetch request.
     */
    private List<String> mPointIds;
    /**
     * Subset of mPointIds allowed for the current user type; rebuilt after each matching fetch,
     * and its indices are the tile indices the helper works with.
     */
    private List<String> mValidPointIds;
    private int mAreaId;
    private LinearLayout mContainer;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private DelayLoadableLinearLayoutHelper mDelayLoadHelper;
    private String mTag; // 自分が発行したリクエストの識別用

    private static final int[] SELECTOR_RESIDS = new int[] {
        R.string.movie_report,
        R.string.movie_super_live,
        R.string.movie_camera,
    };

    /**
     * Passes the area id through the arguments Bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static MovieListContentFragment newInstance(int areaId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_AREA_ID, areaId);

        MovieListContentFragment fragment = new MovieListContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers here as well as in onStart because the fetch started below may finish before
        // onStart; the isRegistered check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The inflated view is kept, so later calls return it and skip both the setup and the
        // fetch below.
        if (mRootView != null) {
            return mRootView;
        }
        mAreaId = getArguments().getInt(ARGS_KEY_AREA_ID);
        mRootView = inflater.inflate(R.layout.movie_list_content_fragment, container, false);

        mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.movie_list_content_refresh), this);

        // Expects the area list to hold an entry for mAreaId; its name becomes the header title.
        AreaListEntity areaListEntity = DataHolder.getInstance().mAreaListData.getEntity(mAreaId);
        TextView title = ViewUtil.findViewById(mRootView, TextView.class, R.id.movie_list_content_title);
        title.setText(areaListEntity.mName);

        List<CamsEntity> entities = DataHolder.getInstance().mCamsData.getValidPointListEntitiesWithDisplayOrder(mAreaId);

        mPointIds = new ArrayList<>();

        for (CamsEntity entity : entities) {
            if (MovieData.isValidMoveInPoint(entity.mPointId, true)) {
                mPointIds.add(entity.mPointId);
            }
        }

        // Must run after mPointIds is filled, since it filters that list.
        createValidPointList();

        // Non-forced fetch for every point; the result comes back through the finished-event
        // handler, which matches mTag.
        requestRefresh(false, null);

        mContainer = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.movie_list_content_movies);

        // Tiles and spacers alternate in the container: the tile for index i is child 2i and its
        // spacer is child 2i+1. Example: with 5 valid points, a request for 3..10 clamps endIndex
        // to 4, adds tiles at children 6 and 8 with spacers at 7 and 9, and returns 4.
        mDelayLoadHelper = new DelayLoadableLinearLayoutHelper(mContainer, 0, new DelayLoadableLinearLayoutHelper.OnDelayLoadCallback() {
            @Override
            public int onDelayLoad(int startIndex, int endIndex) {
                // Clamps to the last valid index; with an empty list endIndex becomes -1, so count
                // is 0 or less and no tile is added.
                if (endIndex > mValidPointIds.size() - 1) {
                    endIndex = mValidPointIds.size() - 1;
                }

                int count = endIndex - startIndex + 1;

                for (int i = 0; i < count; i++) {
                    String pointId = mValidPointIds.get(i + startIndex);
                    MovieTileCustomView movieTile = new MovieTileCustomView(getContext());
                    movieTile.initialize(pointId);
                    // Inserting at 2*index assumes every lower index is already in the container.
                    mContainer.addView(movieTile, (i + startIndex) * 2);

                    // タイル間のマージン
                    Space space = new Space(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.component_y_margin)
                    );
                    mContainer.addView(space, ((i + startIndex) * 2) + 1, params);
                }

                return endIndex;
            }

            @Override
            public int onUpdateAlready(int startIndex, int endIndex, DelayLoadableLinearLayoutHelper.UPDATE_REASON reason) {
                int count = endIndex - startIndex + 1;

                for (int i = 0; i < count; i++) {
                    // The cast holds because even children are always tiles and odd children are
                    // spacers.
                    MovieTileCustomView movieTile = (MovieTileCustomView) mContainer.getChildAt((i + startIndex) * 2);
                    movieTile.update();
                }

                return endIndex;
            }

            @Override
            public void onRemoveAlready(int startIndex, int endIndex) {
                int count = endIndex - startIndex + 1;

                for (int i = 0; i < count; i++) {
                    // Each pass removes the tile and then the spacer that slides into the same
                    // slot; later pairs move down into that slot. Example: start 2, end 3 removes
                    // children 4 and 5, then the pair that was at 6 and 7.
                    mContainer.removeViewAt(startIndex * 2);
                    mContainer.removeViewAt(startIndex * 2);
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers again after onStop unregistered the fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mDelayLoadHelper.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes tiles already shown before the helper resumes loading.
        mDelayLoadHelper.updateAlready(DelayLoadableLinearLayoutHelper.UPDATE_REASON.DONT_CARE);
        mDelayLoadHelper.resume();
    }

    @Override
    public void onPause() {
        mSwipeRefreshHelper.onPause();
        mDelayLoadHelper.pause();

        super.onPause();
    }

    @Override
    public void onStop() {
        // While stopped, no events are delivered, so finished fetches and refresh requests are not
        // handled until the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void createValidPointList() {
        // 利用種別に応じて有効なポイントだけ残す
        boolean isSuperLive;
        // Only the SUPER_LIVE user type counts as super live; every other type filters with false.
        switch (DataHolder.getInstance().mUserData.getUserType()) {
            case SUPER_LIVE: isSuperLive = true; break;
            default: isSuperLive = false; break;
        }

        mValidPointIds = new ArrayList<>();

        for (String pointId : mPointIds) {
            if (MovieData.isValidSpotIdInPointId(pointId, isSuperLive, true)) {
                mValidPointIds.add(pointId);
            }
        }
    }

    /**
     * Only the event for this fragment's latest request passes, because mTag is replaced on every
     * request and events from other fragments carry other tags.
     */
    public void onEventMainThread(MovieTransactionProcess.MovieTransactionProcessFinishedEvent event) {
        if (event.mTag.equals(mTag)) {
            createValidPointList();
            mDelayLoadHelper.updateList(mValidPointIds.size());
        }
    }

    private void requestRefresh(boolean forceRefresh, SwipeRefreshHelper.OnRefreshEvent event) {
        // Spot ids from all points are merged into one map; a key shared by two points keeps the
        // later point's value, and points that return null add nothing.
        Map<String, Integer> movieIds = new HashMap<>();
        for (String pointId : mPointIds) {
            // ポイントごとのスポットIDを集める
            Map<String, Integer> tmpMovieIds = MovieData.getSpotIdDatasFromPointIdWithoutSuperLive(pointId, false, true);

            if (tmpMovieIds != null) {
                movieIds.putAll(tmpMovieIds);
            }
        }

        // The new tag is set before the process starts, so its finished event can be matched.
        mTag = OtherUtil.getUniqueString();
        MovieTransactionProcess process = new MovieTransactionProcess(movieIds, mTag, forceRefresh);
        process.start();
    }

    /**
     * Pull-to-refresh forces a new fetch under a new tag.
     */
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        requestRefresh(true, event);
    }
}
