/*
 * Binds the root layout and the "more results" text of the expander row into
 * SearchPointExpandableViewHolder by resource id, converting each found view to its field type;
 * unbind nulls both fields so the holder drops its views.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SearchNeighborResultPointAdapter$SearchPointExpandableViewHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.SearchNeighborResultPointAdapter.SearchPointExpandableViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
    view = finder.findRequiredView(source, R.id.tvExpandableName, "field 'mTvExpandableName'");
    target.mTvExpandableName = finder.castView(view, R.id.tvExpandableName, "field 'mTvExpandableName'");
  }

  @Override public void unbind(T target) {
    target.mLnRoot = null;
    target.mTvExpandableName = null;
  }
}
