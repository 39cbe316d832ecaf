/*
 * Maps integer condition codes to a Japanese display label and to a mipmap resource id, using two
 * static lookup tables that are filled once when the class is initialized. The labels describe
 * wave size by body height: shin, knee, thigh, waist, belly, chest, shoulder and head, then
 * overhead, double and triple. They also cover flat, swell-only, close-out and cannot-check
 * states. Callers pass the same code to getText and getImageResId. Each method does an exact key
 * lookup and falls back to the entry under key 0 when the code is absent. Both tables are private
 * and only read after initialization.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import jp.teldenia.android.namidensetsu.R;

/**
 * Holds only static tables and static accessors and keeps no instance state, so it serves purely
 * as a lookup from a code to what is shown for it.
 */
public final class TideHeightTable {
    /**
     * Code-to-label table built with double-brace initialization: an anonymous SparseArray
     * subclass whose instance initializer runs every put once, while the class is initialized.
     * SparseArray keeps its keys sorted and finds them by binary search, so listing the puts in
     * ascending order lets each insertion land at the end. A repeated key would silently overwrite
     * the earlier label. Any key added here should also be added to IMAGE_RES_IDS, since the two
     * tables currently hold the same set of keys.
     */
    private static final SparseArray<String> STRINGS = new SparseArray<String>() {
        {
            // Key 0 is the fallback for both accessors. Removing it would make getText return null
            // for unknown codes and getImageResId return 0.
            put(0, "－");
            // Codes are grouped by hundreds in the data: 1xx is flat, 2xx is swell only, and 3xx
            // through 14xx rise from shin to triple. Lookups are exact and nothing computes on the
            // hundreds digit, so the grouping is only a convention for choosing new codes.
            put(101, "フラット");
            put(102, "ほぼフラット");
            put(103, "フラット～スネ");
            // Every 2xx label ends in ウネリのみ (swell only). Numeric order inside this group does not
            // follow size; for example, 212 (shin to knee) comes after 211 (chest to head).
            put(201, "ヒザのウネリのみ");
            put(202, "ヒザ～モモのウネリのみ");
            put(203, "モモ前後のウネリのみ");
            put(204, "モモ～腰のウネリのみ");
            put(205, "腰前後のウネリのみ");
            put(206, "腰～腹のウネリのみ");
            put(207, "腹前後のウネリのみ");
            put(208, "腰～胸のウネリのみ");
            put(209, "胸前後のウネリのみ");
            put(210, "胸～カタのウネリのみ");
            put(211, "胸～頭のウネリのみ");
            put(212, "スネ～ヒザのウネリのみ");
            put(213, "ヒザ前後のウネリのみ");
            // From here on, each group is anchored on one body height and widens toward the next.
            // The last digits only enumerate variants, so code order is not a reliable size order.
            put(301, "スネ近く");
            put(302, "スネ");
            put(303, "スネ前後");
            put(304, "スネ～ヒザ下");
            put(305, "スネ～ヒザ近く");
            put(306, "スネ～ヒザ");
            put(307, "スネ～ヒザ前後");
            put(308, "スネヒザ～モモ近く");
            put(309, "スネヒザ～モモ");
            put(401, "ヒザ下");
            put(402, "ヒザ近く");
            put(403, "ヒザ");
            put(404, "ヒザ前後");
            put(405, "ヒザ～モモ近く");
            put(406, "ヒザ～モモ");
            put(407, "ヒザ～モモ前後");
            put(408, "ヒザモモ～腰近く");
            put(409, "ヒザモモ～腰");
            put(410, "ヒザ～腰");
            put(411, "ヒザ～腰前後");
            put(412, "ヒザ腰～腹近く");
            put(413, "ヒザ腰～腹");
            // Order inside a group is loose: 504 (thigh to waist) precedes 505 (thigh to near
            // waist). Code that compares codes numerically to rank sizes would therefore be
            // misled.
            put(501, "モモ近く");
            put(502, "モモ");
            put(503, "モモ前後");
            put(504, "モモ～腰");
            put(505, "モモ～腰近く");
            put(506, "モモ～腰前後");
            put(507, "モモ腰～腹近く");
            put(508, "モモ腰～腹");
            put(509, "モモ腰～腹前後");
            put(601, "腰近く");
            put(602, "腰");
            put(603, "腰前後");
            put(604, "腰～腹近く");
            put(605, "腰～腹");
            put(606, "腰～腹前後");
            put(607, "腰腹～胸近く");
            put(608, "腰～胸");
            put(609, "腰腹～胸");
            put(610, "腰～胸前後");
            put(701, "腹近く");
            put(702, "腹");
            put(703, "腹前後");
            put(704, "腹～胸近く");
            put(705, "腹～胸");
            put(706, "腹～胸前後");
            put(707, "腹胸～肩近く");
            put(708, "腹～胸肩");
            put(709, "腹胸～肩前後");
            put(801, "胸近く");
            put(802, "胸");
            put(803, "胸前後");
            put(804, "胸～肩");
            put(805, "胸～肩近く");
            put(806, "胸～肩前後");
            put(807, "胸肩～頭近く");
            put(808, "胸肩～頭");
            put(809, "胸肩～頭前後");
            put(901, "肩近く");
            put(902, "肩");
            put(903, "肩前後");
            put(904, "肩～頭近く");
            put(905, "肩～頭");
            put(906, "肩～頭前後");
            put(907, "肩頭～オーバーヘッド");
            put(908, "肩～頭オーバー");
            put(1001, "頭近く");
            put(1002, "頭");
            put(1003, "頭前後");
            put(1004, "頭～オーバーヘッド");
            put(1005, "頭～頭半近く");
            put(1006, "頭～頭半");
            put(1007, "頭～頭半前後");
            put(1008, "頭～ダブル");
            put(1009, "頭～頭オーバー");
            put(1010, "頭オーバー");
            // 11xx (overhead) and 12xx (head and a half) sit between the 10xx head group and the
            // 13xx double group.
            put(1101, "オーバーヘッド");
            put(1102, "オーバーヘッド～頭半近く");
            put(1103, "オーバーヘッド～頭半");
            put(1104, "オーバーヘッド～ダブル近く");
            put(1105, "オーバーヘッド～ダブル");
            put(1201, "頭半近く");
            put(1202, "頭半");
            put(1203, "頭半前後");
            put(1204, "頭半オーバー");
            put(1205, "頭半～ダブル近く");
            put(1206, "頭半～ダブル");
            put(1207, "頭半～ダブルオーバー");
            put(1301, "ダブル近く");
            put(1302, "ダブル");
            put(1303, "ダブルオーバー");
            put(1304, "ダブル～トリプル");
            put(1305, "ダブル～トリプル近く");
            put(1306, "ダブル～トリプルオーバー");
            put(1401, "トリプル近く");
            put(1402, "トリプル");
            put(1403, "トリプルオーバー");
            // 15xx are close-out states and carry no size range. Their images are kept in a
            // separate band, see 1501 in IMAGE_RES_IDS.
            put(1501, "ほぼクローズ");
            put(1502, "クローズアウト");
            put(1503, "風クローズ");
            // 16xx are states where conditions could not be checked, because of bad weather, dense
            // fog or a road closure.
            put(1601, "悪天候の為チェック不可");
            put(1602, "濃霧の為チェック不可");
            put(1603, "通行止の為チェック不可");
            // The 17xx through 28xx groups repeat the 3xx through 14xx groups with たまに
            // (occasionally) phrasing, each 1400 above its plain counterpart. For example, 1702
            // たまにスネ pairs with 302 スネ, and 1801 たまにヒザ下 pairs with 401 ヒザ下. Inside a group the
            // pairing is close but not exact, so each label should be checked on its own.
            put(1701, "たまにスネ近く");
            put(1702, "たまにスネ");
            put(1703, "たまにスネ前後");
            put(1704, "スネたまにヒザ下");
            put(1705, "スネたまにヒザ近く");
            put(1706, "スネたまにヒザ");
            put(1707, "スネたまにヒザ前後");
            put(1708, "スネヒザたまにモモ近く");
            put(1709, "スネヒザたまにモモ");
            put(1801, "たまにヒザ下");
            put(1802, "たまにヒザ近く");
            put(1803, "たまにヒザ");
            put(1804, "たまにヒザ前後");
            put(1805, "ヒザたまにモモ近く");
            put(1806, "ヒザたまにモモ");
            put(1807, "ヒザたまにモモ前後");
            put(1808, "ヒザたまに腰近く");
            put(1809, "ヒザモモたまに腰");
            put(1810, "ヒザたまに腰");
            put(1811, "ヒザたまに腰前後");
            put(1812, "ヒザ腰たまに腹近く");
            put(1813, "ヒザモモたまに腰近く");
            put(1901, "たまにモモ近く");
            put(1902, "たまにモモ");
            put(1903, "たまにモモ前後");
            put(1904, "モモたまに腰");
            put(1905, "モモたまに腰近く");
            put(1906, "モモたまに腰前後");
            put(1907, "モモ腰たまに腹近く");
            put(1908, "モモ腰たまに腹");
            put(1909, "モモ腰たまに腹前後");
            put(2001, "たまに腰近く");
            put(2002, "たまに腰");
            put(2003, "たまに腰前後");
            put(2004, "腰たまに腹近く");
            put(2005, "腰たまに腹");
            put(2006, "腰たまに腹前後");
            put(2007, "腰たまに胸近く");
            put(2008, "腰たまに胸");
            put(2009, "腰たまに胸前後");
            put(2010, "腰腹たまに胸近く");
            put(2011, "腰腹たまに胸");
            put(2012, "腰腹たまに胸前後");
            put(2101, "たまに腹近く");
            put(2102, "たまに腹");
            put(2103, "たまに腹前後");
            put(2104, "腹たまに胸近く");
            put(2105, "腹たまに胸");
            put(2106, "腹たまに胸前後");
            put(2107, "腹胸たまに肩近く");
            put(2108, "腹胸たまに肩");
            put(2109, "腹胸たまに肩前後");
            put(2201, "たまに胸近く");
            put(2202, "たまに胸");
            put(2203, "たまに胸前後");
            put(2204, "胸たまに肩近く");
            put(2205, "胸たまに肩");
            put(2206, "胸たまに肩前後");
            put(2207, "胸たまに頭近く");
            put(2208, "胸肩たまに頭");
            put(2209, "胸肩たまに頭前後");
            put(2210, "胸肩たまに頭近く");
            put(2301, "たまに肩近く");
            put(2302, "たまに肩");
            put(2303, "たまに肩前後");
            put(2304, "肩たまに頭近く");
            put(2305, "肩たまに頭");
            put(2306, "肩たまに頭前後");
            put(2307, "肩たまに頭オーバー");
            put(2308, "肩頭たまにオーバーヘッド");
            put(2309, "肩たまに頭オーバー");
            put(2310, "肩頭たまに頭オーバー");
            put(2311, "肩頭たまに頭半近く");
            put(2312, "肩頭たまに頭半");
            put(2401, "たまに頭近く");
            put(2402, "たまに頭");
            put(2403, "たまに頭前後");
            put(2404, "頭たまにオーバーヘッド");
            put(2405, "頭たまに頭半近く");
            put(2406, "頭たまに頭半");
            put(2407, "頭たまに頭半前後");
            put(2408, "頭たまに頭オーバー");
            put(2409, "たまに頭オーバー");
            put(2501, "たまにオーバーヘッド");
            put(2502, "オーバーヘッドたまに頭半近く");
            put(2503, "オーバーヘッドたまに頭半");
            put(2504, "オーバーヘッドたまにダブル近く");
            put(2505, "オーバーヘッドたまにダブル");
            put(2601, "たまに頭半近く");
            put(2602, "たまに頭半");
            put(2603, "たまに頭半前後");
            put(2604, "たまに頭半オーバー");
            put(2605, "頭半たまにダブル近く");
            put(2606, "頭半たまにダブル");
            put(2607, "頭半たまにダブルオーバー");
            put(2701, "たまにダブル近く");
            put(2702, "たまにダブル");
            put(2703, "たまにタブルオーバー");
            put(2704, "ダブルたまにトリプル");
            put(2705, "ダブルたまにトリプル近く");
            put(2706, "ダブルたまにトリプルオーバー");
            put(2801, "たまにトリプル近く");
            put(2802, "たまにトリプル");
            put(2803, "たまにトリプルオーバー");
        }
    };
    /**
     * Code-to-image table, built the same way as STRINGS. SparseIntArray stores primitive ints, so
     * lookups avoid boxing. Many codes share one image, so an image identifies only a size band,
     * not a particular code.
     */
    private static final SparseIntArray IMAGE_RES_IDS = new SparseIntArray() {
        {
            // R.mipmap.empty is what getImageResId returns for any code not listed below.
            put(0, R.mipmap.empty);
            // Images form bands that cross code groups. Here 101 and 102 share wave11, while 103
            // (flat to shin) moves to wave12, the same image used for 301 through 303.
            put(101, R.mipmap.wave11);
            put(102, R.mipmap.wave11);
            put(103, R.mipmap.wave12);

            // Swell-only codes use their own run of images, wave02 through wave09, apart from the
            // wave11 and higher bands used by the other size groups.
            put(201, R.mipmap.wave03);
            put(202, R.mipmap.wave04);
            put(203, R.mipmap.wave04);
            put(204, R.mipmap.wave05);
            put(205, R.mipmap.wave05);
            put(206, R.mipmap.wave06);
            put(207, R.mipmap.wave06);
            put(208, R.mipmap.wave07);
            put(209, R.mipmap.wave07);
            put(210, R.mipmap.wave08);
            put(211, R.mipmap.wave09);
            put(212, R.mipmap.wave02);
            put(213, R.mipmap.wave03);

            put(301, R.mipmap.wave12);
            put(302, R.mipmap.wave12);
            put(303, R.mipmap.wave12);
            put(304, R.mipmap.wave13);
            put(305, R.mipmap.wave13);
            put(306, R.mipmap.wave14);
            put(307, R.mipmap.wave14);
            put(308, R.mipmap.wave14);
            put(309, R.mipmap.wave15);

            put(401, R.mipmap.wave13);
            put(402, R.mipmap.wave13);
            put(403, R.mipmap.wave14);
            put(404, R.mipmap.wave14);
            put(405, R.mipmap.wave14);
            put(406, R.mipmap.wave15);
            put(407, R.mipmap.wave15);
            put(408, R.mipmap.wave15);
            put(409, R.mipmap.wave16);
            put(410, R.mipmap.wave16);
            put(411, R.mipmap.wave16);
            put(412, R.mipmap.wave16);
            put(413, R.mipmap.wave17);

            put(501, R.mipmap.wave14);
            put(502, R.mipmap.wave15);
            put(503, R.mipmap.wave15);
            put(504, R.mipmap.wave16);
            put(505, R.mipmap.wave15);
            put(506, R.mipmap.wave16);
            put(507, R.mipmap.wave16);
            put(508, R.mipmap.wave17);
            put(509, R.mipmap.wave17);

            put(601, R.mipmap.wave15);
            put(602, R.mipmap.wave16);
            put(603, R.mipmap.wave16);
            put(604, R.mipmap.wave16);
            put(605, R.mipmap.wave17);
            put(606, R.mipmap.wave17);
            put(607, R.mipmap.wave17);
            put(608, R.mipmap.wave18);
            put(609, R.mipmap.wave18);
            put(610, R.mipmap.wave18);

            put(701, R.mipmap.wave16);
            put(702, R.mipmap.wave17);
            put(703, R.mipmap.wave17);
            put(704, R.mipmap.wave17);
            put(705, R.mipmap.wave18);
            put(706, R.mipmap.wave18);
            put(707, R.mipmap.wave18);
            put(708, R.mipmap.wave19);
            put(709, R.mipmap.wave19);

            put(801, R.mipmap.wave17);
            put(802, R.mipmap.wave18);
            put(803, R.mipmap.wave18);
            put(804, R.mipmap.wave19);
            put(805, R.mipmap.wave18);
            put(806, R.mipmap.wave19);
            put(807, R.mipmap.wave19);
            put(808, R.mipmap.wave20);
            put(809, R.mipmap.wave20);

            put(901, R.mipmap.wave18);
            put(902, R.mipmap.wave19);
            put(903, R.mipmap.wave19);
            put(904, R.mipmap.wave19);
            put(905, R.mipmap.wave20);
            put(906, R.mipmap.wave20);
            put(907, R.mipmap.wave21);
            put(908, R.mipmap.wave20);

            put(1001, R.mipmap.wave19);
            put(1002, R.mipmap.wave20);
            put(1003, R.mipmap.wave20);
            put(1004, R.mipmap.wave21);
            put(1005, R.mipmap.wave21);
            put(1006, R.mipmap.wave22);
            put(1007, R.mipmap.wave22);
            put(1008, R.mipmap.wave22);
            put(1009, R.mipmap.wave20);
            put(1010, R.mipmap.wave20);

            put(1101, R.mipmap.wave21);
            put(1102, R.mipmap.wave21);
            put(1103, R.mipmap.wave22);
            put(1104, R.mipmap.wave22);
            put(1105, R.mipmap.wave22);

            put(1201, R.mipmap.wave21);
            put(1202, R.mipmap.wave22);
            put(1203, R.mipmap.wave22);
            put(1204, R.mipmap.wave22);
            put(1205, R.mipmap.wave22);
            put(1206, R.mipmap.wave22);
            put(1207, R.mipmap.wave22);

            // From 1301 through 1403, every code maps to wave22, so double and triple sizes are
            // not told apart by image. wave22 is also shared by most of the 12xx head-and-a-half
            // codes.
            put(1301, R.mipmap.wave22);
            put(1302, R.mipmap.wave22);
            put(1303, R.mipmap.wave22);
            put(1304, R.mipmap.wave22);
            put(1305, R.mipmap.wave22);
            put(1306, R.mipmap.wave22);

            put(1401, R.mipmap.wave22);
            put(1402, R.mipmap.wave22);
            put(1403, R.mipmap.wave22);

            // Close-out codes all share wave23, and the cannot-check codes share wave26. Both
            // bands lie outside the images used for sizes.
            put(1501, R.mipmap.wave23);
            put(1502, R.mipmap.wave23);
            put(1503, R.mipmap.wave23);

            put(1601, R.mipmap.wave26);
            put(1602, R.mipmap.wave26);
            put(1603, R.mipmap.wave26);

            // The 17xx block reuses the 3xx images one for one: 1701 through 1709 map to wave12,
            // 12, 12, 13, 13, 14, 14, 14 and 15, exactly like 301 through 309. An occasional size
            // is therefore drawn with the same image as the steady size.
            put(1701, R.mipmap.wave12);
            put(1702, R.mipmap.wave12);
            put(1703, R.mipmap.wave12);
            put(1704, R.mipmap.wave13);
            put(1705, R.mipmap.wave13);
            put(1706, R.mipmap.wave14);
            put(1707, R.mipmap.wave14);
            put(1708, R.mipmap.wave14);
            put(1709, R.mipmap.wave15);

            put(1801, R.mipmap.wave13);
            put(1802, R.mipmap.wave13);
            put(1803, R.mipmap.wave14);
            put(1804, R.mipmap.wave14);
            put(1805, R.mipmap.wave14);
            put(1806, R.mipmap.wave15);
            put(1807, R.mipmap.wave15);
            put(1808, R.mipmap.wave15);
            put(1809, R.mipmap.wave16);
            put(1810, R.mipmap.wave16);
            put(1811, R.mipmap.wave16);
            put(1812, R.mipmap.wave16);
            put(1813, R.mipmap.wave15);

            put(1901, R.mipmap.wave14);
            put(1902, R.mipmap.wave15);
            put(1903, R.mipmap.wave15);
            put(1904, R.mipmap.wave16);
            put(1905, R.mipmap.wave15);
            put(1906, R.mipmap.wave16);
            put(1907, R.mipmap.wave16);
            put(1908, R.mipmap.wave17);
            put(1909, R.mipmap.wave17);

            put(2001, R.mipmap.wave15);
            put(2002, R.mipmap.wave16);
            put(2003, R.mipmap.wave16);
            put(2004, R.mipmap.wave16);
            put(2005, R.mipmap.wave17);
            put(2006, R.mipmap.wave17);
            put(2007, R.mipmap.wave17);
            put(2008, R.mipmap.wave18);
            put(2009, R.mipmap.wave18);
            put(2010, R.mipmap.wave17);
            put(2011, R.mipmap.wave18);
            put(2012, R.mipmap.wave18);

            put(2101, R.mipmap.wave16);
            put(2102, R.mipmap.wave17);
            put(2103, R.mipmap.wave17);
            put(2104, R.mipmap.wave17);
            put(2105, R.mipmap.wave18);
            put(2106, R.mipmap.wave18);
            put(2107, R.mipmap.wave18);
            put(2108, R.mipmap.wave19);
            put(2109, R.mipmap.wave19);

            put(2201, R.mipmap.wave17);
            put(2202, R.mipmap.wave18);
            put(2203, R.mipmap.wave18);
            put(2204, R.mipmap.wave18);
            put(2205, R.mipmap.wave19);
            put(2206, R.mipmap.wave19);
            put(2207, R.mipmap.wave19);
            put(2208, R.mipmap.wave20);
            put(2209, R.mipmap.wave20);
            put(2210, R.mipmap.wave19);

            put(2301, R.mipmap.wave18);
            put(2302, R.mipmap.wave19);
            put(2303, R.mipmap.wave19);
            put(2304, R.mipmap.wave19);
            put(2305, R.mipmap.wave20);
            put(2306, R.mipmap.wave20);
            put(2307, R.mipmap.wave20);
            put(2308, R.mipmap.wave21);
            put(2309, R.mipmap.wave20);
            put(2310, R.mipmap.wave20);
            put(2311, R.mipmap.wave21);
            put(2312, R.mipmap.wave22);

            put(2401, R.mipmap.wave19);
            put(2402, R.mipmap.wave20);
            put(2403, R.mipmap.wave20);
            put(2404, R.mipmap.wave21);
            put(2405, R.mipmap.wave21);
            put(2406, R.mipmap.wave22);
            put(2407, R.mipmap.wave22);
            put(2408, R.mipmap.wave20);
            put(2409, R.mipmap.wave20);

            put(2501, R.mipmap.wave21);
            put(2502, R.mipmap.wave21);
            put(2503, R.mipmap.wave22);
            put(2504, R.mipmap.wave22);
            put(2505, R.mipmap.wave22);

            put(2601, R.mipmap.wave21);
            put(2602, R.mipmap.wave22);
            put(2603, R.mipmap.wave22);
            put(2604, R.mipmap.wave22);
            put(2605, R.mipmap.wave22);
            put(2606, R.mipmap.wave22);
            put(2607, R.mipmap.wave22);

            put(2701, R.mipmap.wave22);
            put(2702, R.mipmap.wave22);
            put(2703, R.mipmap.wave22);
            put(2704, R.mipmap.wave22);
            put(2705, R.mipmap.wave22);
            put(2706, R.mipmap.wave22);

            // The final group follows its 14xx counterpart, so 2801 through 2803 all map to
            // wave22, like 1401 through 1403.
            put(2801, R.mipmap.wave22);
            put(2802, R.mipmap.wave22);
            put(2803, R.mipmap.wave22);
        }
    };

    /**
     * Returns the label for an exact code match. SparseArray.get yields null for an absent key,
     * and that null is replaced with the key 0 label, so callers get no null while key 0 exists.
     * For example, getText(302) gives スネ, and getText(150) has no entry so it gives －. Negative
     * codes are looked up like any other and fall back the same way.
     */
    public static String getText(int key) {
        final String value = STRINGS.get(key);
        return value != null ? value : STRINGS.get(0);
    }

    /**
     * Returns the mipmap resource id for a code using SparseIntArray.get with a default value. The
     * key 0 image is fetched on every call as an argument but returned only when the code is
     * absent. For example, getImageResId(1705) gives R.mipmap.wave13, while getImageResId(1714)
     * finds no entry and gives R.mipmap.empty.
     */
    public static int getImageResId(int key) {
        return IMAGE_RES_IDS.get(key, IMAGE_RES_IDS.get(0));
    }
}
