/*
 * Turns wave height or speed text into a color int. The parsed value is multiplied by ten and
 * rounded, then matched to the first band whose upper limit is not below it. That band's color
 * resource is resolved through ViewUtil.getColor. Height and speed use two band tables that share
 * the same 22 colors: height limits grow in uneven steps, speed limits in steps of 10. Null text
 * gets the last color.
 */
package jp.teldenia.android.namidensetsu.table;

import android.content.res.Resources;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 文字列からSurfingColorへの変換テーブル
 */
public final class ColorTable {
    /**
     * Inclusive upper limits in tenths of a unit, in ascending order. The final Integer.MAX_VALUE
     * entry matches every remaining value, so the loop finds a band for any non-negative input.
     * Example: "1.24" becomes 12.4, rounds to 12, passes limit 10 and stops at limit 13, giving
     * color04; "0.2" becomes 2 and gives color01.
     */
    private static final Limit[] HEIGHT_MUL10_LIMITS = new Limit[] {
            new Limit(  0,R.color.color_table_color00),
            new Limit(  3,R.color.color_table_color01),
            new Limit(  6,R.color.color_table_color02),
            new Limit( 10,R.color.color_table_color03),
            new Limit( 13,R.color.color_table_color04),
            new Limit( 16,R.color.color_table_color05),
            new Limit( 20,R.color.color_table_color06),
            new Limit( 23,R.color.color_table_color07),
            new Limit( 26,R.color.color_table_color08),
            new Limit( 30,R.color.color_table_color09),
            new Limit( 35,R.color.color_table_color10),
            new Limit( 40,R.color.color_table_color11),
            new Limit( 45,R.color.color_table_color12),
            new Limit( 50,R.color.color_table_color13),
            new Limit( 60,R.color.color_table_color14),
            new Limit( 70,R.color.color_table_color15),
            new Limit( 80,R.color.color_table_color16),
            new Limit( 90,R.color.color_table_color17),
            new Limit(100,R.color.color_table_color18),
            new Limit(120,R.color.color_table_color19),
            new Limit(140,R.color.color_table_color20),
            new Limit(Integer.MAX_VALUE,R.color.color_table_color21)
    };
    /**
     * Same colors as the height table, with limits every 10 tenths. Example: "4.56" becomes 45.6,
     * rounds to 46 and stops at limit 50, giving color05; "20.1" becomes 201 and falls into the
     * final band, color21.
     */
    private static final Limit[] SPEED_MUL10_LIMITS = new Limit[] {
            new Limit(  0,R.color.color_table_color00),
            new Limit( 10,R.color.color_table_color01),
            new Limit( 20,R.color.color_table_color02),
            new Limit( 30,R.color.color_table_color03),
            new Limit( 40,R.color.color_table_color04),
            new Limit( 50,R.color.color_table_color05),
            new Limit( 60,R.color.color_table_color06),
            new Limit( 70,R.color.color_table_color07),
            new Limit( 80,R.color.color_table_color08),
            new Limit( 90,R.color.color_table_color09),
            new Limit(100,R.color.color_table_color10),
            new Limit(110,R.color.color_table_color11),
            new Limit(120,R.color.color_table_color12),
            new Limit(130,R.color.color_table_color13),
            new Limit(140,R.color.color_table_color14),
            new Limit(150,R.color.color_table_color15),
            new Limit(160,R.color.color_table_color16),
            new Limit(170,R.color.color_table_color17),
            new Limit(180,R.color.color_table_color18),
            new Limit(190,R.color.color_table_color19),
            new Limit(200,R.color.color_table_color20),
            new Limit(Integer.MAX_VALUE,R.color.color_table_color21)
    };

    /**
     * 波の高さテキストからSurfingColorを返す
     * @param text 波の高さテキスト
     * @return SurfingColor
     */
    public static int getColorFromHeightText(String text, Resources resources) {
        if (text != null) {
            // Float.valueOf throws NumberFormatException for text that is not a number, and this
            // method does not catch it. Math.round on a float yields an int.
            int mul10 = Math.round(Float.valueOf(text) * 10);
            // A negative value would also stop at the first band inside the loop, since it is
            // below limit 0; this branch returns that same first color directly.
            if (mul10 < 0) {
                return ViewUtil.getColor(HEIGHT_MUL10_LIMITS[0].mColorResId, resources);
            }
            for (int i = 0;  i < HEIGHT_MUL10_LIMITS.length; i++) {
                if (mul10 <= HEIGHT_MUL10_LIMITS[i].mLimit) {
                    return ViewUtil.getColor(HEIGHT_MUL10_LIMITS[i].mColorResId, resources);
                }
            }
        }
        // Because of the Integer.MAX_VALUE band, only null text reaches this line, and it gets the
        // top color.
        return ViewUtil.getColor(R.color.color_table_color21, resources);
    }

    /**
     * 波の速さテキストからSurfingColorを返す
     * @param text 波の速さテキスト
     * @return SurfingColor
     */
    public static int getColorFromSpeedText(String text, Resources resources) {
        if (text != null) {
            // Same scaling as for height: "0.95" becomes 9.5 and rounds to 10, which lands exactly
            // on limit 10 and gives color01.
            int mul10 = Math.round(Float.valueOf(text) * 10);
            if (mul10 < 0) {
                return ViewUtil.getColor(SPEED_MUL10_LIMITS[0].mColorResId, resources);
            }
            for (int i = 0;  i < SPEED_MUL10_LIMITS.length; i++) {
                if (mul10 <= SPEED_MUL10_LIMITS[i].mLimit) {
                    return ViewUtil.getColor(SPEED_MUL10_LIMITS[i].mColorResId, resources);
                }
            }
        }
        // As for height, only null text ends up here.
        return ViewUtil.getColor(R.color.color_table_color21, resources);
    }

    /**
     * 区間を表すクラス
     */
    private static class Limit {
        /**
         * Inclusive upper bound, in tenths, for the band that this entry closes.
         */
        int mLimit;
        /**
         * Color resource id, resolved to a color int only when a lookup matches this band.
         */
        int mColorResId;

        private Limit(int integer, int colorResId) {
            mLimit = integer;
            mColorResId = colorResId;
        }
    }
}
