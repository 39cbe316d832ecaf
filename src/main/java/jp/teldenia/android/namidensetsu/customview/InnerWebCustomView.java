/*
 * WebView for HTML fragments in the outlook section. Setup removes scrollbars and focus and sets
 * the background and a default font size. setTextSize converts a dimension resource into the
 * WebView's default font sizes. setHtml wraps a fragment in a page with image-width and
 * line-height styles before loading it.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * HTML表示用WebView
 *
 * ・ 「今後の見通し」用にカスタマイズされたものです
 *
 */

public class InnerWebCustomView extends WebView {

    public InnerWebCustomView(final Context context) {
        super(context);
        initViews(context);
    }

    public InnerWebCustomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InnerWebCustomView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public InnerWebCustomView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // 背景色設定
        setBackgroundColor(ViewUtil.getColor(R.color.background_color_no_transparent, getResources()));

        // 水平スクロールバー無効
        setHorizontalScrollBarEnabled(false);

        // 垂直スクロールバー無効
        setVerticalScrollBarEnabled(false);

        // フォントサイズ
        setTextSize(R.dimen.normal_medium_font_size);

        // フォーカス無効
        setFocusable(false);
        // Both focus flags are cleared, so the view takes focus neither by keys nor by touch.
        setFocusableInTouchMode(false);
    }

    /**
     * Takes a dimen resource ID, not a size. The value is converted to sp and rounded, e.g. 15.6
     * sp becomes 16, and applied to both the proportional and the fixed-width default font.
     */
    public void setTextSize(int dimen) {
        int spSize = Math.round(ViewUtil.getSpFromDimenResId(dimen, getContext()));

        getSettings().setDefaultFontSize(spSize);
        getSettings().setDefaultFixedFontSize(spSize);
    }

    /**
     * HTMLを設定
     *
     * @param html 本文のHTML
     */
    public void setHtml(final String html) {
        // 画像が大きい場合は収まるようにしたり、サイドに回り込まないようにしたりする
        String adjustImageHtml = "<style>img{max-width:100%;}body{line-height:160%;}</style>";
        // The fragment is inserted without escaping, so its markup renders as HTML; a null
        // argument appears as the text null.
        String html2 = "<html>" + adjustImageHtml + "<body>" + html + "</body></html>";

        // With about:blank as the base URL, relative links and image paths in the fragment have no
        // base to resolve against.
        loadDataWithBaseURL("about:blank", html2, "text/html", "utf-8", null);
    }


}
