/*
 * Binds the wave alarm setting row: point name text, delete and edit buttons, and root layout.
 * Both buttons forward their clicks to the holder's onClick, which tells them apart by view id.
 * unbind clears all four fields, but the listeners already attached to the button views stay in
 * place.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.teldenia.android.namidensetsu.R;

public class SettingWaveAlarmAdapter$SettingPointViewHolder$$ViewBinder<T extends jp.teldenia.android.namidensetsu.adapter.SettingWaveAlarmAdapter.SettingPointViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtPointName, "field 'mTxtPointName'");
    target.mTxtPointName = finder.castView(view, R.id.txtPointName, "field 'mTxtPointName'");
    view = finder.findRequiredView(source, R.id.btnDelete, "field 'mBtnDelete' and method 'onClick'");
    target.mBtnDelete = finder.castView(view, R.id.btnDelete, "field 'mBtnDelete'");
    // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive in quick succession
    // and passes the accepted click on to target.onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.btnEdit, "field 'mBtnEdit' and method 'onClick'");
    target.mBtnEdit = finder.castView(view, R.id.btnEdit, "field 'mBtnEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View clicked
        ) {
          target.onClick(clicked);
        }
      });
    // The root layout is bound as a field only. No click listener is attached to it here.
    view = finder.findRequiredView(source, R.id.lnRoot, "field 'mLnRoot'");
    target.mLnRoot = finder.castView(view, R.id.lnRoot, "field 'mLnRoot'");
  }

  @Override
  public void unbind(T target) {
    target.mTxtPointName = null;
    target.mBtnDelete = null;
    target.mBtnEdit = null;
    target.mLnRoot = null;
  }
}
