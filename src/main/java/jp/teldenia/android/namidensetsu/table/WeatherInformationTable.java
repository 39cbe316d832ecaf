/*
 * Picks one rain image resource ID from a fixed three-level table. getRainImageResId buckets
 * precipitation into three levels and average temperature into three bands, uses the blink flag to
 * choose between the table's two planes, and then does a single indexed read.
 */
package jp.teldenia.android.namidensetsu.table;

import jp.teldenia.android.namidensetsu.R;

public final class WeatherInformationTable {

    /**
     * Indexed as [blink][precipitation level][temperature band], each dimension sized to the
     * indices computed below. Row 0 holds rain_01 for every band, so with no precipitation the
     * temperature has no effect.
     */
    private static final int[][][] RAIN_IMAGE_RES_IDS = new int[][][]{
            new int[][]{
                    new int[]{
                            R.mipmap.weather_information_rain_01,
                            R.mipmap.weather_information_rain_01,
                            R.mipmap.weather_information_rain_01
                    },
                    new int[]{
                            R.mipmap.weather_information_rain_02,
                            R.mipmap.weather_information_rain_04,
                            R.mipmap.weather_information_rain_06
                    },
                    new int[]{
                            R.mipmap.weather_information_rain_03,
                            R.mipmap.weather_information_rain_05,
                            R.mipmap.weather_information_rain_07
                    }
            },
            new int[][]{
                    new int[]{
                            R.mipmap.weather_information_rain_01,
                            R.mipmap.weather_information_rain_01,
                            R.mipmap.weather_information_rain_01
                    },
                    new int[]{
                            R.mipmap.weather_information_rain_02,
                            R.mipmap.weather_information_rain_04,
                            R.mipmap.weather_information_rain_06,
                    },
                    new int[]{
                            R.mipmap.weather_information_rain_03,
                            R.mipmap.weather_information_rain_05,
                            R.mipmap.weather_information_rain_07
                    }
            }
    };

    /**
     * For example, precipitation 0.3 with temperature 0.0 gives indices 1 and 1, so rain_04.
     * Precipitation 2.0 with temperature -5.0 gives 2 and 2, so rain_07. A precipitation of
     * exactly 0.5 stays at level 1.
     */
    public static int getRainImageResId(float averageTemperature, float precipitation, boolean blink) {
        int precipitationIndex = 0;
        // NaN falls through to the heaviest precipitation index
        if (!(precipitation <= 0.0f)) {
            if (precipitation <= 0.5f) {
                precipitationIndex = 1;
            } else {
                precipitationIndex = 2;
            }
        }
        int temperatureIndex = 0;
        // A temperature of exactly 3.0 falls in band 0 and exactly -1.0 in band 2. A NaN
        // temperature fails both comparisons and also falls in band 2.
        if (averageTemperature >= 3.0f) {
            temperatureIndex = 0;
        } else if (averageTemperature > -1.0f) {
            temperatureIndex = 1;
        } else {
            temperatureIndex = 2;
        }
        int resIdsIndex = blink ? 1 : 0;
        return RAIN_IMAGE_RES_IDS[resIdsIndex][precipitationIndex][temperatureIndex];
    }

}
