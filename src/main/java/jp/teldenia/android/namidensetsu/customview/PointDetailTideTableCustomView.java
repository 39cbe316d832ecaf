/*
 * Shows one day's tide data for a point: a header grid with high tide, low tide, sun and moon
 * times, a chart, and an expandable body with prefecture, point and calendar selectors.
 * initialize() picks the date and tide ID from the point's stored entity, and update() then
 * renders from data cached in DataHolder. User actions (chart previous/next day, calendar date,
 * point choice) change mNowDate or mSelectedTideId and start TideTransactionProcess, plus
 * MoonPhaseTransactionProcess when the month changes, each raising mNumberApiCall. The EventBus
 * finish events lower that count and call update() again. The body views exist only after the
 * expand callback inflates them, so they can still be null.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MoonPhaseEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.db.TideListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.process.MoonPhaseTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TideTransactionProcess;
import jp.teldenia.android.namidensetsu.table.MoonPhaseTable;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.Counter;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * Once constructed, initialize() must run before update() has a date and tide ID to work with,
 * because mNowDate stays null until initialize() sets it.
 */
public class PointDetailTideTableCustomView extends LinearLayout {
    // ルート
    private ExpandLayoutCustomView mRoot;
    // カレンダー
    private CalendarCustomView mCalendar;
    // 都道府県選択
    private PrefectureSelectCustomView mPrefectureSelector;
    // ポイント選択
    private DropDownSelectorCustomView mPointSelector;
    // チャート
    private ChartCustomView mChart;
    // 選択中の日付
    private Date mNowDate;
    // 北海道など
    private int mSelectedPrefectureId;

    // 満潮
    private TextView mHighTide;
    // 干潮
    private TextView mLowTide;
    // 日の出、日没
    private TextView mSun;
    // 月の出、月没
    private TextView mMoon;

    // 選択中の潮汐ID
    private int mSelectedTideId;

    // 潮汐リスト
    private List<TideListEntity> mTideList;

    // APIコール数
    private Counter mNumberApiCall = new Counter();

    // ヘッダー表示中だった日付
    private int mLastTideIdInHeader = -1;
    /**
     * Together with the -1 tide ID, this minimum date makes the first update() see a change and
     * fill the header; after that the header is redrawn only when the tide ID or the date's epoch
     * millis differ from the stored pair.
     */
    private Date mLastDateInHeader = CalendarUtil.MINIMUM_CALENDAR.getTime();

    // カレンダー表示中だった日付
    private int mLastTideIdInBody= -1;
    /**
     * Same sentinel pair for the body, so the first update() always records a new body state.
     */
    private Date mLastDateInBody = CalendarUtil.MINIMUM_CALENDAR.getTime();

    /**
     * Every constructor ends in initViews, so inflation and EventBus registration happen whether
     * the view is built in code or from XML.
     */
    public PointDetailTideTableCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailTideTableCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailTideTableCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PointDetailTideTableCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * 初期化
     * @param context
     */
    private void initViews(final Context context) {
        // Passing this as the root attaches the inflated layout directly under this LinearLayout.
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.point_detail_tide_table_custom_view_layout, this);

        // ルート
        mRoot = ViewUtil.findViewById(root, ExpandLayoutCustomView.class, R.id.point_detail_tide_table_root);
        // Header and footer are inflated straight into the ExpandLayoutCustomView's own
        // containers, so they are always present; only the body is deferred.
        View header = inflater.inflate(R.layout.point_detail_tide_table_custom_view_layout_header, mRoot.getHeaderRoot(), true);
        View footer = inflater.inflate(R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true);

        // ヘルプボタンを非表示
        HelpButtonCustomView helpButton = ViewUtil.findViewById(footer, HelpButtonCustomView.class, R.id.point_detail_common_help);
        helpButton.setVisibility(View.GONE);

        // チャート
        mChart = ViewUtil.findViewById(root, ChartCustomView.class, R.id.point_detail_tide_table_chart);

        // 展開部用コールバック
        mRoot.setExpandLayoutCustomViewCallbacks(new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks() {
            // Runs when ExpandLayoutCustomView asks for the body, and only then are
            // mPrefectureSelector, mPointSelector and mCalendar assigned; until then they are
            // null, which is why initialize() and the chart callbacks null-check
            // mPrefectureSelector and mCalendar.
            @Override
            public void setBodyView() {
                View body = inflater.inflate(R.layout.point_detail_tide_table_custom_view_layout_body, mRoot.getBodyRoot(), true);
                Resources res = getResources();
                // 都道府県選択
                mPrefectureSelector = ViewUtil.findViewById(body, PrefectureSelectCustomView.class, R.id.point_detail_tide_table_prefecture_selector);
                // The callback uses mPointSelector, which is assigned further down this method;
                // the setSelectedPrefecture call at the end of setBodyView runs only after that
                // assignment, so the order of these steps must be kept.
                mPrefectureSelector.initialize(-1, false, new PrefectureSelectCustomView.OnSelectedPrefectureCallback() {
                    @Override
                    public void onSelectedPrefecture(int prefectureId) {
                        // A new prefecture replaces mTideList, so dropdown positions from now on
                        // index into this prefecture's list.
                        mSelectedPrefectureId = prefectureId;

                        // 該当地域の潮汐リストの取得
                        mTideList = DataHolder.getInstance().mTideListData.getEntities(mSelectedPrefectureId);

                        // リスト作成
                        List<String> pointNames = new ArrayList<>();
                        for(TideListEntity entity : mTideList) {
                            pointNames.add(entity.mName);
                        }
                        // The dropdown is rebuilt from scratch with the new names, dropping any
                        // earlier selection.
                        mPointSelector.initialize(res.getString(R.string.point_detail_tide_table_select_point), pointNames, true);

                        // 現在選択中のポイントを選択
                        int noId = mSelectedTideId;
                        // Looks for the currently selected tide ID in the new list. If it is found
                        // at index i, that row is selected and the view is redrawn. If the
                        // prefecture does not contain it, nothing is selected and the display
                        // keeps its previous point.
                        for(int i = 0; i < mTideList.size(); ++i) {
                            if(mTideList.get(i).mTideId == noId) {
                                // ポイント選択を切り替える
                                mPointSelector.setSelection(i);

                                mSelectedTideId = noId;
                                // データ更新
                                update();

                                break;
                            }
                        }
                    }
                });
                // ポイント選択
                mPointSelector = ViewUtil.findViewById(body, DropDownSelectorCustomView.class, R.id.point_detail_tide_table_point_selector);
                mPointSelector.initialize(res.getString(R.string.point_detail_tide_table_select_point), null, true);
                mPointSelector.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
                    // position is an index into mTideList, which must still be the list the
                    // dropdown names were built from.
                    @Override
                    public void onItemSelected(int position) {
                        // ポイントFIDの保存
                        mSelectedTideId = mTideList.get(position).mTideId;

                        // TIDEデータIDの取得
                        TideListEntity tideList = DataHolder.getInstance().mTideListData.getEntity(mSelectedTideId);
                        // Only a request is started here; the display changes when the finish
                        // event arrives and calls update(). The count of 1 fetches the single day
                        // mNowDate.
                        if(tideList != null) {
                            // 通信開始
                            TideTransactionProcess process = new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID, tideList.mTideDataId, mNowDate, 1, false);
                            process.start();
                            mNumberApiCall.updateCount(1);
                        }
                    }
                });

                // カレンダー
                mCalendar = ViewUtil.findViewById(body, CalendarCustomView.class, R.id.point_detail_tide_table_calendar);

                //TIDEデータを取得
                TideListEntity entity = DataHolder.getInstance().mTideListData.getEntity(mSelectedTideId);
                // The calendar is initialized with mNowDate as both arguments, and only when the
                // selected tide ID resolves to an entity.
                if (entity != null) {
                    mCalendar.initialize(mNowDate, mNowDate, entity.mTideDataId);
                }
                mCalendar.setCallback(new CalendarCustomView.OnSelectedDateCallback() {
                    @Override
                    public void onSelectedDate(Date nowDate) {
                        // A copy is kept, so later changes to the Date object the calendar passed
                        // in do not move mNowDate.
                        mNowDate = new Date(nowDate.getTime());

                        // 通信開始
                        TideListEntity tideList = DataHolder.getInstance().mTideListData.getEntity(mSelectedTideId);
                        if(tideList != null) {
                            TideTransactionProcess process = new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID, tideList.mTideDataId, mNowDate, 1, false);
                            process.start();
                            mNumberApiCall.updateCount(1);
                        }
                    }
                });

                // 都道府県を選択
                mPrefectureSelector.setSelectedPrefecture(mSelectedPrefectureId, true);
            }

            // Opening the body sends a tracking event; closing does nothing.
            @Override
            public void onOpenExpand() {
                TrackingManager manager =  TrackingManager.getInstance();
                manager.onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_18);
            }

            @Override
            public void onCloseExpand() { }
        });

        // The header grid has four columns (high tide, low tide, sun, moon) and two rows: row 0
        // holds the fixed labels added here.
        Resources res = getResources();
        GridLayout gridLayout = ViewUtil.findViewById(header, GridLayout.class, R.id.point_detail_tide_table_detail);
        gridLayout.addView(getDetailView(0, 0, res.getText(R.string.point_detail_tide_table_high_tide), inflater, gridLayout));
        gridLayout.addView(getDetailView(1, 0, res.getText(R.string.point_detail_tide_table_low_tide), inflater, gridLayout));
        gridLayout.addView(getDetailView(2, 0, res.getText(R.string.point_detail_tide_table_sun), inflater, gridLayout));
        gridLayout.addView(getDetailView(3, 0, res.getText(R.string.point_detail_tide_table_moon), inflater, gridLayout));

        // Row 1 holds the value cells, which start empty and are kept as fields so update() can
        // fill them.
        mHighTide = getDetailView(0, 1, "", inflater, gridLayout);
        mLowTide = getDetailView(1, 1, "", inflater, gridLayout);
        mSun = getDetailView(2, 1, "", inflater, gridLayout);
        mMoon = getDetailView(3, 1, "", inflater, gridLayout);

        gridLayout.addView(mHighTide);
        gridLayout.addView(mLowTide);
        gridLayout.addView(mSun);
        gridLayout.addView(mMoon);

        // The footer's image acts as the open/close button, switching between these two images.
        mRoot.setExpandImage(R.mipmap.expand_calendar);
        mRoot.setCollapseImage(R.mipmap.collapse_button);
        ImageView collapseButton = ViewUtil.findViewById(footer, ImageView.class, R.id.point_detail_common_expand_button);
        mRoot.setOpenCloseButton(collapseButton);

        // Event受け取り準備
        EventBus.getDefault().register(PointDetailTideTableCustomView.this);
    }

    /**
     * mNowDate starts as today, passed through CalendarUtil.getDateFromDate with 0, 0, 0; every
     * later fetch and cache lookup uses this value.
     */
    public void initialize(String pointId, PointDetailTideInformationOrder.DETAIL_TYPE type) {
        mNowDate = CalendarUtil.getDateFromDate(new Date(), 0, 0, 0);

        // 編集ボタンの設定
        TideInformationEditButtonCustomView editButton = ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark);
        editButton.initialize(type);

        // チャートの設定
        mChart.initialize(ChartCustomView.TYPE.TIDE_TABLE, false, getContext().getString(R.string.point_detail_tide_table_chart_ybrief));
        // Stepping a day on the chart moves mNowDate, keeps the calendar (if inflated) in step and
        // refetches; the redraw waits for the finish events.
        mChart.setCallback(new ChartCustomView.OnChangeDateCallback() {
            @Override
            public void onRequestPreviousDay() {
                // The month before and after the step is compared. For example, stepping back from
                // March 1 to February 28 gives different MONTH values, so the moon phase is
                // fetched again; stepping from March 2 to March 1 does not.
                Calendar old = Calendar.getInstance();
                old.setTime(mNowDate);

                mNowDate = CalendarUtil.getPrevDay(mNowDate, 1);

                Calendar next = Calendar.getInstance();
                next.setTime(mNowDate);

                if (mCalendar != null) {
                    mCalendar.setDate(mNowDate);
                }

                // 月が変わった場合は月齢も取得しなおす
                if (old.get(Calendar.MONTH) != next.get(Calendar.MONTH)) {
                    // 月齢（と表示イメージ）を取得
                    MoonPhaseTransactionProcess moonPhase = new MoonPhaseTransactionProcess(mNowDate, 1, true);
                    // One month change can start two requests (moon phase and tide), leaving
                    // mNumberApiCall at 2 until both finish events arrive.
                    moonPhase.start();
                    mNumberApiCall.updateCount(1);
                }

                // 潮汐も再度取得し直し

                // TIDEデータIDの取得
                TideListEntity tideList = DataHolder.getInstance().mTideListData.getEntity(mSelectedTideId);
                // With no resolvable tide ID no request is made, and the display stays as it was
                // even though the date has moved.
                if(tideList != null) {
                    // 通信開始
                    TideTransactionProcess process = new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID, tideList.mTideDataId, mNowDate, 1, false);
                    process.start();
                    mNumberApiCall.updateCount(1);
                }
            }

            @Override
            public void onRequestNextDay() {
                // Mirror of onRequestPreviousDay moving forward; for example, January 31 to
                // February 1 crosses a month and refetches the moon phase.
                Calendar old = Calendar.getInstance();
                old.setTime(mNowDate);

                mNowDate = CalendarUtil.getNextDay(mNowDate, 1);

                Calendar next = Calendar.getInstance();
                next.setTime(mNowDate);

                if (mCalendar != null) {
                    mCalendar.setDate(mNowDate);
                }

                // 月が変わった場合は月齢も取得しなおす
                if (old.get(Calendar.MONTH) != next.get(Calendar.MONTH)) {
                    // 月齢（と表示イメージ）を取得
                    MoonPhaseTransactionProcess moonPhase = new MoonPhaseTransactionProcess(mNowDate, 1, true);
                    moonPhase.start();
                    mNumberApiCall.updateCount(1);
                }

                // 潮汐も再度取得し直し

                // TIDEデータIDの取得
                TideListEntity tideList = DataHolder.getInstance().mTideListData.getEntity(mSelectedTideId);
                if(tideList != null) {
                    // 通信開始
                    TideTransactionProcess process = new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID, tideList.mTideDataId, mNowDate, 1, false);
                    process.start();
                    mNumberApiCall.updateCount(1);
                }
            }
        });

        // 現在のポイント情報の取得
        PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntityWithDb(pointId);
        // Without a stored point entity, the method returns before the tide ID is set and before
        // update(), so the header stays empty.
        if(entity == null) {
            // 見つからなかったので終わる
            return;
        }

        // ポイントの都道府県で初期表示
        mSelectedPrefectureId = entity.mPrefectureId;

        // 選択中ポイント一覧を取得
        mTideList = DataHolder.getInstance().mTideListData.getEntities(mSelectedPrefectureId);

        // 自分の潮汐IDを取得
        TideListEntity tideList = DataHolder.getInstance().mTideListData.getEntityFromTideDataId(entity.mTideDataId);
        // -1 marks "no tide point"; update() then finds no list entity and shows the no-data
        // state.
        if(tideList != null) {
            mSelectedTideId = tideList.mTideId;
        } else {
            mSelectedTideId = -1;
        }
        // Before the body is inflated the selector does not exist; setBodyView later selects the
        // same mSelectedPrefectureId itself.
        if (mPrefectureSelector != null) {
            // 都道府県の初期選択
            mPrefectureSelector.setSelectedPrefecture(mSelectedPrefectureId, false);
        }

        // 描画更新
        update();
    }

    /**
     * 表示切替
     */
    public void showMessageNoData(boolean isError) {
        // The no-data state is shown only when a fetch failed to find data and no request is
        // pending. For example, while one tide request is in flight (count 1) a missing cache
        // entry keeps the normal views; when its event lowers the count to 0, the next update()
        // shows the message.
        if(isError && mNumberApiCall.getCount() == 0) {
            mChart.setVisibility(View.INVISIBLE);

            // グリッド非表示
            GridLayout tideDetail = ViewUtil.findViewById(this, GridLayout.class, R.id.point_detail_tide_table_detail);
            tideDetail.setVisibility(View.GONE);

            // 開閉ボタン非表示
            ImageView image = ViewUtil.findViewById(this, ImageView.class, R.id.point_detail_common_expand_button);
            image.setVisibility(GONE);

            // サブタイトル非表示
            LinearLayout subTitle = ViewUtil.findViewById(this, LinearLayout.class, R.id.point_detail_tide_table_layout_sub_title);
            subTitle.setVisibility(GONE);

            // 該当データがありません表示
            TextView text = ViewUtil.findViewById(this, TextView.class, R.id.point_detail_tide_table_chart_no_data);
            text.setVisibility(VISIBLE);
        } else {
            // update() always calls this with false first, so every redraw starts from the normal
            // visible state before any bail-out switches it.
            mChart.setVisibility(View.VISIBLE);

            // グリッド表示
            GridLayout tideDetail = ViewUtil.findViewById(this, GridLayout.class, R.id.point_detail_tide_table_detail);
            tideDetail.setVisibility(View.VISIBLE);

            // 開閉ボタン表示
            ImageView image = ViewUtil.findViewById(this, ImageView.class, R.id.point_detail_common_expand_button);
            image.setVisibility(VISIBLE);

            // サブタイトル表示
            LinearLayout subTitle = ViewUtil.findViewById(this, LinearLayout.class, R.id.point_detail_tide_table_layout_sub_title);
            subTitle.setVisibility(VISIBLE);

            // 該当データがありません非表示
            TextView text = ViewUtil.findViewById(this, TextView.class, R.id.point_detail_tide_table_chart_no_data);
            text.setVisibility(GONE);
        }
    }

    /**
     * 表示更新
     */
    public void update() {
        // 表示切替
        showMessageNoData(false);

        // 選択中のデータを取得
        TideListEntity listEntity = DataHolder.getInstance().mTideListData.getEntity(mSelectedTideId);
        // Each bail-out below switches to the no-data state, which takes effect only if no request
        // is pending.
        if(listEntity == null) {
            // 取得できない場合は終わる
            showMessageNoData(true);
            return;
        }

        // サブタイトル更新
        TextView sub = ViewUtil.findViewById(this, TextView.class, R.id.point_detail_tide_table_sub_title);
        sub.setText(listEntity.mName);

        // 対象の日付のTIDEデータを取得
        List<TideEntity> tideEntityList = DataHolder.getInstance().mTideData.getEntities(listEntity.mTideDataId, mNowDate, 1);
        if(tideEntityList == null) {
            // 取得できない場合は終わる
            showMessageNoData(true);
            return;
        }

        // Only the first entity is used, since the lookup asks for one day starting at mNowDate.
        TideEntity tideEntity = tideEntityList.get(0);
        if(tideEntity == null) {
            // 取得できない場合は終わる
            showMessageNoData(true);
            return;
        }

        // 月齢を取得
        int imageId = -1;
        String age = "";
        MoonPhaseEntity moonPhaseEntity = DataHolder.getInstance().mMoonPhaseData.getEntity(mNowDate);
        if(moonPhaseEntity != null) {
            imageId = moonPhaseEntity.mImageId;
            age = String.valueOf(moonPhaseEntity.mAge);
        }

        // ヘッダー表示更新
        if(mSelectedTideId != mLastTideIdInHeader || mNowDate.getTime() != mLastDateInHeader.getTime()) {
            // サブタイトル
            String brief = getContext().getString(R.string.point_detail_tide_table_brief, CalendarUtil.getDateTimeFromDate(tideEntity.mDate), tideEntity.mSeaTide, age);
            TextView briefTextView = ViewUtil.findViewById(this, TextView.class, R.id.point_detail_tide_table_brief);
            briefTextView.setText(brief);

            // 月画像取得
            ImageView moonImageView = ViewUtil.findViewById(this, ImageView.class, R.id.point_detail_tide_table_moon_image);
            moonImageView.setImageResource(MoonPhaseTable.getImageResId(imageId));

            // チャートの更新
            drawChartImage(tideEntity);

            mLastTideIdInHeader = mSelectedTideId;
            mLastDateInHeader = mNowDate;

            // At most three high and three low tides are shown; each loop stops at the first empty
            // time string. For example, times "05:12", "17:40", "" give two lines joined by a
            // newline.
            int loop = 3;
            StringBuilder stringBuilder = SharedStringBuilder.get();

            // 満潮
            for(int t = 0; t < loop && !"".equals(tideEntity.mHighTideTime[t]) ; ++t) {
                if(t != 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getContext().getString(R.string.point_detail_tide_table_grid_tide, tideEntity.mHighTideTime[t], tideEntity.mHighTideValue[t]));
            }
            mHighTide.setText(stringBuilder.toString());

            stringBuilder = SharedStringBuilder.get();
            // 干潮
            for(int t = 0; t < loop && !"".equals(tideEntity.mLowTideTime[t]) ; ++t) {
                if(t != 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getContext().getString(R.string.point_detail_tide_table_grid_tide, tideEntity.mLowTideTime[t], tideEntity.mLowTideValue[t]));
            }
            mLowTide.setText(stringBuilder.toString());

            // 日の出入り
            stringBuilder = SharedStringBuilder.get();
            // Sun and moon cells are always two lines, rise then set, even if a time string is
            // empty.
            stringBuilder.append(getContext().getString(R.string.point_detail_tide_table_grid_rise, tideEntity.mSunRiseTime));
            stringBuilder.append("\n");
            stringBuilder.append(getContext().getString(R.string.point_detail_tide_table_grid_set, tideEntity.mSunSetTime));
            mSun.setText(stringBuilder.toString());

            // 月の出入り
            stringBuilder = SharedStringBuilder.get();
            stringBuilder.append(getContext().getString(R.string.point_detail_tide_table_grid_rise, tideEntity.mMoonRiseTime));
            stringBuilder.append("\n");
            stringBuilder.append(getContext().getString(R.string.point_detail_tide_table_grid_set, tideEntity.mMoonSetTime));
            mMoon.setText(stringBuilder.toString());
        }

        if(mHighTide == null) {
            return;
        }

        // カレンダー表示更新
        if(mSelectedTideId != mLastTideIdInBody || mNowDate.getTime() != mLastDateInBody.getTime()) {
            // Records the body's tide ID and date so later calls can tell whether either changed.
            mLastTideIdInBody = mSelectedTideId;
            mLastDateInBody = mNowDate;
        }
    }

    /**
     * チャートを描画
     */
    private void drawChartImage(TideEntity tideEntity) {
        // Builds the chart series from the entity: one level per hour starting at the entity's day
        // with the time parts passed as 0, 0, 0.
        List<Date> dates = new ArrayList<>();
        List<Float> levels = new ArrayList<>();
        List<ChartCustomView.BriefData> briefData = new ArrayList<>();

        Date day = CalendarUtil.getDateFromDate(tideEntity.mDate, 0, 0, 0);

        // 潮位
        long date = day.getTime();
        // Each level is placed 3,600,000 ms after the previous one, so 24 levels land at 00:00
        // through 23:00; a level string that is not a number makes Float.valueOf throw
        // NumberFormatException.
        for(String level : tideEntity.mLevels) {
            dates.add(new Date(date));
            levels.add(Float.valueOf(level));
            date += 1000L * 60L * 60L;
        }

        // 満潮
        for(int i = 0; i < 3 && !"".equals(tideEntity.mHighTideTime[i]); ++i) {
            ChartCustomView.BriefData brief = new ChartCustomView.BriefData();
            brief.mPosition = ChartCustomView.BriefData.POSITION.UPPER;
            brief.mDate = CalendarUtil.getDateFromDate(day, tideEntity.mHighTideTime[i]);
            brief.mBrief = SharedStringBuilder.get().append(tideEntity.mHighTideValue[i]).append("cm").toString();
            briefData.add(brief);
        }

        // 干潮
        for(int i = 0; i < 3 && !"".equals(tideEntity.mLowTideTime[i]); ++i) {
            ChartCustomView.BriefData brief = new ChartCustomView.BriefData();
            brief.mPosition = ChartCustomView.BriefData.POSITION.LOWER;
            brief.mDate = CalendarUtil.getDateFromDate(day, tideEntity.mLowTideTime[i]);
            brief.mBrief = SharedStringBuilder.get().append(tideEntity.mLowTideValue[i]).append("cm").toString();
            briefData.add(brief);
        }

        // Sunrise and sunset are passed as a two-element array, and the third series argument is
        // null.
        String[] sun = { tideEntity.mSunRiseTime, tideEntity.mSunSetTime };
        mChart.update(dates, levels, null, briefData, sun, mNowDate, false);
    }

    /**
     * 表示
     *
     * @param col グリッド
     * @param row グリッド
     * @param text 表示テキスト
     * @param inflater インフレーター
     * @param gridLayout 追加先
     * @return 表示
     */
    private TextView getDetailView(int col, int row, CharSequence text, LayoutInflater inflater, ViewGroup gridLayout) {
        // Row 0 cells use the gray layout centered as labels; any other row uses the light layout
        // aligned to the top for multi-line values. The view is inflated without attaching, so the
        // caller adds it.
        TextView detail;
        if(row == 0) {
            detail = (TextView)inflater.inflate(R.layout.point_detail_point_guide_detail_gray, gridLayout, false);
            detail.setGravity(Gravity.CENTER);
        } else {
            detail = (TextView)inflater.inflate(R.layout.point_detail_point_guide_detail_light, gridLayout, false);
            detail.setGravity(Gravity.TOP);
        }
        detail.setText(text);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // Width 0 with column weights splits the grid width by weight: 3, 3, 2 and 2 give the tide
        // columns 3/10 each and the sun and moon columns 2/10 each.
        layoutParams.width = 0;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        float weight = 3;
        if(col == 2 || col == 3) {
            weight = 2;
        }
        layoutParams.columnSpec = GridLayout.spec(col, GridLayout.FILL, weight);
        layoutParams.rowSpec = GridLayout.spec(row, GridLayout.FILL, 1.0f);
        detail.setLayoutParams(layoutParams);
        return detail;
    }

    //--------------------------------------------------
    // Event受け取り
    //--------------------------------------------------
    /**
     * 潮汐情報の通信が終了した
     * @param event イベント
     */
    public void onEventMainThread(TideTransactionProcess.TideTransactionProcessFinishedEvent event) {
        // Each finish event lowers the pending count before update(), so the no-data check inside
        // update() sees the count after this request.
        mNumberApiCall.updateCount(-1);

        update();
    }

    /**
     * A moon phase result also triggers update(); the header redraws only if the tide ID or date
     * changed since its last redraw.
     */
    public void onEventMainThread(MoonPhaseTransactionProcess.MoonPhaseTransactionProcessFinishedEvent event) {
        mNumberApiCall.updateCount(-1);

        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers again when the view returns to a window after a detach.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering on detach stops finish events from reaching a view that is no longer on
        // screen.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
