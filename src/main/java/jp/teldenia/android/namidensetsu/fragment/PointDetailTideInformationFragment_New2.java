/*
 * Builds a scrolling detail screen for one point by filling a vertical container with components
 * in the sequence given by a PointDetailTideInformationOrder built from the detail type, separated
 * by spacers, with ad banners and a closing contact and alarm section. update() resets the
 * per-build state and clears the container; each addMore() call then appends one component.
 * addMore() is driven both by the scroll view's bottom-reached callback and by a delayed chain in
 * asyAddMore() that keeps adding while the content does not fill the screen. When that chain
 * stops, requestRefresh() starts the network processes for forecasts, tides, movies and warnings,
 * and a swipe refresh repeats it with forceRefresh true. Results and requests from other screens
 * arrive through EventBus main-thread handlers registered between onStart and onStop, and
 * mCurrentIndex, isAddAlarm and mIsAddedBanner are shared by these paths and reset only in
 * update().
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.AlertCustomView;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.InteractiveScrollView;
import jp.teldenia.android.namidensetsu.customview.PointDetailConditionCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailForecastCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailFutureTideCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailMovieCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideGaugeCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideTableCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTodaysSummaryCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailWeatherInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailWindAndTideCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.cling_view.TutorialManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.process.ChukeihoTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ContinuousLoginProcess;
import jp.teldenia.android.namidensetsu.process.MoonPhaseTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointAnalTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointCwmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointLfmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointMsmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointMsstTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointNowcTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointQmaTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointRvbTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointSwanTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointWrfTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ProcessContainerProcess;
import jp.teldenia.android.namidensetsu.process.SetMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.StreamingMovieTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TideTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TokubetsuKeihoTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TyphoonTransactionProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointDetailTideInformationFragment_New2 extends Fragment{

    /**
     * Bundle keys under which newInstance stores its arguments. onCreateView reads them back, and
     * addMore reads the target component once and then removes it.
     */
    private static final String ARGS_KEY_DETAIL_TYPE = "ARGS_KEY_DETAIL_TYPE";
    private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
    private static final String ARGS_KEY_PIN_POINT_ID = "ARGS_KEY_PIN_POINT_ID";
    private static final String ARGS_KEY_TARGET_COMPONENT = "ARGS_KEY_TARGET_COMPONENT";
    private static final String ARGS_KEY_POINT_NAME = "ARGS_KEY_POINT_NAME";

    /**
     * Wraps the swipe-refresh layout, and onPause is forwarded to it. The OnRefreshEvent handler
     * below turns a refresh into a forced requestRefresh.
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private PointDetailTideInformationOrder.DETAIL_TYPE mDetailType;
    private String mPointId, mPointName;
    private int mPinpointId;
    private View mRootView;
    /**
     * Order currently shown in the container. It is null until the first update(), and update()
     * compares a freshly built order against it to decide whether to rebuild.
     */
    private PointDetailTideInformationOrder mOrder;


    /**
     * Alarm configuration handed to the alarm edit screen. When no weather alarm is stored for
     * this point, it is a new entity with only mPinPointMaster set.
     */
    private MailConfEntity mMailConfEntity = null;
    private TextView mTxtSettingAlarm;
    private InteractiveScrollView mainScrollView;
    /**
     * Position in mOrder of the next component addMore will add. It equals getNumFromDisplays()
     * once every component has been placed, and any later addMore call only handles the closing
     * section.
     */
    private int mCurrentIndex = 0;
    /**
     * Set to false only while the bottom-reached listener runs its own addMore call. A
     * bottom-reached callback that fires during that call is therefore ignored instead of adding a
     * second component.
     */
    private boolean doneAddMore = true;
    /**
     * Keeps the closing contact and alarm section to one copy per rebuild. addMore keeps being
     * called after the last component, from the scroll listener and from asyAddMore.
     */
    private boolean isAddAlarm = false;
    private AlertCustomView mAlert;
    // 広告表示の有無管理
    boolean mIsAddedBanner = false;
    private Point size;

    /**
     * Shared click listener set on every banner that addBannerWithType creates.
     */
    private AdvertiseCustomView.OnAdClickListener mOnAdClickListener = new AdvertiseCustomView.OnAdClickListener() {
        @Override
        public void onClick() {
        }
    };

    /**
     * newInstance also calls this, but onCreateView overwrites mPointName with the value stored in
     * the arguments.
     */
    public void setPointName(String pointName){
        this.mPointName = pointName;
    }

    /**
     * Uses pin point id 0 and an empty point name.
     */
    public static PointDetailTideInformationFragment_New2 newInstance(PointDetailTideInformationOrder.DETAIL_TYPE detailType, String pointId, PointDetailTideInformationOrder.COMPONENT targetComponent) {
        return newInstance(detailType, pointId, 0,"", targetComponent);
    }

    /**
     * The enums are stored by ordinal, so the constant order of DETAIL_TYPE and COMPONENT must not
     * change between storing and reading. A wrong ordinal makes values()[...] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static PointDetailTideInformationFragment_New2 newInstance(PointDetailTideInformationOrder.DETAIL_TYPE detailType, String pointId, int piinPointId,String pointName, PointDetailTideInformationOrder.COMPONENT targetComponent) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_DETAIL_TYPE, detailType.ordinal());
        args.putString(ARGS_KEY_POINT_ID, pointId);
        args.putInt(ARGS_KEY_TARGET_COMPONENT, targetComponent.ordinal());
        args.putInt(ARGS_KEY_PIN_POINT_ID,piinPointId);
        args.putString(ARGS_KEY_POINT_NAME, pointName);
        PointDetailTideInformationFragment_New2 fragment = new PointDetailTideInformationFragment_New2();
        fragment.setArguments(args);
        fragment.setPointName(pointName);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the view inflated the first time is returned as is. Its components stay
        // in place, the arguments are not read again and no new update() is scheduled.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.point_detail_tide_information_fragment, container, false);
        mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.point_detail_tide_information_refresh), this);


        size = new Point();
        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        disp.getSize(size);
        Bundle args = getArguments();
        // Converts the stored ordinal back to the enum constant.
        mDetailType = PointDetailTideInformationOrder.DETAIL_TYPE.values()[args.getInt(ARGS_KEY_DETAIL_TYPE)];
        mPointId = args.getString(ARGS_KEY_POINT_ID);
        mPinpointId = args.getInt(ARGS_KEY_PIN_POINT_ID);
        mPointName =  args.getString(ARGS_KEY_POINT_NAME);
        Handler mHandler = new Handler();
        // The first build is posted 50 ms later on a Handler for the current thread's looper
        // rather than run inside onCreateView. update() checks getContext() because the fragment
        // can detach in the meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }, 50);


        return mRootView;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume().
        ContinuousLoginProcess.checkAvailable();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With greenrobot EventBus 2, registering delivers events to the public onEventMainThread
        // methods, matched by parameter type and run on the main thread. Pairing this with the
        // unregister in onStop limits that delivery to the started state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause().
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Must mirror the register call in onStart, otherwise the bus keeps a reference to this
        // fragment after it stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Rebuilds the whole component list from mDetailType and then starts the incremental adding.
     */
    private void update() {

        // Reached from delayed posts and bus events, which can arrive after the fragment has
        // detached.
        if (getContext() == null) return;

        PointDetailTideInformationOrder order = new PointDetailTideInformationOrder(mDetailType);
        // When the new order shows the same components as mOrder, the current views are kept, so
        // an edit that changes nothing causes no rebuild and no refresh.
        if (order.isSameDisplays(mOrder)) {
            return;
        }

        // These three values describe progress through the old order. Without resetting them, the
        // new list would start part way through, or would never get its last banner or alarm
        // section.
        mCurrentIndex = 0;
        isAddAlarm = false;
        mIsAddedBanner = false;
        mOrder = order;

        LinearLayout componentContainer = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.point_detail_tide_information_component_container);
        // Removes everything from the previous build, including the alert view, banners and the
        // alarm section.
        componentContainer.removeAllViews();
        Space spacer = new Space(getContext());
        int height = getResources().getDimensionPixelSize(R.dimen.component_y_margin);
        componentContainer.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, height);

        // The alert view always comes first, right after the top spacer and before the first
        // banner.
        mAlert = new AlertCustomView(getContext());
        mAlert.initialize(mPointId);
        componentContainer.addView(mAlert);

        // 広告の追加
        addBannerWithType(componentContainer, 2, false, true);

        mainScrollView = ViewUtil.findViewById(mRootView, InteractiveScrollView.class, R.id.point_detail_tide_information_scroll_view);
        // Each time the user scrolls to the bottom, one more component is appended, or the closing
        // section once the order is exhausted.
        mainScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (doneAddMore) {
                    doneAddMore = false;
                    addMore();
                    doneAddMore = true;
                }
            }
        });

        // The first component is added at once, and the rest follow through the 500 ms chain or
        // through scrolling.
        addMore();
        asyAddMore(500);
    }

    /**
     * Keeps adding components on a timer while the screen is not yet filled. For example, with
     * five components where three fill the screen: update adds the first; 500 ms later the view is
     * still at the bottom, so the second is added; another 500 ms later the third is added; the
     * next check finds the view no longer at the bottom and requests the refresh, leaving the last
     * two to the bottom-reached listener.
     */
    private void asyAddMore(final int deplayTime) {
        // No further delayed additions are scheduled once every component in the order has been
        // placed. The closing section is appended and a non-forced refresh is issued instead.
        if (mCurrentIndex >= mOrder.getNumFromDisplays()) {
            addMore();
            requestRefresh(false, null, CalendarUtil.getTodaysDateHour(0, 0));
            return;
        }

        // Each step of the chain posts a new Runnable, so at most one check is pending per chain.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain can outlive the fragment's attachment, and this check ends it
                // silently.
                if (getContext() == null) return;
                // While the scroll view is still at the bottom, the content does not fill the
                // screen yet, so another component is added and the check repeats after the same
                // delay. The first check that finds it not at the bottom ends the chain and issues
                // a non-forced refresh. If every component is placed first, the early return above
                // issues the refresh instead.
                if (mainScrollView.isScrollBottom()){
                    addMore();
                    asyAddMore(deplayTime);
                } else {
                    Date now = CalendarUtil.getTodaysDateHour(0, 0);
                    requestRefresh(false, null, now);
                }
            }
        }, deplayTime);
    }

    /**
     * Appends the component at mCurrentIndex followed by a spacer, or, once past the end, appends
     * the closing section one time.
     */
    private void addMore() {
        if (mCurrentIndex >= mOrder.getNumFromDisplays()) {
            if (!isAddAlarm) {
                isAddAlarm = true;
                LinearLayout componentContainer = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.point_detail_tide_information_component_container);
                addAlarmView(componentContainer);
            }
            return;
        }
        // Passed only to the forecast component.
        Date now = CalendarUtil.getTodaysDateHour(0, 0);
        PointDetailTideInformationOrder.COMPONENT targetComponent = PointDetailTideInformationOrder.COMPONENT.DEFAULT;
        Bundle args = getArguments();
        if (args.containsKey(ARGS_KEY_TARGET_COMPONENT)) {
            targetComponent = PointDetailTideInformationOrder.COMPONENT.values()[args.getInt(ARGS_KEY_TARGET_COMPONENT)];
            args.remove(ARGS_KEY_TARGET_COMPONENT);
        }

        LinearLayout componentContainer = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.point_detail_tide_information_component_container);

        // A component value not listed below adds no view, but the spacer is still appended and
        // the index still advances.
        switch (mOrder.getComponentFromDisplays(mCurrentIndex)) {
            case TIDE_INFORMATION:
                PointDetailTideInformationCustomView mTideInformation = new PointDetailTideInformationCustomView(getContext());
                componentContainer.addView(mTideInformation);
                mTideInformation.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.TIDE_INFORMATION;
                break;
            case CONDITION:
                PointDetailConditionCustomView mCondition = new PointDetailConditionCustomView(getContext());
                componentContainer.addView(mCondition);
                mCondition.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.CONDITION;
                break;
            case MOVIE:
                PointDetailMovieCustomView movie = new PointDetailMovieCustomView(getContext());
                componentContainer.addView(movie);
                movie.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.MOVIE;
                break;
            case TODAYS_SUMMARY:
                PointDetailTodaysSummaryCustomView summary = new PointDetailTodaysSummaryCustomView(getContext());
                componentContainer.addView(summary);
                summary.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.TODAYS_SUMMARY;
                break;
            case FORECAST:
                PointDetailForecastCustomView forecast = new PointDetailForecastCustomView(getContext());
                componentContainer.addView(forecast);
                forecast.initialize(mPointId, now, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.FORECAST;

                // チュートリアル表示
                View detailLink = ViewUtil.findViewById(forecast, View.class, R.id.point_detail_forecast_open_detail);
                // Reused by every scroll-end callback, and getLocalVisibleRect overwrites its
                // contents each time.
                Rect rect = new Rect();
                mainScrollView.getHitRect(rect);
                // The tutorial appears at the first scroll end where the detail link is fully
                // visible, and the listener is then removed so it appears once. For example, if
                // the link is 48 px tall and only 30 px are visible, the height check fails and
                // nothing happens until a later scroll shows all 48 px.
                mainScrollView.setOnScrollChangeListener(new InteractiveScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollEnd() {
                        if (detailLink != null) {
                            if (detailLink.getLocalVisibleRect(rect)) {
                                if (rect.height() >= detailLink.getHeight()) {
                                    TutorialManager.showPointDetailTutorial(getContext(), detailLink);
                                    mainScrollView.removeOnScrollChangeListener();
                                }
                            }
                        }
                    }
                });
                break;
            case WIND_AND_TIDE:
                PointDetailWindAndTideCustomView windAndTide = new PointDetailWindAndTideCustomView(getContext());
                componentContainer.addView(windAndTide);
                windAndTide.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.WIND_AND_TIDE;
                break;
            case TIDE_TABLE:
                PointDetailTideTableCustomView mTideTable = new PointDetailTideTableCustomView(getContext());
                componentContainer.addView(mTideTable);
                mTideTable.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.TIDE_TABLE;
                break;
            case FUTURE_TIDE:
                PointDetailFutureTideCustomView mFutureTide = new PointDetailFutureTideCustomView(getContext());
                componentContainer.addView(mFutureTide);
                mFutureTide.initialize(mPointId, mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.FUTURE_TIDE;
                break;
            case TIDE_GAUGE:
                PointDetailTideGaugeCustomView mTideGauge = new PointDetailTideGaugeCustomView(getContext());
                componentContainer.addView(mTideGauge);
                // Shows the NEAR type and receives the child fragment manager, like the weather
                // component below.
                mTideGauge.initalize(PointDetailTideGaugeCustomView.TYPE.NEAR, mPointId, getChildFragmentManager(), mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.TIDE_GAUGE;
                break;
            case WEATHRE_INFORMATION:
                PointDetailWeatherInformationCustomView mWeatherInfo = new PointDetailWeatherInformationCustomView(getContext());
                componentContainer.addView(mWeatherInfo);
                mWeatherInfo.initialize(mPointId, getChildFragmentManager(), mDetailType);
                targetComponent = PointDetailTideInformationOrder.COMPONENT.WEATHRE_INFORMATION;

                // 天気予報ボタン
                Space spacer3 = new Space(getContext());
                int height3 = getResources().getDimensionPixelSize(R.dimen.component_y_margin);
                componentContainer.addView(spacer3, ViewGroup.LayoutParams.MATCH_PARENT, height3);
                // ViewStub.inflate here is the static View.inflate. It inflates the button layout
                // and attaches it to componentContainer, so the ViewStub created here is added
                // after it only as an empty view.
                ViewStub weatherButton = new ViewStub(getContext());
                ViewStub.inflate(getContext(), R.layout.point_detail_button_custom_view, componentContainer);
                componentContainer.addView(weatherButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The lookup searches the whole root view and returns the first view with this id,
                // which is the one just inflated as long as the layout appears once.
                TextView btnForecastSea = ViewUtil.findViewById(mRootView, TextView.class, R.id.point_detail_forecast_sea_button);
                btnForecastSea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_6);
                        Bundle args = WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.OVERVIEW);
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, args, true);
                    }
                });
                TextView btnForecastInland = ViewUtil.findViewById(mRootView, TextView.class, R.id.point_detail_forecast_weather_button);
                btnForecastInland.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_7);
                        // The prefecture id of this point is read from the stored point list and
                        // added as a query parameter to an empty base string, giving the URL for
                        // the overview screen.
                        int prefectureName = 0;
                        PointListEntity lastViewPoint = DataHolder.getInstance().mPointListData.getPointListEntityWithDb(mPointId);
                        prefectureName = lastViewPoint.mPrefectureId;
                        String url = GetWebViewAddressData.addPrefectureQueryParameter("", prefectureName);
                        Bundle args = WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.OVERVIEW_1, url);
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, args, true);
                    }
                });
                break;

        }
        // Every component is followed by the same vertical margin, including components that added
        // no view.
        Space spacer2 = new Space(getContext());
        int height2 = getResources().getDimensionPixelSize(R.dimen.component_y_margin);
        componentContainer.addView(spacer2, ViewGroup.LayoutParams.MATCH_PARENT, height2);

        //一番下にきたと思ったら広告を追加
        if (mCurrentIndex == mOrder.getNumFromDisplays() - 1
                && !mIsAddedBanner
                && !mOrder.getIsOn(PointDetailTideInformationOrder.COMPONENT.CONDITION)) {
            // The position-6 banner goes after the last component, which is index 4 in a five-item
            // order. It is added only when CONDITION is off and no such banner was added in this
            // build, and it ends up just before the closing section that the next addMore call
            // appends.
            addBannerWithType(componentContainer, 6, false, true);
            mIsAddedBanner = true;
        }

        // Incremented last, so the checks above see the index of the component just added.
        mCurrentIndex++;
    }

    /**
     * Adds an ad banner with optional vertical margins. pos selects how it is initialized: 5
     * passes the point's area id (-1 when the point is not in the list), 6 passes the point id,
     * and any other value passes the string "-1".
     */
    private void addBannerWithType(LinearLayout container, final int pos ,boolean withTopMargin, boolean withBottomMargin) {
        final String pinPointId = "-1";
        int areaId = -1;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (withTopMargin) {
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.component_y_margin);
        }
        if (withBottomMargin) {
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.component_y_margin);
        }

        final AdvertiseCustomView banner = new AdvertiseCustomView(getContext());
        ViewUtil.setBackground(banner, ViewUtil.getDrawable(R.drawable.focusable_curvy_all_background_in_component, getResources()));
        // The banner is attached to the container before it is initialized.
        container.addView(banner, params);

        switch (pos) {
            case 5:
                PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
                areaId = (entity != null) ? entity.mAreaId : areaId;
                banner.initialize(pos, areaId, null);
                break;

            case 6:
                banner.initialize(pos,mPointId,null);
                break;

            default:
                // 固定値
                banner.initialize(pos, pinPointId,null);
                break;
        }

        banner.setOnAdClickListener(mOnAdClickListener);
    }

    /**
     * Appends the closing section: a contact button that opens the inquiry screen and a label
     * showing whether a weather alarm is stored for this point, which opens the alarm editor when
     * tapped.
     */
    private void addAlarmView(LinearLayout container) {

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.tab_like_selector_height));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

        ViewStub contactButton = new ViewStub(getContext());
        // Same View.inflate pattern as the weather buttons: the layout is attached to the
        // container and an empty ViewStub follows it.
        ViewStub.inflate(getContext(), R.layout.point_detail_contact_custom_view, container);
        container.addView(contactButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView btnForecastSea = ViewUtil.findViewById(mRootView, TextView.class, R.id.point_detail_contact_button);
        btnForecastSea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = QaAndInquiryFragment.getParameter(QaAndInquiryFragment.TYPE.INQUIRY);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.QA,args);
            }
        });
        mTxtSettingAlarm = ViewUtil.findViewById(mRootView, TextView.class, R.id.point_detail_setting_wave_alarm);
        // The stored entity is read only when a weather-alarm header exists. Otherwise no alarm
        // is treated as set.
        mMailConfEntity = null;
        if (DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM) != null) {
            mMailConfEntity = DataHolder.getInstance().mMailConfData.getMailConfEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, mPointId);
        }

        if (mMailConfEntity != null) {
            // アラームが設定されている場合は登録済み
            mTxtSettingAlarm.setText(R.string.setting_wave_alarm_exists);
        } else {
            mTxtSettingAlarm.setText(R.string.setting_wave_alarm_not_exists);
            // A new entity carrying only the point id, so the editor opens to create an alarm for
            // this point.
            mMailConfEntity = new MailConfEntity();
            mMailConfEntity.mPinPointMaster = mPointId;
        }
        mTxtSettingAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time. Offline, only a message dialog is shown and
                // the editor is not opened.
                if (!NetworkUtil.isOnline(getContext())) {
                    // ネットワーク未接続の場合
                    String message = getString(R.string.wave_alarm_setting_no_network);
                    InfoDialogFragment dialog = InfoDialogFragment.newInstance(message, "");
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    dialog.show(fm, null);
                } else {
                    // アラーム設定画面を開く
                    TransitionManager.getInstance().openSettingWaveAlarmEdit(mMailConfEntity,mPointName);
                    return;
                }
            }
        });
        // Spacer below the closing section.
        Space spacer = new Space(getContext());
        int height = getResources().getDimensionPixelSize(R.dimen.component_y_margin);
        container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Starts the background loads for this point. forceRefresh is true only for a swipe refresh
     * and false for the automatic load after the build.
     */
    private void requestRefresh(boolean forceRefresh, SwipeRefreshHelper.OnRefreshEvent event, Date now) {
        List<String> prefIds= new ArrayList<>();

        prefIds.add(mPointId);

        // Taken from the current time, not from now, so the moon phase month follows the device
        // clock.
        Date yearMonth = CalendarUtil.getYearMonth(new Date());

        // MoonPhaseTransactionProcess
        new MoonPhaseTransactionProcess(yearMonth, 1, true).start();

        Date todaysDate = new Date();
        // Movies are requested only when this point maps to streaming spots.
        Map<String, Integer> spotIdDatas = MovieData.getSpotIdDatasFromPointIdWithoutSuperLive(mPointId, false);
        if (spotIdDatas != null) {
            new StreamingMovieTransactionProcess(spotIdDatas, forceRefresh,todaysDate,"").start();
        }

        // Start date for both tide requests, derived from now with zero offsets.
        Date loadDate = CalendarUtil.getDateFromDate(now,0, 0, 0);

        // Groups the forecast and tide processes under one tag. Each process is registered with
        // the event class that marks it finished, so the container can tell when each one
        // completes.
        ProcessContainerProcess processRv = new ProcessContainerProcess("TAG_TIDE_FORECAST");
        processRv.addProcess(new PointMsmTransactionProcess(mPointId, forceRefresh), PointMsmTransactionProcess.PointMsmTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointSwanTransactionProcess(mPointId, forceRefresh), PointSwanTransactionProcess.PointSwanTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointWrfTransactionProcess(mPointId, forceRefresh), PointWrfTransactionProcess.PointWrfTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointCwmTransactionProcess(mPointId, forceRefresh), PointCwmTransactionProcess.PointCwmTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointAnalTransactionProcess(mPointId, forceRefresh), PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointMsstTransactionProcess(mPointId, forceRefresh), PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointNowcTransactionProcess(mPointId, forceRefresh), PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointQmaTransactionProcess(mPointId, forceRefresh), PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointRvbTransactionProcess(Arrays.asList(mPointId), forceRefresh), PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent.class, null);
        processRv.addProcess(new PointLfmTransactionProcess(mPointId, forceRefresh), PointLfmTransactionProcess.PointLfmTransactionProcessFinishedEvent.class, null);
        // Both tide processes report with the same finished event class, so this callback accepts
        // only events of type POINT_ID for this point id.
        processRv.addProcess(new TideTransactionProcess(TideTransaction.TYPE.POINT_ID, mPointId, loadDate, 5, forceRefresh), TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null, new ProcessContainerProcess.OnIsMyProcessCallback() {
            @Override
            public boolean isMyProcess(BaseProcess.BaseProcessEvent event, BaseProcess process) {
                TideTransactionProcess.TideTransactionProcessFinishedEvent e = (TideTransactionProcess.TideTransactionProcessFinishedEvent) event;
                return e.mType == TideTransaction.TYPE.POINT_ID && e.mPointId.equals(mPointId);
            }
        });
        PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
        // The second tide request is made only when the point has a non-empty tide data id, and
        // its callback matches TIDE_DATA_ID events for that id.
        if (entity != null && !OtherUtil.isEmptyString(entity.mTideDataId)) {
            final String tideDataId = entity.mTideDataId;
            processRv.addProcess(new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID, tideDataId, loadDate, 1, forceRefresh), TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null, new ProcessContainerProcess.OnIsMyProcessCallback() {
                @Override
                public boolean isMyProcess(BaseProcess.BaseProcessEvent event, BaseProcess process) {
                    TideTransactionProcess.TideTransactionProcessFinishedEvent e = (TideTransactionProcess.TideTransactionProcessFinishedEvent) event;
                    return e.mType == TideTransaction.TYPE.TIDE_DATA_ID && e.mPointId.equals(tideDataId);
                }
            });
        }
        // Started only after every process has been added.
        processRv.start();

        // Warning, typhoon and related updates run only for points found in the stored point list.
        if (entity != null) {
            new ChukeihoTransactionProcess(mPointId,forceRefresh).start();
            // 注意報の更新
            new TokubetsuKeihoTransactionProcess(forceRefresh).start();
            // 台風情報の更新
            new TyphoonTransactionProcess(forceRefresh).start();
        }

        // Also reloads the alarm configuration, and its finished event refreshes the alarm label.
        requestData();

    }

    /**
     * Swipe refresh: reloads with forceRefresh true.
     */
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        Date now = CalendarUtil.getTodaysDateHour(0, 0);
        requestRefresh(true, event, now);
    }

    /**
     * After the display-order editor closes, update() rebuilds only if the shown components
     * changed.
     */
    public void onEventMainThread(TideInformationEditModalWindowDialogFragment.TideInformationEditModalWindowDialogFragmentFinishedEvent event) {
        update();
    }

    /**
     * Any NEW edit, and an UPDATE that succeeded, reload the alarm configuration. Any other failed
     * result shows the no-network dialog. For example, a NEW that failed reloads without a dialog,
     * a failed UPDATE shows the dialog, and a successful edit of another type does nothing.
     */
    public void onEventMainThread(SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent event) {
        if ((event.mResult == NetCommonResponse.Result.SUCCEEDED && event.mEditType == SetMailConfGmoApi.EDIT_TYPE.UPDATE)
                || (event.mEditType == SetMailConfGmoApi.EDIT_TYPE.NEW)) {
            requestData();
        } else if (event.mResult != NetCommonResponse.Result.SUCCEEDED) {
            String message = getString(R.string.wave_alarm_setting_no_network);
            InfoDialogFragment dialog = InfoDialogFragment.newInstance(message, "");

            FragmentManager fm = getActivity().getSupportFragmentManager();
            dialog.show(fm, null);
        }
    }

    /**
     * Recomputes the alarm state the same way addAlarmView does, but only after a successful load.
     * Before the closing section exists mTxtSettingAlarm is null, so mMailConfEntity stays null
     * without an alarm, and addAlarmView recomputes it when the section is added.
     */
    public void onEventMainThread(ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            mMailConfEntity = null;
            if (DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM) != null) {
                mMailConfEntity = DataHolder.getInstance().mMailConfData.getMailConfEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, mPointId);
            }
            if (mMailConfEntity != null) {
                // アラームが設定されている場合は登録済み
                if (mTxtSettingAlarm != null) {
                    mTxtSettingAlarm.setText(R.string.setting_wave_alarm_exists);
                }
            } else {
                if (mTxtSettingAlarm != null) {
                    mTxtSettingAlarm.setText(R.string.setting_wave_alarm_not_exists);
                    mMailConfEntity = new MailConfEntity();
                    mMailConfEntity.mPinPointMaster = mPointId;
                }
            }
        }
    }

    /**
     * Selecting a different point on the map opens that point's detail screen with the
     * WEATHER_INFORMATION type. Selecting the current point does nothing, and Objects.equals also
     * handles null ids.
     */
    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
        if (Objects.equals(event.mPointId, mPointId)) return;

        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, event.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
    }

    /**
     * Requests the weather alarm configuration with a fresh unique string each time, and the
     * result arrives as ShowMailConfGmoApiProcessFinishedEvent.
     */
    private void requestData() {
        ShowMailConfGmoApiProcess process = new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, true, OtherUtil.getUniqueString());
        process.start();
    }

    /**
     * Passes the tab chosen in the forecast modal to every forecast component among the
     * container's direct children.
     */
    public void onEventMainThread(ForecastModalWindowDialogFragment.UpdateViewSelectedForeCastTab event) {
        LinearLayout componentContainer = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.point_detail_tide_information_component_container);
        if (componentContainer == null) return;
        for (int i=0;i<componentContainer.getChildCount();i++){
            if(componentContainer.getChildAt(i) instanceof PointDetailForecastCustomView) {
                PointDetailForecastCustomView forecast = (PointDetailForecastCustomView) componentContainer.getChildAt(i);
                if (forecast != null) {
                    forecast.updateIndexTab(event.mTabIndexID);
                }
            }
        }
    }

}
