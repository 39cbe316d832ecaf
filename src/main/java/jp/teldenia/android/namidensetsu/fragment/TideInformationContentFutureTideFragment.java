/*
 * Shows the future tide header, body and an advertise row for one area, and keeps the title bar's
 * favorite mark in step with this area. The favorite state is read at creation and toggled when
 * the title bar posts a favorite event carrying this fragment's tag. The mark is pushed to the
 * title bar only while this area's page is active. EventBus delivery runs from onStart to onStop.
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
import jp.teldenia.android.namidensetsu.customview.FutureTideBodyCustomView;
import jp.teldenia.android.namidensetsu.customview.FutureTideHeaderCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationContentFutureTideFragment extends Fragment {

    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";
    private static final String ARGS_KEY_IS_FIRST_ACTIVE = "ARGS_KEY_IS_FIRST_ACTIVE";

    /**
     * mIsActive starts from the argument and is then driven by page-selected events; it gates
     * every title bar update.
     */
    private View mRootView;
    private int mAreaId;
    private boolean mIsFavorite;
    private boolean mIsActive;

    public static TideInformationContentFutureTideFragment newInstance(int area_id, boolean is_first_active) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_AREA_ID, area_id);
        args.putBoolean(ARGS_KEY_IS_FIRST_ACTIVE, is_first_active);
        TideInformationContentFutureTideFragment fragment = new TideInformationContentFutureTideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view reuses the first root view, so the arguments are read and the views
        // initialized only once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.tide_information_content_future_tide_fragment, container, false);
        Bundle args = getArguments();
        mAreaId = args.getInt(ARGS_KEY_AREA_ID);
        mIsActive = args.getBoolean(ARGS_KEY_IS_FIRST_ACTIVE);

        // The favorite record is keyed by the NEWEST_TIDE tool id and the area id as a string. The
        // newest-tide fragment builds the same key, so both read and write one favorite per area.
        MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.NEWEST_TIDE, Integer.toString(mAreaId));
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        // Publishes the initial mark only if this area's page was active when the fragment was
        // created.
        updateFavoriteImage();

        // initialize views
        FutureTideHeaderCustomView header = ViewUtil.findViewById(mRootView, FutureTideHeaderCustomView.class, R.id.tide_information_content_future_tide_future_tide_header);
        FutureTideBodyCustomView body = ViewUtil.findViewById(mRootView, FutureTideBodyCustomView.class, R.id.tide_information_content_future_tide_future_tide_body);

        // Area 1 is replaced by 21 for the header and body only; the favorite key and the
        // advertise row keep the original mAreaId.
        int area_id = mAreaId == 1 ? 21 : mAreaId;
        header.initialize(FutureTideHeaderCustomView.TYPE.TIDE_INFORMATION, area_id, PointDetailTideInformationOrder.DETAIL_TYPE.DONT_CARE);
        body.initialize(area_id);
        // Called after both views are initialized, so the header update has its area set.
        header.requestUpdate();

        AdvertiseCustomView row = ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.tide_information_content_future_tide_future_tide_advertise);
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
     * The instanceof check rejects tags of any other class, including the newest-tide fragment's
     * own FavoriteTag, and the area comparison rejects other pages of this class. A match flips
     * and saves the favorite, then republishes the mark.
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
     * On becoming the selected page, the stored favorite state is republished so the title bar
     * shows this area's mark; leaving the page only clears the flag.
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
     * Hands the title bar the favorite flag with a tag naming this class and area, which comes
     * back in OnFavoriteInTitleBarEvent; inactive pages skip this so they do not overwrite the
     * visible page's mark.
     */
    private void updateFavoriteImage() {
        if (mIsActive) {
            FavoriteTag tag = new FavoriteTag();
            tag.mAreaId = mAreaId;
            TransitionManager.getInstance().setFavorite(mIsFavorite, tag);
        }
    }

    private static class FavoriteTag {
        public int mAreaId;
    }
}
