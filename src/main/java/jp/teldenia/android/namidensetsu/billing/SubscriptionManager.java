package jp.teldenia.android.namidensetsu.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.teldenia.android.namidensetsu.debug.DebugBilling;

/**
 * Google Play Billing wrapper.
 * Every request first connects the billing client. When the connection cannot be made (no Play
 * store, no account, a timeout) each request still gets exactly one answer, and that answer is
 * "nothing": an empty item list, a null purchase, or no trial with UNKNOWN_ERROR. A purchase is
 * reported only when Play itself returns it in the PURCHASED state.
 * All state is touched on the main thread, and all callbacks are delivered there.
 */
public class SubscriptionManager {

    /**
     * 購入結果の通知先
     * The purchase is null when nothing was bought, found or could be asked for.
     */
    public interface OnPurchaseCallback {
        void onPurchase(Purchase purchase);
    }

    /**
     * 商品情報の通知先
     * The list is never null. It is empty when Play could not be asked or knows none of the ids.
     */
    public interface OnGetItemsCallback {
        void onGetItems(List<ProductDetails> items);
    }

    /**
     * The subscription whose free trial is checked by canTrial (choice A of the subscription
     * window).
     */
    private static final String TRIAL_PRODUCT_ID = "jp.co.teldenia.android.umikaisei_300";

    /**
     * A connection attempt that has not finished after this time is treated as failed, so waiting
     * requests are answered with "nothing" instead of never.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = 30 * 1000;

    private static SubscriptionManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BillingClient mBillingClient;

    private boolean mIsConnecting;

    /**
     * Requests made while the client is connecting. They are all answered when the attempt ends.
     */
    private final List<ConnectionRequest> mWaitingRequests = new ArrayList<>();

    /** 購入中の商品ID */
    private String mBuyingProductId;

    /** 購入中の通知先 */
    private OnPurchaseCallback mBuyingCallback;

    private interface ConnectionRequest {
        void onConnected(BillingClient client);

        void onFailed();
    }

    private interface ProductDetailsCallback {
        void onProductDetails(boolean isSucceeded, List<ProductDetails> items);
    }

    private final Runnable mConnectionTimeout = new Runnable() {
        @Override
        public void run() {
            DebugBilling.putLog("billing connection timed out");
            finishConnecting(mBillingClient, false);
        }
    };

    /**
     * Purchases started by buy() come back here. Only a purchase of the product being bought, in
     * the PURCHASED state, is reported; cancelled, failed and pending purchases report null.
     */
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBuyingCallback == null) {
                        return;
                    }
                    Purchase purchase = null;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        purchase = findPurchase(purchases, Collections.singletonList(mBuyingProductId));
                    }
                    DebugBilling.putLog("purchases updated: " + billingResult.getResponseCode());
                    if (purchase == null) {
                        finishBuying(null);
                    } else {
                        acknowledge(purchase);
                    }
                }
            });
        }
    };

    public static synchronized SubscriptionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SubscriptionManager();
        }
        return sInstance;
    }

    /**
     * 商品情報の取得
     *
     * @param productIds 商品ID
     * @param activity   接続に使うActivity
     * @param callback   通知先
     */
    public void getItems(final List<String> productIds, Activity activity, final OnGetItemsCallback callback) {
        final String productType = getProductType();
        connect(activity, new ConnectionRequest() {
            @Override
            public void onConnected(BillingClient client) {
                queryProductDetails(client, productIds, productType, new ProductDetailsCallback() {
                    @Override
                    public void onProductDetails(boolean isSucceeded, List<ProductDetails> items) {
                        callback.onGetItems(items);
                    }
                });
            }

            @Override
            public void onFailed() {
                callback.onGetItems(new ArrayList<ProductDetails>());
            }
        });
    }

    /**
     * 購入済みの確認
     * Reports the first owned purchase (PURCHASED state) that contains one of the product ids.
     *
     * @param productIds 商品ID
     * @param activity   接続に使うActivity
     * @param callback   通知先
     */
    public void checkPurchased(final List<String> productIds, Activity activity, final OnPurchaseCallback callback) {
        final String productType = getProductType();
        connect(activity, new ConnectionRequest() {
            @Override
            public void onConnected(BillingClient client) {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();
                client.queryPurchasesAsync(params, (billingResult, purchases) -> {
                    Purchase found = null;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        found = findPurchase(purchases, productIds);
                    }
                    final Purchase purchase = found;
                    mMainHandler.post(() -> callback.onPurchase(purchase));
                });
            }

            @Override
            public void onFailed() {
                callback.onPurchase(null);
            }
        });
    }

    /**
     * 商品の購入
     * Opens the Play purchase screen. A subscription is bought with its first offer that Play
     * returns for this user.
     *
     * @param productId 商品ID
     * @param activity  購入画面を開くActivity
     * @param callback  通知先
     */
    public void buy(final String productId, final Activity activity, final OnPurchaseCallback callback) {
        final String productType = getProductType();
        connect(activity, new ConnectionRequest() {
            @Override
            public void onConnected(final BillingClient client) {
                queryProductDetails(client, Collections.singletonList(productId), productType, new ProductDetailsCallback() {
                    @Override
                    public void onProductDetails(boolean isSucceeded, List<ProductDetails> items) {
                        if (items.isEmpty() || activity.isFinishing()) {
                            callback.onPurchase(null);
                            return;
                        }
                        ProductDetails details = items.get(0);
                        BillingFlowParams.ProductDetailsParams.Builder detailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                        if (offers != null && !offers.isEmpty()) {
                            detailsParams.setOfferToken(offers.get(0).getOfferToken());
                        } else if (BillingClient.ProductType.SUBS.equals(productType)) {
                            // A subscription with no offer for this user cannot be bought.
                            callback.onPurchase(null);
                            return;
                        }

                        // Only one purchase is followed at a time. An unfinished earlier one is
                        // answered with nothing.
                        finishBuying(null);
                        mBuyingProductId = productId;
                        mBuyingCallback = callback;

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(detailsParams.build()))
                                .build();
                        BillingResult result = client.launchBillingFlow(activity, flowParams);
                        DebugBilling.putLog("launch billing flow: " + result.getResponseCode());
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            finishBuying(null);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                callback.onPurchase(null);
            }
        });
    }

    /**
     * お試し購入可否の確認
     * Play lists only the offers this user is eligible for, so a free phase (price 0) in any offer
     * of the subscription means the trial can still be used.
     *
     * @param activity 接続に使うActivity
     * @param callback 通知先
     */
    public void canTrial(Activity activity, final SubscriptionHelper.OnCheckTrialCallback callback) {
        connect(activity, new ConnectionRequest() {
            @Override
            public void onConnected(BillingClient client) {
                queryProductDetails(client, Collections.singletonList(TRIAL_PRODUCT_ID), BillingClient.ProductType.SUBS, new ProductDetailsCallback() {
                    @Override
                    public void onProductDetails(boolean isSucceeded, List<ProductDetails> items) {
                        if (!isSucceeded) {
                            callback.onCheckTrialCompleted(SubscriptionHelper.OnCheckTrialCallback.RESULT.UNKNOWN_ERROR, false);
                            return;
                        }
                        callback.onCheckTrialCompleted(SubscriptionHelper.OnCheckTrialCallback.RESULT.SUCCEEDED, hasFreePhase(items));
                    }
                });
            }

            @Override
            public void onFailed() {
                callback.onCheckTrialCompleted(SubscriptionHelper.OnCheckTrialCallback.RESULT.UNKNOWN_ERROR, false);
            }
        });
    }

    /**
     * 終了処理
     * Closes the connection. Requests still waiting for it and an unfinished purchase are dropped
     * without an answer, since their screen is going away.
     */
    public void onOnDestroy() {
        mMainHandler.removeCallbacks(mConnectionTimeout);
        mWaitingRequests.clear();
        mIsConnecting = false;
        mBuyingCallback = null;
        mBuyingProductId = null;
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private static String getProductType() {
        return SubscriptionHelper.IS_SUBSCRIPTION ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /**
     * Runs the request once the client is connected, or answers it as failed. The work is posted
     * to the main thread, so callers on any thread are served in order.
     */
    private void connect(final Activity activity, final ConnectionRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    if (activity == null) {
                        request.onFailed();
                        return;
                    }
                    mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                            .setListener(mPurchasesUpdatedListener)
                            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                            .build();
                }
                if (mBillingClient.isReady()) {
                    request.onConnected(mBillingClient);
                    return;
                }

                mWaitingRequests.add(request);
                if (mIsConnecting) {
                    return;
                }
                mIsConnecting = true;
                final BillingClient client = mBillingClient;
                mMainHandler.postDelayed(mConnectionTimeout, CONNECTION_TIMEOUT_MILLIS);
                client.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(final BillingResult billingResult) {
                        DebugBilling.putLog("billing setup finished: " + billingResult.getResponseCode());
                        mMainHandler.post(() -> finishConnecting(client,
                                billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK));
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        DebugBilling.putLog("billing service disconnected");
                        mMainHandler.post(() -> finishConnecting(client, false));
                    }
                });
            }
        });
    }

    /**
     * Ends a connection attempt and answers every waiting request. A failed client is dropped so
     * the next request builds a new one. Results of an attempt already ended (by the timeout or a
     * newer client) are ignored.
     */
    private void finishConnecting(BillingClient client, boolean isConnected) {
        if (client == null || client != mBillingClient || !mIsConnecting) {
            return;
        }
        mIsConnecting = false;
        mMainHandler.removeCallbacks(mConnectionTimeout);

        List<ConnectionRequest> requests = new ArrayList<>(mWaitingRequests);
        mWaitingRequests.clear();
        if (!isConnected) {
            client.endConnection();
            mBillingClient = null;
        }
        for (ConnectionRequest request : requests) {
            if (isConnected) {
                request.onConnected(client);
            } else {
                request.onFailed();
            }
        }
    }

    private void queryProductDetails(BillingClient client, List<String> productIds, String productType, final ProductDetailsCallback callback) {
        if (productIds == null || productIds.isEmpty()) {
            callback.onProductDetails(true, new ArrayList<ProductDetails>());
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        client.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            final boolean isSucceeded = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            final List<ProductDetails> items = new ArrayList<>();
            if (isSucceeded && productDetailsList != null) {
                items.addAll(productDetailsList);
            }
            mMainHandler.post(() -> callback.onProductDetails(isSucceeded, items));
        });
    }

    /**
     * Acknowledges a new purchase before reporting it. The purchase is reported either way: it is
     * paid on Play, and the server registers it by its token.
     */
    private void acknowledge(final Purchase purchase) {
        if (purchase.isAcknowledged() || mBillingClient == null) {
            finishBuying(purchase);
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(params, billingResult -> {
            DebugBilling.putLog("acknowledge purchase: " + billingResult.getResponseCode());
            mMainHandler.post(() -> finishBuying(purchase));
        });
    }

    private void finishBuying(Purchase purchase) {
        OnPurchaseCallback callback = mBuyingCallback;
        mBuyingCallback = null;
        mBuyingProductId = null;
        if (callback != null) {
            callback.onPurchase(purchase);
        }
    }

    private static Purchase findPurchase(List<Purchase> purchases, List<String> productIds) {
        if (productIds == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String productId : purchase.getProducts()) {
                if (productIds.contains(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static boolean hasFreePhase(List<ProductDetails> items) {
        for (ProductDetails details : items) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (offers == null) {
                continue;
            }
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
