/*
 * Looks up the label for keys 0 to 6 of STRINGS and returns the key-0 label for any other key.
 * STRINGS is public, so direct reads skip that fallback.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;

public final class WindTypeTable {

  public static final SparseArray<String> STRINGS = new SparseArray<String>() {
    {
      put(0, "－");
      put(1, "オン");
      put(2, "オフ");
      put(3, "サイド");
      put(4, "サイドオン");
      put(5, "サイドオフ");
      put(6, "ムフウ");
    }
  };

  public static String getText(int key) {
    String result = STRINGS.get(key);
    return result != null ? result : STRINGS.get(0);
  }
}
