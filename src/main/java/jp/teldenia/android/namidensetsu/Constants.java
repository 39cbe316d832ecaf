/*
 * Holds app-wide constants: the map ID for the whole country, a fixed table pairing a string
 * resource for each foreign forecast area with its eight-digit map ID, and the two route kinds.
 */
package jp.teldenia.android.namidensetsu;

public class Constants {
	public static final String MAP_ID_WHOLE_OF_COUNTRY = "00000000"; // 全国
	
	public static class ForeignData {
		public int mNameResId;
		public String mMapId;
		
		public ForeignData(int nameResId, String mapId) {
			mNameResId = nameResId;
			mMapId = mapId;
		}
	}
	/**
	 * Entries are listed in display order. Each ID follows the pattern of a two-digit area prefix
	 * and six zeros, continuing from 70000000.
	 */
	public static ForeignData[] FOREIGN_DATAS = {
		new ForeignData(R.string.foreign_forecast_japan_near, "70000000"),
		new ForeignData(R.string.foreign_forecast_europe, "71000000"),
		new ForeignData(R.string.foreign_forecast_australia_west, "72000000"),
		new ForeignData(R.string.foreign_forecast_australia_east, "73000000"),
		new ForeignData(R.string.foreign_forecast_hawaii, "74000000"),
		new ForeignData(R.string.foreign_forecast_america_east, "75000000"),
		new ForeignData(R.string.foreign_forecast_america_west, "76000000")
	};

    public enum ROUTE_TYPE {
        CAR,
        WALK
    }

}
