/*
 * Binds the four views of one history row, ViewHistoryPoint, from its inflated row layout and
 * clears them again in unbind; the fields are written directly, which is why they are not private
 * in the row class.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class HistoryMainFragment$ViewHistoryPoint$$ViewBinder<T extends HistoryMainFragment.ViewHistoryPoint> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is required, so a row layout missing any of them makes bind fail rather than leave a
    // field null.
    view = finder.findRequiredView(source, R.id.tvPointName, "field 'mTvPointName'");
    target.mTvPointName = finder.castView(view, R.id.tvPointName, "field 'mTvPointName'");
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
    view = finder.findRequiredView(source, R.id.imvDivider, "field 'mImvDivider'");
    target.mImvDivider = finder.castView(view, R.id.imvDivider, "field 'mImvDivider'");
    view = finder.findRequiredView(source, R.id.imvNext, "field 'mImvNext'");
    target.mImvNext = finder.castView(view, R.id.imvNext, "field 'mImvNext'");
  }

  @Override public void unbind(T target) {
    // Clearing all four fields drops the row's references to its child views.
    target.mTvPointName = null;
    target.mLnRoot = null;
    target.mImvDivider = null;
    target.mImvNext = null;
  }
}
