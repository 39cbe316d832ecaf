/*
 * Holds app-wide constants: the map id for the whole country, enums for location kind and travel
 * mode, and a list of overseas forecast areas. Each overseas area pairs a string resource for its
 * name with a map id.
 */
package jp.teldenia.android.namidensetsu.table;

import jp.teldenia.android.namidensetsu.R;

/**
 * 定数を保持するクラス
 */
public final class Constants {
	//地図ID一覧
	//日本の全ては00000000
    public static final String MAP_ID_WHOLE_OF_COUNTRY = "00000000";

    /**
     * 海岸・地点・ブイを表す列挙体
     */
    public enum POINT_TYPE {
        POINT,
        COAST,
        BUOY
    }

    /**
     * 車・徒歩を表す列挙体
     */
    public enum ROUTE_TYPE {
        CAR,
        WALK
    }

    /**
     * 外国用一覧
     */
    public static class ForeignData {
        /**
         * String resource id for the area's display name, resolved against Resources by the
         * caller.
         */
        public int mNameResId;
        /**
         * Eight-digit map id string, in the same form as MAP_ID_WHOLE_OF_COUNTRY.
         */
        public String mMapId;

        public ForeignData(int nameResId, String mapId) {
            mNameResId = nameResId;
            mMapId = mapId;
        }
    }

    /**
     * Seven overseas areas whose map ids run from 70000000 to 76000000, in steps of 1000000 in the
     * order listed.
     */
    public static ForeignData[] FOREIGN_DATAS = new ForeignData[]{
        new ForeignData(R.string.foreign_forecast_japan_near, "70000000"),
        new ForeignData(R.string.foreign_forecast_europe, "71000000"),
        new ForeignData(R.string.foreign_forecast_australia_west, "72000000"),
        new ForeignData(R.string.foreign_forecast_australia_east, "73000000"),
        new ForeignData(R.string.foreign_forecast_hawaii, "74000000"),
        new ForeignData(R.string.foreign_forecast_america_east, "75000000"),
        new ForeignData(R.string.foreign_forecast_america_west, "76000000")
    };
}
