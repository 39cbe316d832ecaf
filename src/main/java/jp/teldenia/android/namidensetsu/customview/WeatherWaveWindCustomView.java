/*
 * Shows one weather reading (wave, wind or rain) as three stacked images: a background, an arrow
 * and a strength overlay. Each bitmap is fetched through the shared ImageLruCache from a resource
 * id looked up in DirectionTable, PowerTable or WeatherInformationTable. Construction inflates the
 * layout and binds the three image fields through the generated ViewBinder. setControlType records
 * the kind and hides the view, and a later update call fills the images and shows it again. Only
 * updateRainStatus reads the recorded kind.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.PowerTable;
import jp.teldenia.android.namidensetsu.table.WeatherInformationTable;
import jp.teldenia.android.namidensetsu.util.ImageLruCache;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * 天気・波・風の処理を行うカスタムビュークラスです。
 *
 */
public class WeatherWaveWindCustomView extends FrameLayout
{
    public static enum WEATHER_VIEW_TYPE {
        RAIN,
        WIND,
        WAVE,
    }

    /**
     * Set by setControlType. Only updateRainStatus checks it, so wave and wind updates draw
     * regardless of its value.
     */
    private WEATHER_VIEW_TYPE mType;

    /**
     * These three fields are package-visible so the generated binder can assign them and null them
     * on unbind.
     */
    ImageView imgWaveBg;

    ImageView imgWaveStrength;

    ImageView imgWaveArrow;

    public WeatherWaveWindCustomView(Context context)
    {
        super(context);
        initViews(context);
    }

    public WeatherWaveWindCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public WeatherWaveWindCustomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public WeatherWaveWindCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Passing this as the root attaches the inflated layout as children of the frame. The
        // returned view is the frame itself, which the binder then searches.
        final View view = LayoutInflater.from(context).inflate(R.layout.weather_wave_custom_view, this);
        ButterKnife.bind(this, view);
    }

    public void update()
    {

    }

    /**
     * Hides the whole view until the next update call makes it visible again.
     */
    public void setControlType(WEATHER_VIEW_TYPE type)
    {
        mType = type;
        setVisibility(INVISIBLE);
    }

    /**
     * An empty height (per OtherUtil.isEmptyString) is passed on as "0", so the lowest strength
     * image is shown instead of failing the lookup. The background comes from baseDirection and
     * the arrow from direction.
     */
    public void updateWaveStatus(String height, int direction, int baseDirection, Context context)
    {
        final String replaceHeight;
        if (OtherUtil.isEmptyString(height)) {
            replaceHeight = "0";
        } else {
            replaceHeight = height;
        }

        setVisibility(VISIBLE);

        // Restores the strength overlay, which updateRainStatus may have hidden earlier.
        imgWaveStrength.setVisibility(VISIBLE);
        imgWaveBg.setImageBitmap(ImageLruCache.getInstance().getBitmap(DirectionTable.getWeatherWaveBaseImageResId(baseDirection), context));
        imgWaveArrow.setImageBitmap(ImageLruCache.getInstance().getBitmap(DirectionTable.getWeatherWaveImageResId(direction), context));
        imgWaveStrength.setImageBitmap(ImageLruCache.getInstance().getBitmap(PowerTable.getImageResIdFromTideHeight(replaceHeight), context));
    }

    /**
     * Same flow as updateWaveStatus, using the wind tables and PowerTable's wind-speed lookup. An
     * empty speed becomes "0".
     */
    public void updateWindStatus(String speed, int direction, int baseDirection, Context context)
    {
        final String replaceHeight;
        if (OtherUtil.isEmptyString(speed)) {
            replaceHeight = "0";
        } else {
            replaceHeight = speed;
        }

        setVisibility(VISIBLE);

        imgWaveStrength.setVisibility(VISIBLE);
        imgWaveBg.setImageBitmap(ImageLruCache.getInstance().getBitmap(DirectionTable.getWeatherWindBaseImageResId(baseDirection), context));
        imgWaveArrow.setImageBitmap(ImageLruCache.getInstance().getBitmap(DirectionTable.getWeatherWindImageResId(direction), context));
        imgWaveStrength.setImageBitmap(ImageLruCache.getInstance().getBitmap(PowerTable.getImageResIdFromWindSpeed(replaceHeight), context));
    }

    /**
     * The arrow and strength overlays are cleared first, so only the background shows rain. When
     * the kind is not RAIN, a fixed image for zero duration, zero amount and night is drawn. The
     * method then returns without touching visibility, so after setControlType the view stays
     * hidden.
     */
    public void updateRainStatus(String amount, String duration, boolean isDay, Context context)
    {
        imgWaveArrow.setImageBitmap(null);
        imgWaveStrength.setVisibility(INVISIBLE);

        if (mType != WEATHER_VIEW_TYPE.RAIN) {
            imgWaveBg.setImageBitmap(ImageLruCache.getInstance().getBitmap(WeatherInformationTable.getRainImageResId(0.0f, 0.0f, false), context));
            return ;
        }

        final float amountValue;
        final float durationValue;

        // Empty inputs count as "0" before parsing. Text that is not a number hides the view and
        // leaves the images already cleared. For example, amount "" and duration "3.5" give
        // amountValue 0.0 and durationValue 3.5.
        try {
            String replaceAmount;
            if (OtherUtil.isEmptyString(amount)) {
                replaceAmount = "0";
            } else {
                replaceAmount = amount;
            }


            // nullの場合は0としてあつかう
            String replaceDuration;
            if (OtherUtil.isEmptyString(duration)) {
                replaceDuration = "0";
            } else {
                replaceDuration = duration;
            }

            amountValue = Float.parseFloat(replaceAmount);
            durationValue = Float.parseFloat(replaceDuration);
        } catch (NumberFormatException e) {
            setVisibility(INVISIBLE);
            return ;
        }

        // Duration is passed before amount here, the reverse of this method's parameter order.
        imgWaveBg.setImageBitmap(ImageLruCache.getInstance().getBitmap(WeatherInformationTable.getRainImageResId(durationValue, amountValue, isDay), context));
        setVisibility(VISIBLE);
    }

    /**
     * Maps a wave height to a level from 1 to 5 by upper bounds 0, 0.3, 0.6 and 1.3. For example,
     * "0.5" gives 3, "1.3" gives 4 and "2" gives 5. Unparsable text gives -1.
     */
    private int getWaveStrengthId(String text)
    {
        float wave;
        try {
            wave = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return -1;
        }

        if (wave <= 0.0f) {
            return 1;
        } else if (wave <= 0.3f) {
            return 2;
        } else if (wave <= 0.6f) {
            return 3;
        } else if (wave <= 1.3f) {
            return 4;
        }

        return 5;
    }

    /**
     * Maps a wind speed to a level from 1 to 5 by upper bounds 2, 4, 6 and 9. For example, "5"
     * gives 3 and "9.5" gives 5. Unparsable text gives -1.
     */
    private int getWindStrengthId(String text)
    {
        float  wind;
        try {
            wind = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return -1;
        }

        if (wind <= 2.0f) {
            return 1;
        } else if (wind <= 4.0f) {
            return 2;
        } else if (wind <= 6.0f) {
            return 3;
        } else if (wind <= 9.0f) {
            return 4;
        }

        return 5;
    }
}
