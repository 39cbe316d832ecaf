/*
 * Binds the search-condition container and the search button of MainConditionSearchCustomView from
 * a source view. ButterKnife's Finder looks up each id as a required view and casts it to the
 * field's type. unbind sets both fields back to null, so the target no longer holds those views.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class MainConditionSearchCustomView$$ViewBinder<T extends jp.teldenia.android.namidensetsu.customview.MainConditionSearchCustomView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lnSearchCondition, "field 'mLnSearchCondition'");
    target.mLnSearchCondition = finder.castView(view, R.id.lnSearchCondition, "field 'mLnSearchCondition'");
    view = finder.findRequiredView(source, R.id.btnSearch, "field 'mBtnSearch'");
    target.mBtnSearch = finder.castView(view, R.id.btnSearch, "field 'mBtnSearch'");
  }

  @Override public void unbind(T target) {
    target.mLnSearchCondition = null;
    target.mBtnSearch = null;
  }
}
