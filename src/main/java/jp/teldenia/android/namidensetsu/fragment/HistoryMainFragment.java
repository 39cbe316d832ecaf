/*
 * Shows the user's recently viewed points as a vertical list of rows, each of which opens the
 * point detail screen when tapped. On each resume it sets the title, registers with EventBus and
 * starts a refresh process of type 2. When that process posts its finished event with the same
 * type, the list is rebuilt from the newest points held in DataHolder. Rows are ViewHistoryPoint
 * views added to a container and capped at 20, and the advert view is initialized after the rows.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;

public class HistoryMainFragment extends BaseFragment {
    private View mRootView;

    /**
     * Filled by ButterKnife.bind in onCreateView; these fields are package-visible because the
     * binder assigns them directly.
     */
    @Bind(R.id.my_tide_information_advertise)
    AdvertiseCustomView mAdvertise;
    @Bind(R.id.lnlisHistoryPoint)
    LinearLayout mLnlisHistoryPoint;
    @Bind(R.id.lnRootListPoint)
    LinearLayout mLnRootListPoint;

    public HistoryMainFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached root skips both bind and the first build; later rebuilds come from
        // the finished event.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.history_main_fragment, container, false);
        ButterKnife.bind(this, mRootView);
        initHistoryView();
        return mRootView;
    }

    /**
     * Rebuilds the rows from point id strings, clearing the container first so repeated calls do
     * not stack rows. An empty list also clears the container's background and leaves the advert
     * untouched. Ids must be decimal integers or parseInt throws, and ids with no entity in the
     * point list data are skipped. Example: 25 ids are cut to the first 20, and if 3 of those are
     * unknown, 17 rows are added.
     */
    public void InitDataView(List<String> listPoint) {
        mLnlisHistoryPoint.removeAllViews();

        if (listPoint.size() == 0) {
            mLnRootListPoint.setBackgroundResource(0);
            return;
        } else {
            listPoint = listPoint.subList(0, Math.min(20, listPoint.size()));
        }
        List<PointListEntity> listPointData = new ArrayList<>();

        PointListEntity point;
        int pointId;
        for (int i = 0, size = listPoint.size(); i < size; i++) {
            pointId = Integer.parseInt(listPoint.get(i));
            point = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
            if (point != null) {
                listPointData.add(point);
                ViewHistoryPoint viewPoint = new ViewHistoryPoint(getContext());
                viewPoint.InitViewPoint(point);
                // The divider of the row at the last index is hidden so the list does not end with
                // a divider.
                if (i == listPoint.size() - 1) {
                    viewPoint.mImvDivider.setVisibility(View.GONE);
                }
                mLnlisHistoryPoint.addView(viewPoint);
            }
        }
        mAdvertise.initialize(1, -1, null);
    }

    @Override
    public void onResume() {
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_6;
        super.onResume();
        // titleのセット
        final TransitionManager manager = TransitionManager.getInstance();
        final String title = getString(R.string.scene_title_history);
        manager.setTitle(title);

        // EventBusの有効化
        final EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);

        // HTTP通信の開始
        requestRefresh(true, null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // EventBusの無効化
        final EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
    }

    /**
     * 情報を表示します。必要に応じてHTTP通信を行います。
     *
     * @param isForce
     *            true: HTTP通信を強制的に行う
     */
    private void requestRefresh(final boolean isForce, final SwipeRefreshHelper.OnRefreshEvent onRefreshEvent) {
        // Starts the process with type 2, the same value onEventMainThread checks before
        // rebuilding.
        new ShowInfoMyPointGmoApiProcess(2, isForce).start();
    }

    /**
     * ShowInfoMyPointGmoApiProcessの終了通知を受け取ります。
     *
     * @param event イベント情報
     */
    public void onEventMainThread(final ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event) {
        // Events from processes started with another type are ignored, so only this screen's
        // refresh rebuilds the list. The method name makes EventBus call it on the main thread,
        // where views may be changed.
        if (event.mType == 2) {
            initHistoryView();
        }
    }

    private void initHistoryView() {
        // Copies the newest points before reversing, so the list held in DataHolder is not
        // reordered; after reversal the last entry comes first, so [a, b, c] becomes [c, b, a].
        ArrayList<String> listHis = new ArrayList<>(DataHolder.getInstance().mMyPointData.getNewestPoints());
        Collections.reverse(listHis);
        InitDataView(listHis);
    }

    /**
     * One history row. As an inner class it holds a reference to the fragment, and only the
     * one-argument constructor inflates and binds the row layout.
     */
    public class ViewHistoryPoint extends LinearLayout implements View.OnClickListener {

        @Bind(R.id.tvPointName)
        TextView mTvPointName;
        @Bind(R.id.lnRoot)
        LinearLayout mLnRoot;
        @Bind(R.id.imvDivider)
        ImageView mImvDivider;
        @Bind(R.id.imvNext)
        ImageView mImvNext;

        PointListEntity mPoint;

        public ViewHistoryPoint(Context context) {
            super(context);
            ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.adapter_history_point, this));
        }

        public ViewHistoryPoint(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * A null point leaves the row without a click listener, so onClick runs only after mPoint
         * has been set.
         */
        public void InitViewPoint(PointListEntity point) {
            if (point != null) {
                mPoint = point;
                mTvPointName.setText(point.getNameWithPrefecture());
                mLnRoot.setOnClickListener(this);
            }
        }

        /**
         * A tap on the row root opens this point's detail with detail type WEATHER_INFORMATION and
         * the default component.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.lnRoot:
                    TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, mPoint.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                    break;
                default:
                    break;
            }
        }
    }
}
