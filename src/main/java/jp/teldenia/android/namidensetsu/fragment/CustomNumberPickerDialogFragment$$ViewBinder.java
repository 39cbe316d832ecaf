/*
 * Copies four views from an inflated layout into the picker fragment's package-private fields by
 * resource id, and clears them again on unbind. findRequiredView fails with the quoted field
 * description when an id is missing, and castView converts each view to its field's type.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

@SuppressWarnings("unchecked")
public class CustomNumberPickerDialogFragment$$ViewBinder<T extends CustomNumberPickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated layout passed to ButterKnife.bind; each required lookup is followed by
   * a cast into the matching field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.npicker1, "field 'nPicker1'");
    target.nPicker1 = finder.castView(view, R.id.npicker1, "field 'nPicker1'");
    view = (View) finder.findRequiredView(source, R.id.npicker2, "field 'nPicker2'");
    target.nPicker2 = finder.castView(view, R.id.npicker2, "field 'nPicker2'");
    view = (View) finder.findRequiredView(source, R.id.txtText1, "field 'mtxtText1'");
    target.mtxtText1 = finder.castView(view, R.id.txtText1, "field 'mtxtText1'");
    view = (View) finder.findRequiredView(source, R.id.txtText2, "field 'mtxtText2'");
    target.mtxtText2 = finder.castView(view, R.id.txtText2, "field 'mtxtText2'");
  }

  /**
   * Sets all four view fields to null so the fragment no longer holds those views.
   */
  @Override public void unbind(final T target) {
    target.nPicker1 = null;
    target.nPicker2 = null;
    target.mtxtText1 = null;
    target.mtxtText2 = null;
  }
}
