/*
 * Shows today's summary header, body and an advertise row for one area, with a title bar favorite
 * mark kept in step with this area. The favorite is read at creation, toggled when a title bar
 * event carries this fragment's tag, and published only while this area's page is active. EventBus
 * delivery is limited to the span between onStart and onStop.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.TodaysSummaryBodyCustomView;
import jp.teldenia.android.namidensetsu.customview.TodaysSummaryHeaderCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationContentNewestTideFragment extends Fragment {

    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";
    private static final String ARGS_KEY_IS_FIRST_ACTIVE = "ARGS_KEY_IS_FIRST_ACTIVE";

    /**
     * mIsActive starts from the argument and is updated by page-selected events; title bar updates
     * happen only while it is true.
     */
    private View mRootView;
    private int mAreaId;
    private boolean mIsFavorite;
    private boolean mIsActive;

    public static TideInformationContentNewestTideFragment newInstance(int area_id, boolean is_first_active) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_AREA_ID, area_id);
        args.putBoolean(ARGS_KEY_IS_FIRST_ACTIVE, is_first_active);
        TideInformationContentNewestTideFragment fragment = new TideInformationContentNewestTideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the saved root view means the arguments, favorite lookup and view setup run
        // once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.tide_information_content_newest_tide_fragment, container, false);
        Bundle args = getArguments();
        mAreaId = args.getInt(ARGS_KEY_AREA_ID);
        mIsActive = args.getBoolean(ARGS_KEY_IS_FIRST_ACTIVE);

        // The key uses the NEWEST_TIDE tool id and the area id as a string, matching the key the
        // future-tide fragment uses for the same area.
        MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.NEWEST_TIDE, Integer.toString(mAreaId));
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        // Publishes the mark only when this area's page is active at creation time.
        updateFavoriteImage();

        // initialize views
        TodaysSummaryHeaderCustomView header = ViewUtil.findViewById(mRootView, TodaysSummaryHeaderCustomView.class, R.id.tide_information_content_newest_tide_todays_summary_header);
        TodaysSummaryBodyCustomView body = ViewUtil.findViewById(mRootView, TodaysSummaryBodyCustomView.class, R.id.tide_information_content_newest_tide_todays_summary_body);
        // Unlike the future-tide fragment, the area id is passed through unchanged, including area
        // 1.
        header.initialize(TodaysSummaryHeaderCustomView.TYPE.TIDE_INFORMATION, mAreaId, PointDetailTideInformationOrder.DETAIL_TYPE.DONT_CARE);
        body.initialize(mAreaId);
        // Requested after both the header and body are initialized with the area.
        header.requestUpdate();

        AdvertiseCustomView row = ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.tide_information_content_newest_tide_todays_summary_advertise);
        row.initialize(5, mAreaId, null);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        AreaListEntity entity = DataHolder.getInstance().mAreaListData.getEntity(mAreaId);
        if (entity != null) {
            String title = entity.mName;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only a FavoriteTag of this class with the same area passes. The favorite is then flipped,
     * saved under the shared key and republished to the title bar.
     */
    public void onEventMainThread(TitleBarFragment.OnFavoriteInTitleBarEvent event) {
        Object obj = event.mTag;
        if (obj instanceof FavoriteTag) {
            if (((FavoriteTag) obj).mAreaId == mAreaId) {
                mIsFavorite = !mIsFavorite;
                MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.NEWEST_TIDE, Integer.toString(mAreaId));
                DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, mIsFavorite, 3);
                updateFavoriteImage();
            }
        }
    }

    /**
     * Becoming the selected page republishes the favorite mark; any other page selection just
     * marks this one inactive.
     */
    public void onEventMainThread(TideInformationFragment.PageSelectedInTideInformationFragmentEvent event) {
        if (event.mAreaId == mAreaId) {
            mIsActive = true;
            updateFavoriteImage();
        } else {
            mIsActive = false;
        }
    }

    /**
     * Sends the favorite flag and an area tag to the title bar; the tag returns in the favorite
     * event and is matched by onEventMainThread above.
     */
    private void updateFavoriteImage() {
        if (mIsActive) {
            FavoriteTag tag = new FavoriteTag();
            tag.mAreaId = mAreaId;
            TransitionManager.getInstance().setFavorite(mIsFavorite, tag);
        }
    }

    /**
     * Private to this class, so the instanceof check separates this fragment's tags from those of
     * the future-tide fragment for the same area.
     */
    private static class FavoriteTag {
        public int mAreaId;
    }
}
