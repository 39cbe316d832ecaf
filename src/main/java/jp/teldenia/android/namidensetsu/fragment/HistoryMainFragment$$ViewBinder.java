/*
 * Binds the three view fields of HistoryMainFragment: bind looks up each id in source, casts the
 * view to the field's type and assigns it, and unbind clears the same fields.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;

public class HistoryMainFragment$$ViewBinder<T extends HistoryMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the layout passed to ButterKnife.bind must
    // contain all three views.
    view = finder.findRequiredView(source, R.id.my_tide_information_advertise, "field 'mAdvertise'");
    target.mAdvertise = finder.castView(view, R.id.my_tide_information_advertise, "field 'mAdvertise'");
    view = finder.findRequiredView(source, R.id.lnlisHistoryPoint, "field 'mLnlisHistoryPoint'");
    target.mLnlisHistoryPoint = finder.castView(view, R.id.lnlisHistoryPoint, "field 'mLnlisHistoryPoint'");
    view = finder.findRequiredView(source, R.id.lnRootListPoint, "field 'mLnRootListPoint'");
    target.mLnRootListPoint = finder.castView(view, R.id.lnRootListPoint, "field 'mLnRootListPoint'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the fragment's references to the views.
    target.mAdvertise = null;
    target.mLnlisHistoryPoint = null;
    target.mLnRootListPoint = null;
  }
}
