/*
 * Renders one of four chart kinds into an RGB_565 bitmap the view owns, and dispatchDraw paints
 * that bitmap beneath any child views. initialize must run first: it stores the type, builds the
 * base paint and sets the height onMeasure asks for. After that, update supplies the data and
 * onSizeChanged creates the bitmap. initialDraw lays out and draws only once both a size and data
 * are present. That means initializeFirst runs once for paints and fonts, then initializeParameter
 * sets geometry and the Y range, then createChart draws the grid, the graph, the timed text labels
 * (briefs), the border and the Y labels. For TIDE_TABLE the view also adds two arrow ImageView
 * children, and their clicks are forwarded to OnChangeDateCallback.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * A FrameLayout, so the arrow ImageViews added as children are laid out by margins and drawn over
 * the chart bitmap.
 */
public class ChartCustomView extends FrameLayout {

    // 各種表示位置関係の比率パラメータ
    private static final float ARROW_SIZE_RATE = 0.13f; // Arrowの大きさの表示領域の高さに対する比率
    /**
     * Multiplied by mBodyWidth rather than the height, so the arrow's inset from the body's side
     * edges grows with chart width.
     */
    private static final float ARROW_MARGIN_SIZE_RATE = 0.03f; // ArrowのBodyからのマージン比率
    /**
     * Also taken from mBodyWidth; it pads the arrow image left and right, so the tappable box is
     * wider than the icon.
     */
    private static final float ARROW_X_PADDING_SIZE_RATE = 0.025f; // ArrowのX方向パディングの表示領域の幅に対する比率
    /**
     * Taken from mBodyHeight; with 0.43 on each side the arrow's box spans most of the body
     * height. For example, a body of 200 gives 86 + 26 + 86 = 198 px.
     */
    private static final float ARROW_Y_PADDING_SIZE_RATE = 0.43f; // ArrowのY方向パディングの表示領域の高さに対する比率

    /**
     * Used twice: once to derive the Y label font size from the element width, and again inside
     * the Y label width formula in initializeParameter.
     */
    private static final float YLABEL_FONT_SIZE_RATE = 0.7f; // ラベルのフォントの大きさの比率
    /**
     * Added in pixels to the Y label column width before the guide line length is added.
     */
    private static final float YLABEL_WIDTH_PADDING = 2; // ラベルの横幅のパディング
    private static final float BRIEF_FONT_SIZE_RATE = 0.9f; // ブリーフのフォントの大きさの比率
    /**
     * Upper briefs are centred at 25% of the body height and lower briefs at 75% (1 - 0.25).
     */
    private static final float BRIEF_RATE = 0.25f; // ブリーフの画面上の上下開始比率
    private static final float SOLID_BRIEF_RATE = 0.95f; // ソリッドブリーフの画面上の開始比率
    /**
     * Added to the measured width of the wider of a brief's two lines, which gives each brief some
     * slack around its text.
     */
    private static final float BRIEF_MARGIN = 20f; // ブリーフの要素同士の間隔
    /**
     * The minimum gap the forward and backward overlap passes keep between neighbouring briefs in
     * the same row.
     */
    private static final float BRIEF_LIMIT_X_MARGIN = 20f; // 隣り合うブリーフ同士がX方向に重ならないようにするための間隔
    private static final float SOLID_BRIEF_X_MARGIN = 40f;
    /**
     * Multiplied by TIDE_TABLE_FONT_SIZE_RATE for every chart type, unlike the label fonts.
     */
    private static final float SOLID_BRIEF_FONT_SIZE_RATE = 1.8f;
    /**
     * Applied to the X and Y label fonts only when the type is TIDE_TABLE, and always to the solid
     * brief font.
     */
    private static final float TIDE_TABLE_FONT_SIZE_RATE = 1.4f;

    // X軸ラベルの大きさやフォントの大きさなどの比率
    private static final float XLABEL_FONT_SIZE_RATE = 0.6f; // ラベルのフォントの大きさの比率
    /**
     * Added once to the X label band height, whichever label layout is used.
     */
    private static final float XLABEL_HEIGHT_PADDING = 2f; // ラベルの縦幅部分のパディング

    // X軸ラベルの縦部分の文字列の並びに関する比率
    private static final float XLABEL_SECOND_Y_POSITION_RATE = 1.2f; // 2行目のラベルのY軸の座標算出の比率

    // Y軸ラベルの文字列の並びに関する比率
    private static final float YLABEL_X_POSITION_RATE = 0.2f;

    // ブリーフ関係
    public static class BriefData{
        /**
         * Chooses the row a brief is drawn in, and which list it joins for the overlap passes.
         */
        public enum POSITION{
            UPPER,
            LOWER,
        }

        /**
         * Both the source of the HH:mm first line and the X position. The position is measured
         * from midnight of the first brief's date.
         */
        public Date mDate;
        /**
         * Drawn as the second line, below the time.
         */
        public String mBrief;
        public POSITION mPosition;
    }
    /**
     * Laid-out brief: mX is the horizontal centre (the brief paint is CENTER aligned) with the
     * scroll offset already subtracted. mWidth includes BRIEF_MARGIN.
     */
    private static class Brief{
        private String mText1;
        private String mText2;
        private float mX;
        private float mY;
        private float mWidth;
    }

    // 画像の大きさやスクロールに関するもの
    private int mCanvasWidth; // 画像の幅
    /**
     * Set together with mCanvasWidth in onSizeChanged; onMeasure uses it as the height once it is
     * non-zero.
     */
    private int mCanvasHeight; // 画像の高さ
    /**
     * Set by initialize from dimension resources. onMeasure uses it only while mCanvasHeight is
     * still 0, that is, before the first size change.
     */
    private int mRequestedCanvasHeight; // リクエストされた画像の高さ
    private int mBackgroundColor; // 背景の色
    /**
     * Subtracted from every data-driven X coordinate in createChart, so the chart shifts left as
     * it grows.
     */
    private int mScrollX; // スクロールの開始のX座標

    // チャートの種類
    public enum TYPE{
        TIDE, // 潮位チャート
        CYCLE, // 波周期チャート
        WIND, // 風速チャート
        TIDE_TABLE, // 潮汐チャート
    }
    /**
     * Set by initialize; sizing, paint colours, label layout and number format all switch on it.
     */
    private TYPE mType;

    // X軸のラベルの種類
    private enum XLABEL_TYPE{
        DOUBLE, // 時間と日付を書くタイプ
        SINGLE_HALF, // 時間のみを書くタイプ
        HIDE, // 書かないタイプ
        SINGLE_HALF_DAY, // 半日ごとに表示するタイプ
    }
    /**
     * Chosen per type in initializeFirst: TIDE and CYCLE get HIDE, WIND gets SINGLE_HALF_DAY,
     * TIDE_TABLE gets SINGLE_HALF.
     */
    private XLABEL_TYPE mXLabelType;

    // グラフのタイプ
    private enum GRAPH_TYPE{
        LINE, // 線グラフ
        BAR, // 棒グラフ
        SMOOTH_AND_FILL_LINE, // 塗りつぶしを含む滑らかなグラフ
    }
    /**
     * Chosen in initializeFirst: TIDE draws bars, and CYCLE, WIND and TIDE_TABLE draw a filled
     * curve.
     */
    private GRAPH_TYPE mGraphType;
    /**
     * Half of mElementWidth, so each bar is centred on its point with a quarter-element gap on
     * either side.
     */
    private float mBarGraphWidth; // 棒グラフの幅
    private float mGraphCircleRadius; // グラフポイントの丸の半径の大きさ

    // 画像やキャンバスのViewに関して
    private Bitmap mBitmap;
    /**
     * Wraps mBitmap; all chart drawing goes through it, never through the canvas passed to
     * dispatchDraw.
     */
    private Canvas mCanvas;
    /**
     * Anti-aliased and bitmap-filtered. Every other paint is copied from it, so all of them
     * inherit those flags.
     */
    private Paint mBasePaint;

    // X軸のデータ
    private List<Date> mXDatas; // Xの表示するデータ

    // Y軸のデータ
    private List<Float> mYDatas; // Yの表示するデータ
    /**
     * Stored by update alongside the other data.
     */
    private List<Integer> mYData2s; // 2つ目のYのデータ
    /**
     * Together with mMinYData this sets the Y scale. The minimum maps to the lowest grid line and
     * the maximum to the highest.
     */
    private float mMaxYData; // Yデータ中で一番大きい値
    private float mMinYData; // Yデータ中で一番小さい値
    /**
     * A pixel margin from a dimension resource, applied at both the top and the bottom of the
     * body.
     */
    private float mValidAreaYMargin; // ギリギリだとラベルと線のぶつかり合いが発生するのでそれを防ぐ用の描画範囲の変更に伴うマージン


    // 表示する領域や区分線の状態
    private float mBodyX; // 表示領域のX座標
    /**
     * Always 0, so the plot starts at the top edge of the bitmap.
     */
    private float mBodyY; // 表示領域のY座標
    private float mBodyWidth; // 表示領域の幅
    /**
     * Canvas height minus the X label band height.
     */
    private float mBodyHeight; // 表示領域の高さ

    /**
     * Full width that all elements would take at the current element width. It can exceed
     * mBodyWidth, and briefs and the fill path are bounded by it.
     */
    private int mBodyRealWidth; // データの幅に応じた本当の領域の幅
    /**
     * Set to 5 in initializeParameter; the horizontal grid loop in createChart counts to a literal
     * 5 rather than this field.
     */
    private int mYLabelNum; // 区切り線の数




    /**
     * Computed twice. initializeFirst derives it from the canvas width for font sizing, and
     * initializeParameter recomputes it from mBodyWidth for drawing.
     */
    private float mElementWidth; // 1要素の幅
    /**
     * Pixels per data unit; 0 when all Y values are equal or there are none.
     */
    private float mElementYUnit; // Y軸の1単位がどれくらいの大きさになるか

    // Y軸
    // Y軸エリア
    private float mYLabelWidth; // Y軸のラベルの横幅の大きさ
    private float mYLabelFontSize; // Y軸のラベルのフォントの大きさ
    /**
     * How far real content overhangs the body. For example, a real width of 700 and a body of 640
     * give 60, and a body wider than the content gives 0.
     */
    private int mScrollLimit; // これ以上画像のスクロールを行わせない数字
    /**
     * Length of the tick marks outside the body. It is 0 when guide lines are off (TIDE_TABLE),
     * which also narrows the Y label column.
     */
    private float mLabelGuideLineLength;



    // Yのラベルに関して
    private Paint mYLabelPaint; // Y軸ラベルの用のペイント
    private Paint mYBriefPaint; // Y軸ブリーフの用のペイント

    private float mYBriefFontSize; // YブリーフとYラベルのフォントの大きさ
    /**
     * Drawn vertically left of the Y labels, but only when it is non-null.
     */
    private String mYBriefText; // Yブリーフ
    /**
     * -(ascent + descent) / 2 moves the baseline down so the digits centre on the grid line. For
     * example, ascent -11 and descent 3 give 4 px.
     */
    private float mYLabelDiff; // Yラベルを縦方向の中心に合わせるためのずれ
    private Paint mYLabelGuideLinePaint;

    // Y軸の補助線関係
    private Paint mExtensionLinePaint; // 補助線を表示させるためのペイント

    // ボーダーの縁線の用のライン
    private Paint mBorderPaint; // 縁線を書くためのペイント

    // X軸エリア
    private float mXLabelFontSize; // X軸のラベルのフォントの大きさ
    private float mXLabelHeight; // X軸ラベルの縦幅の大きさ

    private Paint mXLabelPaint; // X軸ラベルの用のペイント
    private Paint mXRedLabelPaint; // X軸ラベルの日付が変わるときの用の赤ペイント
    /**
     * descent - top places the first row of X labels fully below the body's bottom edge. For
     * example, top -13 and descent 3 give 16 px.
     */
    private float mXLabelDiff; // Xラベルの表示位置のずれ
    private Paint mXLabelGuideLinePaint; // X軸ラベルの用のガイドペイント

    // ブリーフ関係
    private Paint mBriefPaint; // ブリーフの用のペイント
    private float mBriefFontSize; // ブリーフのフォントの大きさ
    /**
     * Computed like mYLabelDiff but from the brief paint's metrics.
     */
    private float mBriefDiff; // ブリーフのターゲットのポイントから文字列を中心寄せするためのラベルの縦幅の半分のマージン値。
    /**
     * May be null, and then no briefs are drawn. Otherwise the first entry must exist, because its
     * date sets the day origin; list order sets overlap resolution.
     */
    private List<BriefData> mBriefDatas; // ブリーフを用意する

    // SolidBrief
    private Paint mSolidBriefPaint;
    private float mSolidBriefDiff;
    /**
     * Stored by update alongside the other data.
     */
    private String[] mSolidBriefs;
    private float mSolidBriefFontSize;


    // 矢印関係
    private float mArrowSize; // 矢印を実装する場所の実際の表示領域の大きさ
    private float mArrowMargin; // 矢印のBodyからのマージン
    private float mArrowXPadding; // 矢印をOnClick領域の参考にするためのX軸のパディング
    /**
     * Together with mArrowXPadding this becomes the ImageView padding, so the touch area is larger
     * than the arrow icon.
     */
    private float mArrowYPadding; // 矢印をOnClick領域の参考にするためのY軸のパディング

    // グラフそのものに関して
    private Paint mGraphPaint;
    /**
     * Created only for CYCLE and WIND, so dots on data points appear only for those types.
     */
    private Paint mGraphCirclePaint;
    private Paint mGraphFillPaint; // 塗りつぶされた部分のペイント

    // 表示に関するBoolean
    private boolean mIsInitialized; // 初期化したかのフラグ
    /**
     * Set by update and never cleared in this class; together with mIsSizeChanged it gates all
     * drawing.
     */
    private boolean mIsUpdated; // アップデートがあったかのフラグ
    private boolean mIsShowYBrief; // Yブリーフを表示するかのフラグ
    private boolean mIsShowArrows; // 矢印を表示するかのフラグ
    /**
     * Set by onSizeChanged when a real size arrives and never cleared; initializeFirst cannot run
     * before it is set.
     */
    private boolean mIsSizeChanged; // 大きさが変更されたかのフラグ
    private boolean mIsGuideLine; // ガイドラインを表示させるかのフラグ
    /**
     * false means the next initialDraw must recompute parameters and redraw. update and size
     * changes reset it; a completed draw sets it.
     */
    private boolean mIsFirstCreate; // 初回の描写が終了したかのフラグ

    // 夜間の色付け表示のPaint
    private Paint mNightPaint;
    /**
     * Draws a vertical current-time line, only on a TIDE_TABLE chart whose display date is today.
     */
    private Paint mNowTimePaint;

    // 他のViewとの連動
    private ChartCustomView[] mCoupledViews; // 連動したい他のViewの配列

    // 矢印のImageView関連
    private ImageView mLeftArrow;
    /**
     * Created lazily by updateArrows only for TIDE_TABLE and reused afterwards; null for other
     * types.
     */
    private ImageView mRightArrow;

    // 週間ビューかのフラグ
    private boolean mIsDays7;

    // 日付変更を他のViewに伝える用のInterface
    OnChangeDateCallback mCallback;

    // TideTableの用
    private Date mDisplayDate; // 表示日
    /**
     * When true, initializeParameter skips geometry, paint and Y range recalculation. It then
     * recomputes only the element width and the real width.
     */
    private boolean mIsNumChanged; // 前回と比べて描画ポイントの数が変わったかのチェック

    /**
     * Forces a fixed label text size from a resource and suppresses the point dots.
     */
    private boolean mIsFilterDay;


    /**
     * Receives arrow clicks: the left arrow calls onRequestPreviousDay and the right arrow calls
     * onRequestNextDay.
     */
    public interface OnChangeDateCallback{
        void onRequestPreviousDay();
        void onRequestNextDay();
    }

    /**
     * All four constructors delegate to initViews, which sets only the background colour. Paints
     * wait for initialize.
     */
    public ChartCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public ChartCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChartCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ChartCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void initViews(Context context){
        mBackgroundColor = ViewUtil.getColor(R.color.base_white_color, getResources());// 背景色は白
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void addCoupledViews(ChartCustomView[] views){
        mCoupledViews = views;
    }

    /**
     * Initializes with no vertical Y brief text.
     */
    public void initialize(final TYPE type, final boolean isDays7){
        initialize(type, isDays7, null);
    }

    public void initialize(final TYPE type, final boolean isDays7, final String yBrief){
        mType = type;
        mIsDays7 = isDays7;
        mYBriefText = yBrief;

        // タイプによって大きさを変更
        Resources res = getResources();
        // WIND and TIDE_TABLE add the X label band below the body, because only those types show X
        // labels. initializeFirst later recomputes this height from font metrics.
        switch(mType){
            case TIDE: {

                final int BODY_HEIGHT = res.getDimensionPixelSize(R.dimen.chart_body_height);
                mRequestedCanvasHeight = BODY_HEIGHT;
                break;
            }
            case CYCLE: {
                final int BODY_HEIGHT = res.getDimensionPixelSize(R.dimen.chart_body_height);
                mRequestedCanvasHeight = BODY_HEIGHT;
                break;
            }
            case WIND: {
                final int BODY_HEIGHT = res.getDimensionPixelSize(R.dimen.chart_body_height);
                final int X_LABEL_HEIGHT = res.getDimensionPixelSize(R.dimen.chart_x_label_height); // X軸のラベルの下部分の表示のための横断線の高さが決まっているため
                mRequestedCanvasHeight = BODY_HEIGHT + X_LABEL_HEIGHT;
                break;
            }
            case TIDE_TABLE:{
                final int BODY_HEIGHT = res.getDimensionPixelSize(R.dimen.chart_tide_table_body_height);
                final int X_LABEL_HEIGHT = res.getDimensionPixelSize(R.dimen.chart_x_label_height); // X軸のラベルの下部分の表示のための横断線の高さが決まっているため
                mRequestedCanvasHeight = BODY_HEIGHT + X_LABEL_HEIGHT;
                break;
            }
        }

        // Paintを作成
        mBasePaint = new Paint();
        // The paint copies made in initializeFirst and initializeParameter start from this paint,
        // so it must exist before either runs.
        mBasePaint.setAntiAlias(true);
        mBasePaint.setFilterBitmap(true);

    }

    /**
     * Keeps the lists by reference. The X labels index datesX up to datasY.size(), so datesX must
     * have at least as many entries as datasY.
     */
    public void update(final List<Date> datesX, final List<Float> datasY, final List<Integer> datasY2, final List<BriefData> briefDatas, final String[] solidBrief, final Date displayDate, final boolean isFilterDay){
        if(mXDatas != null) {
            // On the first update mXDatas is null, so mIsNumChanged stays false and the full
            // parameter pass runs. For example, going from 25 to 49 dates sets it to true.
            mIsNumChanged = mXDatas.size() != datesX.size();
        }
        mXDatas = datesX; // 日付のデータをセット
        mYDatas = datasY; // Y軸のデータをセット
        mYData2s = datasY2; // 2つ目のY軸のデータをセット
        mBriefDatas = briefDatas; // ブリーフをセット
        mSolidBriefs = solidBrief; // ソリッドブリーフをセット
        // Forces initialDraw to recompute layout and redraw the bitmap for the new data.
        mIsFirstCreate = false;
        mIsUpdated = true;

        // タイムテーブル用の処理
        mDisplayDate = displayDate;
        // Only createChart's TIDE_TABLE branches use these: the display date for the current-time
        // line and the filter flag for font size and dots.
        mIsFilterDay = isFilterDay;

        // Draws nothing until onSizeChanged has supplied a size, since initialDraw requires both
        // flags.
        initialDraw();
    }

    public void setCallback(OnChangeDateCallback callback){
        mCallback = callback;
    }

    /**
     * Blits the finished bitmap first, so the child arrow views drawn by super.dispatchDraw appear
     * on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 自分の描画内容が書かれたビットマップを表示。子はその上に描画される。
        canvas.drawBitmap(mBitmap, 0, 0, mBasePaint);
        super.dispatchDraw(canvas); // 子を描画する。
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are ignored, because Bitmap.createBitmap rejects width or height of 0 or
        // less.
        if(w <= 0 || h <= 0){
            return;
        }

        // Each new size gets a fresh bitmap; the old picture is discarded. RGB_565 has no alpha,
        // so the background colour is painted straight away.
        if(w != oldw || h != oldh) {
            mCanvasWidth = w;
            mCanvasHeight = h;

            mBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.RGB_565);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(mBackgroundColor); // 背景色を塗る
            mIsSizeChanged = true;
            // Clearing this makes initialDraw redo the layout for the new dimensions.
            mIsFirstCreate = false;

            initialDraw();

        }
    }

    /**
     * Height: before the first real size, the height requested by initialize; afterwards, the
     * bitmap height, so the view keeps the size it was laid out at.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(mCanvasHeight == 0){
            setMeasuredDimension(
                    resolveSize(ViewGroup.LayoutParams.MATCH_PARENT, widthMeasureSpec) // 幅は自動決定
                    , resolveSize(mRequestedCanvasHeight, heightMeasureSpec)); // 高さはリクエストされた大きさ
        }else {
            setMeasuredDimension(
                    resolveSize(ViewGroup.LayoutParams.MATCH_PARENT, widthMeasureSpec) // 幅は自動決定
                    , resolveSize(mCanvasHeight, heightMeasureSpec)); // 高さは画像の高さ
        }
    }

    // 一回のみの最初の初期化処理
    private void initializeFirst(){
        // タイプによって表示方法を変更
        Resources res = getResources();
        // Runs once, from initialDraw, after both a size and data are known, because it divides
        // the canvas width by the number of X points.
        switch(mType){
            case TIDE: {
                mXLabelType = XLABEL_TYPE.HIDE;
                mIsShowYBrief = true;
                mIsShowArrows = true;
                mIsGuideLine = true;
                mGraphType = GRAPH_TYPE.BAR;
                break;
            }
            case CYCLE: {
                mXLabelType = XLABEL_TYPE.HIDE;
                mIsShowYBrief = true;
                mIsShowArrows = false;
                mGraphType = GRAPH_TYPE.SMOOTH_AND_FILL_LINE;
                mIsGuideLine = true;
                break;
            }
            case WIND: {
                mXLabelType = XLABEL_TYPE.SINGLE_HALF_DAY;
                mIsShowYBrief = true;
                mIsShowArrows = true;
                mIsGuideLine = true;
                mGraphType = GRAPH_TYPE.SMOOTH_AND_FILL_LINE;
                break;
            }
            case TIDE_TABLE:{
                mXLabelType = XLABEL_TYPE.SINGLE_HALF;
                mIsShowYBrief = true;
                mIsShowArrows = false;
                mIsGuideLine = false;
                mGraphType = GRAPH_TYPE.SMOOTH_AND_FILL_LINE;
                break;
            }
        }


        // 各種大きさのパラメータを決める
        mElementWidth = (mCanvasWidth - res.getDimensionPixelSize(R.dimen.chart_y_label_width)) / (float)(mXDatas.size() - (mType == TYPE.TIDE_TABLE ? 1 : 0)); // 目盛りの大きさ(目盛りの1時間の大きさ)
        // Element width here is (canvas width - Y label dimension) / points, where TIDE_TABLE
        // counts intervals (points - 1). For example, (720 - 48) / 24 = 28 gives an X font of 28 ×
        // 0.6 = 16.8, and 23.52 for TIDE_TABLE.
        mXLabelFontSize = mElementWidth * XLABEL_FONT_SIZE_RATE * (mType == TYPE.TIDE_TABLE ? TIDE_TABLE_FONT_SIZE_RATE : 1.0f); // X軸のラベルのフォントの大きさ
        mYLabelFontSize = mElementWidth * YLABEL_FONT_SIZE_RATE * (mType == TYPE.TIDE_TABLE ? TIDE_TABLE_FONT_SIZE_RATE : 1.0f);

        // The fixed size replaces the derived sizes, but the seven-day scaling below still
        // multiplies it for types other than TIDE_TABLE.
        if(mIsFilterDay) {
            mXLabelFontSize = res.getDimensionPixelSize(R.dimen.chart_text_size);
            mYLabelFontSize = res.getDimensionPixelSize(R.dimen.chart_text_size);
        }

        if(mType == TYPE.TIDE_TABLE){
            mYBriefFontSize = mYLabelFontSize;
        }else {
            if (mIsDays7) {
                // For example, a 16.8 px X font becomes 38.64 px in the seven-day view.
                float SCALE_RATE = 2.3f;
                mXLabelFontSize = mXLabelFontSize * SCALE_RATE;
                mYLabelFontSize = mYLabelFontSize * SCALE_RATE;
            }
            mYBriefFontSize = mYLabelFontSize;
        }
        // The brief font comes from a resource and does not depend on element width.
        mBriefFontSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);

        // For example, an element width of 28 gives 28 × 1.8 × 1.4 = 70.56 px.
        mSolidBriefFontSize = mElementWidth * SOLID_BRIEF_FONT_SIZE_RATE * TIDE_TABLE_FONT_SIZE_RATE;

        // 各種Paintを用意
        mYLabelPaint = new Paint(mBasePaint); // Yのラベルの用のペイントを作成
        // The Y label paint is right-aligned, so each number ends just left of its tick mark.
        mYLabelPaint.setColor(ViewUtil.getColor(R.color.chart_label_color, res)); // 色を変更
        mYLabelPaint.setTextSize(mYLabelFontSize); // テキストの大きさを設定
        mYLabelPaint.setTextAlign(Paint.Align.RIGHT);// 位置を右寄せに設定
        Paint.FontMetrics metric = mYLabelPaint.getFontMetrics(); // フォントのメトリックを取得
        mYLabelDiff = -(metric.ascent + metric.descent) / 2f; // ずれを計算

        // Shares the colour but is centred, which drawTextOnPath uses to centre the Y brief along
        // the left edge.
        mYBriefPaint = new Paint(mYLabelPaint); // YブリーフもYラベルと同じような設定
        mYBriefPaint.setTextSize(mYBriefFontSize);
        mYBriefPaint.setTextAlign(Paint.Align.CENTER);

        mXLabelPaint = new Paint(mBasePaint); // X軸のラベルの用のペイントを作成
        mXLabelPaint.setColor(ViewUtil.getColor(R.color.chart_label_color, res)); // 色を変更
        mXLabelPaint.setTextSize(mXLabelFontSize); // テキストの大きさを設定
        mXLabelPaint.setTextAlign(Paint.Align.CENTER);// 位置を中央に設定
        // Red copy of the X label paint, chosen in createChart when a label's day differs from the
        // tracked day.
        mXRedLabelPaint = new Paint(mXLabelPaint);
        mXRedLabelPaint.setColor(ViewUtil.getColor(R.color.chart_label_red_color, res)); // 赤色を変更
        Paint.FontMetrics xMetric = mXLabelPaint.getFontMetrics(); // フォントのメトリックを取得
        mXLabelDiff = xMetric.descent - xMetric.top; // ずれを計算

        mBriefPaint = new Paint(mBasePaint); // ブリーフの用のペイントを作成
        mBriefPaint.setColor(ViewUtil.getColor(R.color.chart_brief_color, res)); // 色を変更
        mBriefPaint.setTextSize(mBriefFontSize); // テキストの大きさを設定
        mBriefPaint.setTextAlign(Paint.Align.CENTER);// 位置を中央に設定
        Paint.FontMetrics briefMetric = mBriefPaint.getFontMetrics(); // フォントのメトリックを取得
        mBriefDiff = -(briefMetric.ascent + briefMetric.descent) / 2f; // ずれを計算

        // Left-aligned copy of the brief paint at the solid brief size.
        mSolidBriefPaint = new Paint(mBriefPaint);
        mSolidBriefPaint.setTextSize(mSolidBriefFontSize);
        mSolidBriefPaint.setTextAlign(Paint.Align.LEFT);
        // Uses the Y label paint's descent, not the solid brief paint's.
        mSolidBriefDiff = -mYLabelPaint.getFontMetrics().descent;

        mNightPaint = new Paint(mBasePaint);
        mNightPaint.setColor(ViewUtil.getColor(R.color.chart_night_color, res)); // 色を変更

        mNowTimePaint = new Paint(mBasePaint);
        mNowTimePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_now_time_width));
        mNowTimePaint.setColor(ViewUtil.getColor(R.color.chart_now_time_color, res)); // 色を変更

        int bodyHeight = 0;
        // X軸のラベルの横断線の下部分の大きさ
        if(mXLabelType == XLABEL_TYPE.DOUBLE || mXLabelType == XLABEL_TYPE.SINGLE_HALF_DAY){
            // Two-row layouts reserve about 2.2 font heights. For example, diff 16 and font 16.8
            // give 16 + 36.96 + 2 = 54.96 px.
            mXLabelHeight = mXLabelDiff + (mXLabelFontSize * 2.2f) + XLABEL_HEIGHT_PADDING;
            bodyHeight = res.getDimensionPixelSize(R.dimen.chart_body_height);
        }else if(mXLabelType == XLABEL_TYPE.SINGLE_HALF){
            // One row of hour labels, placed under the taller tide table body dimension.
            mXLabelHeight = mXLabelDiff + XLABEL_HEIGHT_PADDING + mXLabelFontSize;
            bodyHeight = res.getDimensionPixelSize(R.dimen.chart_tide_table_body_height);
        }else{
            // HIDE reserves no band, so the body fills the whole height.
            mXLabelHeight = 0f;
            bodyHeight = res.getDimensionPixelSize(R.dimen.chart_body_height);
        }
        // The fractional band height is truncated to whole pixels.
        mRequestedCanvasHeight = (int)(bodyHeight + mXLabelHeight);

        // Never reset in this class, so a later initialize with another type does not rerun this
        // method.
        mIsInitialized = true;
    }

    /**
     * Recomputes geometry, Y range and paints for the current size and data; createChart relies on
     * every value it sets.
     */
    private void initializeParameter(){

        // 描画ポイントの数が変わっていない場合のみ行う
        if(!mIsNumChanged) {
            // 各種パラメータ関連
            Resources res = getResources();
            if (mIsGuideLine) {
                mLabelGuideLineLength = res.getDimensionPixelSize(R.dimen.chart_label_guide_line_length);
            } else {
                mLabelGuideLineLength = 0f;
            }

            if(mType == TYPE.TIDE_TABLE){
                // TIDE_TABLE numbers use %.0f, so the column is sized for 3.2 characters instead
                // of 5.2. For example, a 20 px font gives 2 + 20 × 3.2 × 0.7 = 46.8 px plus the
                // guide length.
                mYLabelWidth = (YLABEL_WIDTH_PADDING + (mYLabelFontSize * 3.2f) * YLABEL_FONT_SIZE_RATE) + mLabelGuideLineLength; // Yのラベルの横幅のサイズ
            }else{
                mYLabelWidth = (YLABEL_WIDTH_PADDING + (mYLabelFontSize * 5.2f) * YLABEL_FONT_SIZE_RATE) + mLabelGuideLineLength; // Yのラベルの横幅のサイズ
            }
            // The body starts after one Y brief font height (room for the vertical text) plus the
            // label column.
            mBodyX = (mYBriefFontSize + mYLabelWidth); // 表示領域の開始のX点
            mBodyY = 0f; // 表示領域の開始のY点
            // mXLabelHeight from initializeFirst is subtracted, so the label band sits beneath the
            // body.
            mBodyHeight = (mCanvasHeight - mXLabelHeight); // 表示領域の高さ(チャートを表す部分の縦幅)
            mBodyWidth = (mCanvasWidth - mBodyX); // 表示領域の幅(チャートを表す部分の横幅)
            mBarGraphWidth = mElementWidth / 2f; // 棒グラフの幅
            mGraphCircleRadius = res.getDimensionPixelSize(R.dimen.chart_graph_circle_radius); // グラフポイントの丸の半径の大きさ
            mValidAreaYMargin = res.getDimensionPixelSize(R.dimen.chart_graph_valid_area_y_margin); // 有効な表示領域の上下のマージン値

            // Y軸関係
            mYLabelNum = 5; // 5で固定
            // Uses the element width from initializeFirst; it is recomputed below once mBodyWidth
            // is known.
            mBodyRealWidth = (int) (mElementWidth * (mYDatas.size() - (mType == TYPE.TIDE_TABLE ? 1 : 0)));
            mScrollLimit = Math.max((int) (mBodyRealWidth - mBodyWidth), 0); // 最大スクロール幅(負の値だった場合は最大スクロール幅なしを表すので0とする)
            // Yの最大値と最小値を探す
            mMinYData = Float.MAX_VALUE;
            // -Float.MAX_VALUE, not Float.MIN_VALUE, because MIN_VALUE is the smallest positive
            // float. With no data both extremes stay at their start values and the Y unit falls to
            // 0.
            mMaxYData = -Float.MAX_VALUE;
            for(int i = 0; i < mYDatas.size(); ++i) {
                final float data = mYDatas.get(i);
                if (data < mMinYData) {
                    mMinYData = data;
                }
                if (data > mMaxYData) {
                    mMaxYData = data;
                }
            }

            // With equal values the divisor would be zero, so the unit is 0 and all points sit on
            // the lowest line. For
            // example, a body of 300 with a margin of 10 and data from 0.5 to 2.5 gives (300 - 20)
            // / 2 = 140 px per unit. A value of 1.5 is then drawn at y = 300 - 10 - 140 = 150.
            mElementYUnit = mMaxYData > mMinYData ? (mBodyHeight - mValidAreaYMargin * 2) / (mMaxYData - mMinYData) : 0f; // Y軸の1単位がどれくらいの大きさになるかを計算

            // The border paint strokes an outline, and later its stroke width sets the inset of
            // the border rectangle.
            mBorderPaint = new Paint(mBasePaint); // ボーダーのペイントを作成
            mBorderPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_border_width)); // ボーダーの幅を設定
            if(mType == TYPE.TIDE_TABLE) {
                mBorderPaint.setColor(ViewUtil.getColor(R.color.chart_tide_table_border_color, res)); // 色を変更
            }else{
                mBorderPaint.setColor(ViewUtil.getColor(R.color.chart_border_color, res)); // 色を変更
            }
            mBorderPaint.setStyle(Paint.Style.STROKE);

            mExtensionLinePaint = new Paint(mBasePaint);
            mExtensionLinePaint.setColor(ViewUtil.getColor(R.color.chart_extension_line_color, res)); // 色を変更
            mExtensionLinePaint.setStyle(Paint.Style.STROKE);

            // Copies the extension line paint's colour and stroke style, and changes only the
            // width.
            mXLabelGuideLinePaint = new Paint(mExtensionLinePaint); // X軸のラベルの用のペイントを作成
            mXLabelGuideLinePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_label_guide_line_width)); // ガイド線の幅を設定

            // Y tick marks copy the border paint, so they match the border colour.
            mYLabelGuideLinePaint = new Paint(mBorderPaint);
            mYLabelGuideLinePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_label_guide_line_width));

            // TIDE fills solid bars. The other types stroke the curve and get a second, fill-style
            // paint for the area under it.
            mGraphPaint = new Paint(mBasePaint); // グラフのペイントを作成
            switch (mType) {
                case TIDE: {
                    mGraphPaint.setColor(ViewUtil.getColor(R.color.chart_graph_tide_color, res)); // 色を変更
                    mGraphPaint.setStyle(Paint.Style.FILL);
                    break;
                }
                case CYCLE: {
                    mGraphPaint.setColor(ViewUtil.getColor(R.color.chart_graph_cycle_color, res)); // 色を変更
                    mGraphPaint.setStyle(Paint.Style.STROKE);
                    mGraphPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_border_width)); // ボーダーの幅を設定

                    mGraphCirclePaint = new Paint(mGraphPaint);
                    mGraphCirclePaint.setStyle(Paint.Style.FILL);

                    mGraphFillPaint = new Paint(mGraphPaint); // グラフの裏側のペイントを作成
                    mGraphFillPaint.setColor(ViewUtil.getColor(R.color.chart_graph_cycle_back_color, res)); // 色を変更
                    mGraphFillPaint.setStyle(Paint.Style.FILL);
                    break;
                }
                case WIND: {
                    mGraphPaint.setColor(ViewUtil.getColor(R.color.chart_graph_wind_color, res)); // 色を変更
                    mGraphPaint.setStyle(Paint.Style.STROKE);
                    mGraphPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_border_width)); // ボーダーの幅を設定

                    mGraphCirclePaint = new Paint(mGraphPaint);
                    mGraphCirclePaint.setStyle(Paint.Style.FILL);

                    mGraphFillPaint = new Paint(mGraphPaint); // グラフの裏側のペイントを作成
                    mGraphFillPaint.setColor(ViewUtil.getColor(R.color.chart_graph_wind_back_color, res)); // 色を変更
                    mGraphFillPaint.setStyle(Paint.Style.FILL);
                    break;
                }
                case TIDE_TABLE:{
                    mGraphPaint.setColor(ViewUtil.getColor(R.color.chart_graph_tide_table_color, res)); // 色を変更
                    mGraphPaint.setStyle(Paint.Style.STROKE);
                    mGraphPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.chart_graph_line_width)); // 線の幅を設定

                    mGraphFillPaint = new Paint(mGraphPaint); // グラフの裏側のペイントを作成
                    mGraphFillPaint.setColor(ViewUtil.getColor(R.color.chart_graph_tide_table_fill_color, res)); // 色を変更
                    mGraphFillPaint.setStyle(Paint.Style.FILL);
                    break;
                }
            }

            // 矢印関係
            mArrowSize = mBodyHeight * ARROW_SIZE_RATE;
            // For example, a 600 px body gives an 18 px margin and 15 px X padding; a 200 px body
            // gives a 26 px arrow and 86 px Y padding.
            mArrowMargin = mBodyWidth * ARROW_MARGIN_SIZE_RATE;
            mArrowXPadding = mBodyWidth * ARROW_X_PADDING_SIZE_RATE;
            mArrowYPadding = mBodyHeight * ARROW_Y_PADDING_SIZE_RATE;

            // Called after the arrow sizes are set, because it builds the layout params from them.
            updateArrows();
        }
        // Element width from the body width: for example, 600 / (25 - 1) = 25 px for a 25-point
        // tide table. The real width then uses the same width and point count.
        mElementWidth = mBodyWidth / (float) (mXDatas.size() - (mType == TYPE.TIDE_TABLE ? 1 : 0));


        // データの幅に応じた本当の領域の幅
        mBodyRealWidth = (int) (mElementWidth * (mYDatas.size() - (mType == TYPE.TIDE_TABLE ? 1 : 0)));
    }

    // 全て中身が変わりうるデータだったり、大きさのパラメータに関わるものはここを通るようにする
    private void initialDraw(){
        // 初回のみ初期化する
        if(mIsSizeChanged && mIsUpdated && !mIsInitialized) {
            // initializeFirst needs both the canvas width and the X data, so it waits for size and
            // update and runs only once.
            initializeFirst();
        }
        // mIsFirstCreate is cleared by update and by a size change, so each new data set or size
        // is laid out and drawn once. Other calls only invalidate, which redisplays the bitmap.
        if(mIsInitialized && mIsUpdated && mIsSizeChanged) {
            if(!mIsFirstCreate) {
                initializeParameter();
                createChart();
                mIsFirstCreate = true; // 初回の描写が終了したことを伝える
            }

            invalidate();
        }
    }

    /**
     * Arrows exist only for TIDE_TABLE; for other types this does nothing.
     */
    private void updateArrows(){
        if(mType == TYPE.TIDE_TABLE) {
            // Box size is padding + icon + padding in each direction.
            final int ARROW_WIDTH = (int) (mArrowXPadding + mArrowSize + mArrowXPadding);
            final int ARROW_HEIGHT = (int) (mArrowYPadding + mArrowSize + mArrowYPadding);
            // Centres the box on the body's vertical midline. For example, a height of 200 with a
            // 26 px arrow and 86 px padding gives 100 - 13 - 86 = 1.
            final int TOP_MARGIN = (int) (mBodyY + (mBodyHeight / 2.0f) - (mArrowSize / 2.0f) - mArrowYPadding);

            // LeftArrow
            ImageView leftArrow = mLeftArrow;
            // A view is created and its click listener attached only on the first call; later
            // calls only replace its layout params.
            if (leftArrow == null) {
                leftArrow = new ImageView(getContext());
                leftArrow.setImageResource(R.mipmap.tide_arrow_left);
                leftArrow.setPadding((int) mArrowXPadding, (int) mArrowYPadding, (int) mArrowXPadding, (int) mArrowYPadding);
                leftArrow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onRequestPreviousDay();
                        }
                    }
                });
            }
            FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT);
            // Subtracting the padding puts the icon itself, not its padded box, mArrowMargin
            // inside the body's left edge.
            leftParams.leftMargin = (int) (mBodyX + mArrowMargin - mArrowXPadding);
            leftParams.topMargin = TOP_MARGIN;
            leftArrow.setLayoutParams(leftParams);

            if (mLeftArrow == null) {
                mLeftArrow = leftArrow;
                addView(mLeftArrow);
            }

            // RightArrow
            ImageView rightArrow = mRightArrow;
            if (rightArrow == null) {
                rightArrow = new ImageView(getContext());
                rightArrow.setImageResource(R.mipmap.tide_arrow_right);
                rightArrow.setPadding((int) mArrowXPadding, (int) mArrowYPadding, (int) mArrowXPadding, (int) mArrowYPadding);
                rightArrow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onRequestNextDay();
                        }
                    }
                });
            }
            FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT);
            // Mirrors the left arrow: the icon's right edge sits mArrowMargin inside the body's
            // right edge.
            rightParams.leftMargin = (int) (mBodyX + mBodyWidth - mArrowMargin - mArrowSize - mArrowXPadding);
            rightParams.topMargin = TOP_MARGIN;
            rightArrow.setLayoutParams(rightParams);

            // After adding the child, measure runs again with the current measured size as EXACTLY
            // specs, so the new children are measured without changing this view's size.
            if (mRightArrow == null) {
                mRightArrow = rightArrow;
                addView(mRightArrow);
            }

            // 改めて幅と高さを測定してもらうようにする
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Draw order matters. Background, night shading and X labels come first, unclipped. Grid,
     * graph, now line and briefs are clipped to the body column. Border, Y brief and Y labels are
     * drawn last, on top.
     */
    private void createChart(){
        if(mCanvas == null){
            return;
        }
        if(mXDatas.size() == 0){
            return;
        }

        Resources res = getResources();

        // Each data loop runs over the Y list's size, and X positions come from the index rather
        // than the dates.
        final int DATA_SIZE =  mYDatas.size();

        // 背景色を塗りなおす
        mCanvas.drawColor(mBackgroundColor);

        // 背景色に夜の色を付ける
        if(mType == TYPE.TIDE_TABLE){
            // Night shading on the TIDE_TABLE chart covers from the body's left edge to element
            // boundary 6, and from boundary 17 to the body's right edge.
            final float LEFT_Y = mBodyY;
            final float BOTTOM_Y = mBodyY + mBodyHeight;

            final float FIRST_LEFT_X = mBodyX;
            final float FIRST_RIGHT_X = mBodyX + mElementWidth * (6 + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
            mCanvas.drawRect(FIRST_LEFT_X, LEFT_Y, FIRST_RIGHT_X, BOTTOM_Y, mNightPaint);

            final float SECOND_LEFT_X = mBodyX + mElementWidth * (17 + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
            final float SECOND_RIGHT_X = mBodyX + mBodyWidth;
            mCanvas.drawRect(SECOND_LEFT_X, LEFT_Y, SECOND_RIGHT_X, BOTTOM_Y, mNightPaint);

        }

        // X軸のラベルを表示
        if(mXLabelType != XLABEL_TYPE.HIDE) {
            // The second row is offset 1.2 × the X label text size below the first.
            final float DATE_DIFF = (mXLabelPaint.getTextSize() * XLABEL_SECOND_Y_POSITION_RATE);

            // Seeded with the first point's day, so labels until the first day change use the
            // normal paint.
            int beforeDate = CalendarUtil.getDayFromDate(mXDatas.get(0));
            int lastDate = 0;
            for (int i = 0; i < DATA_SIZE; ++i) {
                // TIDE_TABLE labels and ticks every other point, so index 0, 2, 4 and so on.
                if(mType == TYPE.TIDE_TABLE && i % 2 == 1){
                    continue;
                }

                // Other types centre on each element (i + 0.5); TIDE_TABLE sits on element
                // boundaries. For example, with bodyX 60 and element 25, i = 3 gives 147.5 and 135
                // respectively.
                final float X = mBodyX + mElementWidth * (i + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
                final float DASH_BOTTOM_Y = mBodyY + mBodyHeight - mLabelGuideLineLength;

                Date date = mXDatas.get(i);
                final int CURRENT_DATE = CalendarUtil.getDayFromDate(date);

                // A short tick below the body; it has zero length when the guide line length is 0.
                mCanvas.drawLine(X, DASH_BOTTOM_Y, X, mBodyY + mBodyHeight, mXLabelGuideLinePaint); // 目盛りを表す点線を書く

                {
                    // The hour is formatted as plain digits; the seven-day check below skips 3, 9,
                    // 15 and 21 by comparing these strings.
                    String text = String.format("%d", CalendarUtil.getHourFromDate(date));

                    // 7日ビューの場合は3,9,15,21時は表示しない
                    if(mType != TYPE.TIDE_TABLE && mIsDays7 && (text.equals("3") || text.equals("9") || text.equals("15") || text.equals("21"))){

                    }else {
                        // 各波周期や風速の表示の場合は日付が次の日になったら数字の表記を赤色にする
                        Paint p = mType == TYPE.TIDE_TABLE ? mXLabelPaint : CURRENT_DATE == beforeDate ? mXLabelPaint : mXRedLabelPaint;

                        // 時間のみの表示のタイプだったら表示する
                        if (mXLabelType != XLABEL_TYPE.SINGLE_HALF_DAY) {
                            // SINGLE_HALF_DAY writes no hour numbers; it writes only dates at day
                            // changes.
                            mCanvas.drawText(text, X, mBodyY + mBodyHeight + mXLabelDiff, p);
                        }

                        // 2行表示のタイプの場合は日付を二行目に表示、文字列が一つ前と変わったら書く
                        if (mXLabelType == XLABEL_TYPE.DOUBLE && CURRENT_DATE != beforeDate) {
                            // The date row is written only at a day change, and updating
                            // beforeDate makes later hours of that day use the normal paint.
                            beforeDate = CURRENT_DATE;
                            text = CalendarUtil.getMMddStringFromDate(date);
                            mCanvas.drawText(text, X, mBodyY + mBodyHeight + mXLabelDiff + DATE_DIFF, mXLabelPaint);
                        }

                        // 半日ごとに表記するタイプの場合は日付が変わったら区切りの線と日付を二行目に書く。
                        if (mXLabelType == XLABEL_TYPE.SINGLE_HALF_DAY && CURRENT_DATE != beforeDate) {
                            // At each day change a longer tick is drawn in the Y guide paint.
                            beforeDate = CURRENT_DATE;

                            // 縦線を書く
                            mCanvas.drawLine(X, DASH_BOTTOM_Y, X, DASH_BOTTOM_Y + res.getDimensionPixelSize(R.dimen.time_slider_dots_height), mYLabelGuideLinePaint);

                            // 24時間の最初と最後が重なってダブらないようにするためにチェック
                            if (lastDate == 0 || (lastDate > 0 && CURRENT_DATE != lastDate)) {
                                // The first day change is always labelled. After that, lastDate
                                // holds the day that getTomorrowFromCalendar returns for the
                                // labelled date, and a later change is labelled only if its day
                                // differs from it.
                                lastDate = CalendarUtil.getTomorrowFromCalendar(date);
                                text = CalendarUtil.getMMddStringFromDate(date);
                                mCanvas.drawText(text, X, mBodyY + mBodyHeight + mXLabelDiff + DATE_DIFF, mXLabelPaint);
                            }

                        }
                    }
                }

            }

        }

        // 影響を受けるのはボーダー内のみ
        mCanvas.save();
        // The clip runs from the body's left edge to the bitmap bottom, so content scrolled left
        // of the body is hidden while the label band stays drawable.
        mCanvas.clipRect(mBodyX, mBodyY, mBodyX + mBodyWidth, mCanvasHeight);

        // 補助線を書く
        final float EXTENSION_LINE_Y_DIS = (mBodyHeight - mValidAreaYMargin * 2) / (mYLabelNum - 1);
        // Grid lines are evenly spaced between the margins. For example, a body of 200 with a 10
        // px margin gives 180 / 4 = 45 px steps.
        for(int i = 0; i < 5; ++i){
            float dashY = mBodyY + mBodyHeight - mValidAreaYMargin - EXTENSION_LINE_Y_DIS * i;
            mCanvas.drawLine(mBodyX, dashY, mBodyX + mBodyWidth, dashY, mExtensionLinePaint); // グラフ上の点線を書く
        }

        // X軸の縦の補助線を書く
        int beforeDate = CalendarUtil.getDayFromDate(mXDatas.get(0));
        // Other types draw a vertical line only where the day changes (never at the first point);
        // TIDE_TABLE draws one at every point.
        for (int i = 0; i < DATA_SIZE; ++i) {
            final float X = mBodyX + mElementWidth * (i + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;

            int currentDate = CalendarUtil.getDayFromDate(mXDatas.get(i));
            if(mType == TYPE.TIDE_TABLE || currentDate != beforeDate){
                beforeDate = currentDate;

                // 縦線を書く
                mCanvas.drawLine(X, mBodyY, X, mBodyY + mBodyHeight, mExtensionLinePaint);
            }
        }

        // グラフのポイントと線を書く、棒グラフの場合は塗りつぶす
        if(mGraphType == GRAPH_TYPE.LINE){
            // LINE draws a dot at each point and joins it to the previous point from the second
            // point on.
            float beforeX = 0,beforeY = 0;
            for (int i = 0; i < DATA_SIZE; ++i) {
                final float X = mBodyX + mElementWidth * (i + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
                final float Y = mBodyY + mBodyHeight - mValidAreaYMargin - mElementYUnit * (mYDatas.get(i) - mMinYData);
                mCanvas.drawCircle(X, Y, mGraphCircleRadius, mGraphPaint); // 点を書く
                if(i != 0){
                    mCanvas.drawLine(beforeX, beforeY, X, Y, mGraphPaint); // 点と点の間に線を引く
                }
                beforeX = X;
                beforeY = Y;
            }
        }else if(mGraphType == GRAPH_TYPE.BAR){
            for (int i = 0; i < DATA_SIZE; ++i) {
                final float X = mBodyX + mElementWidth * (i + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
                final float Y = mBodyY + mBodyHeight - mValidAreaYMargin - mElementYUnit * (mYDatas.get(i) - mMinYData);
                // Each bar runs from the value's Y down to the body bottom, centred on X and half
                // an element wide.
                mCanvas.drawRect(X - mBarGraphWidth / 2, Y, X + mBarGraphWidth / 2, mBodyY + mBodyHeight, mGraphPaint); // 棒を書く
            }
        }else if(mGraphType == GRAPH_TYPE.SMOOTH_AND_FILL_LINE){

            // The path runs from the bottom right of the real width to the bottom left, through
            // every point, and closes. It is filled, then stroked, so the stroke also traces the
            // closing edges.
            Path path = new Path();
            path.moveTo(mBodyX + mBodyRealWidth, mBodyY + mBodyHeight);
            path.lineTo(mBodyX, mBodyY + mBodyHeight);

            for (int i = 0; i < DATA_SIZE; ++i) {
                final float X = mBodyX + mElementWidth * (i + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
                final float Y = mBodyY + mBodyHeight - mValidAreaYMargin - mElementYUnit * (mYDatas.get(i) - mMinYData);
                path.lineTo(X, Y);
            }

            path.close();
            mCanvas.drawPath(path, mGraphFillPaint);
            mCanvas.drawPath(path, mGraphPaint);
        }

        // Dots are drawn after the graph so they sit on top of the fill and the line.
        if(mGraphCirclePaint != null && !mIsFilterDay) {
            for (int i = 0; i < DATA_SIZE; ++i) {
                final float X = mBodyX + mElementWidth * (i + (mType == TYPE.TIDE_TABLE ? 0f : 0.5f)) - mScrollX;
                final float Y = mBodyY + mBodyHeight - mValidAreaYMargin - mElementYUnit * (mYDatas.get(i) - mMinYData);
                mCanvas.drawCircle(X, Y, mGraphCircleRadius, mGraphCirclePaint); // 点を書く
            }
        }

        if(mType == TYPE.TIDE_TABLE){
            // 表示日の当日だったら現在時刻を表示する
            Date now = new Date();
            // Both dates are reduced to midnight, so only the calendar day is compared.
            Date nowAtDay = CalendarUtil.getDateFromDate(now, 0, 0, 0);
            Date displayDateAtDay = CalendarUtil.getDateFromDate(mDisplayDate, 0, 0, 0);
            if(nowAtDay.getTime() == displayDateAtDay.getTime()){
                final float durationFromHead = CalendarUtil.getSerialHourMinuteSecondFromDate(now);
                final float ONE_DAY_DURATION = 82800000f;
                // The line's X is the time of day's share of the body width, taken against a fixed
                // divisor.
                final float X = mBodyX + mBodyWidth * durationFromHead / ONE_DAY_DURATION;
                mCanvas.drawLine(X, mBodyY, X, mBodyY + mBodyHeight, mNowTimePaint);
            }
        }

        // 表面にブリーフを表示
        if(mBriefDatas != null){
            // The origin is midnight of the first brief's date, so the list must not be empty.
            final long HEAD_TIME = CalendarUtil.getDateFromDate(mBriefDatas.get(0).mDate, 0, 0, 0).getTime();
            List<Brief> upperBriefs = new ArrayList<>();
            List<Brief> lowerBriefs = new ArrayList<>();
            for(BriefData data : mBriefDatas){
                final long DURATION = data.mDate.getTime() - HEAD_TIME;
                // The span is 23 hours in milliseconds. The arithmetic is long, so the position
                // truncates to whole pixels. For example, 41,400,000 ms × 600 / 82,800,000 = 300.
                float x = mBodyX + DURATION * mBodyRealWidth / (24 * 60 * 60 * 1000 - 60 * 60 * 1000);
                float y;
                if(data.mPosition == BriefData.POSITION.UPPER){
                    y = mBodyY + (mBodyHeight * BRIEF_RATE) + mBriefDiff;
                }else{
                    y = mBodyY + (mBodyHeight * (1.0f - BRIEF_RATE)) + mBriefDiff;
                }
                String text1 = CalendarUtil.getHHmmStringFromDate(data.mDate);
                String text2 = data.mBrief;

                // The brief is as wide as its wider line plus BRIEF_MARGIN, which is what the
                // overlap passes space by.
                float width = Math.max(mBriefPaint.measureText(text1), mBriefPaint.measureText(text2)) + BRIEF_MARGIN;
                // 表示領域からはみ出さないように中心位置を調整
                float halfWidth = width / 2;
                // Clamps the centre so half the width stays within the body's left edge and the
                // real width, before the scroll offset is applied.
                if (x - halfWidth < mBodyX) {
                    x = mBodyX + halfWidth;
                } else if (x + halfWidth > mBodyX + mBodyRealWidth) {
                    x = mBodyX + mBodyRealWidth - halfWidth;
                }
                // Scroll is subtracted after clamping, so the clamp works in unscrolled
                // coordinates.
                float currentX = x - mScrollX;
                Brief brief = new Brief();
                brief.mText1 = text1;
                brief.mText2 = text2;
                brief.mX = currentX;
                brief.mY = y;
                brief.mWidth = width;

                if(data.mPosition == BriefData.POSITION.UPPER) {
                    upperBriefs.add(brief);
                }else{
                    lowerBriefs.add(brief);
                }

            }

            // ブリーフ同士が重ならず、ページ内からはみ出さないようにする
            for(int i = 1; i < upperBriefs.size(); ++i){
                // Forward pass: each brief moves right until its X is at least the previous X +
                // width + 20. For example, previous X 100 and width 80 make the next at least 200.
                Brief beforeBrief = upperBriefs.get(i - 1);
                Brief nowBrief = upperBriefs.get(i);

                if(nowBrief.mX < beforeBrief.mX + beforeBrief.mWidth + BRIEF_LIMIT_X_MARGIN){
                    nowBrief.mX = beforeBrief.mX + beforeBrief.mWidth + BRIEF_LIMIT_X_MARGIN;
                }
            }
            // The last brief is then pulled back so its right half stays within the real width.
            if(upperBriefs.size() > 0) {
                Brief lastBrief = upperBriefs.get(upperBriefs.size() - 1);
                if (lastBrief.mX + lastBrief.mWidth / 2.0f > mBodyX + mBodyRealWidth) {
                    lastBrief.mX = mBodyX + mBodyRealWidth - lastBrief.mWidth / 2.0f;
                }
            }
            // Backward pass: from the end, earlier briefs move left so they stay at least width +
            // 20 before the next one.
            for(int i = upperBriefs.size() - 2; i >= 0; --i){
                Brief nowBrief = upperBriefs.get(i);
                Brief beforeBrief = upperBriefs.get(i + 1);

                if(beforeBrief.mX < nowBrief.mX + nowBrief.mWidth + BRIEF_LIMIT_X_MARGIN){
                    nowBrief.mX = beforeBrief.mX - nowBrief.mWidth - BRIEF_LIMIT_X_MARGIN;;
                }
            }

            // The lower row gets the same three passes, independently of the upper row.
            for(int i = 1; i < lowerBriefs.size(); ++i){
                Brief beforeBrief = lowerBriefs.get(i - 1);
                Brief nowBrief = lowerBriefs.get(i);

                if(nowBrief.mX < beforeBrief.mX + beforeBrief.mWidth + BRIEF_LIMIT_X_MARGIN){
                    nowBrief.mX = beforeBrief.mX + beforeBrief.mWidth + BRIEF_LIMIT_X_MARGIN;
                }
            }
            if(lowerBriefs.size() > 0) {
                Brief lastBrief = lowerBriefs.get(lowerBriefs.size() - 1);
                if (lastBrief.mX + lastBrief.mWidth / 2.0f > mBodyX + mBodyRealWidth) {
                    lastBrief.mX = mBodyX + mBodyRealWidth - lastBrief.mWidth / 2.0f;
                }
            }
            for(int i = lowerBriefs.size() - 2; i >= 0; --i){
                Brief nowBrief = lowerBriefs.get(i);
                Brief beforeBrief = lowerBriefs.get(i + 1);

                if(beforeBrief.mX < nowBrief.mX + nowBrief.mWidth + BRIEF_LIMIT_X_MARGIN){
                    nowBrief.mX = beforeBrief.mX - nowBrief.mWidth - BRIEF_LIMIT_X_MARGIN;;
                }
            }

            // The two lines sit half a text size above and below mY.
            for(Brief brief : upperBriefs){
                mCanvas.drawText(brief.mText1, brief.mX, brief.mY - mBriefPaint.getTextSize() / 2.0f, mBriefPaint); // ブリーフの上段文字を書き、
                mCanvas.drawText(brief.mText2, brief.mX, brief.mY + mBriefPaint.getTextSize() / 2.0f, mBriefPaint); // 下段文字を書く
            }
            for(Brief brief : lowerBriefs){
                mCanvas.drawText(brief.mText1, brief.mX, brief.mY - mBriefPaint.getTextSize() / 2.0f, mBriefPaint); // ブリーフの上段文字を書き、
                mCanvas.drawText(brief.mText2, brief.mX, brief.mY + mBriefPaint.getTextSize() / 2.0f, mBriefPaint); // 下段文字を書く
            }

        }

        // Ends the body clip; the border and Y axis text are drawn under a clip of the whole
        // bitmap.
        mCanvas.restore();
        mCanvas.save();
        mCanvas.clipRect(0,0,mCanvasWidth,mCanvasHeight);

        // 最後にボーダーを書く
        final float BORDER_STROKE_WIDTH = mBorderPaint.getStrokeWidth(); // ボーダーの太さ
        // Inset by half the stroke so the whole border line falls inside the body rectangle.
        final float X = mBodyX + (BORDER_STROKE_WIDTH / 2.0f); // ボーダーが消えないように引いた座標
        final float Y = mBodyY + (BORDER_STROKE_WIDTH / 2.0f); // ボーダーが消えないように引いた座標
        // These are the right and bottom coordinates, not sizes. For example, bodyX 60, width 600
        // and stroke 2 give left 61 and right 659.
        final float WIDTH = mBodyWidth + X - BORDER_STROKE_WIDTH; // ボーダー容量調整をした後の大きさ
        final float HEIGHT = mBodyHeight + Y - BORDER_STROKE_WIDTH; // ボーダー容量調整をした後の大きさ
        mCanvas.drawRect(X, Y, WIDTH, HEIGHT, mBorderPaint); // 縁線を書く

        // Y軸のブリーフを表示
        if(mIsShowYBrief && mYBriefText != null){
            // The path runs bottom to top, so the centred text reads upward at the left of the
            // label column.
            final float BRIEF_X_POSITION = mBodyX - mYLabelWidth; // 表示位置
            Path briefPath = new Path();
            briefPath.moveTo(BRIEF_X_POSITION, mBodyY + mBodyHeight);
            briefPath.lineTo(BRIEF_X_POSITION, mBodyY);
            mCanvas.drawTextOnPath(mYBriefText, briefPath, 0, 0, mYBriefPaint);
        }

        // Yの表示単位を調整する
        String format = "";
        // TIDE_TABLE shows whole numbers; the other types show two decimals.
        switch(mType){
            case TIDE: {
                format = "%.2f";
                break;
            }
            case CYCLE: {
                format = "%.2f";
                break;
            }
            case WIND: {
                format = "%.2f";
                break;
            }
            case TIDE_TABLE:{
                format = "%.0f";
                break;
            }
        }

        // Numbers end this far left of the tick start, 0.2 × the label text size.
        final float NUM_MARGIN = mYLabelPaint.getTextSize() * YLABEL_X_POSITION_RATE; // 数字の基準点からX軸方向にずらすポイント

        // Labels step evenly from min to max. For example, 0.5 to 2.5 gives 0.50, 1.00, 1.50, 2.00
        // and 2.50; equal values repeat one number.
        final float NUM_MAX_INTERVAL = (mMaxYData - mMinYData) / (mYLabelNum - 1); // ラベルとして表示する数字同士の間隔
        final float Y_DIS = (mBodyHeight - mValidAreaYMargin * 2) / (mYLabelNum - 1);

        // 表示するY軸のラベルの設定
        for(int i = 0; i < mYLabelNum; ++i) {
            // Uses the same spacing as the horizontal grid, so each label lines up with its grid
            // line.
            final float CURRENT_Y = mBodyY + mBodyHeight - mValidAreaYMargin - Y_DIS * i;
            final float DASH_START_X = mBodyX - mLabelGuideLineLength;
            mCanvas.drawLine(DASH_START_X, CURRENT_Y, mBodyX, CURRENT_Y, mYLabelGuideLinePaint); // 目盛りを表す点線を書く
            mCanvas.drawText(String.format(format, mMinYData + NUM_MAX_INTERVAL * i), DASH_START_X - NUM_MARGIN, CURRENT_Y + mYLabelDiff, mYLabelPaint); // 数字を書く,xとyを表示の基準とする。

        }

        // Undoes the full-canvas clip saved after the body clip was restored.
        mCanvas.restore();
    }
}
