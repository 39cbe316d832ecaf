/*
 * Fills one observation of the cached weather data for a surf point into child views: wind images,
 * regulation notice, sea-surface text, beginner comment, tweet, an HTML comment and a "useful"
 * count. initialize picks the layout variant and stores the point id. update(index) then looks up
 * DataHolder's header entity for that id, takes the entry at the index and writes each field into
 * its view, returning silently at the first lookup that yields null. The good button and
 * requestRefresh both start CountPushUsefulButtonWebApiProcess for the shown entry's measurement
 * date. The view listens on EventBus for that process's finished event and for swipe-refresh
 * events, and rereads the count from DataHolder, with registration following the window lifecycle.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CountPushUsefulButtonEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.CountPushUsefulButtonWebApiProcess;
import jp.teldenia.android.namidensetsu.table.BeginnerCommentTable;
import jp.teldenia.android.namidensetsu.table.ConfinessTable;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.PowerTable;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント詳細画面の「コンディション」のカスタムビュー（コメント部分）
 */
public class ConditionDescriptionCustomView extends LinearLayout {
    // ポイントID
    private String mPointId;
    // ポイント情報のインデックス
    private int mDisplayIndex = 0;
    // 風向画像のフレーム
    private ViewGroup mWindDirectionFrame;
    // 風向（風向きベースの画像）
    private ImageView mWindDirectionBaseImage;
    // 風向（風速の画像）
    private ImageView mWindDirectionStrengthImage;
    // 風向（風向きの画像）
    private ImageView mWindDirectionWindImage;
    // 規制マーク
    private ImageView mRegulationMark;
    // 規制文字
    private TextView mRegulation;
    // ツイート文字
    private TextView mTweet;
    // 状況
    private TextView mSeasurfaceSituation;
    // セット間隔
    private TextView mSetInterval;
    // 波数
    private TextView mWaveNumber;
    // 波動
    private TextView mWaveMotion;
    // 初心者コメント
    private TextView mBeginnerComment;
    // コメント
    private InnerWebCustomView mComment;
    // いいね数
    private TextView mGoodCount;
    // 種別
    private TYPE mType;

    /**
     * コンストラクタ
     */
    public ConditionDescriptionCustomView(Context context) {
        // Each constructor only calls initViews after super, so the child views exist before any
        // caller can reach initialize or update.
        super(context);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    public ConditionDescriptionCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    public ConditionDescriptionCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConditionDescriptionCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    /**
     * 種別
     */
    public enum TYPE {
        // デフォルト
        DEFAULT,
        // 風画像なし
        WITHOUT_IMAGE,
    }

    /**
     * ビューを初期化する
     */
    private void initViews(Context context) {
        // Passing this as the root attaches the layout's children to this view and returns this
        // view, so v and this are the same view for the lookups below and in initialize.
        View v = LayoutInflater.from(context).inflate(R.layout.condition_description_custom_view, this);
        // Stacks the inflated rows top to bottom.
        setOrientation(LinearLayout.VERTICAL);

        mWindDirectionFrame = ViewUtil.findViewById(v, ViewGroup.class, R.id.condition_description_wind_direction_image_frame);
        mWindDirectionBaseImage = ViewUtil.findViewById(v, ImageView.class, R.id.condition_description_wind_direction_image_base);
        mWindDirectionStrengthImage = ViewUtil.findViewById(v, ImageView.class, R.id.condition_description_wind_direction_image_strength);
        mWindDirectionWindImage = ViewUtil.findViewById(v, ImageView.class, R.id.condition_description_wind_direction_image_wind);
        mRegulationMark = ViewUtil.findViewById(v, ImageView.class, R.id.condition_description_regulation_mark);
        mRegulation = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_regulation);
        mTweet = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_tweet);
        mSeasurfaceSituation = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_seasurface_situation);
        mSetInterval = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_set_interval);
        mWaveNumber = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_wavenumber);
        mWaveMotion = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_wave_motion);
        mBeginnerComment = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_beginner_comment);
        mComment = ViewUtil.findViewById(v, InnerWebCustomView.class, R.id.condition_description_comment);
        mGoodCount = ViewUtil.findViewById(v, TextView.class, R.id.condition_description_good_count);

        // The good button reads mPointId and mDisplayIndex at tap time, so after update(2) a tap
        // counts the entry at index 2, not the first one. It starts the web process with true as
        // the second argument, where requestRefresh passes false. The new count is not written
        // here; it reaches mGoodCount through the finished event handled in onEventMainThread.
        ViewUtil.findViewById(v, View.class, R.id.condition_description_good).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null header entity (no weather data cached for the point) makes the tap do
                // nothing.
                GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
                if(headerEntity != null) {
                    GetPointWeatherInformationEntity entity = headerEntity.mList.get(mDisplayIndex);
                    if(entity != null) {
                        // Http パケットを送る
                        new CountPushUsefulButtonWebApiProcess(mPointId, true, entity.mMeasurementDate, false).start();
                    }
                }
            }
        });

        // EventBus 登録
        if(!EventBus.getDefault().isRegistered(this)) {
            // Registered again on attach after onDetachedFromWindow unregisters. The isRegistered
            // guard keeps EventBus from rejecting a second register call.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初期化する
     */
    public void initialize(TYPE type, String pointId) {
        // Must run before update, since update keys every DataHolder lookup on mPointId, which
        // only this method sets.
        mType = type;

        switch (type) {
            // DEFAULT shows the wind image frame, hides the no-image divider and makes the wind
            // image, tweet and comment open the tide-information detail screen.
            case DEFAULT: {
                mPointId = pointId;
                mWindDirectionFrame.setVisibility(VISIBLE);
                ViewUtil.findViewById(this, ImageView.class, R.id.condition_description_without_image_divider).setVisibility(GONE);

                // ポイント詳細 波情報画面にジャンプするタップイベント設定
                setOnClickToDetail(mWindDirectionWindImage, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                setOnClickToDetail(mTweet, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                setOnClickToDetail(mComment, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                getResources();
                // The focusable background gives touch feedback on the two text areas that now
                // navigate.
                mTweet.setBackgroundResource(R.drawable.focusable_background);
                mComment.setBackgroundResource(R.drawable.focusable_background);
            }
            break;

            // WITHOUT_IMAGE hides the wind frame and shows a divider in its place, and attaches no
            // tap handlers, so these views stay static.
            case WITHOUT_IMAGE: {
                mPointId = pointId;
                mWindDirectionFrame.setVisibility(GONE);
                ViewUtil.findViewById(this, ImageView.class, R.id.condition_description_without_image_divider).setVisibility(VISIBLE);
            }
            break;

            default:
            break;
        }
    }

    /**
     * 更新する
     */
    public void update() {
        // Shows the first entry of the point's list.
        update(0);
    }

    /**
     * 更新する
     */
    public void update(int index) {
        // Stored before any lookup, so even when the method returns early, later button taps and
        // bus events act on this new index.
        mDisplayIndex = index;

        // Each early return below leaves every view as it was, so a missing header, entry or point
        // record shows the previous content unchanged.
        GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        if(headerEntity == null) {
            /**
             * 波情報が無い
             */
            return;
        }

        GetPointWeatherInformationEntity entity = headerEntity.mList.get(mDisplayIndex);
        if(entity == null) {
            /**
             * データが無い
             */
            return;
        }

        // The point record is found by the entry's own point id. Its direction id picks the base
        // image the wind arrow is drawn over.
        PointListEntity cond_point_dir_entity = DataHolder.getInstance().mPointListData.getPointListEntity(entity.mPointId);
        if(cond_point_dir_entity == null) {
            /**
             * コンディションポイントの向きが無い
             */
            return;
        }

        /**
         * 波情報の「風速」を設定する
         */
        if(entity.mWindPowerId == GetPointWeatherInformationEntity.WIND_POWER_ID_NO_INPUT) {
            /**
             * 未入力
             */
            mWindDirectionBaseImage.setImageResource(DirectionTable.getCondBaseImageResId(cond_point_dir_entity.mDirectinId));
            // The not-entered id is tested before the below-zero test. Whatever its value, it gets
            // the same three normal images as fetched data: point base, strength and wind
            // direction.
            mWindDirectionStrengthImage.setImageResource(PowerTable.getWindImageResId(entity.mWindPowerId));
            mWindDirectionWindImage.setImageResource(DirectionTable.getCondImageResId(entity.mWindDirectionId));
        }
        else {
            // Any other negative power id means the data was not fetched, so all three image
            // layers show the no-data picture.
            if (entity.mWindPowerId < 0) {
                /**
                 * 未取得
                 */
                mWindDirectionBaseImage.setImageResource(R.mipmap.cond_no_data);
                mWindDirectionStrengthImage.setImageResource(R.mipmap.cond_no_data);
                mWindDirectionWindImage.setImageResource(R.mipmap.cond_no_data);
            } else {
                /**
                 * 取得済
                 */
                mWindDirectionBaseImage.setImageResource(DirectionTable.getCondBaseImageResId(cond_point_dir_entity.mDirectinId));
                // Zero or above: base image from the point's direction, strength image from the
                // power id, arrow from the entry's wind direction id.
                mWindDirectionStrengthImage.setImageResource(PowerTable.getWindImageResId(entity.mWindPowerId));
                mWindDirectionWindImage.setImageResource(DirectionTable.getCondImageResId(entity.mWindDirectionId));
            }
        }

        /**
         * 規制を設定する
         */
        if(entity.mRegulationId != 0) {
            // 規制あり
            mRegulationMark.setVisibility(VISIBLE);
            // Any non-zero regulation id shows both the mark and its table text. Zero hides both
            // with GONE, so they take no layout space.
            mRegulation.setVisibility(VISIBLE);
            mRegulation.setText(ConfinessTable.getText(entity.mRegulationId));
        }
        else {
            // 規制なし
            mRegulationMark.setVisibility(GONE);
            mRegulation.setVisibility(GONE);
        }

        // 状況設定
        mSeasurfaceSituation.setText(entity.mSeasurfaceSituation);
        // セット間隔設定
        mSetInterval.setText(entity.mSetInterval);
        // 波数設定
        mWaveNumber.setText(entity.mWaveNumber);
        // 波動設定
        mWaveMotion.setText(entity.mWaveMotion);
        // 初心者コメント設定
        mBeginnerComment.setText(BeginnerCommentTable.getText(entity.mBeginnerCommentId));

        // An empty tweet shows "-" as a placeholder. The view stays visible in both branches, so
        // the tap target set in initialize never disappears.
        if(!OtherUtil.isEmptyString(entity.mTweet)) {
            // ツイート
            mTweet.setVisibility(VISIBLE);
            mTweet.setText(entity.mTweet);
        }
        else {
            // ツイート
            mTweet.setVisibility(VISIBLE);
            mTweet.setText("-");
        }

        // コメント設定
        mComment.setTextSize(R.dimen.normal_large_font_size);
        // The comment is handed over as HTML for InnerWebCustomView to render, not as plain text.
        mComment.setHtml(entity.mComment);

        // "いいね"設定
        CountPushUsefulButtonEntity countPushUsefulButtonEntity = DataHolder.getInstance().mCountPushUsefulButtonData.
                getEntity(mPointId, entity.mMeasurementDate);

        // The count is written only when DataHolder already holds an entity for this point and
        // measurement date. Otherwise the old text stays, for example a count from a previously
        // shown index. The requestRefresh call that follows asks the server for a current count,
        // which arrives through the finished event.
        if(countPushUsefulButtonEntity != null) {
            mGoodCount.setText(Integer.toString(countPushUsefulButtonEntity.mCount));
        }

        // 更新
        requestRefresh(false, null);
    }

    /**
     * 詳細に遷移するイベントを設定する
     */
    private void setOnClickToDetail(View view, final PointDetailTideInformationOrder.COMPONENT targetComponent) {
        // The listener reads mPointId when tapped, not when attached, so it opens the point set by
        // the latest initialize.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().
                        openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_INFORMATION, mPointId, targetComponent);
            }
        });
    }

    /**
     * EventBus受け取りMethod
     *
     * @param event いいね数送信処理の終了イベント
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CountPushUsefulButtonWebApiProcess.CountPushUsefulButtonWebApiProcessFinishedEvent event) {
        // Every registered instance receives every finished event, including events for other
        // points. Each one rereads only its own point and current index from DataHolder, and does
        // so only on SUCCEEDED; a failed request leaves the shown count alone.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
            if(headerEntity != null) {
                GetPointWeatherInformationEntity entity = headerEntity.mList.get(mDisplayIndex);
                if (entity != null) {
                    CountPushUsefulButtonEntity countPushUsefulButtonEntity = DataHolder.getInstance().mCountPushUsefulButtonData.
                            getEntity(mPointId, entity.mMeasurementDate);

                    if (countPushUsefulButtonEntity != null) {
                        mGoodCount.setText(Integer.toString(countPushUsefulButtonEntity.mCount));
                    }
                }
            }
        }
    }

    /**
     * 更新する
     **/
    private void requestRefresh(boolean isUserInput, SwipeRefreshHelper.OnRefreshEvent refreshEvent) {
        // Starts a count request for the displayed entry, passing false as the second argument.
        // Nothing is sent when the header or entry is missing.
        GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        if(headerEntity != null) {
            GetPointWeatherInformationEntity entity = headerEntity.mList.get(mDisplayIndex);
            if (entity != null) {
                new CountPushUsefulButtonWebApiProcess(mPointId, false, entity.mMeasurementDate, false).start();
            }
        }
    }

    /**
     * EventBus受け取りMethod
     *
     * @param event 画面リフレッシュのイベント
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        // A swipe refresh anywhere on the bus makes this view request a fresh count for its
        // displayed entry.
        requestRefresh(true, event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers when the view returns to a window, because detach unregisters. The guard
        // avoids a second register while it is still registered from initViews.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // bus unregister
        if(EventBus.getDefault().isRegistered(this)) {
            // Unregistering on detach keeps the bus from holding a reference to a removed view and
            // stops events from updating it.
            EventBus.getDefault().unregister(this);
        }
    }
}
