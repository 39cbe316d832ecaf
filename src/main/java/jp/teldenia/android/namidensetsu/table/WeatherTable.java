/*
 * Maps weather keys 0 to 21 to a label and an icon id, using key 0's entry for any key outside the
 * tables. getText needs only the key. getImageResId also takes a time: it returns the empty image
 * when the time is null, and at night it replaces the first two icons with night variants.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public final class WeatherTable {

  /**
   * Its keys line up one-for-one with IMAGE_RES_IDS, so a new key must be added to both tables.
   */
  private static final SparseArray<String> STRINGS = new SparseArray<String>() {
    {
      put(0, "－");
      put(1, "快晴");
      put(2, "晴れ");
      put(3, "晴(雲多)");
      put(4, "曇り");
      put(5, "うす曇");
      put(6, "もや");
      put(7, "霧");
      put(8, "濃霧");
      put(9, "霧雨");
      put(10, "弱い雨");
      put(11, "雨");
      put(12, "強い雨");
      put(13, "みぞれ");
      put(14, "弱い雪");
      put(15, "雪");
      put(16, "強い雪");
      put(17, "ふぶき");
      put(18, "あられ");
      put(19, "ひょう");
      put(20, "雷");
      put(21, "雷雨");
    }
  };

  private static final SparseIntArray IMAGE_RES_IDS = new SparseIntArray() {
    {
      put(0, R.mipmap.empty);
      put(1, R.mipmap.weather01);
      put(2, R.mipmap.weather02);
      put(3, R.mipmap.weather03);
      put(4, R.mipmap.weather04);
      put(5, R.mipmap.weather05);
      put(6, R.mipmap.weather06);
      put(7, R.mipmap.weather07);
      put(8, R.mipmap.weather08);
      put(9, R.mipmap.weather09);
      put(10, R.mipmap.weather10);
      put(11, R.mipmap.weather11);
      put(12, R.mipmap.weather12);
      put(13, R.mipmap.weather13);
      put(14, R.mipmap.weather14);
      put(15, R.mipmap.weather15);
      put(16, R.mipmap.weather16);
      put(17, R.mipmap.weather17);
      put(18, R.mipmap.weather18);
      put(19, R.mipmap.weather19);
      put(20, R.mipmap.weather20);
      put(21, R.mipmap.weather21);
    }
  };

  public static String getText(int key) {
    String result = STRINGS.get(key);
    // SparseArray.get returns null for a missing key, so key 22 or -1 yields the key-0 label.
    return result != null ? result : STRINGS.get(0);
  }

  public static int getImageResId(int key, Date time) {
    if (time == null) {
      return IMAGE_RES_IDS.get(0);
    }

    int hour = CalendarUtil.getHourFromDate(time);
    // An unknown key falls back to the empty image, which has no night variant.
    int id = IMAGE_RES_IDS.get(key, IMAGE_RES_IDS.get(0));

    // Same night window as the mini table: hours of 5 or less or 18 or more.
    if (hour <= 5 || 18 <= hour) {  // night
      if (id == R.mipmap.weather01) {
        id = R.mipmap.weather01night;
      } else if (id == R.mipmap.weather02) {
        id = R.mipmap.weather02night;
      }
    }

    return id;
  }
}
