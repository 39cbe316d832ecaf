/*
 * Maps integer codes to ordered arrays of mipmap resource IDs that together form one composite
 * icon. An entry is a single image, or an image, a separator (pipe or slash) and a second image,
 * sometimes followed by a third image framed by two parenthesis resources. A static initializer
 * fills one private SparseArray once, when the class is initialized. getImageResIds is the only
 * reader: it returns the array stored for a code, or the array stored under key 0 when the code
 * has no entry.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;

import jp.teldenia.android.namidensetsu.R;

/**
 * Only static members are used. The first call to getImageResIds initializes the class, which runs
 * the whole static block and builds every entry before that lookup completes.
 */
public final class WeatherComboTable {

    /**
     * Entries are added only in the static block below, so once the class is initialized the map
     * is only read. SparseArray keeps its int keys sorted and finds them by binary search, so the
     * order of the puts has no effect on lookups. Each put stores its own new array, so keys with
     * identical contents still hold separate arrays.
     */
    private static final SparseArray<int[]> IMAGE_RES_ID_COMBOS = new SparseArray<>();

    static {
        // Key 0 is the fallback returned for every code absent from this table, and also for 0
        // itself. If this entry were removed, get(0) would give null, and every unknown code would
        // then receive null instead of an array.
        IMAGE_RES_ID_COMBOS.put(0, new int[]{
            R.mipmap.empty
        });
        // Single-element entries yield one image. Keys 100, 123, 124, 130 and 131 all hold a lone
        // icon_01, each in its own array.
        IMAGE_RES_ID_COMBOS.put(100, new int[]{
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(123, new int[] {
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(124, new int[] {
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(130, new int[] {
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(131, new int[] {
            R.mipmap.weather_combo_icon_01
        });
        // Three-element entries follow the layout image, separator, image. Here the separator is
        // the pipe resource, and 101 and 132 hold identical contents.
        IMAGE_RES_ID_COMBOS.put(101, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(132, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_04
        });
        // Keys 102, 103, 106, 107, 120 and 121 hold identical pipe-joined arrays ending in
        // icon_11. Editing one of them leaves the others unchanged, because each key owns a
        // separate array.
        IMAGE_RES_ID_COMBOS.put(102, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(103, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(106, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(107, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(120, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(121, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        // Six-element form: the three-image layout followed by parentheses_01, icon_20 and
        // parentheses_02, so icon_20 sits between the two parenthesis resources. Among the
        // pipe-separated 1xx keys, only 140 and 108 have this shape.
        IMAGE_RES_ID_COMBOS.put(140, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        IMAGE_RES_ID_COMBOS.put(108, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        // Java array initializers allow the trailing comma after icon_18 and add no element for
        // it. These arrays still have length three, the same as entries written without the comma.
        IMAGE_RES_ID_COMBOS.put(104, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(105, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(160, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(170, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        // From 110 the 1xx entries switch the middle resource from pipe to slash. 110 (icon_01,
        // slash, icon_04) differs from 101 (icon_01, pipe, icon_04) only at index 1.
        IMAGE_RES_ID_COMBOS.put(110, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(111, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        // Keys 112, 113, 114, 118, 122, 126, 127, 128 and 129 all hold identical slash-joined
        // arrays ending in icon_11.
        IMAGE_RES_ID_COMBOS.put(112, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(113, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(114, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(118, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(122, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(126, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(127, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(128, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(129, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        // 119 and 125 use the six-element parenthesised layout. They match 140 and 108 except for
        // the slash at index 1.
        IMAGE_RES_ID_COMBOS.put(119, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02,
        });
        IMAGE_RES_ID_COMBOS.put(125, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02,
        });
        IMAGE_RES_ID_COMBOS.put(115, new int[]{
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(116, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(117, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        // 181 is numerically far from 115 to 117 but holds the same slash and icon_18 array.
        // Because SparseArray sorts its keys, its place among the puts does not matter.
        IMAGE_RES_ID_COMBOS.put(181, new int[] {
            R.mipmap.weather_combo_icon_01,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        // Most 2xx entries open with icon_04. The exceptions are 209 and 231, each of which holds
        // a lone icon_07.
        IMAGE_RES_ID_COMBOS.put(200, new int[]{
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(209, new int[] {
            R.mipmap.weather_combo_icon_07
        });
        IMAGE_RES_ID_COMBOS.put(231, new int[] {
            R.mipmap.weather_combo_icon_07
        });
        // The 2xx pipe entries put icon_04 first. 201 and 223 pair it with icon_01, the reverse of
        // the order used by 101 and 132.
        IMAGE_RES_ID_COMBOS.put(201, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(223, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(202, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(203, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(206, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(207, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(220, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(221, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        // 240 and 208 repeat the six-element parenthesised layout, with icon_04 first and icon_11
        // as the second image.
        IMAGE_RES_ID_COMBOS.put(240, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        IMAGE_RES_ID_COMBOS.put(208, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        IMAGE_RES_ID_COMBOS.put(204, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(205, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        // 250 is the only six-element entry whose parenthesised tail follows icon_18 rather than
        // icon_11. A caller that reads index 2 gets icon_18 here.
        IMAGE_RES_ID_COMBOS.put(250, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        IMAGE_RES_ID_COMBOS.put(260, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(270, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        // The slash-separated 2xx entries start at 210. Keys 210 and 211 pair icon_04 with
        // icon_01.
        IMAGE_RES_ID_COMBOS.put(210, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(211, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(212, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(213, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(214, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(218, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(222, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(224, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(225, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(226, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(227, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        // 219 is the only slash-separated 2xx key that carries the parenthesised icon_20 tail.
        IMAGE_RES_ID_COMBOS.put(219, new int[]{
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_20,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        IMAGE_RES_ID_COMBOS.put(215, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(216, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(217, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(228, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(229, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(230, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        // 281 holds the same slash and icon_18 array as 215 to 217 and 228 to 230.
        IMAGE_RES_ID_COMBOS.put(281, new int[] {
            R.mipmap.weather_combo_icon_04,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        // Most 3xx keys open with icon_11. Keys 300, 304, 306, 328, 329 and 350 show it alone.
        IMAGE_RES_ID_COMBOS.put(300, new int[]{
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(304, new int[] {
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(306, new int[] {
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(328, new int[] {
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(329, new int[] {
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(350, new int[] {
            R.mipmap.weather_combo_icon_11
        });
        // 308 has four elements and no separator. The parentheses wrap icon_12 directly after
        // icon_11, so index 1 holds parentheses_01, not a pipe or slash. Array length therefore
        // varies among 1, 3, 4 and 6.
        IMAGE_RES_ID_COMBOS.put(308, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_parentheses_01,
            R.mipmap.weather_combo_icon_12,
            R.mipmap.weather_combo_icon_parentheses_02
        });
        // In the 3xx pipe entries, the image after the pipe differs by key: icon_01 for 301,
        // icon_04 for 302, and icon_18 for 303, 309 and 322.
        IMAGE_RES_ID_COMBOS.put(301, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(302, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(303, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(309, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18
        });
        IMAGE_RES_ID_COMBOS.put(322, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_18
        });
        // The slash-separated 3xx entries group by their second image. icon_01 goes with 311, 316,
        // 320 and 323 to 325; icon_04 with 313, 317 and 321; icon_18 with 314, 315, 326 and 327.
        IMAGE_RES_ID_COMBOS.put(311, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(316, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(320, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(323, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(324, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(325, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(313, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(317, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(321, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(314, new int[]{
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(315, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(326, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        IMAGE_RES_ID_COMBOS.put(327, new int[] {
            R.mipmap.weather_combo_icon_11,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_18,
        });
        // 399 is the only key mapped to icon_10.
        IMAGE_RES_ID_COMBOS.put(399, new int[] {
            R.mipmap.weather_combo_icon_10
        });
        // Keys 400, 405, 425, 426, 427 and 450 all map to a lone icon_18.
        IMAGE_RES_ID_COMBOS.put(400, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        IMAGE_RES_ID_COMBOS.put(405, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        IMAGE_RES_ID_COMBOS.put(425, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        IMAGE_RES_ID_COMBOS.put(426, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        IMAGE_RES_ID_COMBOS.put(427, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        IMAGE_RES_ID_COMBOS.put(450, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        // 340 is listed among the icon_18 entries although its value is in the 3xx range. Lookup
        // is by exact key, so the grouping in this block is only visual.
        IMAGE_RES_ID_COMBOS.put(340, new int[] {
            R.mipmap.weather_combo_icon_18
        });
        // 406 and 407 are the only keys mapped to icon_19.
        IMAGE_RES_ID_COMBOS.put(406, new int[] {
            R.mipmap.weather_combo_icon_19
        });
        IMAGE_RES_ID_COMBOS.put(407, new int[] {
            R.mipmap.weather_combo_icon_19
        });
        // The pipe entries with icon_18 first pair it as follows: 401 with icon_01, 402 with
        // icon_04, and 403 and 409 with icon_11.
        IMAGE_RES_ID_COMBOS.put(401, new int[]{
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(402, new int[]{
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(403, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(409, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_pipe,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(411, new int[]{
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(420, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        // 361 here and 371 below are 3xx values whose arrays start with icon_18 rather than
        // icon_11. The leading image cannot be computed from the hundreds digit; it comes only
        // from this table.
        IMAGE_RES_ID_COMBOS.put(361, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_01
        });
        IMAGE_RES_ID_COMBOS.put(413, new int[]{
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(421, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(371, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_04
        });
        IMAGE_RES_ID_COMBOS.put(414, new int[]{
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(422, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        IMAGE_RES_ID_COMBOS.put(423, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
        // This is the last entry. A put that reuses an existing key replaces that key's array,
        // because SparseArray.put overwrites, so a duplicate added anywhere in this block would
        // silently change an earlier mapping.
        IMAGE_RES_ID_COMBOS.put(424, new int[] {
            R.mipmap.weather_combo_icon_18,
            R.mipmap.weather_combo_icon_slash,
            R.mipmap.weather_combo_icon_11
        });
    }

    /**
     * Looks the code up by exact key. Any int without an entry gets the key-0 array, including
     * negatives and gaps such as 133 or 999. For example, 101 yields three IDs (icon_01, pipe,
     * icon_04), 308 yields four, and 140 yields six. The returned array is the table's own object,
     * so writing into it changes what later calls for that code return.
     */
    public static int[] getImageResIds(int WeatherCode) {
        // The default argument get(0) is evaluated on every call, before the main lookup, even
        // when the code is present. That means two binary searches per call.
        return IMAGE_RES_ID_COMBOS.get(WeatherCode, IMAGE_RES_ID_COMBOS.get(0));
    }

}
