/*
 * Shows a selected date and lets the user change it through a date picker dialog. initialize
 * stores the Calendar and the callback, then draws the date without notifying. A tap on the frame
 * notifies the callback, registers with EventBus and opens the picker. The picker's finished event
 * replaces the date, redraws it, fires onSelectedDate and unregisters. Bus registration lasts only
 * from the tap until the dialog result or detach.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.DatePickerDialogFragment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 日付セレクターのカスタムビュー
 */
public class DateSelectorCustomView extends LinearLayout {
    // 選択日付
    private Calendar mSelectedDate;
    // コールバック
    private OnSelectedDateCallback mCallback;

    /**
     * コンストラクタ
     */
    public DateSelectorCustomView(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    public DateSelectorCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    public DateSelectorCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateSelectorCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    /**
     * コールバックI/F
     */
    public interface OnSelectedDateCallback {
        /**
         * 日付が変更された
         */
        void onSelectedDate(Date date);

        /**
         * 日付がクリックされた
         */
        void onClickDate();
    }

    /**
     * ビューを初期化する
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.date_selector_custom_view, this);

        // Registers before opening the dialog, so its finished event cannot arrive unheard. The
        // isRegistered guard covers repeated taps before a result.
        ViewUtil.findViewById(view, View.class, R.id.date_selector_frame).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onClickDate();

                // bus register
                if (!EventBus.getDefault().isRegistered(DateSelectorCustomView.this)) {
                    EventBus.getDefault().register(DateSelectorCustomView.this);
                }

                // 日付選択ダイアログを起動する
                int year = CalendarUtil.getYearFromCalendar(mSelectedDate);
                int month = CalendarUtil.getMonthFromCalendar(mSelectedDate);
                int date = CalendarUtil.getDayFromCalendar(mSelectedDate);
                ViewUtil.QuickOperationGuardHelper.start(v);
                TransitionManager.getInstance().openDatePicker(year, month, date);
            }
        });
    }

    /**
     * 初期化する
     */
    public void initialize(Calendar selectedDate, OnSelectedDateCallback callback) {
        mSelectedDate = selectedDate;
        mCallback = callback;

        // true draws the date without calling onSelectedDate, so only picks made by the user reach
        // the callback.
        updateSelectedDate(true);
    }

    /**
     * 選択済み日付を更新する
     */
    private void updateSelectedDate(boolean initialize) {
        // 選択済み日付文字の設定
        ViewUtil.findViewById(this, TextView.class, R.id.date_selector_selected_date_text).setText(CalendarUtil.getDateStringFromCalendar(mSelectedDate));

        // Called with false only after a confirmed pick, which delivers the new date as a Date.
        if (!initialize && mCallback != null)
            mCallback.onSelectedDate(mSelectedDate.getTime());
    }

    /**
     * DatePickerDialogFragmentのフィニッシュイベントを受け取る
     *
     * @param event DatePickerDialogFragment終了イベント
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DatePickerDialogFragment.DatePickerDialogFragmentFinishedEvent event) {
        // A dismissed dialog (mIsSelected false) keeps the old date and fires no callback, but
        // still unregisters below.
        if (event.mIsSelected) {
            // Replaces the stored Calendar with a new one, leaving the object passed to initialize
            // untouched by this class.
            mSelectedDate = CalendarUtil.getCalendarFromYMD(event.mYear, event.mMonth, event.mDay);

            // 選択済み日付のUI更新
            updateSelectedDate(false);
        }

        // bus unregister
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // bus unregister
        if(EventBus.getDefault().isRegistered(this)) {
            // Drops a registration left by a tap whose dialog never reported back before the view
            // was removed.
            EventBus.getDefault().unregister(this);
        }
    }
}
