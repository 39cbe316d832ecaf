/*
 * Binds each view of a favourite-point row into its holder's fields by resource id, and clears
 * those fields again. bind looks up every id in the source through the finder and, except for the
 * plain root view, converts the found view to the field's declared type with castView. Required
 * lookups throw when an id is missing from the layout, and the quoted field description appears in
 * that error. unbind nulls the same sixteen fields so the holder stops referencing its views.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WeatherWaveWindCustomView;

/**
 * The type bound T limits this binder to FavouritePointViewHolder, whose package-visible fields it
 * writes directly.
 */
public class MyFavouritePointAdapter$FavouritePointViewHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.MyFavouritePointAdapter.FavouritePointViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mRootView is declared as a plain View, so it is stored without castView; the holder later
    // attaches its click listener to it.
    view = finder.findRequiredView(source, R.id.layoutRoot, "field 'mRootView'");
    target.mRootView = view;
    view = finder.findRequiredView(source, R.id.txtPointName, "field 'mTxtPointName'");
    target.mTxtPointName = finder.castView(view, R.id.txtPointName, "field 'mTxtPointName'");
    view = finder.findRequiredView(source, R.id.txtUpdateTime, "field 'mTxtPointUpdateTime'");
    target.mTxtPointUpdateTime = finder.castView(view, R.id.txtUpdateTime, "field 'mTxtPointUpdateTime'");
    view = finder.findRequiredView(source, R.id.txtRainFall, "field 'mTxtRainFall'");
    target.mTxtRainFall = finder.castView(view, R.id.txtRainFall, "field 'mTxtRainFall'");
    view = finder.findRequiredView(source, R.id.txtRainTemperature, "field 'mTxtRainTemperature'");
    target.mTxtRainTemperature = finder.castView(view, R.id.txtRainTemperature, "field 'mTxtRainTemperature'");
    view = finder.findRequiredView(source, R.id.txtRainThunder, "field 'mTxtRainThunder'");
    target.mTxtRainThunder = finder.castView(view, R.id.txtRainThunder, "field 'mTxtRainThunder'");
    // The three forecast ids are cast to WeatherWaveWindCustomView, the declared field type; a
    // layout that uses another widget class for these ids fails here instead of at first use.
    view = finder.findRequiredView(source, R.id.imgForeCastRain, "field 'mImgRain'");
    target.mImgRain = finder.castView(view, R.id.imgForeCastRain, "field 'mImgRain'");
    view = finder.findRequiredView(source, R.id.imgForeCastWind, "field 'mImgWind'");
    target.mImgWind = finder.castView(view, R.id.imgForeCastWind, "field 'mImgWind'");
    view = finder.findRequiredView(source, R.id.imgForeCastWave, "field 'mImgWave'");
    target.mImgWave = finder.castView(view, R.id.imgForeCastWave, "field 'mImgWave'");
    // The moon id is cast to a plain ImageView, since the holder only sets a bitmap on it.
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
    // The two sea temperature ids go to two separate fields, and each is bound on its own.
    view = finder.findRequiredView(source, R.id.txtSeaTemperatureFieldValue1, "field 'mTxtSeaTemperatureFieldValue1'");
    target.mTxtSeaTemperatureFieldValue1 = finder.castView(view, R.id.txtSeaTemperatureFieldValue1, "field 'mTxtSeaTemperatureFieldValue1'");
    view = finder.findRequiredView(source, R.id.txtSeaTemperatureFieldValue2, "field 'mTxtSeaTemperatureFieldValue2'");
    target.mTxtSeaTemperatureFieldValue2 = finder.castView(view, R.id.txtSeaTemperatureFieldValue2, "field 'mTxtSeaTemperatureFieldValue2'");
  }

  /**
   * Every field assigned in bind is reset here, one line each, so bind and unbind must be edited
   * together when a field is added or removed.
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
