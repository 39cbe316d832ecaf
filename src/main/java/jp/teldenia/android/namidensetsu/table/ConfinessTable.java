/*
 * Maps an area restriction id to its Japanese label, covering partial or full general, competition
 * and bathing-area restrictions. Bathing-area labels include their hour ranges. Unknown ids fall
 * back to "-".
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;

/**
 * エリア規制を示す文字列のテーブル
 */
public final class ConfinessTable {
    /**
     * Entries are grouped by restriction kind and start time rather than by id, which is harmless
     * because SparseArray keeps its keys sorted internally. Ids 0 to 34 are used except 7 to 10,
     * so those four show "-".
     */
    public static final SparseArray<String> STRINGS = new SparseArray<String>() {
        {
            put(0, "-");
            put(1, "一部エリア規制あり");
            put(2, "全面エリア規制あり");
            put(3, "一部大会エリア規制あり");
            put(4, "全面大会エリア規制あり");
            put(5, "エリア規制予定");
            put(26, "一部海水浴エリア規制あり(7:00～16:00)");
            put(11, "一部海水浴エリア規制あり(7:00～17:00)");
            put(12, "一部海水浴エリア規制あり(7:30～17:00)");
            put(27, "一部海水浴エリア規制あり(8:00～15:00)");
            put(13, "一部海水浴エリア規制あり(8:00～16:00)");
            put(28, "一部海水浴エリア規制あり(8:00/9:00～16:00)");
            put(14, "一部海水浴エリア規制あり(8:00～17:00)");
            put(15, "一部海水浴エリア規制あり(8:30～15:30)");
            put(30, "一部海水浴エリア規制あり(8:30～16:00)");
            put(16, "一部海水浴エリア規制あり(8:30～16:30)");
            put(17, "一部海水浴エリア規制あり(8:30～17:00)");
            put(32, "一部海水浴エリア規制あり(9:00～15:00)");
            put(33, "一部海水浴エリア規制あり(9:00～15:30/16:00)");
            put(18, "一部海水浴エリア規制あり(9:00～15:45)");
            put(19, "一部海水浴エリア規制あり(9:00～16:00)");
            put(20, "一部海水浴エリア規制あり(9:00～16:00/17:00)");
            put(29, "一部海水浴エリア規制あり(9:00～16:30)");
            put(21, "一部海水浴エリア規制あり(9:00～17:00)");
            put(6, "全面海水浴エリア規制あり");
            put(22, "全面海水浴エリア規制あり(8:00～16:00)");
            put(23, "全面海水浴エリア規制あり(8:00～17:00)");
            put(34, "全面海水浴エリア規制あり(8:30～16:00)");
            put(24, "全面海水浴エリア規制あり(8:30～17:00)");
            put(25, "全面海水浴エリア規制あり(9:00～17:00)");
            put(31, "全面海水浴エリア規制あり(9:00～16:00)");
        }
    };

    /**
     * エリア規制IDから文字列を返す
     * @param confinessId エリア規制ID
     * @return 文字列
     */
    public static String getText(int confinessId) {
        String temp = STRINGS.get(confinessId);
        // A missing id gives null from SparseArray.get, which is replaced here by the key-0 label
        // "-".
        if (temp == null) {
            temp = STRINGS.get(0);
        }
        return temp;
    }
}
