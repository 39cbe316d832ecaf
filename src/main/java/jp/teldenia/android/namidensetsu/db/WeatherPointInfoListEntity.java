/*
 * In-memory view model for one weather point, not an ORMLite table: raw values are set as public
 * strings and IDs, and the getters turn some of them into styled SpannableStrings through
 * ViewUtil.formatStyles. Each getter builds its text on the first call and caches it in a private
 * field. Later calls return that same object even if the source string has changed. The Context
 * argument is used only when the cache is empty.
 */
package jp.teldenia.android.namidensetsu.db;

import android.content.Context;
import android.text.SpannableString;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント情報
 */
public class WeatherPointInfoListEntity {

    /** ポイントID */
    public String mPointId;

    /** ポイント名 */
    public String mName;

    /** 月相画像のリソースID */
    public int mMoonPhareResId;

    /** ポイントの風向ID */
    public int mWindDirectionId;

    /** ポイントの潮流方向ID */
    public int mTideDirectionId;

    /** ポイントの方向ID */
    public int mPointDirectionId;

    /** ポイントの気温 */
    public String mTemperature;

    /** ポイントの降雨強度 */
    public String mRainLevel;

    /** ポイントの風速 */
    public String mWindSpeed;

    /** ポイントの水温 */
    public String mSeaTemperature;

    /** ポイントの水温変化 */
    public String mSeaTemperatureChange;

    /** ポイントの潮位 */
    public String mTideHeight;

    /** ポイントの更新時間 */
    public String mUpdateTime;

    /** データ変更フラグ */
    public boolean mDataChange;

    /** ポイントの波情報の値 */
    public String mWaveFieldValueText;

    /** ポイントの風情報の値 */
    public String mWindFieldValueText;

    /** ポイントの降水量の値 */
    public String mRainFallValueText;

    /** ポイントの雷情報の値 */
    public String mThunderValueText;

    /** ポイントの潮汐の開始時間 */
    public String mTideFieldStartTimeText;

    /** ポイントの潮汐の終了時間 */
    public String mTideFieldEndTimeText;

    /** ポイントの雨情報の雷の値 */
    public String mRainThunderValueText;

    /** ポイントの雨情報の気温の値 */
    public String mRainTemperatureValueText;

    /**
     * Lazily filled caches for the getters below, where null means not yet built; nothing resets
     * them, so changing a source field after the first call does not change the returned text.
     */
    private SpannableString seaTemperatureFieldValue1Text;
    private SpannableString seaTemperatureFieldValue2Text;
    private SpannableString windFieldValueText;
    private SpannableString waveFieldValueText;
    private SpannableString rainFallText;
    private SpannableString rainTemperatureText;

    /**
     * コンストラクタ。<br>
     */
    public WeatherPointInfoListEntity() {
    }

    /**
     * Built from mSeaTemperature with the degree Celsius unit; e.g. a first call with "18.5"
     * caches the result, and a later call after the field changes still returns the value built
     * from "18.5".
     */
    public SpannableString getSeaTemperatureFieldValue1Text(Context context) {
        // Only null is tested, so a null result from formatStyles is rebuilt on every call.
        if (seaTemperatureFieldValue1Text == null) {
            seaTemperatureFieldValue1Text = ViewUtil.formatStyles(context, this.mSeaTemperature,
                    R.style.weather_textview_sub_style, new String[]{"\u2103"});
        }
        return seaTemperatureFieldValue1Text;
    }

    /**
     * Same caching for mSeaTemperatureChange with the same Celsius unit, so both sea temperature
     * texts are formatted alike.
     */
    public SpannableString getSeaTemperatureFieldValue2Text(Context context) {
        if (seaTemperatureFieldValue2Text == null) {
            seaTemperatureFieldValue2Text = ViewUtil.formatStyles(context, this.mSeaTemperatureChange,
                    R.style.weather_textview_sub_style, new String[]{"\u2103"});
        }
        return seaTemperatureFieldValue2Text;
    }

    /**
     * Reads mWindFieldValueText, not mWindSpeed, with m/s as the unit string.
     */
    public SpannableString getWindFieldValueText(Context context) {
        if (windFieldValueText == null) {
            windFieldValueText = ViewUtil.formatStyles(context, this.mWindFieldValueText,
                    R.style.weather_textview_sub_style, new String[]{"m/s"});
        }
        return windFieldValueText;
    }

    /**
     * Passes two unit strings, m and s, so one value text can carry both units.
     */
    public SpannableString getWaveFieldValueText(Context context) {
        if (waveFieldValueText == null) {
            waveFieldValueText = ViewUtil.formatStyles(context, this.mWaveFieldValueText,
                    R.style.weather_textview_sub_style, new String[]{"m", "s"});
        }
        return waveFieldValueText;
    }

    /**
     * Reads mRainFallValueText, not mRainLevel, with mm/h as the unit.
     */
    public SpannableString getRainFallText(Context context) {
        if (rainFallText == null) {
            rainFallText = ViewUtil.formatStyles(context, this.mRainFallValueText,
                    R.style.weather_textview_sub_style, new String[]{"mm/h"});
        }
        return rainFallText;
    }

    /**
     * Reads mRainTemperatureValueText, not mTemperature, with the Celsius unit.
     */
    public SpannableString getRainTemperatureText(Context context) {
        if (rainTemperatureText == null) {
            rainTemperatureText = ViewUtil.formatStyles(context, this.mRainTemperatureValueText,
                    R.style.weather_textview_sub_style, new String[]{"\u2103"});
        }
        return rainTemperatureText;
    }
}
