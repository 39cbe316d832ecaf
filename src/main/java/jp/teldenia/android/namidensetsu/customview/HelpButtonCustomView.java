/*
 * Image button that opens the help modal for a configured help type and logs tracking events on
 * each click. The type comes from the XML attribute at inflation or from initialize, and an
 * optional event name comes from setEventName. On click, tracking runs first, then a
 * quick-operation guard starts on the view, and then the help window opens.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ヘルプボタンクラス
 *
 * ・ 引数でヘルプテーブルのtypeを指定
 *
 */
public class HelpButtonCustomView extends ImageView {

    /** ヘルプのタイプ */
    private int mHelpType;

    /** トラッキング送信用のイベント名 */
    private TrackingManager.EVENT_NAME mEventName;


    public HelpButtonCustomView(Context context) {
        super(context);
        // No attributes are read here, so a button created in code keeps help type 0 until
        // initialize is called.
        initViews(context, null);
    }

    public HelpButtonCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HelpButtonCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    private void initViews(Context context, AttributeSet attrs) {
        setImageResource(R.mipmap.help);

        // クリック時にヘルプを開く
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // トラッキング送信
                trackingEvent();

                ViewUtil.QuickOperationGuardHelper.start(v);
                // Reads mHelpType at click time, so a later initialize call changes which help
                // opens.
                TransitionManager.getInstance().openHelpModalWindow(mHelpType);
            }
        });

        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.HelpButtonCustomView);
            // Index 0 is the first attribute of the HelpButtonCustomView styleable; a missing
            // attribute yields -1.
            int helpType = styled.getInteger(0, -1);
            initialize(helpType);
            // Recycled after reading, as TypedArray requires.
            styled.recycle();
        }
    }

    public void initialize(int helpType) {
        mHelpType = helpType;
    }


    /**
     * トラッキング送信用のイベント名を設定します
     */
    public void setEventName(TrackingManager.EVENT_NAME eventName) {
        mEventName = eventName;
    }

    /**
     * トラッキング送信
     */
    private void trackingEvent() {
        // The named event and the type-specific event are independent, so one click can log two
        // events.
        if (mEventName != null) {
            TrackingManager.getInstance().onEvent(mEventName);
        }

        // 特定のタイプのヘルプが開かれた場合のみカウント
        switch (mHelpType) {
            case 102:
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_1);
                break;
            case 310:
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_4);
                break;
            case 305:
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_13);
                break;
            default:
                // 上記以外はカウントなし
                break;
        }
    }
}
