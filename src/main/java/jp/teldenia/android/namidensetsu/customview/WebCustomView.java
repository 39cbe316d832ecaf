/*
 * Wraps a WebView, optionally with back and forward buttons, and decides how each page navigation
 * is handled. On each link load, the optional intercept callback runs first, then mailto links and
 * outside links are handed to other apps through TransitionManager. Anything else loads inside the
 * WebView. Construction inflates the layout and configures the WebView and its clients. One of the
 * initialize methods must then be called to choose the view type, set up the control bar and hook
 * an optional SwipeRefreshHelper. INSIDE_URLS serves both as the inside-link list and as the host
 * list for geolocation and HTTP auth.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * WEBページ表示を操作するカスタムビュークラスです。
 *
 */
public class WebCustomView extends LinearLayout
{
    /**
     * WITHOUT_CONTROL_BAR hides the button frame. Any other value wires the back and forward
     * buttons.
     */
    public enum TYPE {
        WITH_CONTROL_BAR,
        WITHOUT_CONTROL_BAR,
    }

    public interface OnWebCallbacks {
        void onPageFinished();
    }

    /**
     * Returning BLANK makes shouldOverrideUrlLoading report the URL as handled, so the WebView
     * does not load it. ORIGINAL_PROCESS falls through to the mailto and outside-link checks.
     */
    public interface OnUrlInterceptCallback {
        /**
         * 通過するURLの処理を変更します。
         */
        public enum RESULT {
            ORIGINAL_PROCESS,   // 元の処理を行う
            BLANK,              // 何もしない
        }

        RESULT onUrlIntercept(String url);
    }

    /**
     * Returning true opens the URL in the browser app instead of the WebView.
     */
    public interface OnIsOutsideLinkCallback {
        boolean isOutSideLink(String url);
    }

    public static class OnIsOutsideLinkCallbackDefault implements OnIsOutsideLinkCallback{
        private final static String[] INSIDE_URLS = {
                "https://st.wave-site.example/news",
                "https://st3.wave-site.example/news",
                "https://www.wave-site.example/news",
                "https://st.sea-site.example/news",
                "https://st3.sea-site.example/news",
                "https://www.sea-site.example/news",
                "https://devwww.sea-site.example/news",
        };

        @Override
        public boolean isOutSideLink(String url) {
            for (String inside : INSIDE_URLS) {
                if (url.startsWith(inside)) {
                    return false;
                }
            }

            DebugNet.putLog(SharedStringBuilder.get().append("外部リンク：").append(url).toString());
            return true;
        }
    }

    /**
     * File Choserのコールバック
     */
    public abstract static class OnWebViewFileChooserCallback {
        public void openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {}
    }

    /**
     * MOVIE_PLAYER turns off the wide viewport so the page fits the Android view. DEFAULT leaves
     * the viewport setting as it is.
     */
    private enum VIEW_TYPE {
        DEFAULT,
        MOVIE_PLAYER,
    }

    private WebView mWebView;
    private ImageView mBack;
    private ImageView mForward;
    private GestureDetector mGestureDetector;
    private OnWebCallbacks mCallbacks;
    private OnUrlInterceptCallback mUrlInterceptCallback;
    private OnIsOutsideLinkCallback mOnIsOutsideLinkCallback;
    private OnWebViewFileChooserCallback mOnFileChooserCallbacks;
    private VIEW_TYPE mViewType;
    private boolean mIsNormalTextSize = true; // デフォルトのテキストサイズ表示あるいは大きめのテキストサイズで表示するかの判別用
    /**
     * Set when the withdraw-thanks page finishes loading. The flag is consumed on the next
     * finished page, which clears the history.
     */
    private boolean mIsNeedClearHistory = false;

    public WebCustomView(Context context)
    {
        super(context);
        initViews(context);
    }

    public WebCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public WebCustomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public WebCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context)
    {
        final View view = LayoutInflater.from(context).inflate(R.layout.web_custom_view, this);

        // 必須項目
        mWebView = ViewUtil.findViewById(view, WebView.class, R.id.web_component_web_view);
        // In the layout editor preview these settings are skipped and only the inflated views are
        // shown.
        if (!view.isInEditMode()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setGeolocationEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
        }

        // Movie Playー以外のスマートフォン画面サイズに合わせる
        if (mIsNormalTextSize) {
            mWebView.getSettings().setUseWideViewPort(true);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message as handled, which keeps web console output out
                // of the log outside staging and development builds.
                if (DebugUtil.isStaging() || DebugUtil.isDevelopment()) {
                    return super.onConsoleMessage(consoleMessage);
                } else {
                    // 本番ではWEBのコンソールログを表示させない。
                    return true;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (mOnFileChooserCallbacks != null) {
                    mOnFileChooserCallbacks.openFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }

                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Permission is granted only when the origin's host is one of the INSIDE_URLS
                // hosts. An origin without a host is denied. The false retain flag means the
                // decision is not remembered.
                final String host = Uri.parse(origin).getHost();
                callback.invoke(origin, host != null && isSiteHost(host), false);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the URL, and false lets it load. The
            // checks run in order: intercept, then mailto, then outside link. For example,
            // "mailto:a@b" opens the mail app and returns true, while an inside news URL returns
            // false and loads normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isSelectProcess = false;

                // URL処理の確認（特殊な遷移処理を行う）
                if (mUrlInterceptCallback != null) {
                    final OnUrlInterceptCallback.RESULT result = mUrlInterceptCallback.onUrlIntercept(url);
                    switch (result) {
                        case BLANK:
                            isSelectProcess = true;
                            break;
                    }
                }

                if (!isSelectProcess) {
                    if (url.startsWith("mailto:")) {
                        TransitionManager.getInstance().openMailApplication(url);
                        isSelectProcess = true;
                    } else if (mOnIsOutsideLinkCallback != null && mOnIsOutsideLinkCallback.isOutSideLink(url)) {
                        TransitionManager.getInstance().openBrowserApplication(url);
                        isSelectProcess = true;
                    }
                }

                return isSelectProcess;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // mCallbacks is set only when a SwipeRefreshHelper was given, and it stops the
                // refresh indicator.
                if (mCallbacks != null) {
                    mCallbacks.onPageFinished();
                }

                // 履歴のクリア
                if (mIsNeedClearHistory) {
                    mIsNeedClearHistory = false;
                    view.clearHistory();
                }

                // 履歴を削除する
                if (url.contains("/registration/withdraw_thanks.php")) {
                    mIsNeedClearHistory = true;
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                String username = "<basic-auth-user>";
                String password = "<basic-auth-password>";

                String uri = host;

                final int index = uri.indexOf(':');
                if (index >= 0) {
                    uri = uri.substring(0, index);
                }

                if (isSiteHost(uri)) {
                    handler.proceed(username, password);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Development and debug builds continue past certificate errors. Other builds use
                // the default WebViewClient behavior, which cancels the load.
                if (DebugUtil.isDevelopment() || DebugUtil.isDebug()) {
                    // 開発・デバッグ時は証明書エラーを無視する
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugDevelopment.putLog("onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Compares case-insensitively with the host of each INSIDE_URLS entry, parsing every entry on
     * each call.
     */
    private static boolean isSiteHost(String host)
    {
        for (String inside : OnIsOutsideLinkCallbackDefault.INSIDE_URLS) {
            if (host.equalsIgnoreCase(Uri.parse(inside).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Login screens get no control bar but can still have pull-to-refresh.
     */
    public void initializeLogin(SwipeRefreshHelper helper)
    {
        mViewType = VIEW_TYPE.DEFAULT;
        initializeInner(TYPE.WITHOUT_CONTROL_BAR, helper);
    }

    /**
     * No SwipeRefreshHelper is hooked, so no page-finished callback is set.
     */
    public void initializeMoviePlayer()
    {
        mViewType = VIEW_TYPE.MOVIE_PLAYER;
        initializeInner(TYPE.WITHOUT_CONTROL_BAR, null);
    }

    public void initialize(TYPE type, final SwipeRefreshHelper helper)
    {
        mViewType = VIEW_TYPE.DEFAULT;
        initializeInner(type, helper);
    }

    /**
     * Must be the call used when a larger text size is wanted. Passing false turns off the wide
     * viewport that initViews enabled.
     */
    public void initialize(TYPE type, final SwipeRefreshHelper helper, boolean isNormalTextSize)
    {
        mIsNormalTextSize = isNormalTextSize;
        mWebView.getSettings().setUseWideViewPort(mIsNormalTextSize);
        mViewType = VIEW_TYPE.DEFAULT;
        initializeInner(type, helper);
    }

    private void initializeInner(TYPE type, final SwipeRefreshHelper swipeRefreshHelper)
    {
        // Movie Play is AndroidView Fit
        if (mViewType == VIEW_TYPE.MOVIE_PLAYER) {
            mWebView.getSettings().setUseWideViewPort(false);
        }

        // オプション項目
        switch (type)
        {
            // Back and forward fields stay null in this case, which has no effect because only the
            // listeners below use them.
            case WITHOUT_CONTROL_BAR:
            {
                final View frame = ViewUtil.findViewById(this, View.class, R.id.web_component_frame);
                frame.setVisibility(View.GONE);
                break;
            }
            default:
            {
                mBack = ViewUtil.findViewById(this, ImageView.class, R.id.web_component_back);
                // Does nothing at the start of history rather than leaving the page.
                mBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        }
                    }
                });

                mForward = ViewUtil.findViewById(this, ImageView.class, R.id.web_component_front);
                mForward.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mWebView.canGoForward()) {
                            mWebView.goForward();
                        }
                    }
                });
                break;
            }
        }

        // A pull starts reload(), and the next finished page stops the indicator through
        // mCallbacks. Refresh is offered only while the WebView is scrolled to the top.
        if (swipeRefreshHelper != null) {
            swipeRefreshHelper.setOnStartRefreshCallback(new SwipeRefreshHelper.OnStartRefreshCallback() {
                @Override
                public void onStartRefresh() {
                    reload();
                }
            });

            // Replaces any earlier page-finished callback. Without a helper, mCallbacks keeps its
            // previous value.
            mCallbacks = new OnWebCallbacks() {
                @Override
                public void onPageFinished() {
                    swipeRefreshHelper.onPause();
                }
            };
            swipeRefreshHelper.setCanChildScrollUpCallback(new SwipeRefreshLayoutCustomView.CanChildScrollUpCallback() {
                @Override
                public boolean canScrollUp() {
                    return (mWebView.getScrollY() > 0);
                }
            });
        }
    }

    public void setOnUrlInterceptCallback(OnUrlInterceptCallback callbacks)
    {
        mUrlInterceptCallback = callbacks;
    }

    public void setOnIsOutsideLinkCallback(OnIsOutsideLinkCallback callbacks)
    {
        mOnIsOutsideLinkCallback = callbacks;
    }

    public void setOnFileChooserCallback(OnWebViewFileChooserCallback callbacks)
    {
        mOnFileChooserCallbacks = callbacks;
    }

    public void loadUrl(String url)
    {
        DebugNet.putLog(SharedStringBuilder.get().append("url：").append(url).toString());
        mWebView.loadUrl(url);
    }

    public void reload()
    {
        mWebView.reload();
    }

    /**
     * Returns true when a history step was taken, so the caller can treat the back key as
     * consumed. It returns false at the first page.
     */
    public boolean requestBack()
    {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Forwards to the WebView instead of this layout, so the setting reaches the scrolling
     * content.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean enable)
    {
        mWebView.setHorizontalScrollBarEnabled(enable);
    }

    /**
     * Forwarding the host's lifecycle pauses and resumes the WebView's own work along with the
     * screen.
     */
    public void onPause()
    {
        mWebView.onPause();
    }

    public void onResume()
    {
        mWebView.onResume();
    }
}
