/*
 * Shows four condition markers for one surf point (crowd, wetsuit, sea-surface temperature and
 * jellyfish) from the entry at a given index in DataHolder's weather data. initialize must run
 * before update: it stores the point id and looks up the child views that update writes to. In
 * BRIEF mode, initialize also makes each marker's frame open the tide-information detail screen.
 * update reads the header entity and the entry, returning without changes when either is null. It
 * then maps ids through the lookup tables and formats the people count and temperature text.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.table.CrowdedSituationTable;
import jp.teldenia.android.namidensetsu.table.WetsuitTable;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 「コンディションマーカー」カスタムビュー
 */
public class ConditionMarkersCustomView extends LinearLayout {
    /**
     * Key for the DataHolder lookup in update, and the point the BRIEF tap handlers open.
     */
    private String mPointId;
    // 混雑状況画像
    private ImageView mCrowdedSituationImage;
    // 混雑状況文字
    private TextView mCrowdedSituationText;
    // 「ウェットスーツ」画像
    private ImageView mWetsuitStatusImage;
    // 「ウェットスーツ」文字
    private TextView mWetsuitStatusText;
    // 「海面水温」画像
    private ImageView mSurfaceTemperatureImage;
    // 「海面水温」文字
    private TextView mSurfaceTemperatureText;
    // 「海面水温」文字2
    private TextView mSurfaceTemperatureTemperature;
    // クラゲ画像
    private ImageView mJellyfishImage;
    // クラゲ文字
    private TextView mJellyfishText;

    /**
     * コンストラクタ
     */
    public ConditionMarkersCustomView(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    public ConditionMarkersCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    public ConditionMarkersCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConditionMarkersCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    /**
     * 種別
     */
    public enum TYPE {
        // 概要
        BRIEF,
        // 詳細
        DETAIL,
    }

    /**
     * ビューを初期化する
     */
    private void initViews(Context context) {
        // Inflation alone. The child view fields stay null until initialize looks them up, so
        // update must not run first.
        LayoutInflater.from(context).inflate(R.layout.condition_markers_custom_view_layout, this);
        // Lays the markers side by side, centred horizontally.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 初期化する
     */
    public void initialize(TYPE pointDetailType, String pointId) {
        // Also resets which frames are clickable, depending on the type.
        mPointId = pointId;

        /**
         * 「混雑状況」
         */
        mCrowdedSituationImage = ViewUtil.findViewById(this, ImageView.class, R.id.condition_markers_crowded_situation_image);
        mCrowdedSituationText = ViewUtil.findViewById(this, TextView.class, R.id.condition_markers_crowded_situation_text);
        // Only BRIEF wires the frames to the detail screen and adds the focusable background.
        // DETAIL leaves them inert.
        if(pointDetailType == TYPE.BRIEF) {
            // 概要表示なので詳細画面へ遷移する
            View view = ViewUtil.findViewById(this, View.class, R.id.condition_markers_crowded_situation_frame);
            setOnClickToDetail(view, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
            view.setBackgroundResource(R.drawable.focusable_background);
        }

        /**
         * 「ウェットスーツ」
         */
        mWetsuitStatusImage = ViewUtil.findViewById(this, ImageView.class, R.id.condition_markers_wetsuit_image);
        mWetsuitStatusText = ViewUtil.findViewById(this, TextView.class, R.id.condition_markers_wetsuit_text);
        if(pointDetailType == TYPE.BRIEF) {
            // 概要表示なので詳細画面へ遷移する
            View view = ViewUtil.findViewById(this, View.class, R.id.condition_markers_wetsuit_frame);
            setOnClickToDetail(view, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
            view.setBackgroundResource(R.drawable.focusable_background);
        }

        /**
         * 「海面水温」
         */
        mSurfaceTemperatureImage = ViewUtil.findViewById(this, ImageView.class, R.id.condition_markers_surface_temperature_image);
        mSurfaceTemperatureText = ViewUtil.findViewById(this, TextView.class, R.id.condition_markers_surface_temperature_text);
        mSurfaceTemperatureTemperature = ViewUtil.findViewById(this, TextView.class, R.id.condition_markers_surface_temperature_temperature);
        if(pointDetailType == TYPE.BRIEF) {
            // 概要表示なので詳細画面へ遷移する
            View view = ViewUtil.findViewById(this, View.class, R.id.condition_markers_surface_temperature_frame);
            setOnClickToDetail(view, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
            view.setBackgroundResource(R.drawable.focusable_background);
        }
        // The temperature icon is fixed here. update never changes it, even when the temperature
        // text is cleared.
        mSurfaceTemperatureImage.setImageResource(R.mipmap.condition_temperature);

        /**
         * 「クラゲ」
         */
        mJellyfishImage = ViewUtil.findViewById(this, ImageView.class, R.id.condition_markers_jellyfish_image);
        mJellyfishText = ViewUtil.findViewById(this, TextView.class, R.id.condition_markers_jellyfish_text);
        if(pointDetailType == TYPE.BRIEF) {
            // 概要表示なので詳細画面へ遷移する
            View view = ViewUtil.findViewById(this, View.class, R.id.condition_markers_jellyfish_frame);
            setOnClickToDetail(view, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
            view.setBackgroundResource(R.drawable.focusable_background);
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
        // Unlike the description view, the index is not kept, and no tap handler here depends on
        // it.
        GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        if(headerEntity == null) {
            /**
             * 波情報が無い
             */
            return;
        }
        GetPointWeatherInformationEntity entity = headerEntity.mList.get(index);
        if(entity == null) {
            /**
             * データが無い
             */
            return;
        }

        /**
         * 「混雑状況」
         */
        mCrowdedSituationImage.setImageResource(CrowdedSituationTable.getImageResId(entity.mCrowdedSituationId));
        // Starts at 0, so text that cannot be parsed counts as non-negative. Examples: "12" shows
        // "12人", "-1" shows "-人", and "abc" keeps 0 and shows "abc人".
        int crowdedSituationPeople = 0;
        // The parse failure is swallowed on purpose, so non-numeric input falls into the first
        // branch below.
        try{ crowdedSituationPeople = Integer.parseInt(entity.mPeople);}catch(NumberFormatException e){}
        if(crowdedSituationPeople >= 0) {
            mCrowdedSituationText.setText(SharedStringBuilder.get().append(entity.mPeople).append("人").toString());
        }
        else {
            mCrowdedSituationText.setText("-人");
        }

        /**
         * 「ウェットスーツ」
         */
        mWetsuitStatusImage.setImageResource(WetsuitTable.getImageResId(entity.mWetsuitStatusId));
        // Both the image and the text come from the same wetsuit id.
        mWetsuitStatusText.setText(WetsuitTable.getText(entity.mWetsuitStatusId));

        /**
         * 「海面水温」
         */
        if (OtherUtil.isEmptyString(entity.mSurfaceTemperature) &&
                OtherUtil.isEmptyString(entity.mSurfaceTemperatureDifference)) {
            // When both values are empty, only the text is cleared. The image set in initialize
            // stays.
            mSurfaceTemperatureText.setText("");
        }
        else {
            // A null difference becomes "". That fails to parse, so the sign and the difference
            // both end up empty.
            String surfaceTemperatureDifferenceString = entity.mSurfaceTemperatureDifference != null ? entity.mSurfaceTemperatureDifference : "";
            String plusMinusString = "";
            try {
                // The sign comes from the parsed value: "-1.5" gives "-", "2" gives "+", and "0"
                // or "0.0" gives "±".
                float surfaceTemperatureDifferenceFloat = Float.parseFloat(surfaceTemperatureDifferenceString);
                if (surfaceTemperatureDifferenceFloat < 0) {
                    plusMinusString = "-";
                } else if (surfaceTemperatureDifferenceFloat > 0) {
                    plusMinusString = "+";
                } else {
                    plusMinusString = "±";
                }

            } catch (NumberFormatException e) {

                /**
                 * 海面水温差分の数字表記が無いのであれば消去
                 */
                surfaceTemperatureDifferenceString = "";
            }

            /**
             * 符号は別に表示するので海面水温差分の先頭の"-"を取り除く
             */
            if (surfaceTemperatureDifferenceString.startsWith("-")) {
                // The sign is shown separately, so a leading "-" is dropped: "-1.5" becomes "1.5",
                // shown with sign "-". The temperature, sign and difference then go as the three
                // format arguments of point_detail_condition_temperature. Any unparsable
                // difference has already been reduced to "", with an empty sign.
                surfaceTemperatureDifferenceString = surfaceTemperatureDifferenceString.substring(1);
            }

            /**
             * 海面水温
             */
            mSurfaceTemperatureText.setText(getContext().getString(R.string.point_detail_condition_temperature,
                    entity.mSurfaceTemperature, plusMinusString, surfaceTemperatureDifferenceString));
        }

        /**
         * 「クラゲ」状態
         */
        if(entity.mJellyFishFlag != 0) {
            // 要注意
            mJellyfishImage.setImageResource(R.mipmap.jellyfish);
            // Any non-zero flag shows the jellyfish warning image and text.
            mJellyfishText.setText("クラゲ注意");
        }
        else {
            // 問題無し
            mJellyfishImage.setImageResource(R.mipmap.condition_empty);
            // Zero shows an empty placeholder image and clears the text, so the marker keeps its
            // slot in the row.
            mJellyfishText.setText("");
        }
    }

    /**
     * 詳細に遷移するイベントを設定する
     */
    private void setOnClickToDetail(View view, final PointDetailTideInformationOrder.COMPONENT targetComponent) {
        // Reads mPointId at tap time, so it follows the latest initialize.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().
                        openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_INFORMATION, mPointId, targetComponent);
            }
        });
    }
}
