/*
 * Draws a month calendar of 42 day cells, each showing the day number, a moon-phase image and a
 * tide label, and reports taps through OnSelectedDateCallback. initViews builds a six-by-seven
 * grid of cells and registers with the default EventBus. initialize or setDate then sets the shown
 * month and the selection, and requestData starts the moon-phase and tide fetches. update fills
 * the grid from the DataHolder stores; it runs directly on month changes and again whenever either
 * fetch event reports success. mNowMonth and mSelected are shared by update, updateFocus and the
 * cell click handlers.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MoonPhaseData;
import jp.teldenia.android.namidensetsu.data.TideData;
import jp.teldenia.android.namidensetsu.db.MoonPhaseEntity;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.process.MoonPhaseTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TideTransactionProcess;
import jp.teldenia.android.namidensetsu.table.MoonPhaseTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class CalendarCustomView extends GridLayout {
    /**
     * Six rows of seven cells, enough for a 31-day month whose 1st falls in the last column (6
     * blanks + 31 days = 37 cells).
     */
    private static final int DAYS_NUM = 42;
    private Date mNowMonth;     /* 表示月の情報(その月の1日) */
    /**
     * Selected day in the form produced by the four-argument getDateFromDate. It may lie outside
     * mNowMonth, in which case no cell is highlighted.
     */
    private Date mSelected;
    private TextView mTitle;
    private LinearLayout mDaysFrame;
    /**
     * Filled row by row, so cell i sits in row i / 7 and column i % 7; the same number is stored
     * as each cell's tag.
     */
    private View[] mDays;
    /**
     * Kept so update can hide the fifth and sixth rows when the month does not reach them.
     */
    private View mRow5;
    private View mRow6;
    /**
     * Set through setCallback; taps still move the highlight when it is null.
     */
    private OnSelectedDateCallback mCallback;
    /**
     * Point ID passed both to the tide store query in update and to the tide fetch in requestData.
     */
    private String mTideDataId;

    public CalendarCustomView(final Context context) {
        super(context);
        initViews(context);
    }

    public CalendarCustomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CalendarCustomView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * ビューを初期化する。
     */
    public void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View v = inflater.inflate(R.layout.calendar, this);
        mTitle = ViewUtil.findViewById(v, TextView.class, R.id.calendar_title);
        mDaysFrame = ViewUtil.findViewById(v, LinearLayout.class, R.id.calendar_days);
        mDays = new View[DAYS_NUM];
        // Pixel height used for every cell.
        int px = getResources().getDimensionPixelSize(R.dimen.calendar_element_height);

        /*
         * 「日、月、火、・・・」の状態が横7、縦6の42個存在しその領域を作成する
         */
        int index = 0;
        for (int y = 0; y < 6; ++y) {
            LinearLayout line = new LinearLayout(getContext());
            /*
             * 必要に応じて5行目、6行目を非表示にするために参照を保持する
             */
            if (y == 4) {
                mRow5 = line;
            }
            if (y == 5) {
                mRow6 = line;
            }
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int x = 0; x < 7; ++x) {
                final View cv = inflater.inflate(R.layout.calendar_element, line, false);
                cv.setTag(y * 7 + x);
                cv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Turns the cell index back into a day. With a 1-based day of week for the
                        // 1st, space is the number of leading blanks. Example: a 1st on weekday 4
                        // gives space 3, so cell 3 is day 1 and cell 10 is day 8.
                        int space = CalendarUtil.getDowFromDate(CalendarCustomView.this.mNowMonth) - 1;
                        int date = (int) v.getTag() - space + 1;
                        Date d = CalendarUtil.getDateFromDate(CalendarCustomView.this.mNowMonth, date, 0, 0, 0);
                        // updateFocus first clears the old highlight, then stores and highlights
                        // the tapped date; the callback receives that stored value.
                        updateFocus(d);
                        if (CalendarCustomView.this.mCallback != null) {
                            CalendarCustomView.this.mCallback.onSelectedDate(CalendarCustomView.this.mSelected);
                        }
                    }
                });
                mDays[index++] = cv;
                // A width of 0 with weight 1 splits each row into seven equal columns.
                LinearLayout.LayoutParams paramas = new LinearLayout.LayoutParams(0, px, 1.0f);
                line.addView(cv, paramas);
            }
            mDaysFrame.addView(line);
        }

        final View prev = ViewUtil.findViewById(v, View.class, R.id.calendar_prev);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The grid and title show the new month at once, from what is stored, so taps
                // match the days shown even when the fetch fails. They are redrawn once a fetch
                // reports success, and mSelected is kept.
                mNowMonth = CalendarUtil.getPrevMonth(mNowMonth);
                update();
                requestData();
            }
        });
        final View next = ViewUtil.findViewById(v, View.class, R.id.calendar_next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the previous-month button, moving one month forward.
                mNowMonth = CalendarUtil.getNextMonth(mNowMonth);
                update();
                requestData();
            }
        });
        // Registration starts at construction and ends in onDetachedFromWindow; nothing here
        // registers again after a detach.
        EventBus.getDefault().register(this);
    }

    /**
     * 注目する月の年月と、フォーカスを当てる日付、潮位を取得する地点のIDを渡す
     */
    public void initialize(final Date month, final Date selectedDate, final String tideDataId) {
        // Stored as the 1st of the month. The grid is not drawn here; it is drawn when a requested
        // fetch reports success.
        mNowMonth = CalendarUtil.getDateFromDate(month, 1, 0, 0, 0);
        // Normalized the same way setDate normalizes, so the getTime comparison there matches for
        // the same day.
        mSelected = CalendarUtil.getDateFromDate(selectedDate, 0, 0, 0);
        mTideDataId = tideDataId;
        requestData();
    }

    public void setDate(final Date d) {
        // The 1st of d's month and d's day in normalized form, both later compared by getTime.
        final Date newFirstDay = CalendarUtil.getDateFromDate(d, 1, 0, 0, 0);
        final Date newSelectedDay = CalendarUtil.getDateFromDate(d, 0, 0, 0);

        /*
         * フォーカス日が同じ場合は即処理を終了させる
         */
        if (mSelected.getTime() == newSelectedDay.getTime()) return;

        // mSelected must already be set, so initialize has to run before setDate. Picking another
        // day in the same month only redraws from the stores; a fetch starts only when the month
        // changes.
        final Date prevFirstDay = mNowMonth;
        mNowMonth = newFirstDay;
        mSelected = newSelectedDay;

        // prevFirstDay is normalized again before the month comparison below.
        update();
        /*
         * 古い月と新しい月が異なる場合は再度データを取得する
         */
        if (CalendarUtil.getDateFromDate(prevFirstDay, 1, 0, 0, 0).getTime() != newFirstDay.getTime()) {
            requestData();
        }
    }

    public void setCallback(final OnSelectedDateCallback callback) {
        mCallback = callback;
    }

    /**
     * モデルから新しいデータを取得しビューを更新する
     */
    private void update() {
        // Both stores are queried for the shown month, and the day loop indexes each list by day -
        // 1, so a non-null list must hold one entry per day starting from the 1st. A null store
        // leaves the tide label empty and the image cleared, but the cell is still drawn.
        final List<MoonPhaseEntity> entities;
        MoonPhaseData data = DataHolder.getInstance().mMoonPhaseData;
        if (data != null) {
            entities = data.getListWithReadDb(mNowMonth, 1);
        } else {
            entities = null;
        }

        final List<TideEntity> tideEntities;
        final TideData tideData = DataHolder.getInstance().mTideData;
        if (tideData != null) {
            tideEntities = tideData.getEntities(mTideDataId, mNowMonth, CalendarUtil.getDaysOfMonthFromDate(mNowMonth));
        } else {
            tideEntities = null;
        }

        mTitle.setText(CalendarUtil.getyyyyJMJStringFromDate(mNowMonth));

        /*
         * 月初より前に存在するブランク個数
         */
        int spaceBefore = CalendarUtil.getDowFromDate(mNowMonth) - 1;

        /*
         * 今月の日数
         */
        int days = CalendarUtil.getDaysOfMonthFromDate(mNowMonth);

        /*
         * 5行目、6行目が必要かどうかを確認
         */
        int spaceAfter = DAYS_NUM - spaceBefore - days - 1;
        // spaceAfter is one less than the number of blank cells after the last day. A value of 13
        // or more means cells 28 to 41 are all blank, and 6 or more means cells 35 to 41 are.
        // Example: spaceBefore 0 with 28 days gives 13 and hides both rows, while spaceBefore 5
        // with 31 days gives 5 and keeps row six for cell 35.
        boolean hide5 = spaceAfter >= 13;
        boolean hide6 = spaceAfter >= 6;

        /*
         * 月初より前のセルは非表示にする
         */
        for (int i = 0; i < spaceBefore; ++i) {
            // INVISIBLE keeps each blank cell's space, so the days stay under the right weekday
            // column.
            mDays[i].setVisibility(View.INVISIBLE);
        }

        /*
         * 各日の表示設定を行う
         */
        for (int d = 0; d < days; ++d) {
            final View v = mDays[spaceBefore + d];
            v.setVisibility(View.VISIBLE);
            // Every day is reset to the unselected look before updateFocus highlights mSelected,
            // so no highlight lingers from an earlier month or day.
            final Drawable background = ViewUtil.getDrawable(R.drawable.button_background_unchecked, getResources());
            ViewUtil.setBackground(v, background);
            int color = ViewUtil.getColor(R.color.font_black_color, getResources());
            ViewUtil.findViewById(v, TextView.class, R.id.calendar_element_day).setTextColor(color);
            ViewUtil.findViewById(v, TextView.class, R.id.calendar_element_moon).setTextColor(color);
            ViewUtil.findViewById(v, TextView.class, R.id.calendar_element_day).setText(Integer.toString(d + 1));
            if (tideEntities != null) {
                final TideEntity te = tideEntities.get(d);
                // Shows mSeaTide with 潮 appended.
                ViewUtil.findViewById(v, TextView.class, R.id.calendar_element_moon).setText(te.mSeaTide + "潮");

            } else {
                ViewUtil.findViewById(v, TextView.class, R.id.calendar_element_moon).setText("");
            }
            if (entities != null) {
                final MoonPhaseEntity entity = entities.get(d);
                // MoonPhaseTable maps the entity's image ID to a drawable resource.
                int res = MoonPhaseTable.getImageResId(entity.mImageId);
                ViewUtil.findViewById(v, ImageView.class, R.id.calendar_element_image).setImageResource(res);
            } else {
                ViewUtil.findViewById(v, ImageView.class, R.id.calendar_element_image).setImageDrawable(null);
            }
        }

        /*
         * データがないセルは非表示にする
         */
        for (int i = spaceBefore + days; i < DAYS_NUM; ++i) {
            // Also blanks cells left over from a longer month shown earlier.
            mDays[i].setVisibility(View.INVISIBLE);
        }

        mRow5.setVisibility(hide5 ? View.GONE : View.VISIBLE);
        mRow6.setVisibility(hide6 ? View.GONE : View.VISIBLE);

        /*
         * フォーカスを表示する
         */
        updateFocus(mSelected);
    }

    /**
     * フォーカスを移動するメソッド
     *
     * @param d フォーカスを移動する日付
     */
    private void updateFocus(final Date d) {
        // The cell index of a day in the shown month is day - 1 + spaceBefore, the inverse of the
        // click handler's formula.
        final int spaceBefore = CalendarUtil.getDowFromDate(mNowMonth) - 1;
        /* 前の選択日が表示月にある場合、非選択状態に戻す */
        if (isShownMonth(mSelected)) {
            // Only the old selection's cell is restored; other cells keep whatever update last
            // set.
            int prevFocusDay = CalendarUtil.getDayFromDate(mSelected) - 1;
            final View lead = mDays[prevFocusDay + spaceBefore];
            final Drawable background = ViewUtil.getDrawable(R.drawable.button_background_unchecked, getResources());
            ViewUtil.setBackground(lead, background);
            int color = ViewUtil.getColor(R.color.font_black_color, getResources());
            ViewUtil.findViewById(lead, TextView.class, R.id.calendar_element_day).setTextColor(color);
            ViewUtil.findViewById(lead, TextView.class, R.id.calendar_element_moon).setTextColor(color);
        }
        // mSelected changes even when d is outside the shown month, and no cell is highlighted
        // until d's month is shown again.
        mSelected = d;
        /*
         * 現在の表示月と月が異なる場合処理を行わない
         */
        if (!isShownMonth(d)) return;
        int dayOfMonthOfSelected = CalendarUtil.getDayFromDate(mSelected) - 1;
        final View lead = mDays[dayOfMonthOfSelected + spaceBefore];
        final Drawable background = ViewUtil.getDrawable(R.drawable.button_background_checked_type_fill_in_calendar, getResources());
        ViewUtil.setBackground(lead, background);
        int color = ViewUtil.getColor(R.color.font_white_color, getResources());
        ViewUtil.findViewById(lead, TextView.class, R.id.calendar_element_day).setTextColor(color);
        ViewUtil.findViewById(lead, TextView.class, R.id.calendar_element_moon).setTextColor(color);
    }


    private boolean isShownMonth(final Date date) {
        // True when both dates normalize to the same first-of-month value that mNowMonth holds.
        return CalendarUtil.getDateFromDate(date, 1, 0, 0, 0).getTime()
                == CalendarUtil.getDateFromDate(mNowMonth, 1, 0, 0, 0).getTime();
    }

    /**
     * 注目月の月齢とその地点の潮位を要求する
     */
    private void requestData() {
        /*
         * 注目月に属する月齢のGET要求
         */
        final MoonPhaseTransactionProcess process0 = new MoonPhaseTransactionProcess(mNowMonth, 1, false);
        // Both results arrive as EventBus events. update runs only on SUCCEEDED, so a failed fetch
        // leaves the month as drawn from what is stored.
        process0.start();
        /*
         * 注目月の日数分の、指定地点の潮位のGET要求
         */
        int days = CalendarUtil.getDaysOfMonthFromDate(mNowMonth);
        // Passes the month's day count so the tide request covers the whole month, the same count
        // update uses when reading the tide store.
        final TideTransactionProcess process1 = new TideTransactionProcess(
                TideTransaction.TYPE.TIDE_DATA_ID, mTideDataId, mNowMonth, days, false);
        process1.start();
    }

    /**
     * 月齢データ取得処理の取得完了時にトランザクション後表示を更新する
     */
    public void onEventMainThread(final MoonPhaseTransactionProcess.MoonPhaseTransactionProcessFinishedEvent event) {
        // Events are not matched to this view's month or point, so any successful fetch redraws
        // the current month from the stores.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            update();
        }
    }

    /**
     * 潮位データ取得処理の取得完了時にトランザクション後表示を更新する
     */
    public void onEventMainThread(final TideTransactionProcess.TideTransactionProcessFinishedEvent event) {
        // Same rule as the moon-phase event: only SUCCEEDED triggers a redraw.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            update();
        }
    }

    /**
     * ビューが detach されるときに呼び出される
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // isRegistered guards against unregistering a second time after an earlier detach.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * カレンダーから日付タップ時用コールバックのインターフェース
     */
    public interface OnSelectedDateCallback {
        /**
         * Receives mSelected after a cell tap; initialize and setDate do not call it.
         */
        void onSelectedDate(final Date selectedDate);
    }

}
