package jp.teldenia.android.namidensetsu.util;

/**
 * Counts outstanding work, such as requests started and not yet answered. updateCount adds its
 * argument (1 when a request starts, -1 when one finishes); the count never goes below 0, so a
 * finished event of a request started elsewhere does not leave it negative.
 */
public class Counter {
    private int mCount = 0;

    public synchronized void updateCount(int delta) {
        mCount = Math.max(0, mCount + delta);
    }

    public synchronized int getCount() {
        return mCount;
    }
}
