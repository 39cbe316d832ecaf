/*
 * Maps keys 0 to 6 to a label and an icon id, returning key 0's entry for unknown keys. Both
 * tables are public, so code that reads them directly skips that fallback.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import jp.teldenia.android.namidensetsu.R;

public final class WindPowerTable {

  public static final SparseArray<String> STRINGS = new SparseArray<String>() {
    {
      put(0, "");
      put(1, "極強");
      put(2, "強");
      put(3, "ﾔﾔ強");
      put(4, "弱");
      put(5, "微弱");
      put(6, "ほぼ");
    }
  };

  /**
   * Keys 0 and 6 both map to the empty image, so key 6 has a label but no visible icon.
   */
  public static final SparseIntArray IMAGE_RES_IDS = new SparseIntArray() {
    {
      put(0, R.mipmap.empty);
      put(1, R.mipmap.cond_strength_1);
      put(2, R.mipmap.cond_strength_2);
      put(3, R.mipmap.cond_strength_3);
      put(4, R.mipmap.cond_strength_4);
      put(5, R.mipmap.cond_strength_5);
      put(6, R.mipmap.empty);
    }
  };

  public static String getText(int key) {
    String result = STRINGS.get(key);
    // A missing key such as 7 falls back to the key-0 label.
    return result != null ? result : STRINGS.get(0);
  }

  public static int getImageResId(int key) {
    return IMAGE_RES_IDS.get(key, IMAGE_RES_IDS.get(0));
  }
}
