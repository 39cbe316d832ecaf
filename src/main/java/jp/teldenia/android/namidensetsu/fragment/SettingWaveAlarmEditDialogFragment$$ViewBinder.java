/*
 * Connects SettingWaveAlarmEditDialogFragment to the views of an inflated layout. bind looks up
 * each view by resource id and casts it into the fragment's matching field. It also sends the four
 * use checkboxes to the fragment's onCheckedChanged, and the five value texts and three buttons to
 * its onClick. unbind sets every field that bind assigned back to null. The fragment's fields are
 * usable only after bind has run against the inflated root view.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.DropDownSelectorCustomView;

/**
 * The type bound lets one binder fill the fields of this fragment or of any subclass of it. Every
 * access goes straight to target's package-visible fields, which works because the binder sits in
 * the same package.
 */
public class SettingWaveAlarmEditDialogFragment$$ViewBinder<T extends SettingWaveAlarmEditDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by resource id in source through finder, which hides whether source is a
   * View, an Activity or a Dialog. findRequiredView throws when the id is absent, and castView
   * throws when the view is not of the field's type; both put the quoted description in the
   * message. A failure stops bind partway: fields assigned above it stay set and the rest are
   * untouched. Removing or retyping any of these ids in the layout therefore fails here at bind
   * time rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The point-name text needs only a field, so the found view is cast and assigned in one
    // expression without being kept in view.
    target.mTxtPointName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtPointName, "field 'mTxtPointName'"), R.id.txtPointName, "field 'mTxtPointName'");
    // Reused for each id that needs both a field and a listener, so a single lookup serves both
    // the cast and the listener registration.
    View view;
    // The description names both the field and the method, so an error message for this id shows
    // every use that depends on it.
    view = (View) finder.findRequiredView(source, R.id.chkWindUse, "field 'mChkWindUse' and method 'onCheckedChanged'");
    target.mChkWindUse = (CheckBox) finder.castView(view, R.id.chkWindUse, "field 'mChkWindUse'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Passes the button and its new state on unchanged. All four use checkboxes share this one
        // target method, which tells them apart only by the parent group of the button it
        // receives.
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    // Wired the same way as the wind checkbox. Replacing this listener elsewhere would cut the box
    // off from the enable and disable logic of its group.
    view = (View) finder.findRequiredView(source, R.id.chkWaveUse, "field 'mChkWaveUse' and method 'onCheckedChanged'");
    target.mChkWaveUse = (CheckBox) finder.castView(view, R.id.chkWaveUse, "field 'mChkWaveUse'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.chkRainUse, "field 'mChkRainUse' and method 'onCheckedChanged'");
    target.mChkRainUse = (CheckBox) finder.castView(view, R.id.chkRainUse, "field 'mChkRainUse'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.chkTemperatureUse, "field 'mChkTemperatureUse' and method 'onCheckedChanged'");
    target.mChkTemperatureUse = (CheckBox) finder.castView(view, R.id.chkTemperatureUse, "field 'mChkTemperatureUse'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    // The condition group gets no listener; the fragment reads its checked id only when it builds
    // the confirm pane.
    target.mRgCondition = (RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.rGCondition, "field 'mRgCondition'"), R.id.rGCondition, "field 'mRgCondition'");
    // The four delivery-time checkboxes are plain fields with no listener, read only when the
    // confirm pane is built.
    target.mChkAm0 = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.chkAm0, "field 'mChkAm0'"), R.id.chkAm0, "field 'mChkAm0'");
    target.mChkAm7 = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.chkAm7, "field 'mChkAm7'"), R.id.chkAm7, "field 'mChkAm7'");
    target.mChkPm1 = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.chkPm1, "field 'mChkPm1'"), R.id.chkPm1, "field 'mChkPm1'");
    target.mChkPm7 = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.chkPm7, "field 'mChkPm7'"), R.id.chkPm7, "field 'mChkPm7'");
    // The seven dropdown selectors get no listener here. The fragment attaches its own selection
    // listeners after binding, so a selector is fully usable only after both steps.
    target.mDdWindDirection = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_wind_direction, "field 'mDdWindDirection'"), R.id.drop_down_selector_wind_direction, "field 'mDdWindDirection'");
    target.mDdWindMoreLess = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_wind_more_less, "field 'mDdWindMoreLess'"), R.id.drop_down_selector_wind_more_less, "field 'mDdWindMoreLess'");
    target.mDdWaveHighMoreLess = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_wave_high_more_less, "field 'mDdWaveHighMoreLess'"), R.id.drop_down_selector_wave_high_more_less, "field 'mDdWaveHighMoreLess'");
    target.mDdUndulationDirection = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_undulation_direction, "field 'mDdUndulationDirection'"), R.id.drop_down_selector_undulation_direction, "field 'mDdUndulationDirection'");
    target.mDdUndulationMoreLess = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_undulation_more_less, "field 'mDdUndulationMoreLess'"), R.id.drop_down_selector_undulation_more_less, "field 'mDdUndulationMoreLess'");
    target.mDdRainMoreLess = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_rain_more_less, "field 'mDdRainMoreLess'"), R.id.drop_down_selector_rain_more_less, "field 'mDdRainMoreLess'");
    target.mDdTemperatureMoreLess = (DropDownSelectorCustomView) finder.castView((View) finder.findRequiredView(source, R.id.drop_down_selector_temperature_more_less, "field 'mDdTemperatureMoreLess'"), R.id.drop_down_selector_temperature_more_less, "field 'mDdTemperatureMoreLess'");
    // Each value text is both a field, whose text the fragment sets, and a click target that opens
    // a picker.
    view = (View) finder.findRequiredView(source, R.id.txtWindValue, "field 'mTxtWindValue' and method 'onClick'");
    target.mTxtWindValue = (TextView) finder.castView(view, R.id.txtWindValue, "field 'mTxtWindValue'");
    // DebouncingOnClickListener ignores a click that arrives before the main thread has re-enabled
    // debounced clicks after the previous one. A quick double tap therefore opens one picker
    // rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // All five value texts and the three buttons go to the same onClick, which switches on
          // the clicked view's id.
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.txtWaveHighValue, "field 'mTxtWaveHighValue' and method 'onClick'");
    target.mTxtWaveHighValue = (TextView) finder.castView(view, R.id.txtWaveHighValue, "field 'mTxtWaveHighValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.txtUndulationValue, "field 'mTxtUndulationValue' and method 'onClick'");
    target.mTxtUndulationValue = (TextView) finder.castView(view, R.id.txtUndulationValue, "field 'mTxtUndulationValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.txtRainValue, "field 'mTxtRainValue' and method 'onClick'");
    target.mTxtRainValue = (TextView) finder.castView(view, R.id.txtRainValue, "field 'mTxtRainValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.txtTemperatureValue, "field 'mTxtTemperatureValue' and method 'onClick'");
    target.mTxtTemperatureValue = (TextView) finder.castView(view, R.id.txtTemperatureValue, "field 'mTxtTemperatureValue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The edit and confirm layouts are the two panes the fragment swaps by visibility. The five
    // confirm sub-layouts are shown or hidden one per data type, plus one for delivery times.
    target.mEditLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.editLayout, "field 'mEditLayout'"), R.id.editLayout, "field 'mEditLayout'");
    target.mConfirmLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.confirmLayout, "field 'mConfirmLayout'"), R.id.confirmLayout, "field 'mConfirmLayout'");
    target.mConfirmWindLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.confirmWindLayout, "field 'mConfirmWindLayout'"), R.id.confirmWindLayout, "field 'mConfirmWindLayout'");
    target.mConfirmWaveLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.confirmWaveLayout, "field 'mConfirmWaveLayout'"), R.id.confirmWaveLayout, "field 'mConfirmWaveLayout'");
    target.mConfirmRainLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.confirmRainLayout, "field 'mConfirmRainLayout'"), R.id.confirmRainLayout, "field 'mConfirmRainLayout'");
    target.mConfirmTemperatureLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.confirmTemperatureLayout, "field 'mConfirmTemperatureLayout'"), R.id.confirmTemperatureLayout, "field 'mConfirmTemperatureLayout'");
    target.mConfirmDeliveryTimeLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.confirmDeliveryTimeLayout, "field 'mConfirmDeliveryTimeLayout'"), R.id.confirmDeliveryTimeLayout, "field 'mConfirmDeliveryTimeLayout'");
    // The confirm texts are only written to, never clicked, so each takes a field alone.
    target.mTxtConfirmPointName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmPointName, "field 'mTxtConfirmPointName'"), R.id.txtConfirmPointName, "field 'mTxtConfirmPointName'");
    target.mTxtConfirmRainValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmRainValue, "field 'mTxtConfirmRainValue'"), R.id.txtConfirmRainValue, "field 'mTxtConfirmRainValue'");
    target.mConfirmTemperatureValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmTemperatureValue, "field 'mConfirmTemperatureValue'"), R.id.txtConfirmTemperatureValue, "field 'mConfirmTemperatureValue'");
    target.mTxtConfirmWindDirectionValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmWindDirectionValue, "field 'mTxtConfirmWindDirectionValue'"), R.id.txtConfirmWindDirectionValue, "field 'mTxtConfirmWindDirectionValue'");
    target.mTxtConfirmWindSpeedValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmWindSpeedValue, "field 'mTxtConfirmWindSpeedValue'"), R.id.txtConfirmWindSpeedValue, "field 'mTxtConfirmWindSpeedValue'");
    target.mTxtConfirmWaveHighValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmWaveHighValue, "field 'mTxtConfirmWaveHighValue'"), R.id.txtConfirmWaveHighValue, "field 'mTxtConfirmWaveHighValue'");
    target.mTxtConfirmUndulationDirection = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmUndulationDirection, "field 'mTxtConfirmUndulationDirection'"), R.id.txtConfirmUndulationDirection, "field 'mTxtConfirmUndulationDirection'");
    target.mTxtConfirmUndulationValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmUndulationValue, "field 'mTxtConfirmUndulationValue'"), R.id.txtConfirmUndulationValue, "field 'mTxtConfirmUndulationValue'");
    target.mTxtConfirmWindDeliveryTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtConfirmWindDeliveryTime, "field 'mTxtConfirmWindDeliveryTime'"), R.id.txtConfirmWindDeliveryTime, "field 'mTxtConfirmWindDeliveryTime'");
    // The buttons are bound for clicks only, with no field, so the description names just the
    // method and unbind has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.btnContinue, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btnSave, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btnBack, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Sets each of the 38 fields that bind assigned back to null, so the fragment keeps no reference
   * to the views after it. The listeners set on the views are not removed, so they still forward
   * to target while those views exist.
   */
  @Override public void unbind(final T target) {
    target.mTxtPointName = null;
    target.mChkWindUse = null;
    target.mChkWaveUse = null;
    target.mChkRainUse = null;
    target.mChkTemperatureUse = null;
    target.mRgCondition = null;
    target.mChkAm0 = null;
    target.mChkAm7 = null;
    target.mChkPm1 = null;
    target.mChkPm7 = null;
    target.mDdWindDirection = null;
    target.mDdWindMoreLess = null;
    target.mDdWaveHighMoreLess = null;
    target.mDdUndulationDirection = null;
    target.mDdUndulationMoreLess = null;
    target.mDdRainMoreLess = null;
    target.mDdTemperatureMoreLess = null;
    target.mTxtWindValue = null;
    target.mTxtWaveHighValue = null;
    target.mTxtUndulationValue = null;
    target.mTxtRainValue = null;
    target.mTxtTemperatureValue = null;
    target.mEditLayout = null;
    target.mConfirmLayout = null;
    target.mConfirmWindLayout = null;
    target.mConfirmWaveLayout = null;
    target.mConfirmRainLayout = null;
    target.mConfirmTemperatureLayout = null;
    target.mConfirmDeliveryTimeLayout = null;
    target.mTxtConfirmPointName = null;
    target.mTxtConfirmRainValue = null;
    target.mConfirmTemperatureValue = null;
    target.mTxtConfirmWindDirectionValue = null;
    target.mTxtConfirmWindSpeedValue = null;
    target.mTxtConfirmWaveHighValue = null;
    target.mTxtConfirmUndulationDirection = null;
    target.mTxtConfirmUndulationValue = null;
    target.mTxtConfirmWindDeliveryTime = null;
  }
}
