/*
 * Gives each thread one lazily created GregorianCalendar in the GMT+9 zone and returns that same
 * instance on every call, so fields set by one caller persist for the next caller on that thread.
 */
package jp.teldenia.android.namidensetsu.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * カレンダーインスタンスを共有する
 */
public final class SharedCalendar {
    private static ThreadLocal<Calendar> sThreadLocalGmt9Calendar = new ThreadLocalGmt9Calendar();

    public static Calendar getGmt9Calendar() {
        return sThreadLocalGmt9Calendar.get();
    }

    private static class ThreadLocalGmt9Calendar extends ThreadLocal<Calendar> {
        @Override
        protected Calendar initialValue() {
            return new GregorianCalendar(TimeZone
                    .getTimeZone("GMT+9"));
        }
    }
}
