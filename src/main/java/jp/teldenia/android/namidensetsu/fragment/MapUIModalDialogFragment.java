/*
 * Hosts a web-based map inside a bottom sheet that starts hidden and cannot be dragged; the close
 * button hides it again. The first time the sheet is expanded while online, the map page is
 * loaded. Later expansions call the page's notifyVisibility(true) and recenter, and hiding calls
 * notifyVisibility(false). The center and zoom come from a MapUIModalDialogFragmentLocationEvent
 * posted on EventBus, which this fragment receives between onCreateView and onDestroyView.
 * Main-frame load errors and offline expansion swap the web view for a reload button that loads
 * the map again.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.TransactionCommon;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MapUIModalDialogFragment extends BottomSheetDialogFragment {
    private MapUILocation location;
    /**
     * Passed to moveMap only when above 0; the default -1 keeps moveToCenter on the two-argument
     * moveMap call.
     */
    public Double zoomLevel = -1d;

    private BottomSheetBehavior<View> behavior;
    private WebView mWeb;
    private ProgressBar progressBar;
    private View reloadButton;

    /**
     * True until loadMap first runs; decides whether expanding the sheet loads the page or only
     * notifies it.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by main-frame load or HTTP errors and cleared at each page start; onPageFinished reveals
     * the web view only while it is false.
     */
    private boolean isErrorOccurred = false;

    /**
     * Payload posted on EventBus to set the center and zoom used by the next moveToCenter.
     * zoomLevel must be non-null because moveToCenter compares it as a number.
     */
    public static class MapUIModalDialogFragmentLocationEvent {
        public MapUILocation location;
        public Double zoomLevel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mapui_modal_dialog_fragment, container, false);

        // イベントバスに登録
        EventBus.getDefault().register(this);
        // 上端をベースカラーでEdge-to-Edge対応する
        ViewUtil.applyEdgeToEdgeTopWithColor(ViewUtil.findViewById(view, ViewGroup.class, R.id.map_ui_modal_dialog_fragment),
                getResources().getColor(R.color.base_blue_color));

        // The sheet starts hidden and not draggable, so only state changes made in code, such as
        // the close button's, move it.
        behavior = BottomSheetBehavior.from(ViewUtil.findViewById(view, View.class, R.id.map_ui_modal_dialog_fragment));
        // フラグメントを見えなくする
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // スクロールで動かさないようにする
        behavior.setDraggable(false);

        progressBar = ViewUtil.findViewById(view, ProgressBar.class, R.id.map_ui_progress_bar);

        mWeb = ViewUtil.findViewById(view, WebView.class, R.id.map_ui_web_view);
        // JavaScript is needed for the notifyVisibility and moveMap calls made through
        // evaluateJavascript. Geolocation is enabled for the page, and its prompt is answered in
        // the chrome client below.
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setGeolocationEnabled(true);

        // リンク動作をアプリ外に移譲する
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation the page starts is handed to the external browser; returning
                // true keeps the WebView from loading it itself.
                String url = request.getUrl().toString();
                TransitionManager.getInstance().openBrowserApplication(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // ローディング開始
                setLoadingVisible(true);
                // The error flag is cleared at each start, so only errors from the current load
                // decide what onPageFinished shows.
                isErrorOccurred = false;
                DebugProcess.putLog("onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugProcess.putLog("onPageFinished: " + url);
                // The web view is shown only when no main-frame error arrived; the spinner is
                // hidden and the map recentered either way.
                if (!isErrorOccurred) {
                    showWebView();
                }
                // ローディング終了
                setLoadingVisible(false);
                moveToCenter();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugProcess.putLog("onReceivedError");
                // Subresource failures are only logged, so a page whose main document loaded still
                // counts as successful.
                if (!request.isForMainFrame()) {
                    DebugProcess.putLog("ignore subresource error: " + request.getUrl());
                    return;
                }
                showReloadButton();
                isErrorOccurred = true;
            }
    
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                DebugProcess.putLog("onReceivedHttpError");
                // Only a main-frame HTTP error keeps the web view from being shown at page finish
                // and shows the reload button; subresource errors are ignored.
                if (!request.isForMainFrame()) {
                    DebugProcess.putLog("ignore subresource http error: " + request.getUrl());
                    return;
                }
                showReloadButton();
                isErrorOccurred = true;
            }
        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                DebugProcess.putLog(consoleMessage.lineNumber() + ": " + consoleMessage.message());
                // Page console output goes to the debug log; returning true marks the message as
                // handled.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without retaining the grant, since
                // the third argument is false.
                callback.invoke(origin, true, false);
            }
        });

        // リロードボタンの設定
        reloadButton = ViewUtil.findViewById(view, View.class, R.id.map_ui_reload);
        // Retry reloads the map page; onPageStarted then clears the error flag again.
        reloadButton.setOnClickListener(v -> {
            loadMap();
        });

        // 閉じるボタンの設定
        View closeButton = ViewUtil.findViewById(view, View.class, R.id.map_ui_modal_window_close);
        closeButton.setOnClickListener(v -> {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // ボタムシートのコールバックの設定
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        DebugProcess.putLog("STATE_DRAGGING");
                        break;

                    case BottomSheetBehavior.STATE_SETTLING:
                        DebugProcess.putLog("STATE_SETTLING");
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        DebugProcess.putLog("STATE_EXPANDED");
                        // 展開時に地図を読み込む、または表示を通知する
                        if (!NetworkUtil.isOnline(getContext())) {
                            // オフラインのため
                            DebugProcess.putLog("offline");
                            // Offline expansion shows the reload button and leaves isFirstLoad
                            // untouched, so the next online expansion still performs the first
                            // load.
                            showReloadButton();
                            break;
                        }
                        // The page is loaded only on the first expansion. Later expansions reuse
                        // it, telling the page it is visible and recentering on the latest event's
                        // location instead of reloading.
                        if (isFirstLoad) {
                            // 初回ロード時
                            loadMap();
                            break;
                        }
                        // 2回目以降
                        mWeb.evaluateJavascript("notifyVisibility(true)", null);
                        DebugProcess.putLog("notifyVisibility(true)");
                        moveToCenter();
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        DebugProcess.putLog("STATE_COLLAPSED");
                        break;

                    case BottomSheetBehavior.STATE_HIDDEN:
                        DebugProcess.putLog("STATE_HIDDEN");
                        // Hiding only tells the page it is no longer visible; the loaded page is
                        // kept for the next expansion.
                        mWeb.evaluateJavascript("notifyVisibility(false)", null);
                        DebugProcess.putLog("notifyVisibility(false)");
                        break;

                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        DebugProcess.putLog("STATE_HALF_EXPANDED");
                        break;

                    default:
                        DebugProcess.putLog("default");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        return view;
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. The values
     * are only stored and take effect at the next moveToCenter, which runs on page finish or on a
     * later expansion.
     */
    public void onEventMainThread(MapUIModalDialogFragmentLocationEvent data) {
        location = data.location;
        zoomLevel = data.zoomLevel;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // If the sheet is already expanded when state is restored, the map is loaded directly
        // rather than through the expand callback.
        if (behavior != null) {
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                loadMap();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so events stop arriving once the view is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void moveToCenter() {
        if (this.location != null) {
            // Locale.US keeps '.' as the decimal separator in the script whatever the device
            // locale, and %f prints six decimals. Example: 35.5, 139.7 gives moveMap(35.500000,
            // 139.700000), and a zoom of 12 adds a third argument, 12.000000. Nothing runs while
            // location is null.
            String centerScript = String.format(Locale.US, "moveMap(%f, %f)", this.location.latitude, this.location.longitude);
            if (zoomLevel > 0) {
                centerScript = String.format(Locale.US, "moveMap(%f, %f, %f)", this.location.latitude, this.location.longitude, zoomLevel);
            }
            mWeb.evaluateJavascript(centerScript, null);
        }
    }

    /**
     * Error state: the reload button replaces the web view; showWebView does the reverse.
     */
    private void showReloadButton() {
        setReloadButtonVisible(true);
        setWebViewVisible(false);
    }

    private void showWebView() {
        setWebViewVisible(true);
        setReloadButtonVisible(false);
    }

    private void setReloadButtonVisible(Boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space; the two setters
        // below work the same way.
        int visibilityMode = View.GONE;
        if (visible) {
            visibilityMode = View.VISIBLE;
        }
        reloadButton.setVisibility(visibilityMode);
    }

    private void setWebViewVisible(Boolean visible) {
        int visibilityMode = View.GONE;
        if (visible) {
            visibilityMode = View.VISIBLE;
        }
        mWeb.setVisibility(visibilityMode);
    }

    private void setLoadingVisible(Boolean visible) {
        int visibilityMode = View.GONE;
        if (visible) {
            visibilityMode = View.VISIBLE;
        }
        progressBar.setVisibility(visibilityMode);
    }

    private void loadMap() {
        // isFirstLoad is cleared on every call, including reloads, so later expansions only notify
        // the page.
        mWeb.loadUrl(mapURL());
        isFirstLoad = false;
        DebugProcess.putLog("load map: " + mapURL());
    }

    private String mapURL() {
        String baseURL = "https://wxmap.example/";
        String testURL = "";

        HashMap<String, String> data = new HashMap<>();
        // TransactionCommon assembles the address from the base address, an empty test address and
        // the parameters that setMapUIRequestParameter fills in.
        TransactionCommon.setMapUIRequestParameter(data);
        return TransactionCommon.createUrl(baseURL, testURL, data);
    }
}
