/*
 * Maps a numeric condition id to a short comment text for beginners. Ids 1 to 20 have their own
 * text, and any other id gets the key-0 text "-".
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;

/**
 * ビギナー向けコメントを示す文字列のテーブル
 */
public final class BeginnerCommentTable {
    /**
     * Entries are put in the instance initializer of an anonymous SparseArray subclass, so the
     * table is complete as soon as the class loads.
     */
    private static final SparseArray<String> STRINGS = new SparseArray<String>() {
        {
            put (0, "-");
            put (1, "海でのんびりリフレッシュ");
            put (2, "日光浴日和");
            put (3, "パドルトレーニング!?");
            put (4, "波はないのに混雑");
            put (5, "きょうは他のこと");
            put (6, "練習しに行こう!");
            put (7, "周りをよく見て何度もトライ!");
            put (8, "スモールなのに混雑");
            put (9, "海へGo!!");
            put (10, "周りをよく見て練習しよう!");
            put (11, "波の取り合い…");
            put (12, "頑張ってみよう!");
            put (13, "気合次第!!");
            put (14, "ややハード");
            put (15, "ハードなので控えて!");
            put (16, "ハードになりそう");
            put (17, "見た目よりハード!");
            put (18, "速い波でつかまりやすい");
            put (19, "横に走りやすい波");
            put (20, "海に近づかないで!");
        }
    };

    /**
     * テキストを返す
     * @param condition1Id conditionId
     * @return テキスト
     */
    public static String getText(int condition1Id) {
        String temp = STRINGS.get(condition1Id);
        // SparseArray.get returns null for a missing key, which triggers the fallback; for
        // example, id 21 or -1 yields "-".
        if (temp == null) {
            temp = STRINGS.get(0);
        }
        return temp;
    }
}
