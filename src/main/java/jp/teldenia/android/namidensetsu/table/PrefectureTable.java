/*
 * Looks up map centre coordinates and a zoom level by name from a fixed table of 51 named entries,
 * including a nationwide "全国" entry. getPrefectureInfo returns the stored PrefectureInfo for a
 * name. When the name is absent, it falls back to the "全国" entry.
 */
package jp.teldenia.android.namidensetsu.table;

import java.util.HashMap;
import java.util.Map;

public class PrefectureTable {

	/**
	 * 地図のズームレベル
	 */
	private static final int Z_4 = 3;
	/**
	 * These are the zoom values passed to PrefectureInfo. Z_4 (3) is used only by 全国, Z_8 (7) by
	 * 道北, 道央, 道東, 道南, 長崎 and 鹿児島, and Z_9 (8) by all other entries.
	 */
	private static final int Z_8 = 7;
	private static final int Z_9 = 8;

    /**
     * 地方・都道府県のテーブル(key:名前, value:緯度、経度、ズーム）
     */
    private static final Map<String, PrefectureInfo> MAP = new HashMap<String, PrefectureInfo>(){{
        // getPrefectureInfo falls back to this key, so removing or renaming it would make unknown
        // names return null.
        put("全国", new PrefectureInfo(35.658587, 139.745425, Z_4));
        put("道北", new PrefectureInfo(45.400733, 141.690859, Z_8));
        put("道央", new PrefectureInfo(43.063968, 141.347899, Z_8));
        put("道東", new PrefectureInfo(42.984854, 144.381356, Z_8));
        put("道南", new PrefectureInfo(41.768793, 140.728810, Z_8));
        put("青森", new PrefectureInfo(40.824623, 140.740593, Z_9));
        put("岩手", new PrefectureInfo(39.703531, 141.152667, Z_9));
        put("宮城", new PrefectureInfo(38.268839, 140.872103, Z_9));
        put("秋田", new PrefectureInfo(39.718600, 140.102334, Z_9));
        put("山形", new PrefectureInfo(38.240437, 140.363634, Z_9));
        put("福島", new PrefectureInfo(37.750299, 140.467521, Z_9));
        put("茨城", new PrefectureInfo(36.341813, 140.446793, Z_9));
        put("栃木", new PrefectureInfo(36.565725, 139.883565, Z_9));
        put("群馬", new PrefectureInfo(36.391208, 139.060156, Z_9));
        put("埼玉", new PrefectureInfo(35.857428, 139.648933, Z_9));
        put("千葉", new PrefectureInfo(35.605058, 140.123308, Z_9));
        put("東京", new PrefectureInfo(35.689521, 139.691704, Z_9));
        put("神奈川", new PrefectureInfo(35.447753, 139.642514, Z_9));
        put("新潟", new PrefectureInfo(37.902418, 139.023221, Z_9));
        put("富山", new PrefectureInfo(36.695290, 137.211338, Z_9));
        put("石川", new PrefectureInfo(36.594682, 136.625573, Z_9));
        put("福井", new PrefectureInfo(36.065219, 136.221642, Z_9));
        put("山梨", new PrefectureInfo(35.664158, 138.568449, Z_9));
        put("長野", new PrefectureInfo(36.651289, 138.181224, Z_9));
        put("岐阜", new PrefectureInfo(35.391227, 136.722291, Z_9));
        put("静岡", new PrefectureInfo(34.976978, 138.383054, Z_9));
        put("愛知", new PrefectureInfo(35.180188, 136.906565, Z_9));
        put("三重", new PrefectureInfo(34.730283, 136.508591, Z_9));
        put("滋賀", new PrefectureInfo(35.004531, 135.868590, Z_9));
        put("京都", new PrefectureInfo(35.021004, 135.755608, Z_9));
        put("大阪", new PrefectureInfo(34.686316, 135.519711, Z_9));
        put("兵庫", new PrefectureInfo(34.691279, 135.183025, Z_9));
        put("奈良", new PrefectureInfo(34.685333, 135.832744, Z_9));
        put("和歌山", new PrefectureInfo(34.226034, 135.167506, Z_9));
        put("鳥取", new PrefectureInfo(35.503869, 134.237672, Z_9));
        put("島根", new PrefectureInfo(35.472297, 133.050499, Z_9));
        put("岡山", new PrefectureInfo(34.661772, 133.934675, Z_9));
        put("広島", new PrefectureInfo(34.396560, 132.459622, Z_9));
        put("山口", new PrefectureInfo(34.186121, 131.470500, Z_9));
        put("徳島", new PrefectureInfo(34.065770, 134.559303, Z_9));
        put("香川", new PrefectureInfo(34.340149, 134.043444, Z_9));
        put("愛媛", new PrefectureInfo(33.841660, 132.765362, Z_9));
        put("高知", new PrefectureInfo(33.559705, 133.531080, Z_9));
        put("福岡", new PrefectureInfo(33.606785, 130.418314, Z_9));
        put("佐賀", new PrefectureInfo(33.249367, 130.298822, Z_9));
        // 長崎 uses Z_8, one step below most prefectures, as does 鹿児島.
        put("長崎", new PrefectureInfo(32.744839, 129.873756, Z_8));
        put("熊本", new PrefectureInfo(32.789828, 130.741667, Z_9));
        put("大分", new PrefectureInfo(33.238194, 131.612591, Z_9));
        put("宮崎", new PrefectureInfo(31.911090, 131.423855, Z_9));
        put("鹿児島", new PrefectureInfo(31.560148, 130.557981, Z_8));
        put("沖縄", new PrefectureInfo(26.212401, 127.680932, Z_9));
    	}};

    /**
     * 地方に応じた位置情報を取得する.
     * 見つからない場合は全国の位置情報を返す.
     * 
     * @param info 地方名
     * @return 位置情報
     */
    public static PrefectureInfo getPrefectureInfo(final String info) {
        // HashMap.get accepts null, so a null name takes the 全国 fallback just like an unknown one.
        // The stored instance itself is returned, so writes to its public fields change what later
        // calls see.
        PrefectureInfo locationInfo = MAP.get(info);
        if (locationInfo == null) {
            locationInfo = MAP.get("全国");
        }
        return locationInfo;
    }

    /**
     * Holds the public mutable fields for one entry: latitude and longitude in decimal degrees as
     * written in the table, and a zoom value taken from the Z_ constants.
     */
    public static class PrefectureInfo {

		public double mLatitude;
		public double mLongitude;
		public int mZoom;

		public PrefectureInfo(final double latitude, final double longitude, final int zoom) {
			mLatitude = latitude;
			mLongitude = longitude;
			mZoom = zoom;
		}
	}
}
