/*
 * Binds the two views of VideoHistoryDialogFragment from the inflated layout and clears them again
 * on unbind.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class VideoHistoryDialogFragment$$ViewBinder<T extends jp.teldenia.android.namidensetsu.fragment.VideoHistoryDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView looks up each view by id in source, using the field description in its
    // error, and castView casts the view to the field's type.
    target.mRvListVideoHistory = finder.castView((View) finder.findRequiredView(source, R.id.rvListVideoHistory, "field 'mRvListVideoHistory'"), R.id.rvListVideoHistory, "field 'mRvListVideoHistory'");
    target.mTvTitle = finder.castView((View) finder.findRequiredView(source, R.id.login_modal_window_title, "field 'mTvTitle'"), R.id.login_modal_window_title, "field 'mTvTitle'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null drops the fragment's references to the views after unbind.
    target.mRvListVideoHistory = null;
    target.mTvTitle = null;
  }
}
