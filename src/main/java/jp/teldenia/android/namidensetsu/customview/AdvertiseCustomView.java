package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.GetAdvertisementData;
import jp.teldenia.android.namidensetsu.net.CountAdvertiseWebApi;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.CountAdvertiseProcess;
import jp.teldenia.android.namidensetsu.process.GetAdvertisementWebApiProcess;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 広告カスタムビュー
 * Asks the server for the ad of one ad frame and shows it: the banner image when there is one,
 * otherwise the link words. The view stays hidden (GONE) until the server says the ad is to be
 * shown. Each shown ad is counted once as displayed, and each tap is counted as a click, opens
 * the link in the browser and is reported to the OnAdClickListener.
 */
public class AdvertiseCustomView extends FrameLayout {

    /**
     * 広告タップの通知先
     */
    public interface OnAdClickListener {
        void onClick();
    }

    private ImageView mBanner;
    private TextView mLinkWords;

    private OnAdClickListener mOnAdClickListener;

    /** 広告種別 */
    private int mAdvertisingType;
    /** ピンポイントマスタID */
    private String mPinpointMasterId;
    /** 広告セッションID(要求時) */
    private String mAdvertisingSessionId;

    /** Tag of the latest request. Results of older requests are ignored. */
    private String mTag;
    private GetAdvertisementWebApiProcess mProcess;
    /** true while a request was cut off by a detach and has to be sent again on attach. */
    private boolean mIsRequestPending;

    /** 表示中の広告 */
    private GetAdvertisementData mData;

    public AdvertiseCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public AdvertiseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.advertise_custom_view, this);
        mBanner = ViewUtil.findViewById(root, ImageView.class, R.id.advertise_custom_view_banner);
        mLinkWords = ViewUtil.findViewById(root, TextView.class, R.id.advertise_custom_view_link_words);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAd();
            }
        });
        // Nothing is shown before the server has answered.
        setVisibility(GONE);
    }

    /**
     * @param advertisingType      広告種別(GetAdvertisementWebApi.ADVERTISING_TYPE_*)
     * @param pinpointMasterId     ピンポイントマスタID(エリアID), -1 for none
     * @param advertisingSessionId 広告セッションID(null可)
     */
    public void initialize(int advertisingType, int pinpointMasterId, String advertisingSessionId) {
        initialize(advertisingType, Integer.toString(pinpointMasterId), advertisingSessionId);
    }

    /**
     * @param advertisingType      広告種別(GetAdvertisementWebApi.ADVERTISING_TYPE_*)
     * @param pinpointMasterId     ピンポイントマスタID(ポイントID), "-1" for none
     * @param advertisingSessionId 広告セッションID(null可)
     */
    public void initialize(int advertisingType, String pinpointMasterId, String advertisingSessionId) {
        mAdvertisingType = advertisingType;
        mPinpointMasterId = pinpointMasterId;
        mAdvertisingSessionId = advertisingSessionId;

        mData = null;
        setVisibility(GONE);
        request();
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        mOnAdClickListener = listener;
    }

    private void request() {
        if (mProcess != null) {
            mProcess.cancel();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mIsRequestPending = false;
        mTag = OtherUtil.getUniqueString();
        mProcess = new GetAdvertisementWebApiProcess(mAdvertisingType, mPinpointMasterId, mAdvertisingSessionId, mTag, false);
        mProcess.start();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(GetAdvertisementWebApiProcess.GetAdvertisementWebApiProcessFinishedEvent event) {
        if (mTag == null || !mTag.equals(event.mTag)) {
            return;
        }
        mProcess = null;

        GetAdvertisementData data = event.mData;
        // A failed request, a broken answer and "do not show" all leave the view hidden.
        if (event.mResult != NetCommonResponse.Result.SUCCEEDED || data == null || !data.mAdvertisingDispFlag) {
            mData = null;
            setVisibility(GONE);
            return;
        }
        mData = data;

        if (!OtherUtil.isEmptyString(data.mBannerImageUrl)) {
            mBanner.setVisibility(VISIBLE);
            mLinkWords.setVisibility(GONE);
            ImageLoaderManager.draw(data.mBannerImageUrl, mBanner);
        } else {
            mBanner.setVisibility(GONE);
            mLinkWords.setVisibility(VISIBLE);
            mLinkWords.setText(data.mLinkWords);
        }
        setVisibility(VISIBLE);

        new CountAdvertiseProcess(data.mAdvertisingFrameManagementId, CountAdvertiseWebApi.TYPE.DISPLAY, getSessionId(data), false).start();
    }

    private void onClickAd() {
        GetAdvertisementData data = mData;
        if (data == null) {
            return;
        }
        new CountAdvertiseProcess(data.mAdvertisingFrameManagementId, CountAdvertiseWebApi.TYPE.CLICK, getSessionId(data), false).start();
        if (!OtherUtil.isEmptyString(data.mLinkUrl)) {
            TransitionManager.getInstance().openBrowserApplication(data.mLinkUrl);
        }
        if (mOnAdClickListener != null) {
            mOnAdClickListener.onClick();
        }
    }

    /**
     * The session the server answered with, or the one the ad was asked with when the answer has
     * none.
     */
    private String getSessionId(GetAdvertisementData data) {
        if (!OtherUtil.isEmptyString(data.mAdvertisingSessionId)) {
            return data.mAdvertisingSessionId;
        }
        return mAdvertisingSessionId != null ? mAdvertisingSessionId : "";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that was initialized listens again; a request cut off by the detach is sent
        // again.
        if (mTag != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mIsRequestPending) {
            request();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mProcess != null) {
            mProcess.cancel();
            mProcess = null;
            mIsRequestPending = true;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
