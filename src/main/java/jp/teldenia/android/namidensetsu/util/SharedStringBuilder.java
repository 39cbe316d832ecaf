/*
 * Gives each thread one reusable StringBuilder and empties it on every get, so a caller must
 * finish with its contents before the next get on that thread clears them.
 */
package jp.teldenia.android.namidensetsu.util;

/**
 * StringBuilderインスタンスを共有する
 */
public final class SharedStringBuilder {
    private static ThreadLocal<StringBuilder> sThreadLocalStringBuilder = new ThreadLocalStringBuilder();

    public static StringBuilder get() {
        final StringBuilder sb = sThreadLocalStringBuilder.get();
        sb.setLength(0);
        return sb;
    }

    private static class ThreadLocalStringBuilder extends ThreadLocal<StringBuilder> {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    }
}
