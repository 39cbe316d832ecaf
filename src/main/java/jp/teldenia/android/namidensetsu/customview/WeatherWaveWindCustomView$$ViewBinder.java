/*
 * Butter Knife binder run by ButterKnife.bind on a WeatherWaveWindCustomView. It looks up three
 * required child views by id in the source, casts each to its field's type and stores it on the
 * target. unbind nulls the same three fields.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class WeatherWaveWindCustomView$$ViewBinder<T extends jp.teldenia.android.namidensetsu.customview.WeatherWaveWindCustomView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgWaveBg, "field 'imgWaveBg'");
    target.imgWaveBg = finder.castView(view, R.id.imgWaveBg, "field 'imgWaveBg'");
    view = finder.findRequiredView(source, R.id.imgWaveStrength, "field 'imgWaveStrength'");
    target.imgWaveStrength = finder.castView(view, R.id.imgWaveStrength, "field 'imgWaveStrength'");
    // The imgWavePoint id fills the imgWaveArrow field. The quoted description names that field
    // when the view is missing.
    view = finder.findRequiredView(source, R.id.imgWavePoint, "field 'imgWaveArrow'");
    target.imgWaveArrow = finder.castView(view, R.id.imgWavePoint, "field 'imgWaveArrow'");
  }

  @Override public void unbind(T target) {
    target.imgWaveBg = null;
    target.imgWaveStrength = null;
    target.imgWaveArrow = null;
  }
}
