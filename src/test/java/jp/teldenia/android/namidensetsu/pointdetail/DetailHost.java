package jp.teldenia.android.namidensetsu.pointdetail;

import android.view.ViewGroup;

import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.InteractiveScrollView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;

/** Test support for the point detail: opening it as a search result does, scrolling it, finding its parts. */
final class DetailHost {
    private DetailHost() {
    }

    /**
     * Starts the app, logs in as a paid member of the test's own (who lands on the point search) and opens the
     * point's detail as a tapped search result does; returns once its first component is built.
     */
    static ActivityController<MainActivity> open(String pointId) throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_SEARCH_POINT, 10000);
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, pointId,
                PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        if (!AppHost.runUntil(() -> AppHost.find(c.get().getWindow().getDecorView(), PointDetailTideInformationCustomView.class) != null, 20000)) {
            throw new AssertionError("the point detail of " + pointId + " did not open");
        }
        AppHost.run(3000);
        return c;
    }

    /** The detail's component list. */
    static ViewGroup components(ActivityController<MainActivity> c) {
        return c.get().findViewById(R.id.point_detail_tide_information_component_container);
    }

    /** Scrolls the detail down as a user does, until its last part (the alarm and contact buttons) is built. */
    static void scrollToEnd(ActivityController<MainActivity> c) {
        InteractiveScrollView scroll = c.get().findViewById(R.id.point_detail_tide_information_scroll_view);
        for (int i = 0; i < 40 && c.get().findViewById(R.id.point_detail_setting_wave_alarm) == null; i++) {
            scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
            AppHost.run(500);
        }
        AppHost.run(3000);
    }

    /** The newest condition report the app stored for the point at or before the time (ms), or null. */
    static GetPointWeatherInformationEntity report(String pointId, long atOrBefore) {
        GetPointWeatherInformationEntity newest = null;
        for (GetPointWeatherInformationEntity e : DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(pointId).mList) {
            long t = e.mMeasurementDate.getTime();
            if (t <= atOrBefore && (newest == null || t > newest.mMeasurementDate.getTime())) {
                newest = e;
            }
        }
        return newest;
    }
}
