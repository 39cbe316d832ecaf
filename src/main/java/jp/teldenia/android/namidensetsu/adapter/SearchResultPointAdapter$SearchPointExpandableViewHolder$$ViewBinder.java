/*
 * Connects the root layout and label of the "more results" row to the expandable holder's fields,
 * and clears them on unbind.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SearchResultPointAdapter$SearchPointExpandableViewHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.SearchResultPointAdapter.SearchPointExpandableViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mLnRoot must be assigned here because the holder's constructor sets its click listener right
    // after ButterKnife.bind returns.
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
    view = finder.findRequiredView(source, R.id.tvExpandableName, "field 'mTvExpandableName'");
    target.mTvExpandableName = finder.castView(view, R.id.tvExpandableName, "field 'mTvExpandableName'");
  }

  @Override
  public void unbind(T target) {
    target.mLnRoot = null;
    target.mTvExpandableName = null;
  }
}
