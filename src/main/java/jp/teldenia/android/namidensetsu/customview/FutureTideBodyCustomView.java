/*
 * Shows the outlook text and up to six star-meter rows for one area. The constructors inflate the
 * layout and build six meters inside a hidden frame. initialize then stores the area ID, passes it
 * to the update-schedule child and, for non-negative IDs, registers on the default EventBus. Each
 * finished general-situation fetch event is filtered by area and data type. On success, the header
 * entity cached in DataHolder fills the first HTML block, the meters and the second HTML block.
 * The view unregisters from the bus when it is detached from the window.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationEntity;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetWaveGeneralSituationWebApiProcess;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 今後の見通し 本文
 *
 * ・ 地区別共通コンポーネント
 *
 */

public class FutureTideBodyCustomView extends LinearLayout {

    /** 地区ID */
    private int mAreaId;

    /**
     * Created once in initViews and reused by every event; the array length caps how many list
     * entries can be shown.
     */
    private ScoredWeatherCustomView[] mScoredWeathers;
    /**
     * Parent of the meters; it starts GONE and is shown only when the entity's list has at least
     * one entry.
     */
    private LinearLayout mScoredWeathersFrame;

    public FutureTideBodyCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public FutureTideBodyCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FutureTideBodyCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FutureTideBodyCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // XMLファイルから生成
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.future_tide_body_custom_view, this);

        // データの有無で表示非表示が変化するので退避しておく
        mScoredWeathersFrame = ViewUtil.findViewById(view, LinearLayout.class, R.id.future_tide_scored_weather_frame);
        // Stays hidden until a successful event delivers a non-empty list, so no empty meters
        // appear before data arrives.
        mScoredWeathersFrame.setVisibility(GONE);

        // 星メーター作成
        mScoredWeathers = new ScoredWeatherCustomView[6];

        // Meters are added in index order, so list entry i always lands in the i-th row of the
        // frame.
        for (int i = 0; i < mScoredWeathers.length; ++i) {
            mScoredWeathers[i] = new ScoredWeatherCustomView(context);
            mScoredWeathersFrame.addView(mScoredWeathers[i]);
        }
    }


    /**
     * Until this runs, mAreaId is 0 and getDataType reports 2. A negative ID still configures the
     * schedule child but keeps the view off the bus, so its content is never filled.
     */
    public void initialize(int areaId) {
        mAreaId = areaId;
        TideInformationUpdateScheduleCustomView updateInfo = ViewUtil.findViewById(this, TideInformationUpdateScheduleCustomView.class, R.id.future_tide_update_info);
        updateInfo.initialize(mAreaId);

        // 地区IDが有効な場合だけイベントを受け取ります
        if (areaId >= 0) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread for every finished fetch. Events for other areas or the other data
     * type are ignored, and failed results leave the current content unchanged.
     */
    public void onEventMainThread(GetWaveGeneralSituationWebApiProcess.GetWaveGeneralSituationWebApiProcessFinishedEvent event) {
        int dataType = getDataType();
        if (event.mAreaId != mAreaId || event.mDataType != dataType) {
            return;
        }
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            GetWaveGeneralSituationHeaderEntity entity;
            // Type 1 reads the now entity and type 2 the after entity; e.g. area 21 reads
            // getNowEntity(21) and area 5 reads getAfterEntity(5).
            if (dataType == 1) {
                entity = DataHolder.getInstance().mGetWaveGeneralSituationData.getNowEntity(mAreaId);
            } else {
                entity = DataHolder.getInstance().mGetWaveGeneralSituationData.getAfterEntity(mAreaId);
            }

            // A missing cache entry leaves all child views as they were.
            if (entity != null) {
                // 今の見通し
                InnerWebCustomView innerHtml1 = ViewUtil.findViewById(this, InnerWebCustomView.class, R.id.future_tide_info1);
                // Overrides the medium default size that InnerWebCustomView applies in its own
                // setup.
                innerHtml1.setTextSize(R.dimen.normal_large_font_size);
                if (!OtherUtil.isEmptyString(entity.mHeader)) {
                    innerHtml1.setVisibility(VISIBLE);
                    innerHtml1.setHtml(entity.mHeader);
                } else {
                    innerHtml1.setVisibility(GONE);
                }

                // 星メーター
                if (entity.mList.size() == 0) {
                    // An empty list hides the whole frame rather than showing six empty meters.
                    mScoredWeathersFrame.setVisibility(GONE);
                } else {
                    mScoredWeathersFrame.setVisibility(VISIBLE);
                    for (int i = 0; i < mScoredWeathers.length; ++i) {
                        // Entries past the sixth are not shown. With fewer entries, the remaining
                        // meters are hidden.
                        if (i <= entity.mList.size() - 1) {
                            // With 4 entries, rows 0 to 3 get date, star count and weather ID and
                            // rows 4 and 5 are hidden.
                            GetWaveGeneralSituationEntity e = entity.mList.get(i);
                            mScoredWeathers[i].setVisibility(VISIBLE);
                            mScoredWeathers[i].update(e.mDate, e.mStar, e.mWeatherId);
                        } else {
                            mScoredWeathers[i].setVisibility(GONE);
                        }
                    }
                }

                // さらに詳しく
                InnerWebCustomView innerHtml2 = ViewUtil.findViewById(this, InnerWebCustomView.class, R.id.future_tide_info2);
                innerHtml2.setTextSize(R.dimen.normal_large_font_size);
                // Unlike the first block, this one is never hidden and receives mInfo even when it
                // is empty.
                innerHtml2.setHtml(entity.mInfo);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach, so a reattached view receives no events until initialize
        // runs again.
        EventBus.getDefault().unregister(this);
    }


    private int getDataType() {
        // Area 21 maps to data type 1 and every other ID to 2. The header view uses the same
        // mapping, so both views accept the same events.
        return (mAreaId == 21) ? 1 : 2;
    }
}
