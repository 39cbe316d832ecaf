/*
 * Binds MyHomeFragment_new's settings button: bind finds the view with the btnSetting id in the
 * source, casts it and stores it in the target's field, and unbind clears that field again.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

// Generated code from Butter Knife. Do not modify!
public class MyHomeFragment_new$$ViewBinder<T extends jp.teldenia.android.namidensetsu.fragment.MyHomeFragment_new> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The field description is the text used in the error if the view is absent.
    view = finder.findRequiredView(source, R.id.btnSetting, "field 'btnSetting'");
    target.btnSetting = finder.castView(view, R.id.btnSetting, "field 'btnSetting'");
  }

  @Override public void unbind(T target) {
    target.btnSetting = null;
  }
}
