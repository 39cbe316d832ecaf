/*
 * Base fragment that sends a page-view tracking call on each resume once a page view name has been
 * set, passing mParamView along as its parameter.
 */
package jp.teldenia.android.namidensetsu.fragment;

import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.tracking.TrackingManager;

public class BaseFragment extends Fragment {
    protected TrackingManager.PAGE_VIEW_NAME mPageViewName = null;
    protected String mParamView = null;

    public void setPageViewName(TrackingManager.PAGE_VIEW_NAME pageViewName) {
        mPageViewName = pageViewName;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkTracking();
    }

    protected void checkTracking() {
        // Fragments with no page view name set are never tracked.
        if (mPageViewName != null) {
            TrackingManager.getInstance().onViewPage(mPageViewName, mParamView);
        }
    }
}
