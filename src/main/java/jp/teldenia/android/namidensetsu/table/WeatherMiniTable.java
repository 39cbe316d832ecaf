/*
 * Turns an integer weather code and a time into the drawable id of a small weather icon. Two entry
 * points first reduce a code to a key of IMAGE_RES_IDS: getImageResId1 rounds it down to a
 * multiple of 100, and getImageResId2 looks it up in ID2_BIND. Both then call getImageResId. That
 * method returns the key-0 image for a null time or an unknown key, and at night it swaps two
 * icons for night variants. Both tables are filled once, in instance initializers of anonymous
 * subclasses, and are only read after that.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseIntArray;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public final class WeatherMiniTable {

  /**
   * Holds 12 keys. Key 0 is the fallback image for unknown keys and for a null time.
   */
  private static final SparseIntArray IMAGE_RES_IDS = new SparseIntArray() {
    {
      put(0, R.mipmap.empty);
      put(100, R.mipmap.weather_mini_01);
      put(101, R.mipmap.weather_mini_02);
      put(200, R.mipmap.weather_mini_03);
      put(209, R.mipmap.weather_mini_04);
      put(300, R.mipmap.weather_mini_12);
      put(303, R.mipmap.weather_mini_15);
      put(306, R.mipmap.weather_mini_06);
      put(350, R.mipmap.weather_mini_10);
      put(399, R.mipmap.weather_mini_11);
      put(400, R.mipmap.weather_mini_14);
      put(405, R.mipmap.weather_mini_08);
    }
  };

  // Maps a detailed weather code to a key of IMAGE_RES_IDS
  private static final SparseIntArray ID2_BIND = new SparseIntArray() {
    {
      // Values here are only 0, 100, 200, 300 or 400. Codes mapped to 0 get the same empty image
      // as codes missing from the table.
      put(100, 0);
      put(123, 0);
      put(124, 0);
      put(130, 0);
      put(131, 0);

      put(101, 200);
      put(132, 200);

      put(102, 300);
      put(103, 300);
      put(106, 300);
      put(107, 300);
      put(120, 300);
      put(121, 300);
      put(140, 300);

      put(108, 300);

      put(104, 400);
      put(105, 400);
      put(160, 400);
      put(170, 400);

      put(110, 200);
      put(111, 200);
      put(112, 300);
      put(113, 300);
      put(114, 300);
      put(118, 300);
      put(122, 300);
      put(126, 300);
      put(127, 300);
      put(128, 300);
      put(129, 300);
      put(119, 300);
      put(125, 300);
      put(115, 400);
      put(116, 400);
      put(117, 400);
      put(181, 400);

      put(200, 0);
      put(209, 0);
      put(231, 0);

      put(201, 100);
      put(223, 100);

      put(202, 300);
      put(203, 300);
      put(206, 300);
      put(207, 300);
      put(220, 300);
      put(221, 300);
      put(240, 300);

      put(208, 300);

      put(204, 400);
      put(205, 400);
      put(250, 400);
      put(260, 400);
      put(270, 400);

      put(210, 100);
      put(211, 100);
      put(212, 300);
      put(213, 300);
      put(214, 300);
      put(218, 300);
      put(222, 300);
      put(224, 300);
      put(225, 300);
      put(226, 300);
      put(227, 300);
      put(219, 300);
      put(215, 400);
      put(216, 400);
      put(217, 400);
      put(228, 400);
      put(229, 400);
      put(230, 400);
      put(281, 400);

      put(300, 0);
      put(304, 0);
      put(306, 0);
      put(328, 0);
      put(329, 0);
      put(350, 0);
      put(308, 0);

      put(301, 100);

      put(302, 200);

      put(303, 400);
      put(309, 400);

      put(322, 400);

      put(311, 100);
      put(316, 100);
      put(320, 100);

      put(323, 100);
      put(324, 100);
      put(325, 100);

      put(313, 200);
      put(317, 200);
      put(321, 200);
      put(314, 400);
      put(315, 400);
      put(326, 400);
      put(327, 400);

      put(399, 0);
      put(400, 0);
      put(405, 0);
      put(425, 0);
      put(426, 0);
      put(427, 0);
      put(450, 0);
      put(340, 0);
      put(406, 0);
      put(407, 0);

      put(401, 100);

      put(402, 200);

      put(403, 300);
      put(409, 300);

      put(411, 100);
      put(420, 100);
      put(361, 100);

      put(413, 200);
      put(421, 200);
      put(371, 200);

      put(414, 300);
      put(422, 300);
      put(423, 300);
      put(424, 300);
    }
  };

  public static int getImageResId(int key, Date time) {
    if (time == null) {
      return IMAGE_RES_IDS.get(0);
    }

    int hour = CalendarUtil.getHourFromDate(time);
    // The two-argument get returns the default for a missing key. For example, key 150 yields the
    // key-0 image, and no night swap can apply to it.
    int id = IMAGE_RES_IDS.get(key, IMAGE_RES_IDS.get(0));

    // Hours of 5 or less and 18 or more count as night, so 17 is day and 18 is night. Only the two
    // ids below have night variants; every other id is returned unchanged.
    if (hour <= 5 || 18 <= hour) {  // night
      if (id == R.mipmap.weather_mini_01) {
        id = R.mipmap.weather_mini_01_night;
      } else if (id == R.mipmap.weather_mini_02) {
        id = R.mipmap.weather_mini_02_night;
      }
    }

    return id;
  }

  public static int getImageResId1(int key, Date time) {
    // Integer division truncates, so 305 becomes 3 and then 300. Any code from 300 to 399
    // therefore shows the 300 image.
    return getImageResId(key / 100 * 100, time);
  }

  public static int getImageResId2(int key, Date time) {
    // ID2_BIND has no key 0, so ID2_BIND.get(0) is SparseIntArray's missing-value 0 and unmapped
    // codes fall back to key 0. For example, 301 maps to 100, which gives weather_mini_01, or its
    // night variant after dark.
    return getImageResId(ID2_BIND.get(key, ID2_BIND.get(0)), time);
  }
}
