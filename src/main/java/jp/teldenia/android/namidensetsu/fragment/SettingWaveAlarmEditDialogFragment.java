/*
 * Edits one weather alarm mail configuration in a full-screen dialog with two panes. The edit pane
 * is filled from the MailConfEntity passed to newInstance, and the confirm pane is built from that
 * entity when Continue is pressed. Dropdown listeners write selections straight into the shared
 * mEntity; checkbox, radio and value-text state reaches it only through prepareDataForSubmit.
 * Values are picked in dialogs opened through TransitionManager, and both picker results and the
 * save result come back as EventBus events, delivered only between onResume and onPause. Save
 * starts a SetMailConfGmoApiProcess with UPDATE or NEW, and a success info dialog tagged
 * "SUCCESS_TAG" closes this dialog once it finishes.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.DropDownSelectorCustomView;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.process.SetMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SettingWaveAlarmEditDialogFragment extends DialogFragment {

    /**
     * Argument keys for the entity and the point name. Both values are stored as Serializable in
     * the fragment's arguments Bundle.
     */
    private static final String ARGS_KEY_DATA = "ARGS_KEY_DATA";
    private static final String ARGS_KEY_POINTNAME = "ARGS_KEY_POINTNAME";

    /**
     * The configuration being edited. Dropdown listeners and prepareDataForSubmit mutate this
     * object, and Save hands it to the save process as it stands.
     */
    private MailConfEntity mEntity;
    private String mPointName;

    /**
     * The inflated layout. It is assigned in onCreateDialog, and ButterKnife fills the bound
     * fields below from it.
     */
    private View mRootView;
    @Bind(R.id.txtPointName) TextView mTxtPointName;
    @Bind(R.id.chkWindUse) CheckBox mChkWindUse;
    @Bind(R.id.chkWaveUse) CheckBox mChkWaveUse;
    @Bind(R.id.chkRainUse) CheckBox mChkRainUse;
    @Bind(R.id.chkTemperatureUse) CheckBox mChkTemperatureUse;
    @Bind(R.id.rGCondition) RadioGroup mRgCondition;
    @Bind(R.id.chkAm0) CheckBox mChkAm0;
    @Bind(R.id.chkAm7) CheckBox mChkAm7;
    @Bind(R.id.chkPm1) CheckBox mChkPm1;
    @Bind(R.id.chkPm7) CheckBox mChkPm7;
    @Bind(R.id.drop_down_selector_wind_direction) DropDownSelectorCustomView mDdWindDirection;
    @Bind(R.id.drop_down_selector_wind_more_less) DropDownSelectorCustomView mDdWindMoreLess;
    @Bind(R.id.drop_down_selector_wave_high_more_less) DropDownSelectorCustomView mDdWaveHighMoreLess;
    @Bind(R.id.drop_down_selector_undulation_direction) DropDownSelectorCustomView mDdUndulationDirection;
    @Bind(R.id.drop_down_selector_undulation_more_less) DropDownSelectorCustomView mDdUndulationMoreLess;
    @Bind(R.id.drop_down_selector_rain_more_less) DropDownSelectorCustomView mDdRainMoreLess;
    @Bind(R.id.drop_down_selector_temperature_more_less) DropDownSelectorCustomView mDdTemperatureMoreLess;
    @Bind(R.id.txtWindValue) TextView mTxtWindValue;
    @Bind(R.id.txtWaveHighValue) TextView mTxtWaveHighValue;
    @Bind(R.id.txtUndulationValue) TextView mTxtUndulationValue;
    @Bind(R.id.txtRainValue) TextView mTxtRainValue;
    @Bind(R.id.txtTemperatureValue) TextView mTxtTemperatureValue;


    @Bind(R.id.editLayout) LinearLayout mEditLayout;
    @Bind(R.id.confirmLayout) LinearLayout mConfirmLayout;
    @Bind(R.id.confirmWindLayout) LinearLayout mConfirmWindLayout;
    @Bind(R.id.confirmWaveLayout) LinearLayout mConfirmWaveLayout;
    @Bind(R.id.confirmRainLayout) LinearLayout mConfirmRainLayout;
    @Bind(R.id.confirmTemperatureLayout) LinearLayout mConfirmTemperatureLayout;
    @Bind(R.id.confirmDeliveryTimeLayout) LinearLayout mConfirmDeliveryTimeLayout;

    @Bind(R.id.txtConfirmPointName) TextView mTxtConfirmPointName;
    @Bind(R.id.txtConfirmRainValue) TextView mTxtConfirmRainValue;
    @Bind(R.id.txtConfirmTemperatureValue) TextView mConfirmTemperatureValue;
    @Bind(R.id.txtConfirmWindDirectionValue) TextView mTxtConfirmWindDirectionValue;
    @Bind(R.id.txtConfirmWindSpeedValue) TextView mTxtConfirmWindSpeedValue;
    @Bind(R.id.txtConfirmWaveHighValue) TextView mTxtConfirmWaveHighValue;
    @Bind(R.id.txtConfirmUndulationDirection) TextView mTxtConfirmUndulationDirection;
    @Bind(R.id.txtConfirmUndulationValue) TextView mTxtConfirmUndulationValue;
    @Bind(R.id.txtConfirmWindDeliveryTime) TextView mTxtConfirmWindDeliveryTime;

    /**
     * Labels loaded from string arrays in InitLayout. The entity's direction and more-less fields
     * are indexes into these lists, so an index outside a list's size makes get throw
     * IndexOutOfBoundsException. For example, mWindMoreLess 0 selects the first entry, which the
     * confirm pane treats as "not set".
     */
    List<String> mWindDirectionItems, mRouteItemsMoreLess, mRouteUndulationDirection;

    public static class SettingWaveAlarmEditEvent implements BaseProcess.BaseProcessEvent {
        public MailConfEntity entity;
        public String pointName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores both values in the arguments Bundle rather than in fields, so they are read back from
     * arguments in onCreateDialog, including when the framework recreates the fragment.
     */
    public static SettingWaveAlarmEditDialogFragment newInstance(MailConfEntity entity, String pointName) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_KEY_DATA, entity);
        args.putSerializable(ARGS_KEY_POINTNAME, pointName);
        SettingWaveAlarmEditDialogFragment fragment = new SettingWaveAlarmEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(mRootView != null) {
            Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mRootView);
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable((Drawable)null);
        }

        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is set.
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent, so the dialog window becomes its container. ButterKnife.bind
        // must run before InitLayout, because InitLayout dereferences the bound fields.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.setting_wave_alarm_edit_fragment, null, false);
        ButterKnife.bind(this, mRootView);

        // Precondition: the fragment is created through newInstance. Without the data argument
        // mEntity stays null, and InitLayout fails on its first entity read.
        if( getArguments() != null ){
            if( getArguments().containsKey(ARGS_KEY_DATA) ) {
                mEntity = (MailConfEntity) getArguments().getSerializable(ARGS_KEY_DATA);
            }
            if( getArguments().containsKey(ARGS_KEY_POINTNAME) ) {
                mPointName = getArguments().getString(ARGS_KEY_POINTNAME);
            }
        }

        // Close dismisses without saving. Dropdown selections already written into mEntity stay in
        // that object.
        ViewUtil.findViewById(mRootView, View.class, R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        InitLayout();
        dialog.setContentView(mRootView);
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen. A null
        // background drops the default dialog frame, so only the layout's own background shows.
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable((Drawable)null);

        return dialog;
    }

    /**
     * Disables every use group first, then sets the checkboxes from the entity. CompoundButton
     * calls its listener only when setChecked changes the state, so a group is re-enabled only if
     * its box switches to checked below.
     */
    private void InitLayout() {
        ViewGroup viewGroup = (ViewGroup)mChkWindUse.getParent();
        setEnableView(viewGroup, false);
        viewGroup = (ViewGroup)mChkWaveUse.getParent();
        setEnableView(viewGroup, false);
        viewGroup = (ViewGroup)mChkRainUse.getParent();
        setEnableView(viewGroup, false);
        viewGroup = (ViewGroup)mChkTemperatureUse.getParent();
        setEnableView(viewGroup, false);

        mWindDirectionItems = Arrays.asList(getContext().getResources().getStringArray(R.array.wind_direction));
        mRouteItemsMoreLess = Arrays.asList(getContext().getResources().getStringArray(R.array.value_more_less));

        // Each selector starts on the label at the entity's stored index. Its listener writes the
        // newly chosen index straight back into mEntity, with no confirmation step.
        mDdWindDirection.initialize(mWindDirectionItems.get(mEntity.mWindDirection), mWindDirectionItems, true);
        mDdWindDirection.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mWindDirection = selectedIndex;
            }
        });
        mDdWindMoreLess.initialize(mRouteItemsMoreLess.get(mEntity.mWindMoreLess), mRouteItemsMoreLess, true);
        mDdWindMoreLess.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mWindMoreLess = selectedIndex;
            }
        });
        mDdWaveHighMoreLess.initialize(mRouteItemsMoreLess.get(mEntity.mWaveHighMoreLess), mRouteItemsMoreLess, true);
        mDdWaveHighMoreLess.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mWaveHighMoreLess = selectedIndex;
            }
        });

        // The undulation direction uses its own label list. The wind direction uses
        // mWindDirectionItems, and every more-less selector shares mRouteItemsMoreLess.
        mRouteUndulationDirection = Arrays.asList(getContext().getResources().getStringArray(R.array.undulation_direction));
        mDdUndulationDirection.initialize(mRouteUndulationDirection.get(mEntity.mUndulationDirection), mRouteUndulationDirection, true);
        mDdUndulationDirection.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mUndulationDirection = selectedIndex;
            }
        });
        mDdUndulationMoreLess.initialize(mRouteItemsMoreLess.get(mEntity.mUndulationMoreLess), mRouteItemsMoreLess, true);
        mDdUndulationMoreLess.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mUndulationMoreLess = selectedIndex;
            }
        });
        mDdTemperatureMoreLess.initialize(mRouteItemsMoreLess.get(mEntity.mTemperatureMoreLess), mRouteItemsMoreLess, true);
        mDdTemperatureMoreLess.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mTemperatureMoreLess = selectedIndex;
            }
        });
        mDdRainMoreLess.initialize(mRouteItemsMoreLess.get(mEntity.mPrecipitationMoreLess), mRouteItemsMoreLess, true);
        mDdRainMoreLess.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mEntity.mPrecipitationMoreLess = selectedIndex;
            }
        });

        // Only 1 selects the OR button; any other value, including 0, selects AND.
        // prepareDataForSubmit writes 2 for AND and 1 otherwise.
        if(mEntity.mCondition == 1) {
            mRgCondition.check(R.id.rbConditionOr);
        } else {
            mRgCondition.check(R.id.rbConditionAnd);
        }

        mTxtPointName.setText(mPointName);
        // Any nonzero flag counts as checked. For example, a stored 2 shows as checked but is
        // written back as 1 on submit.
        mChkWindUse.setChecked(mEntity.mWindUse == 0 ? false : true);
        mChkWaveUse.setChecked(mEntity.mWaveUse == 0 ? false : true);
        mChkRainUse.setChecked(mEntity.mPrecipitationUse == 0 ? false : true);
        mChkTemperatureUse.setChecked(mEntity.mTemperatureUse == 0 ? false : true);

        mChkAm0.setChecked(mEntity.mAm0Send == 0 ? false : true);
        mChkAm7.setChecked(mEntity.mAm7Send == 0 ? false : true);
        mChkPm1.setChecked(mEntity.mPm1Send == 0 ? false : true);
        mChkPm7.setChecked(mEntity.mPm7Send == 0 ? false : true);

        // The wind value is shown exactly as stored, without parsing, unlike the four values
        // below.
        mTxtWindValue.setText(mEntity.mWindValue);

        float waveHigh = 0, undulation = 0, rain = 0;
        int temperature = 0;
        // Parsed in this order: wave height, undulation, rain, temperature. For example, "1.5"
        // shows as "1.5" and "2" as "2.0". Float.parseFloat on null throws NullPointerException,
        // which these catches do not handle.
        try {
            waveHigh = Float.parseFloat(mEntity.mWaveHighValue);
        } catch (NumberFormatException nfe) {
            // an unparsable value stays 0
        }
        try {
            undulation = Float.parseFloat(mEntity.mUndulationValue);
        } catch (NumberFormatException nfe) {
            // an unparsable value stays 0
        }
        try {
            rain = Float.parseFloat(mEntity.mPrecipitationValue);
        } catch (NumberFormatException nfe) {
            // an unparsable value stays 0
        }
        try {
            temperature = Integer.parseInt(mEntity.mTemperatureValue);
        } catch (NumberFormatException nfe) {
            // an unparsable value stays 0
        }
        // Float.toString always shows at least one fractional digit, which matches the "n.m" form
        // that updateValue writes after a float picker.
        mTxtWaveHighValue.setText(Float.toString(waveHigh));

        mTxtUndulationValue.setText(Float.toString(undulation));
        mTxtRainValue.setText(Float.toString(rain));
        mTxtTemperatureValue.setText(Integer.toString(temperature));
    }

    /**
     * Enables or disables the rest of the toggled checkbox's parent group. The null check covers a
     * box that has no parent group.
     */
    @OnCheckedChanged({
            R.id.chkWindUse, R.id.chkWaveUse, R.id.chkRainUse, R.id.chkTemperatureUse
    })
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ViewGroup viewGroup = (ViewGroup)buttonView.getParent();
        if(viewGroup != null) {
            setEnableView(viewGroup, isChecked);
        }
    }

    /**
     * Recurses only into LinearLayout children and enables or disables TextViews and dropdown
     * selectors. CheckBox is a TextView subclass, so it is excluded explicitly. If it were not,
     * disabling a group would also disable its own use checkbox, and the group could never be
     * re-enabled.
     */
    private void setEnableView(ViewGroup viewGroup, boolean enable) {
        View v = null;
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            v = viewGroup.getChildAt(i);
            if(v instanceof LinearLayout) {
                setEnableView((ViewGroup)v, enable);
            } else if(v instanceof TextView || v instanceof DropDownSelectorCustomView) {
                if (!(v instanceof CheckBox)) {
                    v.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Copies the edit pane into mEntity, then fills the confirm pane, returning false only when no
     * data type is in use. In that case the use flags have already been written as all 0. Values
     * are copied only for types in use, so an unused type keeps its previous value. For example,
     * wind checked with mWindMoreLess 2 gives a speed text built from mWindValue and the third
     * more-less label.
     */
    private boolean prepareDataForSubmit() {

        mEntity.mWindUse = mChkWindUse.isChecked() ? 1 : 0;
        mEntity.mWaveUse = mChkWaveUse.isChecked() ? 1 : 0;
        mEntity.mPrecipitationUse = mChkRainUse.isChecked() ? 1 : 0;
        mEntity.mTemperatureUse = mChkTemperatureUse.isChecked() ? 1 : 0;

        // This check runs before the condition, times and values are copied, so a rejected submit
        // leaves those entity fields as they were.
        if(mEntity.mWindUse == 0 && mEntity.mWaveUse == 0 && mEntity.mPrecipitationUse == 0 && mEntity.mTemperatureUse == 0) {
            InfoDialogFragment.newInstance(getString(R.string.wave_alarm_please_input_value_text), "").show(getActivity().getSupportFragmentManager(), null);
            return false;
        }

        if(mRgCondition.getCheckedRadioButtonId() == R.id.rbConditionAnd) {
            mEntity.mCondition = 2;
        } else {
            mEntity.mCondition = 1;
        }

        mEntity.mAm0Send = mChkAm0.isChecked() ? 1 : 0;
        mEntity.mAm7Send = mChkAm7.isChecked() ? 1 : 0;
        mEntity.mPm1Send = mChkPm1.isChecked() ? 1 : 0;
        mEntity.mPm7Send = mChkPm7.isChecked() ? 1 : 0;

        if (mEntity.mWindUse == 1) {
            mEntity.mWindValue = mTxtWindValue.getText().toString();
        }
        if (mEntity.mWaveUse == 1) {
            mEntity.mWaveHighValue = mTxtWaveHighValue.getText().toString();
            mEntity.mUndulationValue = mTxtUndulationValue.getText().toString();
        }
        if (mEntity.mPrecipitationUse == 1) {
            mEntity.mPrecipitationValue = mTxtRainValue.getText().toString();
        }
        if (mEntity.mTemperatureUse == 1) {
            mEntity.mTemperatureValue = mTxtTemperatureValue.getText().toString();
        }

        mTxtConfirmPointName.setText(mPointName);

        if( mEntity.mWindUse == 1 ) {
            mConfirmWindLayout.setVisibility(View.VISIBLE);
            mTxtConfirmWindDirectionValue.setText(getString(R.string.wind_direction_setting_text, mWindDirectionItems.get(mEntity.mWindDirection)));
            // More-less index 0 uses the "not set" text, which omits the numeric value. Every
            // other index formats the value together with its label; the same rule applies to each
            // data type below.
            if( mEntity.mWindMoreLess == 0 ) {
                mTxtConfirmWindSpeedValue.setText(getString(R.string.wind_speed_setting_not_set_text, mRouteItemsMoreLess.get(mEntity.mWindMoreLess)));
            } else {
                mTxtConfirmWindSpeedValue.setText(getString(R.string.wind_speed_setting_text, mEntity.mWindValue, mRouteItemsMoreLess.get(mEntity.mWindMoreLess)));
            }
        } else {
            mConfirmWindLayout.setVisibility(View.GONE);
        }
        if( mEntity.mWaveUse == 1 ) {
            mConfirmWaveLayout.setVisibility(View.VISIBLE);
            if( mEntity.mWaveHighMoreLess == 0 ) {
                mTxtConfirmWaveHighValue.setText(getString(R.string.wave_high_value_setting_not_set_text, mRouteItemsMoreLess.get(mEntity.mWaveHighMoreLess)));
            } else {
                mTxtConfirmWaveHighValue.setText(getString(R.string.wave_high_value_setting_text, mEntity.mWaveHighValue, mRouteItemsMoreLess.get(mEntity.mWaveHighMoreLess)));
            }
            mTxtConfirmUndulationDirection.setText(getString(R.string.undulation_direction_setting_text, mRouteUndulationDirection.get(mEntity.mUndulationDirection)));
            if( mEntity.mUndulationMoreLess == 0 ) {
                mTxtConfirmUndulationValue.setText(getString(R.string.undulation_value_setting_not_set_text, mRouteItemsMoreLess.get(mEntity.mUndulationMoreLess)));
            }
            else {
                mTxtConfirmUndulationValue.setText(getString(R.string.undulation_value_setting_text, mEntity.mUndulationValue, mRouteItemsMoreLess.get(mEntity.mUndulationMoreLess)));
            }
        } else {
            mConfirmWaveLayout.setVisibility(View.GONE);
        }
        if( mEntity.mPrecipitationUse == 1 ) {
            mConfirmRainLayout.setVisibility(View.VISIBLE);
            if( mEntity.mPrecipitationMoreLess == 0 ) {
                mTxtConfirmRainValue.setText(getString(R.string.rain_setting_not_set_text, mRouteItemsMoreLess.get(mEntity.mPrecipitationMoreLess)));
            }
            else {
                mTxtConfirmRainValue.setText(getString(R.string.rain_setting_text, mEntity.mPrecipitationValue, mRouteItemsMoreLess.get(mEntity.mPrecipitationMoreLess)));
            }
        } else {
            mConfirmRainLayout.setVisibility(View.GONE);
        }
        if( mEntity.mTemperatureUse == 1 ) {
            mConfirmTemperatureLayout.setVisibility(View.VISIBLE);
            if( mEntity.mTemperatureMoreLess == 0 ) {
                mConfirmTemperatureValue.setText(getString(R.string.temperature_setting_not_set_text, mRouteItemsMoreLess.get(mEntity.mTemperatureMoreLess)));
            }
            else {
                mConfirmTemperatureValue.setText(getString(R.string.temperature_setting_text, mEntity.mTemperatureValue, mRouteItemsMoreLess.get(mEntity.mTemperatureMoreLess)));
            }
        } else {
            mConfirmTemperatureLayout.setVisibility(View.GONE);
        }

        // Hides the delivery-time row when no time is selected. Otherwise it joins the selected
        // times in the fixed order 0am, 7am, 1pm, 7pm, each preceded by a full-width space.
        if(mEntity.mAm0Send != 1 && mEntity.mAm7Send != 1 && mEntity.mPm1Send != 1 && mEntity.mPm7Send != 1 ) {
            mConfirmDeliveryTimeLayout.setVisibility(View.GONE);
        } else {
            mConfirmDeliveryTimeLayout.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if(mEntity.mAm0Send == 1) {
                sb.append("　" + getString(R.string.send_at_0am_text));
            }
            if(mEntity.mAm7Send == 1) {
                sb.append("　" + getString(R.string.send_at_7am_text));
            }

            if(mEntity.mPm1Send == 1) {
                sb.append("　" + getString(R.string.send_at_1pm_text));
            }
            if(mEntity.mPm7Send == 1) {
                sb.append("　" + getString(R.string.send_at_7pm_text));
            }
            mTxtConfirmWindDeliveryTime.setText(getString(R.string.delivery_time_setting_text, sb.toString()));
        }

        return true;
    }

    /**
     * Swaps to the confirm pane only after validation passes; on false the info dialog is already
     * showing and the edit pane stays.
     */
    private void gotoConfirmScreen() {

        if(!prepareDataForSubmit()) {
            return;
        }

        mEditLayout.setVisibility(View.GONE);
        mConfirmLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Going back resets nothing in mEntity. The next Continue overwrites the copied fields from
     * the widgets again.
     */
    private void gotoEditScreen() {
        mEditLayout.setVisibility(View.VISIBLE);
        mConfirmLayout.setVisibility(View.GONE);
    }

    /**
     * A constant's ordinal is sent to a picker as its tag and comes back in the picker's finished
     * event. updateValue maps it back with values()[tag], which accepts only tags 0 to 4.
     */
    public enum SETTING_TYPE_EDIT_TEXT {
        WIND_VALUE_TEXT,
        WAVE_HIGH_VALUE_TEXT,
        UNDULATION_VALUE_TEXT,
        RAIN_VALUE_TEXT,
        TEMPERATURE_TEXT_VALUE,
    }

    @OnClick({
            R.id.btnContinue, R.id.btnSave, R.id.btnBack,
            R.id.txtWindValue, R.id.txtWaveHighValue, R.id.txtUndulationValue,
            R.id.txtRainValue, R.id.txtTemperatureValue,
    })
    public void onClick(final View v){
        switch(v.getId()){
            case R.id.btnContinue:
                gotoConfirmScreen();
                break;
            case R.id.btnBack:
                gotoEditScreen();
                break;
            case R.id.btnSave:
                // A positive alarm id means an existing alarm is updated; 0 or below creates a new
                // one. Save sends mEntity as it stands, so checkbox and value-text changes made
                // since the last Continue do not reach it.
                if(mEntity.mAlarmId > 0) {
                    new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.UPDATE,
                            MailConfEntity.ALARM_TYPE.WEATHER_ALARM, false, false , mEntity, true).start();
                } else {
                    new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.NEW,
                            MailConfEntity.ALARM_TYPE.WEATHER_ALARM, false, false, mEntity, true).start();
                }
                break;
            case R.id.txtWindValue:
                // Integer picker from 0 to 99, starting at the current text and shown with a unit
                // label. Its tag brings the result back to the wind text.
                TransitionManager.getInstance().openNumberPickerDialog("風速", 0, 99,
                        mTxtWindValue.getText().toString(),
                        "m/s",
                        SETTING_TYPE_EDIT_TEXT.WIND_VALUE_TEXT.ordinal());
                break;
            case R.id.txtWaveHighValue:
                // Float picker: integer part 0 to 9, a "." separator, then one decimal digit 0 to
                // 9. For example, picking 1 and 5 makes updateValue write "1.5".
                TransitionManager.getInstance().openFloatPickerDialog("波高",
                        0, 9,
                        ".",
                        0, 9,
                        mTxtWaveHighValue.getText().toString(),
                        "m",
                        SETTING_TYPE_EDIT_TEXT.WAVE_HIGH_VALUE_TEXT.ordinal());
                break;
            case R.id.txtUndulationValue:
                TransitionManager.getInstance().openFloatPickerDialog("うねりの 周期",
                        0, 99,
                        ".",
                        0, 9,
                        mTxtUndulationValue.getText().toString(),
                        "秒",
                        SETTING_TYPE_EDIT_TEXT.UNDULATION_VALUE_TEXT.ordinal());
                break;
            case R.id.txtRainValue:
                TransitionManager.getInstance().openFloatPickerDialog("降水量",
                        0, 99,
                        ".",
                        0, 9,
                        mTxtRainValue.getText().toString(),
                        "mm/h",
                        SETTING_TYPE_EDIT_TEXT.RAIN_VALUE_TEXT.ordinal());
                break;
            case R.id.txtTemperatureValue:
                // Temperature uses the integer picker with a range from -99 to 99, so negative
                // values such as -5 are written as "-5".
                TransitionManager.getInstance().openNumberPickerDialog("気温", -99, 99,
                        mTxtTemperatureValue.getText().toString(),
                        "℃",
                        SETTING_TYPE_EDIT_TEXT.TEMPERATURE_TEXT_VALUE.ordinal());
                break;
        }
    }

    /**
     * positiveNumber is the integer part and smallNumber the single decimal digit. For example,
     * (2, 0) writes "2.0" for wave height, undulation or rain, while wind and temperature ignore
     * smallNumber. Only the text changes here; the entity is updated on Continue.
     */
    private void updateValue(int tag, int positiveNumber, int smallNumber) {
        SETTING_TYPE_EDIT_TEXT type = SETTING_TYPE_EDIT_TEXT.values()[tag];
        switch(type) {
            case WIND_VALUE_TEXT:
                mTxtWindValue.setText(Integer.toString(positiveNumber));
                break;
            case WAVE_HIGH_VALUE_TEXT:
                mTxtWaveHighValue.setText(""+positiveNumber+"."+smallNumber);
                break;
            case UNDULATION_VALUE_TEXT:
                mTxtUndulationValue.setText(""+positiveNumber+"."+smallNumber);
                break;
            case RAIN_VALUE_TEXT:
                mTxtRainValue.setText(""+positiveNumber+"."+smallNumber);
                break;
            case TEMPERATURE_TEXT_VALUE:
                mTxtTemperatureValue.setText(Integer.toString(positiveNumber));
                break;
        }
    }

    /**
     * Handles every number-picker finished event while registered, but applies a value only when
     * the positive button closed the picker; any other close leaves the text unchanged.
     */
    public void onEventMainThread(CustomNumberPickerDialogFragment.CustomNumberPickerDialogFragmentFinishedEvent event) {
        if(event.mIsPositive) {
            updateValue(event.mTag, event.mFirstValue, event.mSecondValue);
        }
    }

    /**
     * On success, shows a message tagged "SUCCESS_TAG" so that closing it dismisses this dialog.
     * On failure, a NEW save that reports DATA_ALREADY_EXITS gets its own message, any other
     * UPDATE or NEW failure gets the network message, and other edit types are ignored.
     */
    public void onEventMainThread(SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent event) {
        if(event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            if(event.mEditType == SetMailConfGmoApi.EDIT_TYPE.UPDATE) {
                InfoDialogFragment.newInstance(getString(R.string.wave_alarm_setting_update_success), "SUCCESS_TAG").show(getActivity().getSupportFragmentManager(), null);
            } else if(event.mEditType == SetMailConfGmoApi.EDIT_TYPE.NEW) {
                InfoDialogFragment.newInstance(getString(R.string.wave_alarm_setting_add_success), "SUCCESS_TAG").show(getActivity().getSupportFragmentManager(), null);
            }
        } else {
            if(event.mEditType == SetMailConfGmoApi.EDIT_TYPE.UPDATE || event.mEditType == SetMailConfGmoApi.EDIT_TYPE.NEW) {
                if(event.mEditType == SetMailConfGmoApi.EDIT_TYPE.NEW && event.mResult == NetCommonResponse.Result.DATA_ALREADY_EXITS) {
                    InfoDialogFragment.newInstance(getString(R.string.wave_alarm_setting_data_already_exits), "").show(getActivity().getSupportFragmentManager(), null);
                } else {
                    InfoDialogFragment.newInstance(getString(R.string.wave_alarm_setting_no_network), "").show(getActivity().getSupportFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Only the success dialog's tag dismisses. The validation and failure dialogs use an empty
     * tag, so closing them leaves this dialog open for another try.
     */
    public void onEventMainThread(InfoDialogFragment.InfoDialogFragmentFinishedEvent event) {
        if(event.mTag.equalsIgnoreCase("SUCCESS_TAG")) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means picker and save results
        // posted while paused are not delivered to this fragment.
        EventBus.getDefault().register(SettingWaveAlarmEditDialogFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(SettingWaveAlarmEditDialogFragment.this);
    }
}
