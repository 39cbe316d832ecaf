/*
 * Maps a crowding level of 0 to 2 to a label and an image. Level 0 has an empty label but its own
 * image, and unknown levels fall back to level 0 for both.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import jp.teldenia.android.namidensetsu.R;

/**
 * 混み具合と文字列・画像リソースIDの変換テーブル
 */
public final class CrowdedSituationTable {

    public static final SparseArray<String> STRINGS = new SparseArray<String>() {
        {
            // Level 0, not crowded, has an empty label, so unknown levels also give "" rather than
            // null from getText.
            put(0, "");
            put(1, "混雑");
            put(2, "激混");
        }
    };
    public static final SparseIntArray IMAGE_RESIDS = new SparseIntArray() {
        {
            put(0, R.mipmap.condition_congestion_0);
            put(1, R.mipmap.condition_congestion_1);
            put(2, R.mipmap.condition_congestion_2);
        }
    };

    /**
     * 混み具合から文字列を返す
     * @param crowdedSituation 混み具合
     * @return 文字列
     */
    public static String getText(int crowdedSituation) {
        String temp = STRINGS.get(crowdedSituation);
        // Example: level 3 is not in the table and gets the empty level-0 label.
        if (temp == null) {
            temp = STRINGS.get(0);
        }
        return temp;
    }

    /**
     * 混み具合から画像リソースIDを返す
     * @param crowdedSituation 混み具合
     * @return 画像リソースID
     */
    public static int getImageResId(int crowdedSituation) {
        // The default argument makes unknown levels, for example 5, use condition_congestion_0.
        return IMAGE_RESIDS.get(crowdedSituation, IMAGE_RESIDS.get(0));
    }
}
