/*
 * Connects the header row's title text to mTextTitle. A missing tvSearchPointResultTitle id fails
 * at bind time, and unbind sets the field back to null.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SearchResultPointAdapter$SearchPointHeaderTitleHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.SearchResultPointAdapter.SearchPointHeaderTitleHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvSearchPointResultTitle, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.tvSearchPointResultTitle, "field 'mTextTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mTextTitle = null;
  }
}
