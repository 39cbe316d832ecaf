/*
 * Header for the outlook section: title, author credit, outlook title and update time for one
 * area. initialize picks and inflates one of two layouts, looks up its parts and registers on the
 * default EventBus. requestUpdate and swipe-refresh events start a general-situation fetch for the
 * stored area. The finished event fills the parts from the entity cached in DataHolder. In the
 * point-detail layout, a long outlook title moves the author credit to a second line through the
 * title view's callback.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetWaveGeneralSituationWebApiProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 今後の見通し ヘッダー
 *
 * ・ 地区別共通コンポーネント
 *
 */

public class FutureTideHeaderCustomView extends LinearLayout {

    /** タイプ */
    public enum TYPE {
        POINT_DETAIL,
        TIDE_INFORMATION,
    }

    /**
     * Set only at the end of initialize and 0 before that; a negative value disables fetching in
     * requestRefresh.
     */
    private int mAreaId;

    /** 画面部品 **/
    private TextView mTitle;
    private TextView mDocumentAuthor;
    /**
     * Found only in the point-detail layout; it stays null for the tide-information type, which
     * the event handler checks.
     */
    private TextView mDocumentAuthor2;
    private LimitCheckableTextCustomView mDocumentTitle;
    private TextView mUpdateTime;

    /**
     * Constructors inflate nothing, so no child views exist until initialize is called.
     */
    public FutureTideHeaderCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public FutureTideHeaderCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FutureTideHeaderCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FutureTideHeaderCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflates the chosen layout as children of this view before looking up parts, so every part
     * field stays null until this runs.
     */
    public void initialize(TYPE type, int areaId, PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
        // レイアウト切り替え
        int layoutId = R.layout.future_tide_header_type_tide_information_custom_view;
        // TIDE_INFORMATION keeps the default layout; only POINT_DETAIL switches it.
        switch (type) {
            case POINT_DETAIL:
                layoutId = R.layout.future_tide_header_type_point_detail_custom_view;
                break;
        }

        // XMLファイルから生成
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(layoutId, this);


        // 各部品取得
        if (type == TYPE.POINT_DETAIL) {
            mTitle = ViewUtil.findViewById(view, TextView.class, R.id.future_tide_title);
            // If the area list has no entry for the ID, the title keeps the text defined in the
            // layout.
            AreaListEntity entity = DataHolder.getInstance().mAreaListData.getEntity(areaId);
            if (entity != null) {
                mTitle.setText(getResources().getString(R.string.component_future_tide_title, entity.mName));
            }

            // 2行目の制作者表記
            mDocumentAuthor2 = ViewUtil.findViewById(view, TextView.class, R.id.future_tide_document_author2);
        }

        // 更新時刻
        mUpdateTime = ViewUtil.findViewById(view, TextView.class, R.id.future_tide_update_time);

        // 制作者表記
        mDocumentAuthor = ViewUtil.findViewById(view, TextView.class, R.id.future_tide_document_author);

        // 見通しのタイトル
        mDocumentTitle = ViewUtil.findViewById(view, LimitCheckableTextCustomView.class, R.id.future_tide_document_title);


        if (type == TYPE.POINT_DETAIL) {
            // コメントが長すぎる場合、第2行を有効にし、行を変える
            mDocumentTitle.setCallback(new LimitCheckableTextCustomView.OnTextLimitOverCallback() {
                @Override
                public void onTextLimitOver(boolean isLimitOver) {
                    if (isLimitOver) {
                        mDocumentAuthor.setVisibility(GONE);
                        mDocumentAuthor2.setVisibility(VISIBLE);
                    }
                }
            });
        }

        mAreaId = areaId;
        // Registered for both event types; unlike the body view, registration does not depend on
        // the area ID.
        EventBus.getDefault().register(this);
    }


    /**
     * Passes forceRefresh false; results arrive later through onEventMainThread.
     */
    public void requestUpdate() {
        requestRefresh(false, null);
    }

    private void requestRefresh(boolean forceRefresh, final SwipeRefreshHelper.OnRefreshEvent event) {
        if (mAreaId >= 0) {
            int dataType = getDataType();
            // Uses the same data-type mapping as the handler, so the reply passes its area and
            // type filter.
            GetWaveGeneralSituationWebApiProcess process = new GetWaveGeneralSituationWebApiProcess(dataType, mAreaId, forceRefresh);
            process.start();
        }
    }

    /**
     * Ignores events for other areas or data types, and failed results change nothing.
     */
    public void onEventMainThread(GetWaveGeneralSituationWebApiProcess.GetWaveGeneralSituationWebApiProcessFinishedEvent event) {
        int dataType = getDataType();
        if (event.mAreaId != mAreaId || event.mDataType != dataType) {
            return;
        }
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            GetWaveGeneralSituationHeaderEntity entity;
            if (dataType == 1) {
                entity = DataHolder.getInstance().mGetWaveGeneralSituationData.getNowEntity(mAreaId);
            } else {
                entity = DataHolder.getInstance().mGetWaveGeneralSituationData.getAfterEntity(mAreaId);
            }

            if (entity != null) {
                // どのTYPEか判断できない状態で通信すると null になる可能性あり
                if (mDocumentAuthor != null) {
                    // Restoring the first-line credit here matters, because the title's overflow
                    // callback may hide it again right after.
                    mDocumentAuthor.setVisibility(VISIBLE);
                    mDocumentAuthor.setText(entity.mWriter);

                    // DETAILだった場合こっちにも設定しておく
                    if (mDocumentAuthor2 != null) {
                        mDocumentAuthor2.setVisibility(GONE);
                        mDocumentAuthor2.setText(entity.mWriter);
                    }
                }

                // Set after the credits so the overflow check in LimitCheckableTextCustomView
                // measures this text and can move the credit to line two. There is no null check,
                // so this relies on initialize having run.
                mDocumentTitle.setText(entity.mTitle);

                // mUpdateTime はどのTYPEからも共通
                if (mUpdateTime != null) {
                    mUpdateTime.setText(CalendarUtil.getMinimizeDateTimeStringFromDate(entity.mUdateDate));
                }
            }
        }
    }

    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        // Swipe-to-refresh passes forceRefresh true, unlike requestUpdate.
        requestRefresh(true, event);
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The guard covers a view that is detached before initialize has registered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void initViews(Context context) {
    }

    private int getDataType() {
        // Area 21 maps to type 1 and all others to 2; e.g. area 21 reads the now entity and area 3
        // the after entity.
        return (mAreaId == 21) ? 1 : 2;
    }
}
