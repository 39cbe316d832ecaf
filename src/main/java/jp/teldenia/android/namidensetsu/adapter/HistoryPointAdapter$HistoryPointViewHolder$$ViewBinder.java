/*
 * Binds the history-point row holder's name text and root layout to views found by resource id,
 * and clears both fields on unbind so the holder no longer refers to them.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

// ButterKnife locates this binder by its class name.
public class HistoryPointAdapter$HistoryPointViewHolder$$ViewBinder<T extends HistoryPointAdapter.HistoryPointViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws with the field name in its message if the id is absent, so a
        // layout lacking either view fails when the holder is created.
        target.mTvPointName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvPointName, "field 'mTvPointName'"), R.id.tvPointName, "field 'mTvPointName'");
        target.mLnRoot = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'"), R.id.lnRoot, "field 'mLnRoot'");
    }

    @Override
    public void unbind(T target) {
        // Both fields are cleared in the same order they were set.
        target.mTvPointName = null;
        target.mLnRoot = null;
    }
}
