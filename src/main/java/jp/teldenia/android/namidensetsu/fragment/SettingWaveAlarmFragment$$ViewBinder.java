/*
 * Binds six views from an inflated layout into the package-visible fields of
 * SettingWaveAlarmFragment and clears them again. bind looks up each view by resource id in
 * source, casts it to the field's type and assigns it. unbind nulls the same six fields so the
 * fragment stops holding the view hierarchy. The fragment calls ButterKnife.bind right after
 * inflating its root, so bind must run before any code that reads these fields.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SettingWaveAlarmFragment$$ViewBinder<T extends jp.teldenia.android.namidensetsu.fragment.SettingWaveAlarmFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each assignment finds the view by id in source and casts it to the field type. The
        // quoted field description goes into the error ButterKnife raises when the id is absent or
        // the view has another type.
        target.rvListSettingPoint = (RecyclerView) finder.castView((View) finder.findRequiredView(source,
                R.id.rvListSettingPoint, "field 'rvListSettingPoint'"), R.id.rvListSettingPoint, "field 'rvListSettingPoint'");
        target.mCbSendMail = (CheckBox) finder.castView((View) finder.findRequiredView(source,
                R.id.cbSendMail, "field 'mCbSendMail'"), R.id.cbSendMail, "field 'mCbSendMail'");
        target.mCbSendPush = (CheckBox) finder.castView((View) finder.findRequiredView(source,
                R.id.cbSendPush, "field 'mCbSendPush'"), R.id.cbSendPush, "field 'mCbSendPush'");
        target.mHeaderListLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.llHeaderList, "field 'mHeaderListLayout'"), R.id.llHeaderList, "field 'mHeaderListLayout'");
        target.mTxtNoSettingData = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.txtNoSettingData, "field 'mTxtNoSettingData'"), R.id.txtNoSettingData, "field 'mTxtNoSettingData'");
        target.mImvDivider = (ImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.imvDivider, "field 'mImvDivider'"), R.id.imvDivider, "field 'mImvDivider'");
    }

    /**
     * Nulls exactly the fields that bind assigns. After this the target must not touch them until
     * it is bound again.
     */
    @Override public void unbind(T target) {
        target.rvListSettingPoint = null;
        target.mCbSendMail = null;
        target.mCbSendPush = null;
        target.mHeaderListLayout = null;
        target.mTxtNoSettingData = null;
        target.mImvDivider = null;
    }
}
