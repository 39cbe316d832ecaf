/*
 * Converts a condition id into three parallel forms: a display label, a numeric score, and an
 * image resource id. Keys 15 to 25 stand for scores 0 to 100 in steps of ten. Key 0 and
 * CONDITION1_ID_NO_INPUT both mean there is no score. Each lookup falls back to its key-0 entry
 * for an unknown id. All three tables use the same keys, so the text, number and image for one id
 * stay consistent.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;

/**
 * コンディションスコアの整数と文字列の変換テーブル
 */
public final class ConditionScoreTable {
    /**
     * Example: id 19 gives "△40", and its score in INTS is 40.
     */
    private static final SparseArray<String> STRINGS = new SparseArray<String>() {
        {
            put(0, "－");
            put(15, "×0");
            put(16, "×10");
            put(17, "▼20");
            put(18, "▼30");
            put(19, "△40");
            put(20, "△50");
            put(21, "◇60");
            put(22, "◇70");
            put(23, "○80");
            put(24, "○90");
            put(25, "☆100");
            // The no-input id shares the key-0 label but has a separate image (cond_no_data
            // instead of empty) in IMAGE_RES_IDS.
            put(GetPointWeatherInformationEntity.CONDITION1_ID_NO_INPUT, "－");
        }
    };
    private static final SparseIntArray INTS = new SparseIntArray() {
        {
            // -1 marks "no score", which keeps it distinct from the real score 0 stored under key
            // 15.
            put(0, -1);
            put(15,0);
            put(16,10);
            put(17,20);
            put(18,30);
            put(19,40);
            put(20,50);
            put(21,60);
            put(22,70);
            put(23,80);
            put(24,90);
            put(25,100);
            put(GetPointWeatherInformationEntity.CONDITION1_ID_NO_INPUT, -1);
        }
    };
    private static final SparseIntArray IMAGE_RES_IDS = new SparseIntArray() {
        {
            put(0, R.mipmap.empty);
            put(15, R.mipmap.condition_score_0);
            put(16, R.mipmap.condition_score_10);
            put(17, R.mipmap.condition_score_20);
            put(18, R.mipmap.condition_score_30);
            put(19, R.mipmap.condition_score_40);
            put(20, R.mipmap.condition_score_50);
            put(21, R.mipmap.condition_score_60);
            put(22, R.mipmap.condition_score_70);
            put(23, R.mipmap.condition_score_80);
            put(24, R.mipmap.condition_score_90);
            put(25, R.mipmap.condition_score_100);
            put(GetPointWeatherInformationEntity.CONDITION1_ID_NO_INPUT, R.mipmap.cond_no_data);
        }
    };

    /**
     * コンディションスコアから文字列を返す
     * @param conditionScore コンディションスコア
     * @return 文字列
     */
    public static String getText(int conditionScore) {
        String temp = STRINGS.get(conditionScore);
        // Any id outside the table, for example 14 or 26, shows "－".
        if (temp == null) {
            temp = STRINGS.get(0);
        }
        return temp;
    }

    /**
     * コンディションスコアからコンディショナルスコアの値を返す
     * @param conditionScore コンディショナルスコア
     * @return コンディショナルスコアを値に変換した整数値
     */
    public static int getInt(int conditionScore) {
        // The second argument is the default for a missing key, so an unknown id returns
        // INTS.get(0), which is -1; id 23 returns 80.
        return INTS.get(conditionScore, INTS.get(0));
    }

    /**
     * コンディションスコアから画像リソースIDを返す
     * @param conditionScore コンディションスコア
     * @return 画像リソースID
     */
    public static int getImageResId(int conditionScore) {
        // Unknown ids get the empty image from key 0, while the no-input id gets cond_no_data.
        return IMAGE_RES_IDS.get(conditionScore, IMAGE_RES_IDS.get(0));
    }
}
