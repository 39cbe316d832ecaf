/*
 * Converts a key from 0 to 23 into an icon id and a label, with both tables indexed by the same
 * key. Each lookup falls back to the key-0 entry when the key is absent. The two methods share no
 * state beyond the constant tables and can be called in any order.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import jp.teldenia.android.namidensetsu.R;

public final class WetsuitTable {

  /**
   * Keys 1 to 23 each map to a distinct image, and key 0 is the empty fallback.
   */
  private static final SparseIntArray IMAGE_RES_IDS = new SparseIntArray() {
    {
      put(0, R.mipmap.empty);
      put(1, R.mipmap.wetsuit_01);
      put(2, R.mipmap.wetsuit_02);
      put(3, R.mipmap.wetsuit_03);
      put(4, R.mipmap.wetsuit_04);
      put(5, R.mipmap.wetsuit_05);
      put(6, R.mipmap.wetsuit_06);
      put(7, R.mipmap.wetsuit_07);
      put(8, R.mipmap.wetsuit_08);
      put(9, R.mipmap.wetsuit_09);
      put(10, R.mipmap.wetsuit_10);
      put(11, R.mipmap.wetsuit_11);
      put(12, R.mipmap.wetsuit_12);
      put(13, R.mipmap.wetsuit_13);
      put(14, R.mipmap.wetsuit_14);
      put(15, R.mipmap.wetsuit_15);
      put(16, R.mipmap.wetsuit_16);
      put(17, R.mipmap.wetsuit_17);
      put(18, R.mipmap.wetsuit_18);
      put(19, R.mipmap.wetsuit_19);
      put(20, R.mipmap.wetsuit_20);
      put(21, R.mipmap.wetsuit_21);
      put(22, R.mipmap.wetsuit_22);
      put(23, R.mipmap.wetsuit_23);
    }
  };

  /**
   * Keys match IMAGE_RES_IDS one-for-one, so adding or renumbering a key means changing both
   * tables.
   */
  private static final SparseArray<String> STRINGS = new SparseArray<String>() {
    {
      put(0, "-");
      put(1, "トランクス");
      put(2, "トランクス～タッパ");
      put(3, "タッパ");
      put(4, "タッパ～ショートジョン");
      put(5, "タッパ～ロングジョン");
      put(6, "ショートジョン～ロングジョン");
      put(7, "タッパ～スプリング");
      put(8, "ショートジョン～スプリング");
      put(9, "ロングジョン～スプリング");
      put(10, "スプリング");
      put(11, "スプリング～ロンスプ");
      put(12, "スプリング～シーガル");
      put(13, "ロンスプ・シーガル");
      put(14, "ロンスプ～フル3mm");
      put(15, "シーガル～フル3mm");
      put(16, "フル3mm");
      put(17, "フル3mm～5mm");
      put(18, "フル～フル・ブーツ");
      put(19, "フル・ブーツ");
      put(20, "フル・ブーツ～ブーツ・グローブ");
      put(21, "ブーツ・グローブ");
      put(22, "ブーツ・グローブ～フル装備");
      put(23, "フル装備・ドライ");
    }
  };

  public static int getImageResId(int key) {
    // The default argument covers missing keys, so key 24 returns the empty image.
    return IMAGE_RES_IDS.get(key, IMAGE_RES_IDS.get(0));
  }

  public static String getText(int key) {
    String result = STRINGS.get(key);
    // A missing key gives null from SparseArray, which is replaced by the key-0 label.
    return result != null ? result : STRINGS.get(0);
  }
}
