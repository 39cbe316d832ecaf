/*
 * Shows an expandable panel on the point detail screen where the user picks a tide gauge on a map,
 * in either a near mode (tab index 0) or a far mode that switches the map to Ww3 points (tab index
 * 1). initViews inflates the header and footer at once, and it defers the body until the expand
 * layout asks for it. initalize must run before the body is inflated, because the body setup reads
 * the fragment manager reference that initalize stores. The tab listener, the prefecture selector
 * and the location search all write the shared fields mIndex, mPointId and mPrefectureId, and
 * updateLocation turns those fields into a map update. A map point selection arrives over
 * EventBus, is matched by mMapTag, and opens the forecast modal.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 地点詳細画面(検潮所を選択)
 */
@Deprecated
public class PointDetailTideGaugeCustomView extends LinearLayout {

    /**
     * Tab labels in index order: index 0 is near and index 1 is far, the same values mIndex holds.
     */
    private static final int[] SELECTOR_TEXT_RESIDS = new int[]{R.string.tide_gauge_wind_and_tide_near, R.string.tide_gauge_wind_and_tide_far};

    /**
     * Expand layout whose header, body and footer roots receive the inflated sub-layouts; most
     * lookups here search from it.
     */
    private ExpandLayoutCustomView mRoot;
    private TextView mTitle;

    private PrefectureSelectCustomView mPrefectureSelector;

    /**
     * Set only in initalize and read when the body is inflated; the weak reference does not keep
     * the fragment manager alive.
     */
    private WeakReference<FragmentManager> mFragmentManagerRef;

    /**
     * Chooses the starting tab in initalize: NEAR gives index 0 and FAR gives index 1.
     */
    public enum TYPE {NEAR, FAR}

    private String mPointId;
    /**
     * -1 means no prefecture is chosen; updateLocation then picks the map view from the point or
     * the mode instead.
     */
    private int mPrefectureId;
    /**
     * 0 for near, 1 for far; most checks test for 1, so any other value behaves as near.
     */
    private int mIndex;

    /**
     * Becomes true when the user picks a prefecture and is not cleared in this class; while it is
     * false, each tab switch discards mPrefectureId.
     */
    private boolean mIsSelectedPrefecture;

    /**
     * Fresh unique tag handed to the map each time the body is built; it stays null until then,
     * and both the tab listener and the event handler depend on it.
     */
    private String mMapTag;
    private String mAreaSelectTag;

    private TYPE mType;

    private WeakReference<ScrollView> mParentScrollViewRef;

    /**
     * Every constructor defers to initViews, so inflation and EventBus registration happen however
     * the view is created.
     */
    public PointDetailTideGaugeCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailTideGaugeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailTideGaugeCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PointDetailTideGaugeCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View contentRoot = inflater.inflate(R.layout.point_detail_tide_gauge_custom_view_layout, this);
        mRoot = ViewUtil.findViewById(contentRoot, ExpandLayoutCustomView.class, R.id.point_detail_tide_gauge_root);
        // Header and footer are attached to their roots right away, while the body waits for
        // setBodyView.
        final View headerView = inflater.inflate(R.layout.point_detail_tide_gauge_custom_view_layout_header, mRoot.getHeaderRoot(), true);
        final View footerView = inflater.inflate(R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true);

        final HelpButtonCustomView help = ViewUtil.findViewById(footerView, HelpButtonCustomView.class, R.id.point_detail_common_help);
        help.initialize(getResources().getInteger(R.integer.help_type_point_detail_tide_gauge));

        mRoot.setExpandLayoutCustomViewCallbacks(new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks() {
            @Override
            public void setBodyView() {
                // Runs when the expand layout requests its body, so the map and its controls exist
                // only from that point on.
                View bodyView = inflater.inflate(R.layout.point_detail_tide_gauge_custom_view_layout_body, mRoot.getBodyRoot(), true);

                // If the fragment manager has already been collected, the body stays inflated but
                // the map, the selector and the search are left uninitialized.
                FragmentManager fm = mFragmentManagerRef.get();
                if (fm != null) {
                    mMapTag = OtherUtil.getUniqueString();
                    GoogleMapViewCustomView map = ViewUtil.findViewById(bodyView, GoogleMapViewCustomView.class, R.id.point_detail_tide_gauge_map);
                    if (mIndex == 0) {
                        map.setWw3(false);
                    } else {
                        map.setWw3(true);
                    }


                    map.initialize(fm, mPointId, mMapTag, -1, true);

                    // In far mode the point's own prefecture replaces any value set before, so the
                    // Ww3 map opens on that prefecture.
                    if (mIndex == 1) {
                        PointListEntity pointEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
                        if (pointEntity != null) {
                            mPrefectureId = pointEntity.mPrefectureId;
                        }
                    }

                    // Positions the map from the current mode before the selector is wired, so the
                    // first view matches mIndex and mPrefectureId.
                    updateLocation();
                    mPrefectureSelector = ViewUtil.findViewById(bodyView, PrefectureSelectCustomView.class, R.id.point_detail_tide_gauge_prefecture_select);
                    // The selector starts on mPrefectureId; a pick marks the choice as user-made
                    // and moves the map to that prefecture.
                    mPrefectureSelector.initialize(mPrefectureId, true, new PrefectureSelectCustomView.OnSelectedPrefectureCallback() {
                        @Override
                        public void onSelectedPrefecture(int prefectureId) {
                            mIsSelectedPrefecture = true;
                            GoogleMapViewCustomView map = ViewUtil.findViewById(mRoot, GoogleMapViewCustomView.class, R.id.point_detail_tide_gauge_map);
                            mPrefectureId = prefectureId;
                            map.updatePrefecture(mPrefectureId);
                        }
                    });

                    SearchLocationCustomView search = ViewUtil.findViewById(bodyView, SearchLocationCustomView.class, R.id.point_detail_tide_gauge_search_now_location);
                    search.initialize(fm, new SearchLocationCustomView.OnSearchedLocationCallback() {
                        @Override
                        public void onSearchedLocation(boolean isSuccess, double latitude, double longitude) {
                                // A fix in near mode is matched against the point list, and in far
                                // mode against the Ww3 list, whose point is shown on the map while
                                // mPointId keeps the tide point id. Either way the prefecture is cleared
                                // so the map centres on the found point. If nothing matches, the
                                // state is left unchanged.
                                if (isSuccess) {
                                    if(mIndex != 1) {
                                        PointListEntity pointEntity = DataHolder.getInstance().mPointListData.getPointListEntity(latitude,longitude);
                                        if(pointEntity != null) {
                                            mPointId = pointEntity.mPointId;
                                            mPrefectureId = -1;
                                            GoogleMapViewCustomView map = ViewUtil.findViewById(mRoot, GoogleMapViewCustomView.class, R.id.point_detail_tide_gauge_map);
                                            map.update(mPointId);

                                        }
                                    } else {
                                        Ww3ListEntity ww3Entity = DataHolder.getInstance().mWw3ListData.getEntity(latitude,longitude);
                                        if(ww3Entity != null) {
                                            mPrefectureId = -1;
                                            GoogleMapViewCustomView map = ViewUtil.findViewById(mRoot, GoogleMapViewCustomView.class, R.id.point_detail_tide_gauge_map);
                                            map.update(ww3Entity.mWw3PointId);

                                        }

                                    }

                                }
                            }

                            // Clicks need no handling here; only search results matter.
                            @Override
                            public void onClick() {

                            }
                    });
                }
            }

            @Override
            public void onOpenExpand() {
            }

            @Override
            public void onCloseExpand() {
            }
        });


        mTitle = ViewUtil.findViewById(headerView, TextView.class, R.id.point_detail_tide_gauge_title);
        mTitle.setText(R.string.tide_information_edit_tide_gauge);

        ImageView openButton = ViewUtil.findViewById(footerView, ImageView.class, R.id.point_detail_common_expand_button);
        // The footer arrow is handed to the expand layout, which uses it to open and close the
        // panel.
        mRoot.setOpenCloseButton(openButton);

        // The check avoids registering twice, which EventBus rejects. A detached view registers
        // again when it is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts with no prefecture (-1), so near mode centres on the point.
     */
    public void initalize(PointDetailTideGaugeCustomView.TYPE type, String pointId, FragmentManager fm, PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
        initalize(type, pointId, -1, fm, detailType);
    }

    /**
     * Stores the inputs, wires the tab selector, then sets mIndex from type before calling check.
     * If check reports that index to the listener, the index != mIndex guard ignores it, so the
     * setup is not repeated.
     */
    public void initalize(final PointDetailTideGaugeCustomView.TYPE type, String pointId, int prefectureId, FragmentManager fm, final PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
        mType = type;
        mPointId = pointId;
        mPrefectureId = prefectureId;
        mFragmentManagerRef = new WeakReference<>(fm);

        final TideInformationEditButtonCustomView edit = ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark);
        edit.initialize(detailType);
        updateTime();

        TabLikeSelectCustomView selector = ViewUtil.findViewById(mRoot, TabLikeSelectCustomView.class, R.id.point_detail_tide_gauge_selector);
        selector.initialize(TabLikeSelectCustomView.TYPE.FILL, SELECTOR_TEXT_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {
                // Reselecting the current tab changes nothing.
                if (index != mIndex) {
                    mIndex = index;

                    // Unless the user chose a prefecture, switching tabs drops any prefecture
                    // carried over from the other mode.
                    if(!mIsSelectedPrefecture) {
                        mPrefectureId = -1;
                    }

                    // Example: near to far with no user pick: mPrefectureId becomes -1, then the
                    // point's prefecture, so the map shows that prefecture. Switching back resets
                    // it to -1, and the map centres on mPointId.
                    if(mIndex == 1) {
                        if(mPrefectureId == -1) {
                            PointListEntity pointEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
                            if (pointEntity != null) {
                                mPrefectureId = pointEntity.mPrefectureId;
                            }
                        }
                    }

                    updateDetailText();

                    // Before the body exists there is no map to move; the body setup calls
                    // updateLocation itself once the map is built.
                    if (mMapTag != null) {
                        updateLocation();
                    }
                }
            }
        });

        // Because default sits before NEAR, any value other than FAR falls through to index 0.
        switch (mType) {
            default:
            case NEAR:
                mIndex = 0;
                break;
            case FAR:
                mIndex = 1;
                break;
        }
        updateDetailText();
        selector.check(mIndex);
    }

    /**
     * Index 1 gets the far description; every other index gets the near one.
     */
    private void updateDetailText() {
        if (mIndex != 1) {
            TextView detailText = ViewUtil.findViewById(mRoot, TextView.class, R.id.point_detail_tide_gauge_detail_text);
            detailText.setText(R.string.tide_gauge_wind_and_tide_description_near);
        } else {
            TextView detailText = ViewUtil.findViewById(mRoot, TextView.class, R.id.point_detail_tide_gauge_detail_text);
            detailText.setText(R.string.tide_gauge_wind_and_tide_description_far);

        }
    }

    /**
     * Near mode shows the point when mPrefectureId is -1 and the prefecture otherwise. Far mode
     * always shows a prefecture, passing 0 when none is set. Example: far with -1 calls
     * updatePrefecture(0), and far with 13 calls updatePrefecture(13).
     */
    private void updateLocation() {
        GoogleMapViewCustomView map = ViewUtil.findViewById(mRoot, GoogleMapViewCustomView.class, R.id.point_detail_tide_gauge_map);
        if (mIndex == 0) {
            map.setWw3(false);
            if (mPrefectureId == -1) {
                map.update(mPointId);
            } else {
                map.updatePrefecture(mPrefectureId);
            }
        } else {
            map.setWw3(true);
            if (mPrefectureId == -1) {
                map.updatePrefecture(0);
            } else {
                map.updatePrefecture(mPrefectureId);
            }
        }
    }

    private void updateTime() {

    }

    /**
     * EventBus delivers this on the main thread by its method name. Events tagged for other map
     * views fail the tag match and are ignored.
     */
    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
        if (event.mTag.equals(mMapTag)) {

            Date date = CalendarUtil.getTodaysDateHour(0, 0);
            TideForecastCustomView.TRANSITION_SRC transitionSrc;
            TideForecastCustomView.TYPE type;
            // The active tab decides both the transition source and the forecast type shown in the
            // modal.
            if (mIndex == 0) {
                transitionSrc = TideForecastCustomView.TRANSITION_SRC.POINT_DETAIL_NEAR;
                type = TideForecastCustomView.TYPE.NORMAL;
            } else {
                transitionSrc = TideForecastCustomView.TRANSITION_SRC.POINT_DETAIL_FAR;
                type = TideForecastCustomView.TYPE.FAR_NORMAL;
            }
            TransitionManager.getInstance().openForecastModalWindow(type, 0, event.mPointId, "-1", "-1", date, transitionSrc);
        }

    }


    /**
     * Registers again after a detach, since onDetachedFromWindow unregisters.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering on detach stops the bus from holding this view and sending it map events while
     * it is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}
