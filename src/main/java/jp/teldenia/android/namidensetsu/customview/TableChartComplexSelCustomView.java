/*
 * Renders one table cell as up to four text slots (A to D) over a background bar whose filled
 * width reflects a value. Each public initialize variant picks which slots are shown and turns the
 * caller's no-resize index into an absolute slot index in mNoResizeIndex. It then fills the slots
 * through the setText* helpers and rebuilds the bar last through setBackbar. Slot views are looked
 * up lazily on first use, and each slot's resize flag is decided only at that lookup. So the
 * mNoResizeIndex in force on the first initialize call decides which slots later get the large
 * font.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.table.ColorTable;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 複数のテキストと背景バーを持つテーブルComponent。
 *
 */
public class TableChartComplexSelCustomView extends LinearLayout {

    // Views.
    private ImageView mImage;
    private TextView mImageText;
    /**
     * Built once, on the first setBackbar call, and reused afterwards; layer index 1 is the
     * ClipDrawable whose level tracks barPercent.
     */
    private LayerDrawable mBackBar;
    private TextView mTextA;
    private TextView mTextB;
    private TextView mTextC;
    private TextView mTextD;
    /**
     * Cached in initViews, so it is already set when the text setters resolve colours.
     */
    private Resources mResources;

    // 大サイズ表示しないテキストの位置（-1の場合は全て小サイズ）
    private int mNoResizeIndex;
    /**
     * Chooses between the simple and the regular large dimension in setTextLargeSize; only the
     * initializeTT and initializeTTT overloads that take isSimple write it, and otherwise it keeps
     * its last value, false on a fresh view.
     */
    private boolean mIsSimple;

    /**
     * Every constructor ends in initViews, so the layout is inflated however the view is created,
     * whether from code or from XML.
     */
    public TableChartComplexSelCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public TableChartComplexSelCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TableChartComplexSelCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TableChartComplexSelCustomView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * 初期化
     */
    private void initViews(Context context) {

        // attachToRoot is true, so the layout's children become children of this view and the
        // setters can look them up with this view as the root.
        LayoutInflater.from(context).inflate(R.layout.table_chart_complex_sel_layout, this, true);
        mResources = getResources();
    }

    /**
     * テキストB・画像・テキストCを表示する。
     *
     */
    public void initializeTAT(String textB, int imageResId, String textC, COLOR_TYPE colorTypeC,
            int backBarColorResId, int barPercent, int noResizeIndex) {
        // Delegates with enableLargeSize false, so text C takes the size its resize flag selects.
        initializeTAT(textB, imageResId, textC, colorTypeC, backBarColorResId, barPercent, noResizeIndex, false);
    }

    public void initializeTAT(String textB, int imageResId, String textC, COLOR_TYPE colorTypeC,
            int backBarColorResId, int barPercent, int noResizeIndex, boolean enableLargeSize) {
        // The caller counts from the first shown slot, B, so one is added to make an absolute
        // index (A=0, B=1, C=2, D=3); for example 0 becomes 1, which leaves B as the only slot
        // whose resize flag is not set, and -1 is kept so that no flag is set.
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 1;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(true, textB);
        setImage(true, imageResId);
        setTextC(true, textC, colorTypeC, enableLargeSize);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストB・画像・テキストC・テキストDを表示する。
     *
     */
    public void initializeTATT(String textB, int imageResId, String textC, COLOR_TYPE colorTypeC,
            String textD, COLOR_TYPE colorTypeD,
            int backBarColorResId, int barPercent, int noResizeIndex) {
        // Same as the longer overload with explicit large sizing off for both C and D.
        initializeTATT(textB, imageResId, textC, colorTypeC, textD, colorTypeD, backBarColorResId, barPercent,
                noResizeIndex, false);
    }

    public void initializeTATT(String textB, int imageResId, String textC, COLOR_TYPE colorTypeC,
            String textD, COLOR_TYPE colorTypeD,
            int backBarColorResId, int barPercent, int noResizeIndex, boolean enableLargeSize) {
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 1;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(true, textB);
        setImage(true, imageResId);
        setTextC(true, textC, colorTypeC, enableLargeSize);
        // Unlike initializeTAT, D is shown here, and the single enableLargeSize flag applies to
        // both C and D.
        setTextD(true, textD, colorTypeD, enableLargeSize);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストCのみ表示する。
     *
     */
    public void initializeT(String textC, COLOR_TYPE colorTypeC, int backBarColorResId, int barPercent,
            int noResizeIndex) {
        // Only C is shown and it is slot 2, so the offset is two: a caller index of 0 becomes 2
        // and exempts C itself from the large font.
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 2;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(false, null);
        setImage(false, -1);
        setTextC(true, textC, colorTypeC);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストCのみ表示する（大サイズ指定可）。
     *
     */
    public void initializeT(String textC, COLOR_TYPE colorTypeC, int backBarColorResId, int barPercent,
            int noResizeIndex, boolean enableLargeSize) {
        // Same slot layout as the other initializeT, but C may be given the explicit large size
        // from setTextLargeSize.
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 2;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(false, null);
        setImage(false, -1);
        setTextC(true, textC, colorTypeC, enableLargeSize);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストB・テキストCを表示する。
     *
     */
    public void initializeTT(String textB, String textC, COLOR_TYPE colorTypeC, int backBarColorResId,
            int barPercent, boolean isSimple, int noResizeIndex) {
        // Stored for setTextLargeSize, which reads it whenever a later call asks for an explicitly
        // large C or D.
        mIsSimple = isSimple;
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 1;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(true, textB);
        setImage(false, -1);
        setTextC(true, textC, colorTypeC);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストB・テキストCを表示する（テキストCの大サイズ指定可）。
     *
     */
    public void initializeTT(String textB, String textC, COLOR_TYPE colorTypeC, int backBarColorResId,
            int barPercent, boolean enableLargeSize, int noResizeIndex, boolean endbleLargeSizeC) {
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 1;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(true, textB);
        setImage(false, -1);
        // endbleLargeSizeC decides whether C gets the explicit large size instead of the
        // flag-based size.
        setTextC(true, textC, colorTypeC, endbleLargeSizeC);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }


    /**
     * テキストB・テキストC・テキストDを表示する。
     *
     */
    public void initializeTTT(String textB, String textC, COLOR_TYPE colorTypeC,
            String textD, COLOR_TYPE colorTypeD,
            int backBarColorResId, int barPercent, boolean isSimple, int noResizeIndex) {
        mIsSimple = isSimple;
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 1;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(true, textB);
        setImage(false, -1);
        setTextC(true, textC, colorTypeC);
        setTextD(true, textD, colorTypeD);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストB・テキストC・テキストDを表示する（テキストC・Dの大サイズ指定可）。
     *
     */
    public void initializeTTT(String textB, String textC, COLOR_TYPE colorTypeC,
            String textD, COLOR_TYPE colorTypeD,
            int backBarColorResId, int barPercent, boolean enableLargeSize, int noResizeIndex,
            boolean enableLargeSizeCD) {
        // B is the first shown slot, so one is added as in initializeTAT; the single flag
        // enableLargeSizeCD drives the size of both C and D.
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 1;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(true, textB);
        setImage(false, -1);
        setTextC(true, textC, colorTypeC, enableLargeSizeCD);
        setTextD(true, textD, colorTypeD, enableLargeSizeCD);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * 画像・テキストCを表示する。
     *
     */
    public void initializeAT(int imageResId, String textC, COLOR_TYPE colorTypeC,
            int backBarColorResId, int barPercent) {
        // This variant does not touch mNoResizeIndex, so lookups on a first call here use the
        // stored value, which is 0 on a fresh view; that exempts only A, which is hidden, and
        // flags B, C and D.
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(false, null);
        setImage(true, imageResId);
        setTextC(true, textC, colorTypeC);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * 画像・テキストC・テキストDを表示する。
     *
     */
    public void initializeATT(int imageResId, String textC, COLOR_TYPE colorTypeC,
            String textD, COLOR_TYPE colorTypeD,
            int backBarColorResId, int barPercent, int noResizeIndex) {
        // C is the first shown text at slot 2, so the caller's index is shifted by two; for
        // example 1 becomes 3 and exempts D.
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 2;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(false, null);
        setImage(true, imageResId);
        setTextC(true, textC, colorTypeC);
        setTextD(true, textD, colorTypeD);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * 画像・テキストC・テキストDを表示する（テキストDの大サイズ指定可）。
     *
     */
    public void initializeATT(int imageResId, String textC, COLOR_TYPE colorTypeC,
            String textD, COLOR_TYPE colorTypeD,
            int backBarColorResId, int barPercent, int noResizeIndex, boolean endbleLargeSizeD) {
        mNoResizeIndex = noResizeIndex == -1 ? -1 : noResizeIndex + 2;
        setTextA(false, null, COLOR_TYPE.NOTHING);
        setTextB(false, null);
        setImage(true, imageResId);
        setTextC(true, textC, colorTypeC);
        setTextD(true, textD, colorTypeD, endbleLargeSizeD);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストA・テキストB・画像を表示する。
     *
     */
    public void initializeTTA(String textA, COLOR_TYPE colorTypeA, String textB, int imageResId,
            int backBarColorResId, int barPercent, int noResizeIndex) {
        // Text A is the first shown slot, so the caller's index already equals the absolute slot
        // index and is stored unchanged.
        mNoResizeIndex = noResizeIndex;
        setTextA(true, textA, colorTypeA);
        setTextB(true, textB);
        setImage(true, imageResId);
        setTextC(false, null, COLOR_TYPE.NOTHING);
        setTextD(false, null, COLOR_TYPE.NOTHING);
        setBackbar(backBarColorResId, barPercent);
    }

    /**
     * テキストAを設定。
     */
    private void setTextA(boolean isValidTextA, String textA, COLOR_TYPE colorTypeA) {

        // The view is looked up only once; the resize flag below is decided from mNoResizeIndex at
        // this moment and is not revisited by later initialize calls.
        if (mTextA == null) {

            mTextA = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_a);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 0) {
                ((SizableTextView) mTextA).setValidResize(true);
            }
        }
        // The size is reapplied on every call from the slot's flag: flagged slots get the large
        // dimension, the rest the small one.
        setTextSize(mTextA);
        // Three outcomes: real text is shown in the colour its COLOR_TYPE derives from that text;
        // missing text (empty or "-999") in a slot that should be shown becomes "-" in base black;
        // a slot not meant to be shown is hidden with GONE, which also frees its space in the row.
        if (isValidText(textA)) {
            mTextA.setVisibility(VISIBLE);
            mTextA.setText(textA);
            mTextA.setTextColor(colorTypeA.getTextColor(textA, mResources));
        } else if (isValidTextA) {
            mTextA.setVisibility(VISIBLE);
            mTextA.setText("-");
            mTextA.setTextColor(ViewUtil.getColor(R.color.base_black_color, mResources));
        } else {
            mTextA.setVisibility(GONE);
        }
    }

    /**
     * Same three-way display as setTextA for slot 1, but B's text colour is never set, so it keeps
     * the colour from the layout.
     */
    private void setTextB(boolean isValidTextB, String textB) {

        if (mTextB == null) {
            mTextB = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_b);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 1) {
                ((SizableTextView) mTextB).setValidResize(true);
            }
        }
        setTextSize(mTextB);
        if (isValidText(textB)) {
            mTextB.setVisibility(VISIBLE);
            mTextB.setText(textB);
        } else if (isValidTextB) {
            mTextB.setVisibility(VISIBLE);
            mTextB.setText("-");
        } else {
            mTextB.setVisibility(GONE);
        }
    }

    /**
     * 引数：大サイズ表示可能
     */
    private void setTextB(boolean isValidTextB, String textB, boolean enableLargeSize) {

        if (mTextB == null) {
            mTextB = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_b);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 1) {
                ((SizableTextView) mTextB).setValidResize(true);
            }
        }
        if (enableLargeSize) {
            setTextLargeSize(mTextB);
        } else {
            setTextSize(mTextB);
        }
        if (isValidText(textB)) {
            mTextB.setVisibility(VISIBLE);
            mTextB.setText(textB);
        } else if (isValidTextB) {
            mTextB.setVisibility(VISIBLE);
            mTextB.setText("-");
        } else {
            mTextB.setVisibility(GONE);
        }
    }

    /**
     * Same rules as setTextA for slot 2; colorTypeC is asked for a colour only when the text is
     * valid, so HEIGHT and SPEED never receive empty or "-999" input.
     */
    private void setTextC(boolean isValidTextC, String textC, COLOR_TYPE colorTypeC) {

        if (mTextC == null) {
            mTextC = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_c);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 2) {
                ((SizableTextView) mTextC).setValidResize(true);
            }
        }
        setTextSize(mTextC);
        if (isValidText(textC)) {
            mTextC.setVisibility(VISIBLE);
            mTextC.setText(textC);
            mTextC.setTextColor(colorTypeC.getTextColor(textC, mResources));
        } else if (isValidTextC) {
            mTextC.setVisibility(VISIBLE);
            mTextC.setText("-");
            mTextC.setTextColor(ViewUtil.getColor(R.color.base_black_color, mResources));
        } else {
            mTextC.setVisibility(GONE);
        }
    }

    /**
     * Lets the caller force the explicit large size; the resize flag is still set on first lookup
     * but is not used for the size while enableLargeSize is true.
     */
    private void setTextC(boolean isValidTextC, String textC, COLOR_TYPE colorTypeC,
            boolean enableLargeSize) {

        if (mTextC == null) {
            mTextC = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_c);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 2) {
                ((SizableTextView) mTextC).setValidResize(true);
            }
        }
        // Explicit large sizing replaces the flag-based choice, and its dimension follows
        // mIsSimple rather than the slot's flag.
        if (enableLargeSize) {
            setTextLargeSize(mTextC);
        } else {
            setTextSize(mTextC);
        }
        if (isValidText(textC)) {
            mTextC.setVisibility(VISIBLE);
            mTextC.setText(textC);
            mTextC.setTextColor(colorTypeC.getTextColor(textC, mResources));
        } else if (isValidTextC) {
            mTextC.setVisibility(VISIBLE);
            mTextC.setText("-");
            mTextC.setTextColor(ViewUtil.getColor(R.color.base_black_color, mResources));
        } else {
            mTextC.setVisibility(GONE);
        }
    }

    /**
     * Slot D is index 3; otherwise this follows the same steps as the three-argument setTextC.
     */
    private void setTextD(boolean isValidTextD, String textD, COLOR_TYPE colorTypeD) {

        if (mTextD == null) {
            mTextD = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_d);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 3) {
                ((SizableTextView) mTextD).setValidResize(true);
            }
        }
        setTextSize(mTextD);
        if (isValidText(textD)) {
            mTextD.setVisibility(VISIBLE);
            mTextD.setText(textD);
            mTextD.setTextColor(colorTypeD.getTextColor(textD, mResources));
        } else if (isValidTextD) {
            mTextD.setVisibility(VISIBLE);
            mTextD.setText("-");
            mTextD.setTextColor(ViewUtil.getColor(R.color.base_black_color, mResources));
        } else {
            mTextD.setVisibility(GONE);
        }
    }

    /**
     * Slot D counterpart of the four-argument setTextC, with the same explicit large-size switch.
     */
    private void setTextD(boolean isValidTextD, String textD, COLOR_TYPE colorTypeD,
            boolean enableLargeSize) {

        if (mTextD == null) {
            mTextD = ViewUtil.findViewById(this, TextView.class, R.id.table_chart_complex_sel_text_d);
            // 大サイズ表示非対応の場合はスキップ
            if (mNoResizeIndex != -1 && mNoResizeIndex != 3) {
                ((SizableTextView) mTextD).setValidResize(true);
            }
        }
        if (enableLargeSize) {
            setTextLargeSize(mTextD);
        } else {
            setTextSize(mTextD);
        }
        if (isValidText(textD)) {
            mTextD.setVisibility(VISIBLE);
            mTextD.setText(textD);
            mTextD.setTextColor(colorTypeD.getTextColor(textD, mResources));
        } else if (isValidTextD) {
            mTextD.setVisibility(VISIBLE);
            mTextD.setText("-");
            mTextD.setTextColor(ViewUtil.getColor(R.color.base_black_color, mResources));
        } else {
            mTextD.setVisibility(GONE);
        }
    }

    /**
     * 画像の設定。現在は何も表示しない。
     */
    private void setImage(boolean isValidImage, int imageResId) {
    }

    /**
     * バーの背景色を設定。
     *
     * @param backBarColorResId 背景指定したい色
     * @param barPercent 背景色の割合
     */
    private void setBackbar(int backBarColorResId, int barPercent) {

        // A value of -1 means no fill colour, so the transparent colour is used and only the white
        // background and grey border show.
        if (backBarColorResId != -1) {

            updateBackBar(backBarColorResId, barPercent);

            // Set in both branches because updateBackBar may have just created mBackBar.
            ViewUtil.setBackground(this, mBackBar);
        } else {

            updateBackBar(android.R.color.transparent, barPercent);

            ViewUtil.setBackground(this, mBackBar);
        }
    }

    /**
     * @param backBarColorResId 背景色
     * @param barPercent 割合（0~10,000）
     */
    private void updateBackBar(int backBarColorResId, int barPercent) {

        // The layers are built only once, so the colour passed on the first call stays for the
        // life of the view and later calls only set the clip level. Drawable levels run from 0 to
        // 10000, so barPercent 2500 fills the left quarter and 10000 the full width. The
        // ClipDrawable must stay at layer index 1 for the level call to reach it.
        if (mBackBar == null) {

            // 背景
            GradientDrawable backGround = new GradientDrawable();
            // Bottom layer: solid white under the whole bar.
            backGround.setColor(ViewUtil.getColor(R.color.base_white_color,
                    getResources()));

            // クリップ内
            GradientDrawable drawable = new GradientDrawable();
            // Fill colour resolved from a resource id; by this point the -1 case has already been
            // replaced with the transparent colour.
            drawable.setColor(ViewUtil.getColor(backBarColorResId, getResources()));

            // クリップ
            ClipDrawable clip = new ClipDrawable(drawable, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            // 枠
            GradientDrawable useBar = new GradientDrawable();
            // Top layer: a 1dp grey outline with a transparent inside, drawn over the fill so the
            // border stays visible at any level.
            useBar.setStroke((int) ViewUtil.getPxFromDp(1, getContext()),
                    0xFFD5D5D5);
            useBar.setColor(Color.TRANSPARENT);

            // レイヤーにバーの背景色とクリップと枠を設定
            mBackBar = new LayerDrawable(new Drawable[]{backGround, clip, useBar});

        }
        // クリップのレベルを設定
        mBackBar.getDrawable(1).setLevel(barPercent);
    }

    /**
     * 大サイズ表示非対応の場合はサイズ上限を超える可能性があるため、常に小サイズテキストサイズを使用
     */
    private void setTextSize(TextView textView) {

        // The cast needs every slot in the layout to be a SizableTextView. Sizes are read as whole
        // pixels and applied with COMPLEX_UNIT_PX so they are not scaled a second time.
        if (((SizableTextView) textView).isValidResize()) {

            // 大サイズテキストサイズ
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.table_chart_font_size_large));
        } else {

            // 小サイズテキストサイズ
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.table_chart_font_size));
        }
    }

    /**
     * 明示的に指定された大サイズテキストサイズを使用
     */
    private void setTextLargeSize(TextView textView) {
        // Ignores the slot's resize flag; mIsSimple alone picks the simple or the regular large
        // dimension.
        if (mIsSimple) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.table_chart_font_large_size_simple));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.table_chart_font_large_size));
        }
    }

    /**
     * テキスト表示対象かどうかの判定。
     *
     * @param text 判定したい文字列
     * @return 対象の場合はtrue
     */
    private boolean isValidText(String text) {
        // An empty string as judged by OtherUtil.isEmptyString and the literal "-999" both count
        // as no value, which sends the setters to the "-" or hidden branch.
        return !OtherUtil.isEmptyString(text) && !"-999".equals(text);
    }

    /**
     * 色種別を表す
     *
     */
    public enum COLOR_TYPE {

        /**
         * 固定色（黒）
         */
        NOTHING {
            // Ignores the text and returns font_black_color; the "-" placeholder never reaches
            // here, because the setters colour it base_black_color themselves.
            @Override
            int getTextColor(String text, Resources res) {

                return ViewUtil.getColor(R.color.font_black_color, res);
            }
        },
        /**
         * 波高用
         */
        HEIGHT {
            // The colour comes from the height text itself through ColorTable and is requested
            // only for valid text.
            @Override
            int getTextColor(String height, Resources res) {

                return ColorTable.getColorFromHeightText(height, res);
            }
        },
        /**
         * 風速用
         */
        SPEED {
            // Like HEIGHT, but using ColorTable's speed mapping.
            @Override
            int getTextColor(String speed, Resources res) {

                return ColorTable.getColorFromSpeedText(speed, res);
            }
        };

        /**
         * Package-private, and each constant supplies its own body.
         */
        abstract int getTextColor(String text, Resources res);
    }
}
