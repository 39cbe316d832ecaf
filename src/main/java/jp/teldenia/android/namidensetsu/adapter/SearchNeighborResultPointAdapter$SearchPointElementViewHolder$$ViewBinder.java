/*
 * Binds the point-name text and the root layout of a search result row into
 * SearchPointElementViewHolder by resource id, converting each view to its field type, and unbind
 * nulls both fields again.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SearchNeighborResultPointAdapter$SearchPointElementViewHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.SearchNeighborResultPointAdapter.SearchPointElementViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvPointName, "field 'mTvPointName'");
    target.mTvPointName = finder.castView(view, R.id.tvPointName, "field 'mTvPointName'");
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
  }

  @Override public void unbind(T target) {
    target.mTvPointName = null;
    target.mLnRoot = null;
  }
}
