/*
 * Formats, parses and shifts dates for an app that reads every calendar field in the fixed GMT+9
 * offset, except for a few methods that use GMT. Most formatting methods build a new
 * SimpleDateFormat on each call; some use static formatters created once in the static
 * initializer, and every use of one of those is wrapped in a synchronized block on that formatter.
 * Date arithmetic mostly splits a Date into GMT+9 fields, replaces some of them, and rebuilds the
 * Date through a fresh GregorianCalendar or the calendar returned by
 * SharedCalendar.getGmt9Calendar(). The string parsers return null on a ParseException after
 * passing the exception to DebugDevelopment.printStackTrace.
 */
package jp.teldenia.android.namidensetsu.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * Holds only static members and is declared final, so no subclass can add to it.
 */
public final class CalendarUtil {

    /**
     * Preset formatters with fixed patterns, each set to its own clone of the GMT+9 zone. Every
     * read of one in this class is made inside a synchronized block on that same instance, because
     * a SimpleDateFormat keeps internal state while it formats or parses.
     */
    private static final SimpleDateFormat FORMAT_MMSddsHHCmm;
    private static final SimpleDateFormat FORMAT_yyyyNEMTUdHIsHHCmm;
    private static final SimpleDateFormat FORMAT_MTUdHIsHHCmm;
    private static final SimpleDateFormat FORMAT_dHIsHHCmm;
    private static final SimpleDateFormat FORMAT_dHIsEEEHHCmm;
    private static final SimpleDateFormat FORMAT_yyyyMM;
    private static final SimpleDateFormat FORMAT_yyyyMMdd;
    private static final SimpleDateFormat FORMAT_yyyyMMddHHmmss;
    private static final SimpleDateFormat FORMAT_yyyynMMnddsHHCmmCss;
    private static final SimpleDateFormat FORMAT_yyyynMMnddsHHCmm;
    private static final SimpleDateFormat FORMAT_yyyynMMndd;

    static {
        // A "GMT+9" ID is a fixed offset with no daylight saving, so a day in this zone is always
        // exactly 24 hours long.
        TimeZone tz = TimeZone.getTimeZone("GMT+9");
        FORMAT_MMSddsHHCmm = new SimpleDateFormat("MM/dd HH:mm", Locale.JAPAN);
        // Each formatter gets its own clone, so no two formatters hold the same TimeZone object.
        FORMAT_MMSddsHHCmm.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyyNEMTUdHIsHHCmm = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.JAPAN);
        FORMAT_yyyyNEMTUdHIsHHCmm.setTimeZone((TimeZone) tz.clone());
        FORMAT_MTUdHIsHHCmm = new SimpleDateFormat("M月d日 HH:mm", Locale.JAPAN);
        FORMAT_MTUdHIsHHCmm.setTimeZone((TimeZone) tz.clone());
        FORMAT_dHIsHHCmm = new SimpleDateFormat("d日 HH:mm", Locale.JAPAN);
        FORMAT_dHIsHHCmm.setTimeZone((TimeZone) tz.clone());
        FORMAT_dHIsEEEHHCmm = new SimpleDateFormat("d日(EEE) HH:mm", Locale.JAPAN);
        FORMAT_dHIsEEEHHCmm.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyyMM = new SimpleDateFormat("yyyyMM", Locale.JAPAN);
        FORMAT_yyyyMM.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        FORMAT_yyyyMMdd.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        FORMAT_yyyyMMddHHmmss.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyynMMnddsHHCmmCss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        FORMAT_yyyynMMnddsHHCmmCss.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyynMMnddsHHCmm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN);
        FORMAT_yyyynMMnddsHHCmm.setTimeZone((TimeZone) tz.clone());
        FORMAT_yyyynMMndd = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        FORMAT_yyyynMMndd.setTimeZone((TimeZone) tz.clone());
    }

    /**
     * 1秒あたりの時間
     */
    public static final long SERIAL_1SECOND = 1000L;

    /**
     * 1分あたりの時間
     */
    public static final long SERIAL_1MINUTE = 60000L;

    /**
     * 1時間あたりの時間
     */
    public static final long SERIAL_1HOUR = 3600000L;

    /**
     * 1日あたりの時間
     */
    public static final long SERIAL_1DAY = 86400000L;

    /**
     * 最小のミリ秒のカレンダー
     */
    public static final Calendar MINIMUM_CALENDAR;

    /**
     * 最大のミリ秒のカレンダー
     */
    public static final Calendar MAXIMUM_CALENDAR;
    static {
        // An anonymous GregorianCalendar subclass whose instance initializer calls setTime, so the
        // constant already holds the epoch instant (0 ms) when the static block finishes.
        MINIMUM_CALENDAR = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) ) {

            {
                setTime( new Date( 0 ) );
            }
        };
        // Holds Long.MAX_VALUE milliseconds in GMT, the largest instant a Date can represent.
        MAXIMUM_CALENDAR = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) ) {
            {
                setTime( new Date( Long.MAX_VALUE ) );
            }
        };
    }

    /**
     * 経過秒数を算出します
     *
     * @param startedAt
     * @param endedAt
     * @return
     */
    public static long getElapsedTimeInSeconds(final Calendar startedAt, final Calendar endedAt) {
        // The millisecond difference is divided with integer division, so it truncates toward
        // zero: 1999 ms gives 1, and -1999 ms gives -1 when endedAt is earlier than startedAt.
        return (endedAt.getTimeInMillis() - startedAt.getTimeInMillis()) / 1000L;
    }

    /**
     * Picks the shortest label that still identifies the date relative to the current time in
     * GMT+9, then formats the original Date with the chosen preset formatter.
     */
    public static String getMinimizeDateTimeStringFromDate(final Date date) {
        // 現在
        final Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));

        // The calendar comes from SharedCalendar.getGmt9Calendar() and is overwritten with the
        // target instant; only its YEAR and MONTH fields are read.
        final Calendar target = SharedCalendar.getGmt9Calendar();
        target.setTime(date);

        // Example: if now is March of year Y and the target is December of Y-1, the years differ
        // by one and the target month (11) is after March (2), so the first branch is skipped and
        // the month-day form is used. A target in February of Y-1 takes the year form instead.
        String strDate;
        // The year form is chosen when the years are more than one apart, or when the year differs
        // and the target month is not after the current month. Otherwise the month-day form is used
        // whenever the month differs. The day-with-weekday form is used only when the month
        // matches and the year is the same.
        if(target.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                && (Math.abs(target.get(Calendar.YEAR) - now.get(Calendar.YEAR)) > 1
                        || target.get(Calendar.MONTH) <= now.get(Calendar.MONTH))) {
            // 年が現在と違う場合
            synchronized (FORMAT_yyyyNEMTUdHIsHHCmm) {
                strDate = FORMAT_yyyyNEMTUdHIsHHCmm.format(date);
            }
        } else if(target.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            // 月が現在と違う場合
            synchronized (FORMAT_MTUdHIsHHCmm) {
                strDate = FORMAT_MTUdHIsHHCmm.format(date);
            }
        } else {
            // それ以外の場合(日表記のみ)
            synchronized (FORMAT_dHIsEEEHHCmm) {
                strDate = FORMAT_dHIsEEEHHCmm.format(date);
            }
        }

        return strDate;
    }

    /**
     * Each call creates a new SimpleDateFormat, so these per-call formatters need no locking; the
     * pattern here uses dots, for example 09:05 on day 3 of month 7 prints as "yyyy.07.03 09:05".
     */
    public static String getyyyyDmmDddSHHCmmStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    /**
     * The pattern string is supplied by the caller; an invalid pattern makes the SimpleDateFormat
     * constructor throw IllegalArgumentException, and the result is always rendered in GMT+9 with
     * Locale.JAPAN.
     */
    public static String getDateStringByFormat(final Date date, final String dateFormatStr) {
        final DateFormat format = new SimpleDateFormat(dateFormatStr, Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getyyyyMMStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyyMM", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getyyyyJMJStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyy年M月", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getDHHMMStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("d日 HH:mm", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    /**
     * Digits are not pattern letters in SimpleDateFormat, so "00" is printed literally and the
     * minutes always show as 00, for example 14:37 on day 5 prints as "5日 14:00".
     */
    public static String getDHH00StringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("d日 HH:00", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getMMddStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("MM/dd", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getyyyyMMddStringFromDate(final Date date) {
        // Formats with the preset static formatter, locking it so concurrent callers take turns.
        synchronized (FORMAT_yyyyMMdd) {
            return FORMAT_yyyyMMdd.format(date.getTime());
        }
    }

    public static String getHHmmStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("HH:mm", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    /**
     * The single-letter fields drop zero padding, so 09:05 prints as "9:5".
     */
    public static String getHmStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("H:m", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    /**
     * Formats in GMT, so the digits are nine hours behind the GMT+9 methods for the same instant:
     * 09:00 in GMT+9 gives hour 00.
     */
    public static String getGmt0yyyyMMddHHmmssStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date.getTime());
    }

    public static String getyyyySMMSddsHHCmmStringFromCalendar(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getStringFromCalendar(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getDateTimeWithDowFromDate(final Date date) {
        // Locale.JAPAN makes the "E" field print a Japanese weekday name.
        final DateFormat format = new SimpleDateFormat("M月d日(E)", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getDayWithDowFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("d(E)", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getDateTimeFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("M月d日", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    public static String getDateTimeSimpleStringFromDate(final Date date) {
        // Unlike most formatters here, this one is the static preset, so it is used under its
        // lock.
        synchronized (FORMAT_MMSddsHHCmm) {
            return FORMAT_MMSddsHHCmm.format(date.getTime());
        }
    }

    public static String getDateStringFromCalendar(final Calendar src) {
        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(src.getTime());
    }

    public static String getDateStringFromDate(final Date date) {
        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(date.getTime());
    }

    /**
     * The calendar's instant is re-read in GMT+9, so its own zone does not matter: a GMT calendar
     * at 20:00 on day 31 of December reports the following year here.
     */
    public static int getYearFromCalendar(Calendar calendar) {
        final Calendar tmp = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        tmp.setTime(calendar.getTime());
        return tmp.get(Calendar.YEAR);
    }

    public static int getYearFromDate(final Date date) {
        // A null date falls back to the current time instead of throwing.
        final Date tmpDate = date == null ? new Date() : date;

        final Calendar tmp = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        tmp.setTime(tmpDate);
        return tmp.get(Calendar.YEAR);
    }

    public static int getMonthFromCalendar(Calendar calendar) {
        final Calendar tmp = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        tmp.setTime(calendar.getTime());
        // Calendar.MONTH is zero-based, so January returns 0 and December returns 11.
        return tmp.get(Calendar.MONTH);
    }

    public static int getMonthFromDate(final Date date) {
        // Uses the calendar returned by SharedCalendar.getGmt9Calendar() rather than a new one; a
        // null date is not handled here as it is in getYearFromDate.
        final Calendar target = SharedCalendar.getGmt9Calendar();
        target.setTime(date);
        return target.get(Calendar.MONTH);
    }

    public static int getDayFromCalendar(Calendar calendar) {
        final Calendar tmp = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        tmp.setTime(calendar.getTime());
        return tmp.get(Calendar.DATE);
    }

    public static int getTomorrowFromCalendar(final Date date) {

        // Adds one day through the calendar, so the month and year roll over: for the last day of
        // a 31-day month the result is 1.
        final Calendar target = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        target.setTime(date);
        target.add(Calendar.DATE, 1);

        return target.get(Calendar.DATE);
    }

    public static int getDayFromDate(final Date date) {

        final Calendar target = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        target.setTime(date);

        return target.get(Calendar.DATE);
    }

    public static int getDowFromDate(final Date date) {

        final Calendar target = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        target.setTime(date);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        return target.get(Calendar.DAY_OF_WEEK);
    }

    public static Date getYearMonth(final Date date) {
        // Returns midnight GMT+9 on the first day of the date's month, built from the zero-based
        // month.
        return getDateFromYMD(getYearFromDate(date), getMonthFromDate(date), 1);
    }

    public static Date getNextMonth(final Date currentDate) {
        int year = getYearFromDate(currentDate);
        int month = getMonthFromDate(currentDate) + 1;

        // Month 11 plus one becomes 12, which wraps to January (0) of the next year.
        if (month >= 12) {
            month = 0;
            year++;
        }

        return getDateFromYMD(year, month, 1);
    }

    public static Date getNextDay(final Date date, final int nextDay) {
        // nextDay is widened to long before the multiply, so large counts do not overflow int.
        // Because GMT+9 has no daylight saving, each 24-hour step keeps the same clock time; a
        // negative count moves backward.
        return new Date(date.getTime() + (nextDay * SERIAL_1DAY));
    }

    public static Date getNextHour(final Date date, final int nextHour) {
        return new Date(date.getTime() + (nextHour * SERIAL_1HOUR));
    }

    /**
     * Truncates the current GMT+9 time down to :00 or :30 with seconds and milliseconds cleared:
     * 10:47 gives 10:30 and 10:29 gives 10:00.
     */
    public static Date getNearestHalfHour() {

        final GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        final int y = cal.get(Calendar.YEAR);
        final int m = cal.get(Calendar.MONTH);
        final int d = cal.get(Calendar.DATE);
        final int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        // Any minute from 30 to 59 gives mi / 30 == 1, so it snaps to 30; minutes 0 to 29 give 0.
        mi = mi / 30 >= 1 ? 30 : 0;
        final int s = 0;

        cal.set(y, m, d, h, mi, s);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Date getPrevDay(final Date date, final int prevDay) {
        return new Date(date.getTime() - (prevDay * SERIAL_1DAY));
    }

    public static Date getPrevMonth(final Date currentDate) {
        return getPrevMonth(currentDate, 1);

    }

    public static Date getPrevMonth(final Date currentDate, final int prevMonth) {
        int year = getYearFromDate(currentDate);
        int month = getMonthFromDate(currentDate) - prevMonth;

        // The loop borrows whole years until the month is back in range: month 2 (March) minus 14
        // is -12, which becomes 0 (January) after one pass, one year earlier.
        while (month < 0) {
            month += 12;
            year--;
        }

        return getDateFromYMD(year, month, 1);
    }

    public static Date getPrevHour(final Date date, final int prevHour) {
        return new Date(date.getTime() - (prevHour * SERIAL_1HOUR));
    }

    /**
     * The month is zero-based, as with Calendar.set. The default lenient GregorianCalendar rolls
     * out-of-range values over, so month 0 with date 32 becomes the first day of month 1.
     */
    public static Calendar getCalendarFromYMD(final int year, final int month, final int date) {
        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        cal.set(year, month, date, 0, 0, 0);
        // Calendar.set leaves MILLISECOND from construction time, so it must be cleared or two
        // calls with the same arguments could differ by up to 999 ms.
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public static Date getDateFromYMD(final int year, final int month, final int date) {
        return getCalendarFromYMD(year, month, date).getTime();
    }

    /**
     * Reads today's date from one calendar and builds the result in a second one, so the given
     * hour, minute and second apply to today in GMT+9.
     */
    public static Date getTodaysDate(final int hour, final int min, final int sec) {
        final Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        final int y = now.get(Calendar.YEAR);
        final int m = now.get(Calendar.MONTH);
        final int d = now.get(Calendar.DATE);

        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        cal.set(y, m, d, hour, min, sec);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Keeps the current GMT+9 hour and replaces only minute and second; lenient rollover applies,
     * so min 60 lands in the next hour.
     */
    public static Date getTodaysDateHour(final int min, final int sec) {
        final GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        final int y = cal.get(Calendar.YEAR);
        final int m = cal.get(Calendar.MONTH);
        final int d = cal.get(Calendar.DATE);
        final int ho = cal.get(Calendar.HOUR_OF_DAY);
        final int mi = min;
        final int s = sec;

        cal.set(y, m, d, ho, mi, s);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * 本日の日付を分単位で返します。端数は切り捨てられます。
     *
     * @param perMinute
     * @return
     */
    public static Date getTodaysDatePerMinute(final int perMinute) {
        final GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        final int y = cal.get(Calendar.YEAR);
        final int m = cal.get(Calendar.MONTH);
        final int d = cal.get(Calendar.DATE);
        final int ho = cal.get(Calendar.HOUR_OF_DAY);
        // Integer division floors the minute to a multiple of perMinute: minute 47 with perMinute
        // 15 gives 47 / 15 = 3, then 3 * 15 = 45. A perMinute of 0 throws ArithmeticException.
        final int mi = cal.get(Calendar.MINUTE) / perMinute * perMinute;
        final int s = 0;

        cal.set(y, m, d, ho, mi, s);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * The overloads named getDateFromDate keep the leading GMT+9 fields of the date and replace
     * the rest; this one replaces only the second and clears milliseconds.
     */
    public static Date getDateFromDate(final Date date, final int sec) {

        final GregorianCalendar compare = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        compare.setTimeInMillis(date.getTime());
        final int y = compare.get(Calendar.YEAR);
        final int m = compare.get(Calendar.MONTH);
        final int d = compare.get(Calendar.DATE);
        final int ho = compare.get(Calendar.HOUR_OF_DAY);
        final int mi = compare.get(Calendar.MINUTE);

        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        cal.set(y, m, d, ho, mi, sec);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Date getDateFromDate(final Date date, final int min, final int sec) {

        final GregorianCalendar compare = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        compare.setTimeInMillis(date.getTime());
        final int y = compare.get(Calendar.YEAR);
        final int m = compare.get(Calendar.MONTH);
        final int d = compare.get(Calendar.DATE);
        final int ho = compare.get(Calendar.HOUR_OF_DAY);

        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        // Keeps year, month, day and hour, and sets minute and second from the arguments.
        cal.set(y, m, d, ho, min, sec);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Date getDateFromDate(final Date date, final int hour, final int min, final int sec) {

        // Keeps only the GMT+9 calendar day and sets the time of day; the calendar returned by
        // SharedCalendar.getGmt9Calendar() is reset with set() and its Date is returned.
        final Calendar compare = SharedCalendar.getGmt9Calendar();
        compare.setTimeInMillis(date.getTime());
        final int y = compare.get(Calendar.YEAR);
        final int m = compare.get(Calendar.MONTH);
        final int d = compare.get(Calendar.DATE);
        final int ho = hour;
        final int mi = min;
        final int s = sec;

        compare.set(y, m, d, ho, mi, s);
        compare.set(Calendar.MILLISECOND, 0);

        return compare.getTime();
    }

    public static Date getDateFromDate(final Date date, final int day, final int hour, final int min, final int sec) {

        final GregorianCalendar compare = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        compare.setTimeInMillis(date.getTime());
        final int y = compare.get(Calendar.YEAR);
        final int m = compare.get(Calendar.MONTH);
        final int d = day;
        final int ho = hour;
        final int mi = min;
        final int s = sec;

        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        // Keeps year and month; day, hour, minute and second come from the arguments, with lenient
        // rollover for out-of-range values.
        cal.set(y, m, d, ho, mi, s);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Date getDateFromDate(final Date date, final int month, final int day, final int hour, final int min, final int sec) {

        final Calendar compare = SharedCalendar.getGmt9Calendar();
        compare.setTimeInMillis(date.getTime());
        final int y = compare.get(Calendar.YEAR);
        // Unlike getCalendarFromYMD, this overload takes a one-based month and converts it here,
        // so 12 means December.
        final int m = month - 1;
        final int d = day;
        final int ho = hour;
        final int mi = min;
        final int s = sec;

        compare.set(y, m, d, ho, mi, s);
        compare.set(Calendar.MILLISECOND, 0);

        return compare.getTime();
    }

    public static Date getDateFromDate(final Date date, final String timeStr) {

        // An empty timeStr or one shorter than five characters yields midnight GMT+9 on the date's
        // day.
        if (OtherUtil.isEmptyString(timeStr) || timeStr.length() < 5) {
            return getDateFromDate(date, 0, 0, 0);
        }

        // Reads fixed positions, a two-digit hour at 0-1 and minutes at 3-4, so "09:30" gives 9
        // and 30; the separator character is never checked, and non-digits throw
        // NumberFormatException.
        final int h = Integer.valueOf(timeStr.substring(0, 2));
        final int mi = Integer.valueOf(timeStr.substring(3, 5));
        final int s = 0;

        return getDateFromDate(date, h, mi, s);
    }



    /**
     * Returns the start of the hour after the one that contains date: 10:20 becomes 11:20, then
     * truncates to 11:00, and an exact 10:00 also becomes 11:00.
     */
    public static Date getMinimumHourDateFromDate(final Date date) {

        final GregorianCalendar compared = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        // 1時間後にして正時に切り捨てる
        compared.setTimeInMillis(date.getTime() + SERIAL_1HOUR);

        final int year = compared.get(Calendar.YEAR);
        final int month = compared.get(Calendar.MONTH);
        final int day = compared.get(Calendar.DATE);
        final int hour = compared.get(Calendar.HOUR_OF_DAY);

        final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        cal.set(year, month, day, hour, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static int getHourFromDate(final Date date) {

        final Calendar returnCal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        returnCal.setTime(date);

        return returnCal.get(Calendar.HOUR_OF_DAY);
    }

    public static long getSerialHourMinuteSecondFromDate(final Date date) {

        final Calendar returnCal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        returnCal.setTime(date);

        // Milliseconds since GMT+9 midnight without the millisecond field: 01:02:03 gives 3600000
        // + 120000 + 3000 = 3723000.
        return returnCal.get(Calendar.HOUR_OF_DAY) * SERIAL_1HOUR + //
                returnCal.get(Calendar.MINUTE) * SERIAL_1MINUTE + //
                returnCal.get(Calendar.SECOND) * SERIAL_1SECOND;
    }

    public static Calendar getCalendarFromDate(final Date date) {
        final Calendar returnCal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        returnCal.setTime(date);
        return returnCal;
    }

    public static int getDaysOfMonthFromDate(final Date date) {

        final Calendar returnCal = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
        returnCal.setTime(date);

        // getActualMaximum uses the date's actual month and year, so it returns 28 to 31,
        // including 29 for February in a leap year.
        return returnCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getGmt0StringFromCalendar(final Calendar src) {

        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String returnStr = format.format(src.getTime());

        return returnStr;
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" as GMT and returns a GMT calendar, or null if the text does not
     * parse.
     */
    public static Calendar getCalendarFromGmt0String(final String dateStr) {

        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = null;
        try {
            final Date date = format.parse(dateStr);
            calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.setTime(date);
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return calendar;
    }

    /**
     * Parses a 14-digit GMT+9 stamp with the locked preset formatter; the Date that comes back
     * marks the same instant as the parsed one.
     */
    public static Date getDateFromGmt9PackedString(final String dateStr) {
        try {
            final Date date;

            synchronized (FORMAT_yyyyMMddHHmmss) {
                date = FORMAT_yyyyMMddHHmmss.parse(dateStr);
            }

            final Calendar calendar = SharedCalendar.getGmt9Calendar();
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * Same layout as the GMT+9 version, but parsed as GMT with a formatter made per call, so the
     * result is nine hours later than the GMT+9 reading of the same digits.
     */
    public static Date getDateFromGmt0PackedString(final String dateStr) {

        final DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = null;
        try {
            final Date date = format.parse(dateStr);
            calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * Parses an 8-digit yyyyMMdd string to midnight GMT+9 of that day, or null on failure.
     */
    public static Date getDateFromGmt9PackedDateString(final String dateStr) {
        try {
            final Date date;

            synchronized (FORMAT_yyyyMMdd) {
                date = FORMAT_yyyyMMdd.parse(dateStr);
            }

            final Calendar calendar = SharedCalendar.getGmt9Calendar();
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * Only year and month are given, so the result is midnight GMT+9 on the first day of that
     * month.
     */
    public static Date getDateFromGmt9yyyyMMDateString(final String dateStr) {
        try {
            final Date date;

            synchronized (FORMAT_yyyyMM) {
                date = FORMAT_yyyyMM.parse(dateStr);
            }

            final Calendar calendar = SharedCalendar.getGmt9Calendar();
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * Expects dashes and seconds, for example "yyyy-MM-dd 09:05:30", read as GMT+9.
     */
    public static Date getDateFromGmt9String(final String dateStr) {
        try {
            final Date date;
            synchronized (FORMAT_yyyynMMnddsHHCmmCss) {
                date = FORMAT_yyyynMMnddsHHCmmCss.parse(dateStr);
            }
            final Calendar calendar = SharedCalendar.getGmt9Calendar();
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * Despite the name, this parses with the pattern without seconds, "yyyy-MM-dd HH:mm", so the
     * seconds are 0.
     */
    public static Date getDateFromyyyynMMnddsHHCmmCssString(final String dateStr) {
        try {
            final Date date;

            synchronized (FORMAT_yyyynMMnddsHHCmm) {
                date = FORMAT_yyyynMMnddsHHCmm.parse(dateStr);
            }

            final Calendar calendar = SharedCalendar.getGmt9Calendar();
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * Parses a dashed date with no time to midnight GMT+9.
     */
    public static Date getDateFromyyyynMMnddString(final String dateStr) {
        try {
            final Date date;

            synchronized (FORMAT_yyyynMMndd) {
                date = FORMAT_yyyynMMndd.parse(dateStr);
            }

            final Calendar calendar = SharedCalendar.getGmt9Calendar();
            calendar.setTime(date);
            return calendar.getTime();
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return null;
    }

    /**
     * The slash-separated counterpart of getCalendarFromGmt0String that reads the text as GMT+9
     * and returns a GMT+9 calendar, or null if it does not parse.
     */
    public static Calendar getCalendarFromGmt9String(final String dateStr) {

        final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        Calendar calendar = null;
        try {
            final Date date = format.parse(dateStr);
            calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+9"));
            calendar.setTime(date);
        } catch (final ParseException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return calendar;
    }

    /**
     * リストから最も古い日時を取得します
     *
     * @param dates
     * @return
     */
    public static Date getOldestDate(final List<Date> dates) {
        // The list must hold at least one element, since get(0) on an empty list throws
        // IndexOutOfBoundsException; a null element throws NullPointerException. The strict
        // comparison keeps the first of several equal dates.
        Date oldestDate = dates.get(0);
        for (int i = 1; i < dates.size(); i++) {
            if (dates.get(i).getTime() < oldestDate.getTime()) {
                oldestDate = dates.get(i);
            }
        }
        return oldestDate;
    }

    /**
     * リストから最も新しい日時を取得します
     *
     * @param dates
     * @return
     */
    public static Date getNewestDate(final List<Date> dates) {
        // Mirror of getOldestDate with the comparison reversed; equal dates keep the earliest
        // index, and an empty list fails the same way.
        Date newestDate = dates.get(0);
        for (int i = 1; i < dates.size(); i++) {
            if (dates.get(i).getTime() > newestDate.getTime()) {
                newestDate = dates.get(i);
            }
        }
        return newestDate;
    }

    /**
     * Indexed by the zero-based Calendar.MONTH value, so it has exactly twelve entries.
     */
    private static final int[] LUNAR_AGE_CALC_TABLE = {0,2,0,2,2,4,5,6,7,8,9,10};

    /**
     * 指定した日付の年月と指定日から月齢を取得する
     *
     * @param date
     * @param day
     * @return
     */
    public static int getLunarAge(final Date date, final int day){

      // Year and month come from the date in GMT+9, but the day of month is the caller's value,
      // which is not checked against the month's length.
      final Calendar target=SharedCalendar.getGmt9Calendar();
      target.setTime(date);
      return getLunarAge(target.get(Calendar.YEAR), target.get(Calendar.MONTH), day);
    }
   public static int getLunarAge(final Date date){

      final Calendar target=SharedCalendar.getGmt9Calendar();
      target.setTime(date);
      return getLunarAge(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DATE));
    }
    // 簡易計算式による月齢 ((年-11) % 19 * 11 + 月の補正値 + 日) % 30
    private static int getLunarAge(final int y, final int m, final int  md){
        final int kmst = md;
        int x = (y -11) % 19;
        x *= 11;
        x += LUNAR_AGE_CALC_TABLE[m] + kmst;
        x %= 30;
        return x;
    }

    public static String getNonZeroTime(final String timeStr) {
        // Expects two-digit hour and minute at fixed positions, as in getDateFromDate(Date,
        // String); parsing drops leading zeros, so "09:05" returns "9:5". A string shorter than
        // five characters throws StringIndexOutOfBoundsException.
        final int h = Integer.parseInt(timeStr.substring(0, 2));
        final int m = Integer.parseInt(timeStr.substring(3, 5));
        return String.format("%d:%d", h, m);  // 時分のみを取得
    }

    /**
     * Changes the passed calendar in place, in its own time zone rather than GMT+9, and keeps its
     * date.
     */
    public static void resetDay(final Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 2つの日付の差（日単位)を返します。
     * @param startDate
     * @param endDate
     * @return
     */
    public static long daysBetween(final Calendar startDate, final Calendar endDate) {
        final long end = endDate.getTimeInMillis();
        final long start = startDate.getTimeInMillis();
        // The absolute difference makes the argument order irrelevant, and toDays truncates, so 36
        // hours in either direction gives 1.
        final long decreaseTime = Math.abs(end - start);
        return TimeUnit.MILLISECONDS.toDays(decreaseTime);
    }
}
