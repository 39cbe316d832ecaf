/*
 * Shows the history list screen: it inflates its layout once, starts a brief point list in history
 * mode sorted by update, and passes resume and pause on to that list while setting the screen
 * title on each resume.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.PointBriefListCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class HistoryFragment extends Fragment {

    private PointBriefListCustomView mBriefList;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is recreated, so the list is initialized and started
        // only on the first call.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.history_fragment, container, false);
        mBriefList = ViewUtil.findViewById(mRootView, PointBriefListCustomView.class, R.id.history_point_brief_list);

        // 座標情報無し
        mBriefList.initialize(PointBriefListCustomView.TYPE.HISTORY, PointBriefListCustomView.SORT_TYPE.UPDATE, 0.0, 0.0, -1);
        mBriefList.onStart();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // titleのセット
        final TransitionManager manager = TransitionManager.getInstance();
        final String title = getString(R.string.scene_title_history);
        manager.setTitle(title);

        mBriefList.onResume();
    }

    @Override
    public void onPause() {
        // The list is paused before the fragment's own pause, the reverse of onResume, where it
        // resumes after super.
        mBriefList.onPause();
        super.onPause();
    }
}
