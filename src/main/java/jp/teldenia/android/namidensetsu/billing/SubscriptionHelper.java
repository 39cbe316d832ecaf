package jp.teldenia.android.namidensetsu.billing;

/**
 * Shared billing settings and the callback type of the trial check.
 */
public class SubscriptionHelper {

    /**
     * 商品種別
     * true asks Play for subscription products, false for one-time (in-app) products. Every query,
     * purchase check and purchase of SubscriptionManager reads it at the time of the call.
     */
    public static boolean IS_SUBSCRIPTION = true;

    /**
     * お試し購入可否の確認結果の通知先
     */
    public interface OnCheckTrialCallback {

        /**
         * 確認結果
         * Only SUCCEEDED means Play answered. Any other result comes with canTrial false.
         */
        enum RESULT {
            SUCCEEDED,
            UNKNOWN_ERROR,
        }

        /**
         * @param result   確認結果
         * @param canTrial true only when Play offers a free trial phase to this user
         */
        void onCheckTrialCompleted(RESULT result, boolean canTrial);
    }
}
