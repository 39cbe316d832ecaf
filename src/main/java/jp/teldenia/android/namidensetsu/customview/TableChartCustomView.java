/*
 * Shows a forecast as a table: a header row placed in a LinearLayout, and below it a full-size,
 * non-scrolling list of top, date and hourly rows. Callers build a ChartData of element objects
 * and pass it to initialize together with a TYPE and an hour span. update and setSpan later
 * replace the data or the span. Each of these three calls thins the hourly rows to every span-th
 * hour, sets the list height and recomputes per-column min/max ranges, then notifies the adapter.
 * The adapter inflates a layout for each element kind from the TYPE, caches each row's child views
 * in a tag holder and fills them with text and bar levels scaled from the ranges; when enabled, a
 * final row holds a weekly button that calls the registered callback.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.WeatherMiniTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TableChartCustomView extends LinearLayout {
    /**
     * Each constant supplies the header, date, hourly and top layout ids for one table style. A
     * SIMPLE constant shares all four layouts with its full counterpart and differs only in the
     * mType checks made during sizing and binding. LFM_SIMPLE and LFM_ALL have their own header
     * and top layouts but reuse the all-tide date and hourly layouts.
     */
    public  enum TYPE {
        ALL_TIDE_SIMPLE() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_top;}},
        TIDE_AND_WIND_SIMPLE() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_top;}},
        WIND_AND_SEA_TIDE_SIMPLE() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_top;}},
        ALL_TIDE() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_top;}},
        TIDE_AND_WIND() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_tide_and_wind_normal_top;}},
        WIND_AND_SEA_TIDE() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_wind_and_sea_tide_top;}},
        /**
         * FAR has no top layout id, so FAR data must not contain ChartTop elements; setFarElement
         * also has no top branch and would cast such an element to ChartAllTideNormal.
         */
        FAR() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_far_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_far_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_far_normal;} int getTopResId(){return -1;}},
        LFM_SIMPLE() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_lfm_tide_normal_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_lfm_tide_normal_top;}},
        LFM_ALL() {int getHeaderResId(){return R.layout.table_chart_custom_view_type_lfm_tide_normal_header;} int getDateResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_date;} int getNormalResId(){return R.layout.table_chart_custom_view_type_all_tide_normal_normal;} int getTopResId(){return R.layout.table_chart_custom_view_type_lfm_tide_normal_top;}},
        /**
         * NOTHING returns 0 for every layout, which is not a resource id, while initialize
         * inflates the header id unconditionally, so this constant cannot be passed to initialize.
         */
        NOTHING() {int getHeaderResId(){return 0;} int getDateResId(){return 0;} int getNormalResId(){return 0;} int getTopResId(){return 0;}},
        ;

        abstract int getHeaderResId();
        abstract int getDateResId();
        abstract int getNormalResId();
        abstract int getTopResId();
    }

    /**
     * These kinds are stored in every ChartElement. They decide which layout a row inflates, which
     * cast the binders apply, and whether a recycled row view can be reused for another element.
     */
    public static final int ELEMENT_TYPE_TOP = 0;
    public static final int ELEMENT_TYPE_DATE = 1;
    public static final int ELEMENT_TYPE_NORMAL = 2;
    /**
     * Number of element heights that the LFM_SIMPLE list height covers. Unlike the other simple
     * types it adds no extra pixel per row.
     */
    public static final int SIMPLE_NUM_LFM = 8;
    /**
     * Fired from the weekly button row that the adapter appends when setShowWeeklyButton(true) has
     * been called.
     */
    public interface OnClickButtonCallBack {
        void onWeeklyClick();
    }
    /**
     * Read both by createChartData, which adds the button height, and by the adapter, which adds
     * one position. Set it before initialize or update so that the list height and the row count
     * agree.
     */
    private boolean mIsShowWeeklyButton = false;

    public void setCallback(OnClickButtonCallBack callback) {
        this.mCallback = callback;
    }

    private OnClickButtonCallBack mCallback;

    /**
     * Base of every row model; subclasses set mElementType in their constructors, and renderers
     * cast on it, so the concrete class must match both that kind and the active TYPE.
     */
    public static class ChartElement {
        public int mElementType;
    }

    public static class ChartTop extends ChartElement {
        public ChartTop() {
            mElementType = ELEMENT_TYPE_TOP;
        }
    }

    public static class ChartDate extends ChartElement {
        public ChartDate() {
            mElementType = ELEMENT_TYPE_DATE;
        }
        public Date mDate;
        public String mSeaTide;
    }

    public static class ChartNormal extends ChartElement {
        public ChartNormal() {
            mElementType = ELEMENT_TYPE_NORMAL;
        }
        public int mWeatherId;
        public Date mDate;
        public Date mSunRise;
        public Date mSunSet;
    }

    /**
     * Up to three update times for the all-tide top row; a null date leaves its TextView with
     * whatever text the layout already has.
     */
    public static class ChartAllTideTop extends ChartTop {
        public Date mUpdatedDate1;
        public Date mUpdatedDate2;
        public Date mUpdatedDate3;
    }

    public static class ChartAllTideDate extends ChartDate { }

    /**
     * Numeric fields are kept as text. calcMinMax parses wind speed, tide height, tide level and
     * tide cycle with Float.valueOf, so each must be null or a parsable number. Temperature and
     * rain are only displayed, and "-999" or empty text is shown as "-".
     */
    public static class ChartAllTideNormal extends ChartNormal {
        public String mTemperature;
        public String mRain;
        public String mWindSpeed;
        public int mWindDirectionId;
        public String mTideHeight;
        public int mTideDirectionId;
        public String mTideCycle;
        public String mTideLevel;
    }

    public static class ChartTideAndWindTop extends ChartTop {
        public Date mUpdatedDate1;
        public Date mUpdatedDate2;
        public Date mUpdatedDate3;
        public Date mUpdatedDate4;
    }

    public static class ChartTideAndWindDate extends ChartDate { }

    /**
     * calcMinMax gathers ranges for both wind speeds, both tide heights and the tide level of
     * these rows, so those five strings must be null or numeric.
     */
    public static class ChartTideAndWindNormal extends ChartNormal {
        public String mWrfWindSpeed;
        public int mWrfWindDirectionId;
        public String mMsmWindSpeed;
        public int mMsmWindDirectionId;
        public String mSwanTideSpeed;
        public int mSwanTideDirectionId;
        public String mSwanTideCycle;
        public String mSwanTideHeight;
        public String mCwmTideSpeed;
        public int mCwmTideDirectionId;
        public String mCwmTideHeight;
        public String mCwmTideCycle;
        public String mTideLevel;
    }

    public static class ChartWindAndSeaTideTop extends ChartTop {
        public Date mUpdatedDate1;
        public Date mUpdatedDate2;
    }

    public static class ChartWindAndSeaTideDate extends ChartDate { }

    /**
     * Ranges are gathered for the two wind speeds and the tide level, so each must be null or
     * numeric text.
     */
    public static class ChartWindAndSeaTideNormal extends ChartNormal {
        public String mWrfWindSpeed;
        public int mWrfWindDirectionId;
        public String mMsmWindSpeed;
        public int mMsmWindDirectionId;
        public String mTideLevel;
    }

    /**
     * Ordered rows as supplied by the caller, mixing top, date and hourly elements.
     * createSpannedElements keeps every non-hourly element and thins only the hourly ones.
     */
    public static class ChartData {
        public List<ChartElement> mElements = new ArrayList<>();
    }

    /**
     * List sized by setFullSizeHeight from createChartData rather than by its content; it hosts
     * every row below the header.
     */
    private FullSizeListView mBodyTable;
    private LinearLayout mHeaderTable;

    private TYPE mType;
    private int mSpan;
    /**
     * Unthinned source data; replaced by initialize and update, and re-thinned whenever setSpan
     * changes mSpan.
     */
    private ChartData mChartData;

    /**
     * Derived list the adapter reads by position; rebuilt only in createChartData and never edited
     * in place.
     */
    private List<ChartElement> mSpannedElements;

    /**
     * Value ranges over the thinned hourly rows, used to scale bar levels. calcMinMax replaces
     * only the ranges its TYPE needs, so the others keep whatever they held from an earlier type.
     */
    private MinMax mAllWindSpeed;
    private MinMax mAllTideHeight;
    private MinMax mTideLevel;
    private MinMax mTideCycle;
    private MinMax mWrfWindSpeed;
    private MinMax mMsmWindSpeed;
    private MinMax mSwanTideHeight;
    private MinMax mCwmTideHeight;

    public TableChartCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public TableChartCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TableChartCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TableChartCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void setShowWeeklyButton(boolean showWeeklyButton) {
        mIsShowWeeklyButton = showWeeklyButton;
    }

    /**
     * Inflates the shell layout into this vertical layout and keeps the header container and body
     * list. Every constructor calls it, so both fields are set before any public method runs.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        final View inflate = LayoutInflater.from(context).inflate(R.layout.table_chart_custom_view_layout, this);
        mHeaderTable = ViewUtil.findViewById(inflate, LinearLayout.class, R.id.table_chart_header_table);
        mBodyTable = ViewUtil.findViewById(inflate, FullSizeListView.class, R.id.table_chart_body_table);
    }

    /**
     * Must be called before update or setSpan; createChartData switches on mType, and a null mType
     * in a switch throws NullPointerException.
     */
    public void initialize(TYPE type, ChartData chartData, int span) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        mType = type;
        mSpan = span;
        mChartData = chartData;
        // The data is thinned before any view work because the header and adapter steps below
        // depend on mType, and the adapter immediately reads mSpannedElements.
        createChartData();

        mHeaderTable.removeAllViews();
        // The header is rebuilt on every call, so switching TYPE on the same view replaces the
        // previous header instead of stacking a second one.
        mHeaderTable.addView(inflater.inflate(mType.getHeaderResId(), this, false));

        switch (mType) {
            case ALL_TIDE_SIMPLE:
            case LFM_SIMPLE:
            case TIDE_AND_WIND_SIMPLE:
            case WIND_AND_SEA_TIDE_SIMPLE:
            case FAR:

                // Only the tide-and-wind simple header has its ten column labels shrunk to the
                // simple font size, in pixels; the other types keep the sizes from their layouts.
                if (mType == TYPE.TIDE_AND_WIND_SIMPLE) {
                    float size = (float)getResources().getDimensionPixelSize(R.dimen.table_chart_font_size_simple);
                    TextView textView;
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_wrf_wind_direction);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_wrf_wind_speed);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_msm_wind_direction);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_msm_wind_speed);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_swan_tide_direction);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_swan_tide_height);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_swan_tide_cycle);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_cwm_tide_direction);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_cwm_tide_height);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    textView = ViewUtil.findViewById(mHeaderTable, TextView.class, R.id.table_chart_type_tide_and_wind_header_cwm_tide_cycle);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }

                // For simple and FAR tables the list is made inert: no touch, focus or scroll bar,
                // so it acts as a static block inside whatever scrolls around it.
                mBodyTable.setEnabled(false);
                mBodyTable.setFocusable(false);
                mBodyTable.setFocusableInTouchMode(false);
                mBodyTable.setVerticalScrollBarEnabled(false);
                break;
            default:
                break;
        }

        // The adapter is created once and reused; later calls only notify it, and it reads mType
        // and mSpannedElements live on each query.
        if (mBodyTable.getAdapter() == null) {
            mBodyTable.setAdapter(new BodyAdapter());
        }
        ((BodyAdapter)mBodyTable.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Replaces the data but keeps the TYPE, span and header. The adapter may still be null if
     * initialize never ran, yet createChartData runs regardless and needs mType.
     */
    public void update(ChartData chartData) {
        mChartData = chartData;
        createChartData();
        BodyAdapter adapter = (BodyAdapter)mBodyTable.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Before initialize has attached the adapter only the span is stored; the thinning happens
     * when initialize later calls createChartData.
     */
    public void setSpan(int span) {
        mSpan = span;
        BodyAdapter adapter = (BodyAdapter)mBodyTable.getAdapter();
        if (adapter != null) {
            createChartData();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Thins the data, sets the body height and recomputes the ranges, in that order, because both
     * the height and calcMinMax use the thinned list.
     */
    private void createChartData() {
        // Button height is applied only in the default branch; the simple types get fixed heights
        // that leave out the button.
        int buttonHeight = mIsShowWeeklyButton ? getResources().getDimensionPixelSize(R.dimen.week_item_height) : 0;
        // Only FAR thins with dateSpanSame set, which delays spanning until the first hourly row
        // that has a weather id.
        if (mType != TYPE.FAR) {
            mSpannedElements = createSpannedElements(mChartData, mSpan);
        } else {
            mSpannedElements = createSpannedElements(mChartData, mSpan, true);
        }

        switch (mType) {
            case ALL_TIDE_SIMPLE:
            case LFM_SIMPLE:
            case TIDE_AND_WIND_SIMPLE:
            case WIND_AND_SEA_TIDE_SIMPLE:
                // Simple tables get a fixed height whatever the data size. Example: with a 40 px
                // element height the list is (40 + 1) * 16 = 656 px tall.
                final int simpleListNum = 16;
                int elementHeight = getResources().getDimensionPixelSize(R.dimen.table_chart_element_height);
                int fullHeight = (elementHeight + 1) * simpleListNum;
                if (mType == TYPE.LFM_SIMPLE) {
                    // LFM_SIMPLE replaces that with exactly eight element heights, e.g. 40 * 8 =
                    // 320 px with no per-row pixel.
                    fullHeight = elementHeight * SIMPLE_NUM_LFM;
                }
                mBodyTable.setFullSizeHeight(fullHeight);
                break;
            default:
                // Other types grow with the data: one element height plus one pixel for each
                // thinned row, plus the weekly button height. Example: 10 rows at 40 px with a 60
                // px button give 41 * 10 + 60 = 470 px.
                fullHeight = (getResources().getDimensionPixelSize(R.dimen.table_chart_element_height) + 1) * mSpannedElements.size();
                mBodyTable.setFullSizeHeight(fullHeight + buttonHeight);
                break;
        }

        calcMinMax();
    }

    /**
     * Standard thinning: spanning starts right away at the first hourly row whose hour is a
     * multiple of span.
     */
    public static List<ChartElement> createSpannedElements(ChartData chartData, int span) {
        List<ChartElement> result = createSpannedElements(chartData, span, false);
        return result;
    }

    /**
     * span must be at least 1, because hour % span divides by it. With null data the result is an
     * empty list, so the adapter shows only the optional button.
     */
    public static List<ChartElement> createSpannedElements(ChartData chartData, int span, boolean dateSpanSame) {
        List<ChartElement> elements = new ArrayList<>();
        if (chartData == null) {
            return elements;
        }
        List<ChartElement> listTarget = chartData.mElements;

        int count = 0;
        boolean isTopDateTarget = false;
        // In standard mode hourly rows are eligible from the start; in date-span mode they are
        // held back until the weather gate below opens.
        boolean isAddFullsize = !dateSpanSame;
        int validFullsizeCounter = 0;

        for (int i = 0; i < listTarget.size(); ++i) {
            ChartElement element = listTarget.get(i);
            // Top and date elements pass through in order and do not advance count, so the span
            // rhythm continues across day boundaries.
            if (element.mElementType != ELEMENT_TYPE_NORMAL) {
                elements.add(element);
                continue;
            }
            ChartNormal normalElement = (ChartNormal)element;

            // 24時間表示から、スパン指定
            if (dateSpanSame && !isAddFullsize) {
                // The first hourly row with a weather id opens the gate. At that point the output
                // holds only top and date elements, and every date except the one added last is
                // removed, so the table starts with the day of that row.
                if (normalElement.mWeatherId != 0) {
                    isAddFullsize = true;
                    boolean flag = false;
                    // Scanning from the end, the first date met sets flag and survives; each
                    // earlier date is removed. Removing at j going downward leaves the unscanned
                    // lower indices unchanged.
                    for (int j = elements.size()-1; j >= 0; --j) {
                        ChartElement item = elements.get(j);
                        if (item.mElementType == TableChartCustomView.ELEMENT_TYPE_DATE) {
                            if (flag) {
                                elements.remove(j);
                            } else {
                                flag = true;
                            }
                        }
                    }
                } else {
                    // Hourly rows without a weather id are counted while the gate is still closed;
                    // once span of them have been seen the whole input is redone in standard mode.
                    // Example: span 3 and three leading rows with id 0 give a standard result.
                    if (++validFullsizeCounter >= span) {
                        return createSpannedElements(chartData, span, false);
                    }
                }
            }

            // 日付チェック
            if (!isTopDateTarget) {
                Date date = normalElement.mDate;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);   //HOURは12時間表記
                // The start row is fixed once, at the first hourly row whose hour of day is a
                // multiple of span. Example: span 3 with rows at 1, 2, 3, 4 … starts at 3.
                isTopDateTarget = ((hour % span) == 0);
            }

            // After the start, count cycles from 0 to span−1 and only rows at count 0 are kept.
            // Example: span 3 from 03:00 keeps 03, 06, 09 …, while span 1 keeps every row.
            if (isTopDateTarget && isAddFullsize) {
                if (count == 0) {
                    elements.add(element);
                }
                count++;
                count %= span;
            }
        }

        return elements;
    }

    /**
     * Each branch starts new ranges and feeds them every hourly row of the thinned list, casting
     * to the model class its TYPE implies; a mismatched class throws ClassCastException.
     */
    private void calcMinMax() {
        switch (mType) {
            case ALL_TIDE_SIMPLE:
            case LFM_SIMPLE:
            case FAR:
                // FAR shares the all-tide ranges because it renders ChartAllTideNormal rows and
                // reads mAllWindSpeed and mTideCycle.
                mAllWindSpeed = new MinMax();
                mAllTideHeight = new MinMax();
                mTideLevel = new MinMax();
                mTideCycle = new MinMax();
                for (ChartElement element : mSpannedElements) {
                    if (element.mElementType == ELEMENT_TYPE_NORMAL) {
                        ChartAllTideNormal nor = (ChartAllTideNormal)element;
                        mAllWindSpeed.addValue(nor.mWindSpeed);
                        mAllTideHeight.addValue(nor.mTideHeight);
                        mTideLevel.addValue(nor.mTideLevel);
                        mTideCycle.addValue(nor.mTideCycle);
                    }
                }
                break;
            case ALL_TIDE:
            case LFM_ALL:
                mAllWindSpeed = new MinMax();
                mAllTideHeight = new MinMax();
                mTideLevel = new MinMax();
                mTideCycle = new MinMax();
                for (ChartElement element : mSpannedElements) {
                    if (element.mElementType == ELEMENT_TYPE_NORMAL) {
                        ChartAllTideNormal nor = (ChartAllTideNormal)element;
                        mAllWindSpeed.addValue(nor.mWindSpeed);
                        mAllTideHeight.addValue(nor.mTideHeight);
                        mTideLevel.addValue(nor.mTideLevel);
                        mTideCycle.addValue(nor.mTideCycle);
                    }
                }
                break;
            case TIDE_AND_WIND_SIMPLE:
            case TIDE_AND_WIND:
                mWrfWindSpeed = new MinMax();
                mMsmWindSpeed = new MinMax();
                mSwanTideHeight = new MinMax();
                mCwmTideHeight = new MinMax();
                mTideLevel = new MinMax();
                for (ChartElement element : mSpannedElements) {
                    if (element.mElementType == ELEMENT_TYPE_NORMAL) {
                        ChartTideAndWindNormal nor = (ChartTideAndWindNormal)element;
                        mWrfWindSpeed.addValue(nor.mWrfWindSpeed);
                        mMsmWindSpeed.addValue(nor.mMsmWindSpeed);
                        mSwanTideHeight.addValue(nor.mSwanTideHeight);
                        mCwmTideHeight.addValue(nor.mCwmTideHeight);
                        mTideLevel.addValue(nor.mTideLevel);
                    }
                }
                break;
            case WIND_AND_SEA_TIDE_SIMPLE:
            case WIND_AND_SEA_TIDE:
                mWrfWindSpeed = new MinMax();
                mMsmWindSpeed = new MinMax();
                mTideLevel = new MinMax();
                for (ChartElement element : mSpannedElements) {
                    if (element.mElementType == ELEMENT_TYPE_NORMAL) {
                        ChartWindAndSeaTideNormal nor = (ChartWindAndSeaTideNormal)element;
                        mWrfWindSpeed.addValue(nor.mWrfWindSpeed);
                        mMsmWindSpeed.addValue(nor.mMsmWindSpeed);
                        mTideLevel.addValue(nor.mTideLevel);
                    }
                }
                break;
            default:
                break;
        }

    }
    /**
     * Upper limit on data rows that the adapter reports for simple types, whatever the number of
     * thinned rows.
     */
    private static final int SIMPLE_NUM = 16;

    /**
     * Treats empty text and the literal "-999" as having no value; the binders then show "-".
     */
    private boolean isValidText(String t) {
        return !OtherUtil.isEmptyString(t) && !"-999".equals(t);
    }

    /**
     * The three simple wrappers only forward with isTypeSimple set to true; any difference between
     * simple and full rows comes from that flag and from mType checks.
     */
    private void setAllTideSimpleElement(View inflate, ChartElement element, TypeHolder holder) {
        setAllTideElement(inflate, element, holder, true);
    }

    private void setTideAndWindSimpleElement(View inflate, ChartElement element, TypeHolder holder) {
        setTideAndWindElement(inflate, element, holder, true);
    }

    private void setWindAndSeaTideSimpleElement(View inflate, ChartElement element, TypeHolder holder) {
        setWindAndSeaTideElement(inflate, element, holder, true);
    }

    /**
     * Binds one row view for the all-tide types, both LFM types included. Top and date rows are
     * looked up each time, while hourly rows cache their child views in the row's TypeHolder.
     */
    private void setAllTideElement(final View inflate, final ChartElement element, final TypeHolder holder, boolean isTypeSimple) {
        switch (element.mElementType) {
            case ELEMENT_TYPE_TOP:
                final ChartAllTideTop top = (ChartAllTideTop)element;
                // Each update date is written only when present, so a recycled top view may keep
                // the text of an earlier binding when a later top row has a null date.
                if (top.mUpdatedDate1 != null) {
                    ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_top_update_date1).setText(getUpdateDateStringInTop(top.mUpdatedDate1));
                }
                if (top.mUpdatedDate2 != null) {
                    ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_top_update_date2).setText(getUpdateDateStringInTop(top.mUpdatedDate2));
                }
                if (top.mUpdatedDate3 != null) {
                    ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_top_update_date3).setText(getUpdateDateStringInTop(top.mUpdatedDate3));
                }
                break;
            case ELEMENT_TYPE_DATE:
                final ChartAllTideDate date = (ChartAllTideDate)element;
                ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_date_date).setText(getDateStringInDate(date.mDate, date.mSeaTide));
                break;
            default:
                final ChartAllTideNormal normal = (ChartAllTideNormal)element;
                TypeHolder viewHolder = holder;

                // mViewHolder is null only for a newly inflated row, since getView replaces the
                // TypeHolder whenever the row kind or TYPE changes; the lookups and one-time setup
                // below therefore run once per row view.
                AllTideHolder holderAllTide = (AllTideHolder)viewHolder.mViewHolder;
                if (holderAllTide == null) {
                    holderAllTide = new AllTideHolder();
                    holderAllTide.mDate = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_normal_date);
                    holderAllTide.mWeather = ViewUtil.findViewById(inflate, ImageView.class, R.id.table_chart_type_all_tide_normal_normal_weather);
                    holderAllTide.mWeatherText = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_normal_weather_text);
                    holderAllTide.mTemperature = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_normal_temperature);
                    holderAllTide.mRain = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_all_tide_normal_normal_rain);
                    holderAllTide.mWind = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_all_tide_normal_normal_wind);
                    holderAllTide.mTide = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_all_tide_normal_normal_tide);
                    holderAllTide.mTideLevel = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_all_tide_normal_normal_tide_level);

                    // Here the flag is true for LFM types, and in that case the tide and tide
                    // level cells are hidden; that visibility is set once when the holder is
                    // built, which is safe because a holder never moves to another TYPE.
                    boolean isVisible = (mType == TYPE.LFM_SIMPLE || mType == TYPE.LFM_ALL);
                    holderAllTide.mTide.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    holderAllTide.mTideLevel.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    viewHolder.mViewHolder = holderAllTide;
                    ((SizableTextView)holderAllTide.mTemperature).setValidResize(true);
                    ((SizableTextView)holderAllTide.mRain).setValidResize(true);
                }
                // LFM rows label the hour as an HH:mm string from CalendarUtil; the other types
                // show just the hour number from getDateStringInNormal.
                if (mType == TYPE.LFM_ALL || mType == TYPE.LFM_SIMPLE) {
                    holderAllTide.mDate.setText(CalendarUtil.getHHmmStringFromDate(normal.mDate));
                } else {
                    holderAllTide.mDate.setText(getDateStringInNormal(normal.mDate));
                }
                // When the table maps the weather id and time to the placeholder image, the icon
                // is hidden and a "-" text shown in its place; both visibilities are set on every
                // bind so a recycled row never shows both.
                int resId = WeatherMiniTable.getImageResId(normal.mWeatherId, normal.mDate);
                if(resId != R.mipmap.empty){
                    holderAllTide.mWeather.setVisibility(View.VISIBLE);
                    holderAllTide.mWeatherText.setVisibility(View.GONE);
                    holderAllTide.mWeather.setImageResource(resId);
                }else{
                    holderAllTide.mWeather.setVisibility(View.GONE);
                    holderAllTide.mWeatherText.setVisibility(View.VISIBLE);
                    holderAllTide.mWeatherText.setText("-");
                }

                if (isValidText(normal.mTemperature)) {
                    holderAllTide.mTemperature.setText(normal.mTemperature);
                } else {
                    holderAllTide.mTemperature.setText("-");
                }
                if (isValidText(normal.mRain)) {
                    // For the all-tide types valid rain text is parsed as a float and reformatted
                    // to one decimal in the default locale, e.g. "1" becomes "1.0". LFM types show
                    // the text as given.
                    if (mType == TYPE.ALL_TIDE_SIMPLE || mType == TYPE.ALL_TIDE) {
                        holderAllTide.mRain.setText(String.format("%.1f", Float.parseFloat(normal.mRain)));
                    } else {
                        holderAllTide.mRain.setText(normal.mRain);
                    }
                } else {
                    holderAllTide.mRain.setText("-");
                }

                // The wind cell shows direction text and arrow, the speed, and a bar whose length
                // is the speed's 0–10000 level within mAllWindSpeed.
                holderAllTide.mWind.initializeTAT(DirectionTable.getText(normal.mWindDirectionId, getContext()), DirectionTable.getImageResId(normal.mWindDirectionId)
                        , normal.mWindSpeed, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, R.color.back_bar_wind_speed, mAllWindSpeed.getLevel(normal.mWindSpeed), 0, true);
                // The tide cell has no bar level; -1 and 0 are passed in the bar colour and level
                // positions, while height and cycle are shown as text.
                holderAllTide.mTide.initializeTATT(DirectionTable.getText(normal.mTideDirectionId, getContext()), DirectionTable.getImageResId(normal.mTideDirectionId)
                        , normal.mTideHeight, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, normal.mTideCycle, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, -1, 0, 0, true);
                holderAllTide.mTideLevel.initializeT(normal.mTideLevel, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, R.color.back_bar_tide_level, mTideLevel.getLevel(normal.mTideLevel), 0, true);
                break;
        }
    }
    /**
     * Binds tide-and-wind rows. Unlike the other hourly layouts these have no weather icon, and
     * isTypeSimple is passed on to each composite cell.
     */
    private void setTideAndWindElement(View inflate, ChartElement element, TypeHolder holder, boolean isTypeSimple) {
        switch (element.mElementType) {
            case ELEMENT_TYPE_TOP:
                final ChartTideAndWindTop top = (ChartTideAndWindTop)element;
                if (top.mUpdatedDate1 != null) {
                    ViewUtil.findViewById(inflate,TextView.class, R.id.table_chart_type_tide_and_wind_normal_top_update_date1).setText(getUpdateDateStringInTop(top.mUpdatedDate1));
                }
                if (top.mUpdatedDate2 != null) {
                    ViewUtil.findViewById(inflate,TextView.class, R.id.table_chart_type_tide_and_wind_normal_top_update_date2).setText(getUpdateDateStringInTop(top.mUpdatedDate2));
                }
                if (top.mUpdatedDate3 != null) {
                    ViewUtil.findViewById(inflate,TextView.class, R.id.table_chart_type_tide_and_wind_normal_top_update_date3).setText(getUpdateDateStringInTop(top.mUpdatedDate3));
                }
                if (top.mUpdatedDate4 != null) {
                    ViewUtil.findViewById(inflate,TextView.class, R.id.table_chart_type_tide_and_wind_normal_top_update_date4).setText(getUpdateDateStringInTop(top.mUpdatedDate4));
                }
                break;
            case ELEMENT_TYPE_DATE:
                final ChartTideAndWindDate date = (ChartTideAndWindDate)element;
                ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_tide_and_wind_normal_date_date).setText(getDateStringInDate(date.mDate, date.mSeaTide));
                break;
            default:
                final ChartTideAndWindNormal normal = (ChartTideAndWindNormal)element;
                TypeHolder viewHolder = holder;
                TideAndWindHolder holderTideAndWind = (TideAndWindHolder)viewHolder.mViewHolder;

                if (holderTideAndWind == null) {
                    holderTideAndWind = new TideAndWindHolder();
                    // 初期化
                    holderTideAndWind.mDate = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_tide_and_wind_normal_normal_date);
                    holderTideAndWind.mWrfWind = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_tide_and_wind_normal_normal_wrf_wind);
                    holderTideAndWind.mMsmWind = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_tide_and_wind_normal_normal_msm_wind);
                    holderTideAndWind.mSwanTide = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_tide_and_wind_normal_normal_swan_tide);
                    holderTideAndWind.mCwmTide = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_tide_and_wind_normal_normal_cwm_tide);
                    viewHolder.mViewHolder = holderTideAndWind;
                }

                // Wind cells get bar levels from the WRF and MSM ranges; the two tide cells take
                // -1 and 0 in the colour and level positions, so the mSwanTideHeight and
                // mCwmTideHeight ranges filled by calcMinMax are not read here.
                holderTideAndWind.mDate.setText(getDateStringInNormal(normal.mDate));
                holderTideAndWind.mWrfWind.initializeTT(DirectionTable.getText(normal.mWrfWindDirectionId, getContext()), normal.mWrfWindSpeed, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING,
                        R.color.back_bar_wind_speed, mWrfWindSpeed.getLevel(normal.mWrfWindSpeed), isTypeSimple, 0, true);
                holderTideAndWind.mMsmWind.initializeTT(DirectionTable.getText(normal.mMsmWindDirectionId, getContext()), normal.mMsmWindSpeed, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING,
                        R.color.back_bar_wind_speed, mMsmWindSpeed.getLevel(normal.mMsmWindSpeed), isTypeSimple, 0, true);
                holderTideAndWind.mSwanTide.initializeTTT(DirectionTable.getText(normal.mSwanTideDirectionId, getContext()), normal.mSwanTideHeight, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING,
                        normal.mSwanTideCycle, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, -1, 0, isTypeSimple, 0, true);
                holderTideAndWind.mCwmTide.initializeTTT(DirectionTable.getText(normal.mCwmTideDirectionId, getContext()), normal.mCwmTideHeight, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING,
                        normal.mCwmTideCycle, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, -1, 0, isTypeSimple, 0, true);
                break;
        }
    }

    /**
     * Binds wind-and-sea-tide rows: a top with two update dates, a date row, and hourly rows with
     * weather, two wind cells and a tide level bar.
     */
    private void setWindAndSeaTideElement(View inflate, ChartElement element, TypeHolder holder, boolean isTypeSimple) {
        switch (element.mElementType) {
            case ELEMENT_TYPE_TOP:
                final ChartWindAndSeaTideTop top = (ChartWindAndSeaTideTop)element;
                if (top.mUpdatedDate1 != null) {
                    ViewUtil.findViewById(inflate,TextView.class, R.id.table_chart_type_wind_and_sea_tide_top_update_date1).setText(getUpdateDateStringInTop(top.mUpdatedDate1));
                }
                if (top.mUpdatedDate2 != null) {
                    ViewUtil.findViewById(inflate,TextView.class, R.id.table_chart_type_wind_and_sea_tide_top_update_date2).setText(getUpdateDateStringInTop(top.mUpdatedDate2));
                }
                break;
            case ELEMENT_TYPE_DATE:
                final ChartWindAndSeaTideDate date = (ChartWindAndSeaTideDate)element;
                ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_wind_and_sea_tide_date_date).setText(getDateStringInDate(date.mDate, date.mSeaTide));
                break;
            default:
                final ChartWindAndSeaTideNormal normal = (ChartWindAndSeaTideNormal)element;
                TypeHolder viewHolder = holder;

                WindAndSeaTideHolder holderWindAndSeaTide = (WindAndSeaTideHolder)viewHolder.mViewHolder;
                if (holderWindAndSeaTide == null) {
                    holderWindAndSeaTide = new WindAndSeaTideHolder();
                    holderWindAndSeaTide.mDate = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_wind_and_sea_tide_normal_date);
                    holderWindAndSeaTide.mWeather = ViewUtil.findViewById(inflate, ImageView.class, R.id.table_chart_type_wind_and_sea_tide_normal_weather);
                    holderWindAndSeaTide.mWeatherText = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_wind_and_sea_tide_normal_weather_text);
                    holderWindAndSeaTide.mWrfWind = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_wind_and_sea_tide_normal_wrf_wind);
                    holderWindAndSeaTide.mMsmWind = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_wind_and_sea_tide_normal_msm_wind);
                    holderWindAndSeaTide.mTideLevel = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_wind_and_sea_tide_normal_tide_level);
                    viewHolder.mViewHolder = holderWindAndSeaTide;
                }

                holderWindAndSeaTide.mDate.setText(getDateStringInNormal(normal.mDate));
                int wintAndSeaResId = WeatherMiniTable.getImageResId(normal.mWeatherId, normal.mDate);
                if(wintAndSeaResId != R.mipmap.empty){
                    holderWindAndSeaTide.mWeather.setVisibility(View.VISIBLE);
                    holderWindAndSeaTide.mWeatherText.setVisibility(View.GONE);
                    holderWindAndSeaTide.mWeather.setImageResource(wintAndSeaResId);
                }else{
                    holderWindAndSeaTide.mWeather.setVisibility(View.GONE);
                    holderWindAndSeaTide.mWeatherText.setVisibility(View.VISIBLE);
                    holderWindAndSeaTide.mWeatherText.setText("-");
                }
                // These cells take the arrow image before the direction text, and the level comes
                // from the range of the same wind source.
                holderWindAndSeaTide.mWrfWind.initializeATT(DirectionTable.getImageResId(normal.mWrfWindDirectionId),
                                        DirectionTable.getText(normal.mWrfWindDirectionId, getContext()), TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, normal.mWrfWindSpeed, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING,
                                        R.color.back_bar_wind_speed, mWrfWindSpeed.getLevel(normal.mWrfWindSpeed), 0, true);
                holderWindAndSeaTide.mMsmWind.initializeATT(DirectionTable.getImageResId(normal.mMsmWindDirectionId),
                                        DirectionTable.getText(normal.mMsmWindDirectionId, getContext()), TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, normal.mMsmWindSpeed, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING,
                                        R.color.back_bar_wind_speed, mMsmWindSpeed.getLevel(normal.mMsmWindSpeed), 0, true);
                holderWindAndSeaTide.mTideLevel.initializeT(normal.mTideLevel, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, R.color.back_bar_tide_level, mTideLevel.getLevel(normal.mTideLevel), 0, true);

                break;
        }
    }


    /**
     * Binds FAR rows, which have only date and hourly kinds; dates are cast to ChartAllTideDate
     * and hourly rows to ChartAllTideNormal, so FAR data uses the all-tide model classes.
     */
    private void setFarElement(View inflate, ChartElement element, TypeHolder holder) {
        switch (element.mElementType) {
            case ELEMENT_TYPE_DATE:
                final ChartAllTideDate date = (ChartAllTideDate)element;
                ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_far_date_date).setText(getDateStringInDate(date.mDate, date.mSeaTide));
                break;
            default:
                final ChartAllTideNormal normal = (ChartAllTideNormal)element;
                TypeHolder viewHolder = holder;
                FarHolder holderAllTide = (FarHolder)viewHolder.mViewHolder;
                if (holderAllTide == null) {
                    holderAllTide = new FarHolder();
                    holderAllTide.mDate = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_far_normal_date);
                    holderAllTide.mWeather = ViewUtil.findViewById(inflate, ImageView.class, R.id.table_chart_type_far_normal_weather);
                    holderAllTide.mWeatherText = ViewUtil.findViewById(inflate, TextView.class, R.id.table_chart_type_far_normal_weather_text);
                    holderAllTide.mWind = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_far_normal_wind);
                    holderAllTide.mTide = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_far_normal_tide);
                    holderAllTide.mTideCycle = ViewUtil.findViewById(inflate, TableChartComplexSelCustomView.class, R.id.table_chart_type_far_normal_tide_cycle);
                    viewHolder.mViewHolder = holderAllTide;
                }

                holderAllTide.mDate.setText(getDateStringInNormal(normal.mDate));
                int farResId = WeatherMiniTable.getImageResId(normal.mWeatherId, normal.mDate);
                if(farResId != R.mipmap.empty){
                    holderAllTide.mWeather.setVisibility(View.VISIBLE);
                    holderAllTide.mWeatherText.setVisibility(View.GONE);
                    holderAllTide.mWeather.setImageResource(farResId);
                }else{
                    holderAllTide.mWeather.setVisibility(View.GONE);
                    holderAllTide.mWeatherText.setVisibility(View.VISIBLE);
                    holderAllTide.mWeatherText.setText("-");
                }
                // Here speed comes before direction; the wind bar uses mAllWindSpeed, the tide
                // cell passes -1 and 0 where a colour and level would go, and the cycle cell is
                // scaled by mTideCycle.
                holderAllTide.mWind.initializeTTA(normal.mWindSpeed, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, DirectionTable.getText(normal.mWindDirectionId, getContext()), DirectionTable.getImageResId(normal.mWindDirectionId)
                        , R.color.back_bar_wind_speed, mAllWindSpeed.getLevel(normal.mWindSpeed), 1);
                holderAllTide.mTide.initializeTTA(normal.mTideHeight, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, DirectionTable.getText(normal.mTideDirectionId, getContext()), DirectionTable.getImageResId(normal.mTideDirectionId)
                        , -1, 0, 1);
                holderAllTide.mTideCycle.initializeT(normal.mTideCycle, TableChartComplexSelCustomView.COLOR_TYPE.NOTHING, R.color.back_bar_tide_cycle, mTideCycle.getLevel(normal.mTideCycle), 0);
                break;
        }
    }

    /**
     * Formats a top-row update time by passing the date through CalendarUtil.getDateFromDate with
     * an offset of 0 and then into its shortened date-time form.
     */
    private String getUpdateDateStringInTop(Date updatedDate) {
        return CalendarUtil.getMinimizeDateTimeStringFromDate(CalendarUtil.getDateFromDate(updatedDate, 0));
    }

    /**
     * Builds "<date with day of week> <tag>"; a null tag becomes empty, which leaves a trailing
     * space. The text is built through the shared builder returned by SharedStringBuilder.get().
     */
    private String getDateStringInDate(Date date, String tag) {
        if (tag == null) {
            tag = "";
        }
        return SharedStringBuilder.get().append(CalendarUtil.getDateTimeWithDowFromDate(date)).append(' ').append(tag).toString();
    }

    /**
     * Hourly rows label themselves with the bare hour number from CalendarUtil, with no minutes or
     * padding.
     */
    private String getDateStringInNormal(Date date) {
        String result = Integer.toString(CalendarUtil.getHourFromDate(date));
        return result;
    }

    /**
     * Running float range over numeric strings. The starting values make the first added value
     * both the minimum and the maximum.
     */
    private static class MinMax {
        private float mMin = Float.MAX_VALUE;
        private float mMax = -Float.MAX_VALUE;
        /**
         * Null values are skipped; any other text goes through Float.valueOf, which throws
         * NumberFormatException for non-numeric text.
         */
        public void addValue(String value) {
            if (value != null) {
                float f = Float.valueOf(value);
                mMin = Math.min(f, mMin);
                mMax = Math.max(f, mMax);
            }
        }
        /**
         * Maps a value linearly to 0–10000 across the range, rounding and then clamping. Example:
         * with min 2 and max 6, a value of 5 gives 10000 * 3 / 4 + 0.5, truncated to 7500. When
         * min equals max the division is 0/0, giving NaN, which the int cast turns into 0. A null
         * value also returns 0.
         */
        public int getLevel(String value) {
            if (value != null) {
                float f = Float.valueOf(value);
                return Math.max(Math.min((int)(10000 * (f - mMin) / (mMax - mMin) + 0.5), 10000), 0);
            } else {
                return 0;
            }
        }
    }

    private static class AllTideSimpleHolder {
        public TextView mDate;
        public ImageView mWeather;
        public TextView mTemperature;
        public TextView mRain;
        public TextView mWindSpeed;
        public TextView mWindDirection;
        public TextView mTideHeight;
        public TextView mTideDirection;
        public TextView mTideCycle;
        public TextView mTideLevel;
    }

    private static class AllTideHolder {
        public TextView mDate;
        public ImageView mWeather;
        public TextView mWeatherText;
        public TextView mTemperature;
        public TextView mRain;
        public TableChartComplexSelCustomView mWind;
        public TableChartComplexSelCustomView mTide;
        public TableChartComplexSelCustomView mTideLevel;
    }

    private static class TideAndWindSimpleHolder {
        public TextView mDate;
        public ImageView mWeather;
        public TableChartComplexSelCustomView mWrfWind;
        public TableChartComplexSelCustomView mMsmWind;
        public TableChartComplexSelCustomView mSwanTide;
        public TableChartComplexSelCustomView mCwmTide;
        public TableChartComplexSelCustomView mTideLevel;
    }

    private static class TideAndWindHolder {
        public TextView mDate;
        public TableChartComplexSelCustomView mWrfWind;
        public TableChartComplexSelCustomView mMsmWind;
        public TableChartComplexSelCustomView mSwanTide;
        public TableChartComplexSelCustomView mCwmTide;
    }

    private static class WindAndSeaTideHolder {
        public TextView mDate;
        public ImageView mWeather;
        public TextView mWeatherText;
        public TableChartComplexSelCustomView mWrfWind;
        public TableChartComplexSelCustomView mMsmWind;
        public TableChartComplexSelCustomView mTideLevel;
    }

    private static class FarHolder {
        public TextView mDate;
        public ImageView mWeather;
        public TextView mWeatherText;
        public TableChartComplexSelCustomView mWind;
        public TableChartComplexSelCustomView mTide;
        public TableChartComplexSelCustomView mTideCycle;
    }

    /**
     * Tag stored on each inflated row. mType and mElementType decide whether a recycled view can
     * be reused, and mViewHolder caches that row's child views once the binder has looked them up.
     */
    private class TypeHolder {
        public TYPE mType;
        public int mElementType;
        public Object mViewHolder;
    }

    /**
     * Serves mSpannedElements followed by an optional weekly button row. It does not declare view
     * types, so the list may hand any recycled view to getView, which checks the tag itself.
     */
    private class BodyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public BodyAdapter() {
            mInflater = LayoutInflater.from(getContext());
        }
        @Override
        public int getCount() {
            // The button takes one extra position after the data rows when enabled.
            int buttonCount = mIsShowWeeklyButton ? 1 : 0;
            switch (mType) {
                case ALL_TIDE_SIMPLE:
                case LFM_SIMPLE:
                case TIDE_AND_WIND_SIMPLE:
                case WIND_AND_SEA_TIDE_SIMPLE:
                    // Simple types show at most SIMPLE_NUM positions plus the button. Example: 30
                    // spanned rows with the button give min(30, 16) + 1 = 17 positions, the last being
                    // the button.
                    return Math.min(mSpannedElements.size(), SIMPLE_NUM) + buttonCount;
                default:
                    return mSpannedElements.size() + buttonCount;
            }

        }


        @Override
        public Object getItem(int position) {
            // Rows are built from mSpannedElements inside getView, so no item object is exposed;
            // callers of getItem get null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertViewを使いまわし
            if (mIsShowWeeklyButton && position == getCount() - 1) {
                // The button row is inflated anew on each call and never tagged. If the list later
                // passes it back as convertView, its null tag forces a fresh inflation.
                View buttonLayout = mInflater.inflate(R.layout.tide_forecast_view_weekly_item, parent, false);
                buttonLayout.findViewById(R.id.btnWeekInfo).setOnClickListener(v -> {
                    if (mCallback != null) {
                        mCallback.onWeeklyClick();
                    }
                });
                return buttonLayout;
            }

            // Positions below the button map directly into the thinned list; simple types never go
            // past index 15, because getCount caps them.
            ChartElement element = mSpannedElements.get(position);

            View inflate = convertView;
            TypeHolder convertHolder = null;
            if (convertView != null) {
                convertHolder = (TypeHolder)convertView.getTag();
            }

            // A recycled view is reused only when its tag shows the same element kind and TYPE;
            // otherwise a new view is inflated from the layout id of the current TYPE. The new
            // TypeHolder has a null mViewHolder, so the binder does its lookups again.
            if (convertHolder == null || element.mElementType != convertHolder.mElementType || mType != convertHolder.mType) {
                switch (element.mElementType) {
                    case ELEMENT_TYPE_TOP:
                        inflate = mInflater.inflate(mType.getTopResId(), parent, false);
                        break;
                    case ELEMENT_TYPE_DATE:
                        inflate = mInflater.inflate(mType.getDateResId(), parent, false);
                        break;
                    default:
                        inflate = mInflater.inflate(mType.getNormalResId(), parent, false);
                        break;
                }
                convertHolder = new TypeHolder();
                convertHolder.mType = mType;
                convertHolder.mElementType = element.mElementType;
                inflate.setTag(convertHolder);
            }

            // The binder is picked by TYPE. Simple types go through their wrappers, LFM types
            // share the all-tide binder, and NOTHING binds nothing, returning the view unfilled.
            switch (mType) {
                case TIDE_AND_WIND:
                    setTideAndWindElement(inflate, element, convertHolder, false);
                    break;
                case TIDE_AND_WIND_SIMPLE:
                    setTideAndWindSimpleElement(inflate, element, convertHolder);
                    break;
                case WIND_AND_SEA_TIDE:
                    setWindAndSeaTideElement(inflate, element, convertHolder, false);
                    break;
                case WIND_AND_SEA_TIDE_SIMPLE:
                    setWindAndSeaTideSimpleElement(inflate, element, convertHolder);
                    break;
                case ALL_TIDE:
                case LFM_ALL:
                    setAllTideElement(inflate, element, convertHolder, false);
                    break;
                case FAR:
                    setFarElement(inflate, element, convertHolder);
                    break;
                case ALL_TIDE_SIMPLE:
                case LFM_SIMPLE:
                    setAllTideSimpleElement(inflate, element, convertHolder);
                    break;
                default:
                    break;
            }
            return inflate;
        }
    }

}
