/*
 * Binds one CheckBoxConditionView cell to its inflated layout. The category check box, the root
 * layout, and the column and row divider images are each found by id as required views and cast
 * into the matching fields. bind and unbind handle the same four fields, so a field added to the
 * cell needs a line in both methods.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class MainConditionSearchCustomView$CheckBoxConditionView$$ViewBinder<T extends jp.teldenia.android.namidensetsu.customview.MainConditionSearchCustomView.CheckBoxConditionView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cbCategoryName, "field 'mCbCategoryName'");
    target.mCbCategoryName = finder.castView(view, R.id.cbCategoryName, "field 'mCbCategoryName'");
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
    view = finder.findRequiredView(source, R.id.imvDividerColum, "field 'mImvDividerColum'");
    target.mImvDividerColum = finder.castView(view, R.id.imvDividerColum, "field 'mImvDividerColum'");
    view = finder.findRequiredView(source, R.id.imvDivider, "field 'mImvDivider'");
    target.mImvDivider = finder.castView(view, R.id.imvDivider, "field 'mImvDivider'");
  }

  /**
   * Clears every bound reference so the cell no longer holds its child views.
   */
  @Override public void unbind(T target) {
    target.mCbCategoryName = null;
    target.mLnRoot = null;
    target.mImvDividerColum = null;
    target.mImvDivider = null;
  }
}
