/*
 * Shows one point's weather reports in an expandable panel whose header reflects the newest stored
 * report and whose body is inflated by the expand callbacks. initialize stores the point id and a
 * weak fragment manager reference, loads the reports from DataHolder into mEntities, draws them,
 * and starts a web request. A successful finished request reloads mEntities and redraws the header
 * and the body rows. mEntities is the state shared by update and updateHistory, while mHistory and
 * mMapTag stay null until the body exists, so redraws before then touch only the header.
 * Registration with the default EventBus follows attaching to and detaching from the window.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPointWeatherInformationData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetPointWeatherInformationWebApiProcess;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.PowerTable;
import jp.teldenia.android.namidensetsu.table.WeatherTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント詳細　天気情報カスタムビュー
 * A collapsible panel with the weather of the point's condition reports. The header shows the
 * latest report: its time, weather and wind. The body, built when the panel is first opened, lists
 * the reports of the last 24 hours, the update schedule and a map around the point; tapping
 * another point on the map opens that point's weather detail.
 */
public class PointDetailWeatherInformationCustomView extends LinearLayout {

    /**
     * Expand container holding the header, body and footer roots; its callbacks below build the
     * body.
     */
    private ExpandLayoutCustomView mRoot;

    private TextView mTime;
    private ImageView mWeatherImage;
    private TextView mWeatherText;
    private ImageView mWindDirectionBaseImage;
    private ImageView mWindDirectionStrengthImage;
    private ImageView mWindDirectionWindImage;
    private TextView mDetail;

    /** Report rows of the body; null until the body is built. */
    private LinearLayout mHistory;

    private String mPointId;
    /**
     * Held weakly so this view does not keep the fragment manager alive; the map is built only if
     * it is still reachable when the body is created.
     */
    private WeakReference<FragmentManager> mFragmentManagerRef;
    /** Reports of the last 24 hours, newest first, or null when there are none. */
    private List<GetPointWeatherInformationEntity> mEntities;

    /** Tag of the map in the body; null until the body is built. */
    private String mMapTag;

    public PointDetailWeatherInformationCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailWeatherInformationCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as parent, so the layout's views become children of this
        // LinearLayout.
        final View rootView = inflater.inflate(R.layout.point_detail_weather_information_custom_view_layout, this);
        mRoot = ViewUtil.findViewById(rootView, ExpandLayoutCustomView.class, R.id.point_detail_weather_information_root);
        // With attachToRoot true, inflate returns the header root itself, so the lookups below
        // search that root.
        final View header = inflater.inflate(R.layout.point_detail_weather_information_custom_view_layout_header, mRoot.getHeaderRoot(), true);
        final View footer = inflater.inflate(R.layout.point_detail_weather_information_custom_view_layout_footer, mRoot.getFooterRoot(), true);

        // The help button's type comes from an integer resource rather than a constant.
        ViewUtil.findViewById(footer, HelpButtonCustomView.class, R.id.point_detail_weather_information_help)
                .initialize(getResources().getInteger(R.integer.help_type_point_detail_weather_information));

        mRoot.setExpandLayoutCustomViewCallbacks(new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks() {
            @Override
            public void setBodyView() {
                // The body must exist before mHistory can be found and filled.
                View body = inflater.inflate(R.layout.point_detail_weather_information_custom_view_layout_body, mRoot.getBodyRoot(), true);
                ViewUtil.findViewById(body, TideInformationUpdateScheduleCustomView.class, R.id.point_detail_weather_information_update_info)
                        .initialize(mPointId);

                mHistory = ViewUtil.findViewById(body, LinearLayout.class, R.id.point_detail_weather_information_history);
                // Fills rows from whatever mEntities holds now, so reports loaded before the body
                // was built appear at once.
                updateHistory();

                // The map needs the fragment manager given to initialize. If it is already gone,
                // the map is left empty.
                GoogleMapViewCustomView map = ViewUtil.findViewById(body, GoogleMapViewCustomView.class, R.id.point_detail_weather_information_map);
                FragmentManager fm = mFragmentManagerRef != null ? mFragmentManagerRef.get() : null;
                if (fm != null) {
                    // A fresh unique tag per body lets the selection handler tell taps on this map
                    // from taps on other maps that post the same event.
                    mMapTag = OtherUtil.getUniqueString();
                    map.initialize(fm, mPointId, mMapTag, -1, true);
                } else {
                    map.setVisibility(GONE);
                }
            }

            @Override
            public void onOpenExpand() {
            }

            @Override
            public void onCloseExpand() {
            }
        });

        mTime = ViewUtil.findViewById(header, TextView.class, R.id.point_detail_weather_information_time);
        mWeatherImage = ViewUtil.findViewById(header, ImageView.class, R.id.point_detail_weather_information_weather_image);
        mWeatherText = ViewUtil.findViewById(header, TextView.class, R.id.point_detail_weather_information_weather_text);
        mWindDirectionBaseImage = ViewUtil.findViewById(header, ImageView.class, R.id.point_detail_weather_information_wind_direction_image_base);
        mWindDirectionStrengthImage = ViewUtil.findViewById(header, ImageView.class, R.id.point_detail_weather_information_wind_direction_image_strength);
        mWindDirectionWindImage = ViewUtil.findViewById(header, ImageView.class, R.id.point_detail_weather_information_wind_direction_image_wind);
        mDetail = ViewUtil.findViewById(header, TextView.class, R.id.point_detail_weather_information_detail);

        // The expand button lives in the footer and toggles mRoot open and closed.
        mRoot.setOpenCloseButton(ViewUtil.findViewById(footer, ImageView.class, R.id.point_detail_weather_information_expand_button));

        // First registration; the isRegistered check in onAttachedToWindow keeps the later attach
        // from registering twice.
        EventBus.getDefault().register(this);
    }

    /**
     * @param pointId    ポイントID
     * @param fm         地図を置くフラグメントマネージャ(子フラグメントマネージャ)
     * @param detailType 表示中のポイント詳細の種別
     */
    public void initialize(String pointId, FragmentManager fm, PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
        mPointId = pointId;
        // A new reference on each call; a null fm gives a reference whose get returns null, so the
        // body hides the map.
        mFragmentManagerRef = new WeakReference<>(fm);

        // Searched from this view, not the header, because the edit mark can sit anywhere in the
        // inflated layout.
        ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_weather_information_edit_mark)
                .initialize(detailType);

        // Shows what is stored now, then asks for newer reports.
        updateEntities();
        // Runs before the request so stored reports show immediately; the non-forced request keeps
        // the cache period that a swipe refresh skips.
        update();
        requestRefresh(false);
    }

    private void updateEntities() {
        GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        // An empty report list is handled like a missing header, leaving mEntities null rather
        // than empty.
        if (headerEntity == null || headerEntity.mList.size() == 0) {
            mEntities = null;
            return;
        }
        // The 24 hours up to the latest report.
        mEntities = GetPointWeatherInformationData.getValidList(headerEntity.mList, null);
    }

    private void update() {
        // Null and empty both mean no data: the images become the empty image, the texts are
        // cleared, and the detail shows the no-data text.
        if (mEntities == null || mEntities.size() == 0) {
            mTime.setText("");
            mWeatherImage.setImageResource(R.mipmap.empty);
            mWeatherText.setText("");
            mWindDirectionBaseImage.setImageResource(R.mipmap.empty);
            mWindDirectionStrengthImage.setImageResource(R.mipmap.empty);
            mWindDirectionWindImage.setImageResource(R.mipmap.empty);
            mDetail.setText(R.string.point_detail_weather_information_no_data);
        } else {
            // The list is newest first, so index 0 is the latest; with reports at 09:00 and 06:00
            // the header shows 09:00.
            GetPointWeatherInformationEntity entity = mEntities.get(0);
            mTime.setText(CalendarUtil.getMinimizeDateTimeStringFromDate(entity.mMeasurementDate));
            // The image depends on the measurement date as well as the weather id, while the text
            // depends on the id alone.
            mWeatherImage.setImageResource(WeatherTable.getImageResId(entity.mWeatherId, entity.mMeasurementDate));
            mWeatherText.setText(WeatherTable.getText(entity.mWeatherId));
            updateWindImages(entity);
            mDetail.setText(OtherUtil.createConditionDetailInPointDetailText(entity.mWeatherId, entity.mWindDirectionId, entity.mWindPowerId, entity.mWindTypeId, getContext()));
        }
        // Runs in both branches so stale rows are removed when data disappears; it does nothing
        // until the body exists.
        updateHistory();
    }

    /**
     * Same wind images as the tide information panel: the point's base direction, the strength
     * and the wind direction. A negative wind power (other than "no input") means no data.
     */
    private void updateWindImages(GetPointWeatherInformationEntity entity) {
        // The base image needs the point's own direction from the point list, so a point missing
        // there falls to the no-data images.
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(entity.mPointId);
        // A power equal to WIND_POWER_ID_NO_INPUT keeps the normal images even if that constant is
        // negative; any other negative power, or a missing point entry, switches all three images
        // to the no-data image.
        boolean isNoData = pointListEntity == null
                || (entity.mWindPowerId != GetPointWeatherInformationEntity.WIND_POWER_ID_NO_INPUT && entity.mWindPowerId < 0);
        if (isNoData) {
            mWindDirectionBaseImage.setImageResource(R.mipmap.cond_no_data);
            mWindDirectionStrengthImage.setImageResource(R.mipmap.cond_no_data);
            mWindDirectionWindImage.setImageResource(R.mipmap.cond_no_data);
        } else {
            mWindDirectionBaseImage.setImageResource(DirectionTable.getCondBaseImageResId(pointListEntity.mDirectinId));
            mWindDirectionStrengthImage.setImageResource(PowerTable.getWindImageResId(entity.mWindPowerId));
            mWindDirectionWindImage.setImageResource(DirectionTable.getCondImageResId(entity.mWindDirectionId));
        }
    }

    /**
     * One row per report of the last 24 hours: time, weather and the weather and wind text.
     */
    private void updateHistory() {
        // Null until setBodyView runs, so redraws before the panel is built update only the
        // header.
        if (mHistory == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so repeated refreshes never duplicate rows.
        mHistory.removeAllViews();
        // An empty list lets a null mEntities still leave the history emptied.
        List<GetPointWeatherInformationEntity> entities = mEntities != null ? mEntities : new ArrayList<GetPointWeatherInformationEntity>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (GetPointWeatherInformationEntity entity : entities) {
            // Not attached here so the row gets mHistory's layout params but is added only by
            // addView below.
            View row = inflater.inflate(R.layout.point_detail_weather_information_custom_view_row, mHistory, false);
            ViewUtil.findViewById(row, TextView.class, R.id.point_detail_weather_information_row_time)
                    .setText(CalendarUtil.getHHmmStringFromDate(entity.mMeasurementDate));
            ViewUtil.findViewById(row, ImageView.class, R.id.point_detail_weather_information_row_weather_image)
                    .setImageResource(WeatherTable.getImageResId(entity.mWeatherId, entity.mMeasurementDate));
            ViewUtil.findViewById(row, TextView.class, R.id.point_detail_weather_information_row_detail)
                    .setText(OtherUtil.createConditionDetailInPointDetailText(entity.mWeatherId, entity.mWindDirectionId, entity.mWindPowerId, entity.mWindTypeId, getContext()));
            mHistory.addView(row);
        }
    }

    private void requestRefresh(boolean isForce) {
        // Before initialize there is no point to ask about, so swipe refreshes arriving earlier
        // are ignored.
        if (mPointId == null) {
            return;
        }
        List<String> pointIds = new ArrayList<>();
        pointIds.add(mPointId);
        // The request covers this point alone; the null and empty arguments are passed as they
        // stand.
        new GetPointWeatherInformationWebApiProcess(pointIds, null, "", isForce).start();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Eventで発生したModelの変更はViewへ再描画通知しなければUIへ反映されない
    ////////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(GetPointWeatherInformationWebApiProcess.GetPointWeatherInformationWebApiProcessFinishedEvent event) {
        // Any finished request may have brought reports of this point into DataHolder.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            // Reloads before redrawing so the header and the rows both show DataHolder's latest
            // reports.
            updateEntities();
            update();
        }
    }

    /**
     * A swipe refresh asks again, ignoring the cache period.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        // Every swipe refresh posted on the default bus reaches each registered instance, so each
        // panel asks for its own point.
        requestRefresh(true);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
        // Only taps on this view's own map, on a point other than this one.
        if (mMapTag != null && mMapTag.equals(event.mTag) && event.mPointId != null && !event.mPointId.equals(mPointId)) {
            // Opens the weather detail of the tapped point; a tap on the point already shown does
            // nothing.
            TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION,
                    event.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered, so the check avoids a double registration on first
        // attach and restores registration after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops events reaching a detached view; reattaching registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
