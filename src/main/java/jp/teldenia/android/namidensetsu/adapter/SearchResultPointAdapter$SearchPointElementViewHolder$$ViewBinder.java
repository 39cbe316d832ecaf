/*
 * Connects the name text and root layout of a search result row to the element holder's fields,
 * and clears both fields on unbind.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SearchResultPointAdapter$SearchPointElementViewHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.SearchResultPointAdapter.SearchPointElementViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the row layout lacks tvPointName or
    // lnRoot, so both ids must exist before the holder can set its click listener.
    view = finder.findRequiredView(source, R.id.tvPointName, "field 'mTvPointName'");
    target.mTvPointName = finder.castView(view, R.id.tvPointName, "field 'mTvPointName'");
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
  }

  @Override
  public void unbind(T target) {
    target.mTvPointName = null;
    target.mLnRoot = null;
  }
}
