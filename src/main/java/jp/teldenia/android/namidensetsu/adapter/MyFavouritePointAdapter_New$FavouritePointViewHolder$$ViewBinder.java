/*
 * Binds the views of one favourite-point row layout to the sixteen fields of a
 * FavouritePointViewHolder, and clears those fields again. ButterKnife.bind on a
 * FavouritePointViewHolder, called in its constructor, runs bind with the inflated row as source.
 * bind looks each view up by resource id and assigns it, casting it where the field is narrower
 * than View. unbind sets the same sixteen fields back to null.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WeatherWaveWindCustomView;

public class MyFavouritePointAdapter_New$FavouritePointViewHolder$$ViewBinder<T extends MyFavouritePointAdapter_New.FavouritePointViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, which fails with the quoted field description if
     * the layout lacks that id, so a missing view fails binding at once rather than leaving a null
     * field to fail later.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layoutRoot, "field 'mRootView'");
        // The root keeps the plain View type, so it needs no cast; the holder only uses it for
        // click handling and invalidate.
        target.mRootView = view;
        view = finder.findRequiredView(source, R.id.txtPointName, "field 'mTxtPointName'");
        // castView converts the found view to the field's declared type; if the layout declares a
        // different widget class under this id, binding fails here.
        target.mTxtPointName = finder.castView(view, R.id.txtPointName, "field 'mTxtPointName'");
        view = finder.findRequiredView(source, R.id.txtUpdateTime, "field 'mTxtPointUpdateTime'");
        target.mTxtPointUpdateTime = finder.castView(view, R.id.txtUpdateTime, "field 'mTxtPointUpdateTime'");
        view = finder.findRequiredView(source, R.id.txtRainFall, "field 'mTxtRainFall'");
        target.mTxtRainFall = finder.castView(view, R.id.txtRainFall, "field 'mTxtRainFall'");
        view = finder.findRequiredView(source, R.id.txtRainTemperature, "field 'mTxtRainTemperature'");
        target.mTxtRainTemperature = finder.castView(view, R.id.txtRainTemperature, "field 'mTxtRainTemperature'");
        view = finder.findRequiredView(source, R.id.txtRainThunder, "field 'mTxtRainThunder'");
        target.mTxtRainThunder = finder.castView(view, R.id.txtRainThunder, "field 'mTxtRainThunder'");
        view = finder.findRequiredView(source, R.id.imgForeCastRain, "field 'mImgRain'");
        // The rain, wind and wave images are WeatherWaveWindCustomView, which the holder drives
        // with setControlType and the update methods; only the moon image is a plain ImageView.
        target.mImgRain = finder.castView(view, R.id.imgForeCastRain, "field 'mImgRain'");
        view = finder.findRequiredView(source, R.id.imgForeCastWind, "field 'mImgWind'");
        target.mImgWind = finder.castView(view, R.id.imgForeCastWind, "field 'mImgWind'");
        view = finder.findRequiredView(source, R.id.imgForeCastWave, "field 'mImgWave'");
        target.mImgWave = finder.castView(view, R.id.imgForeCastWave, "field 'mImgWave'");
        view = finder.findRequiredView(source, R.id.imgForeCastMoon, "field 'mImgMoon'");
        target.mImgMoon = finder.castView(view, R.id.imgForeCastMoon, "field 'mImgMoon'");
        view = finder.findRequiredView(source, R.id.txtWindFieldValue, "field 'mTxtWindFieldValue'");
        target.mTxtWindFieldValue = finder.castView(view, R.id.txtWindFieldValue, "field 'mTxtWindFieldValue'");
        view = finder.findRequiredView(source, R.id.txtWaveFieldValue, "field 'mTxtWaveFieldValue'");
        target.mTxtWaveFieldValue = finder.castView(view, R.id.txtWaveFieldValue, "field 'mTxtWaveFieldValue'");
        view = finder.findRequiredView(source, R.id.txtTideStartTimeValue, "field 'mTxtTideStartTimeValue'");
        target.mTxtTideStartTimeValue = finder.castView(view, R.id.txtTideStartTimeValue, "field 'mTxtTideStartTimeValue'");
        view = finder.findRequiredView(source, R.id.txtTideEndTimeValue, "field 'mTxtTideEndTimeValue'");
        target.mTxtTideEndTimeValue = finder.castView(view, R.id.txtTideEndTimeValue, "field 'mTxtTideEndTimeValue'");
        view = finder.findRequiredView(source, R.id.txtSeaTemperatureFieldValue1, "field 'mTxtSeaTemperatureFieldValue1'");
        target.mTxtSeaTemperatureFieldValue1 = finder.castView(view, R.id.txtSeaTemperatureFieldValue1, "field 'mTxtSeaTemperatureFieldValue1'");
        view = finder.findRequiredView(source, R.id.txtSeaTemperatureFieldValue2, "field 'mTxtSeaTemperatureFieldValue2'");
        target.mTxtSeaTemperatureFieldValue2 = finder.castView(view, R.id.txtSeaTemperatureFieldValue2, "field 'mTxtSeaTemperatureFieldValue2'");
    }

    /**
     * Releases every view reference that bind set, so the holder must be bound again before any of
     * these fields is used.
     */
    @Override public void unbind(T target) {
        target.mRootView = null;
        target.mTxtPointName = null;
        target.mTxtPointUpdateTime = null;
        target.mTxtRainFall = null;
        target.mTxtRainTemperature = null;
        target.mTxtRainThunder = null;
        target.mImgRain = null;
        target.mImgWind = null;
        target.mImgWave = null;
        target.mImgMoon = null;
        target.mTxtWindFieldValue = null;
        target.mTxtWaveFieldValue = null;
        target.mTxtTideStartTimeValue = null;
        target.mTxtTideEndTimeValue = null;
        target.mTxtSeaTemperatureFieldValue1 = null;
        target.mTxtSeaTemperatureFieldValue2 = null;
    }
}
