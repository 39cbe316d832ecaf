/*
 * Shows a dialog for adding or editing one wave alarm, in which the user picks a surf area, a wave
 * size level and a condition level, and reports the outcome over EventBus. newInstance packs the
 * starting values into the argument Bundle, onCreateDialog unpacks them into fields and builds the
 * views, and the view listeners overwrite those fields as the user makes choices. The subscribe
 * button checks the fields and posts a finished event with mIsSelected true. onDismiss posts an
 * event with mIsSelected false if none was posted yet, so each instance posts at most one event
 * and receivers match it to their request by mTag.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.DropDownSelectorCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.SurfAreaListData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * Fragment state lives in the m fields, which start from the arguments and are then changed by
 * listeners until subscribe reads them.
 */
public class SettingAlarmAddDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateDialog, which
     * reads them back.
     */
    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";
    private static final String ARGS_KEY_SURF_AREA_ID_LIST = "ARGS_KEY_SURF_AREA_ID_LIST";
    private static final String ARGS_KEY_INDEX = "ARGS_KEY_INDEX";
    private static final String ARGS_KEY_SURF_AREA_ID = "ARGS_KEY_SURF_AREA_ID";
    private static final String ARGS_KEY_SIZE = "ARGS_KEY_SIZE";
    private static final String ARGS_KEY_CONDITION = "ARGS_KEY_CONDITION";

    private String mTag;
    private List<Integer> mSurfAreaIdList;
    private int mIndex;
    private int mSurfAreaId;
    private MailConfEntity.WAVE_ALARM_SIZE mSize;
    private MailConfEntity.WAVE_ALARM_CONDITION mCondition;

    /**
     * Set once either finished event has been posted, so that onDismiss does not post a second
     * event.
     */
    private boolean mIsFinishedEventPosted;

    /**
     * Enums are stored by ordinal because a Bundle holds ints, not these enum types. A surfAreaId
     * of -1 means no area is chosen yet, and a negative index selects the add image on the
     * subscribe button instead of the edit image.
     */
    public static SettingAlarmAddDialogFragment newInstance(
            @NonNull ArrayList<Integer> surfAreaIdList,
            int index,
            int surfAreaId,
            @NonNull MailConfEntity.WAVE_ALARM_SIZE size,
            @NonNull MailConfEntity.WAVE_ALARM_CONDITION condition,
            String tag) {
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARGS_KEY_SURF_AREA_ID_LIST, surfAreaIdList);
        args.putInt(ARGS_KEY_INDEX, index);
        args.putInt(ARGS_KEY_SURF_AREA_ID, surfAreaId);
        args.putInt(ARGS_KEY_SIZE, size.ordinal());
        args.putInt(ARGS_KEY_CONDITION, condition.ordinal());
        args.putString(ARGS_KEY_TAG, tag);
        SettingAlarmAddDialogFragment dialog = new SettingAlarmAddDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mTag = args.getString(ARGS_KEY_TAG);
        mSurfAreaIdList = args.getIntegerArrayList(ARGS_KEY_SURF_AREA_ID_LIST);
        mIndex = args.getInt(ARGS_KEY_INDEX);
        mSurfAreaId = args.getInt(ARGS_KEY_SURF_AREA_ID);
        // The stored ordinal is turned back into a constant by indexing values(), so it depends on
        // the same enum order used in newInstance.
        mSize = MailConfEntity.WAVE_ALARM_SIZE.values()[args.getInt(ARGS_KEY_SIZE)];
        mCondition = MailConfEntity.WAVE_ALARM_CONDITION.values()[args.getInt(ARGS_KEY_CONDITION)];

        SurfAreaListData data = DataHolder.getInstance().mSurfAreaListData;

        // Builds a name list parallel to mSurfAreaIdList, so name position i belongs to id i; each
        // id is looked up in the shared surf area data.
        List<String> surfAreaNameList = new ArrayList<>();
        for (int id : mSurfAreaIdList) {
            surfAreaNameList.add(data.getEntity(id).mName);
        }

        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.setting_alarm_add_dialog_fragment, null, false);

        ViewUtil.findViewById(root, View.class, R.id.setting_alarm_add_close).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        DropDownSelectorCustomView areaSelector = ViewUtil.findViewById(root,
                DropDownSelectorCustomView.class, R.id.setting_alarm_add_area);

        // The selector shows the names in the same order as the id list, which is what lets a
        // selected position be used directly as an index into mSurfAreaIdList.
        areaSelector.initialize(getString(R.string.setting_alarm_other_points), surfAreaNameList, true);
        areaSelector.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                // Position to id through the parallel list, e.g. position 2 selects
                // mSurfAreaIdList.get(2).
                mSurfAreaId = mSurfAreaIdList.get(position);
            }
        });

        // Preselects the entry whose id matches the starting area; with -1 nothing is preselected.
        if (mSurfAreaId != -1) {
            for(int i=0;i<mSurfAreaIdList.size();i++){
                if(mSurfAreaIdList.get(i) == mSurfAreaId){
                    areaSelector.setSelection(i);
                }
            }
        }

        // With only one area in the list, that entry is shown as selected even when no starting
        // area was given.
        if(mSurfAreaIdList.size() == 1){
            areaSelector.setSelection(0);
        }

        RadioGroup sizeRadioGroup = ViewUtil.findViewById(root, RadioGroup.class,
                R.id.setting_alarm_add_size);
        // Registered before the initial check below, so RadioGroup.check also runs this listener
        // and writes mSize from the checked button.
        sizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.setting_alarm_add_size_0:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_0;
                        break;
                    case R.id.setting_alarm_add_size_1:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_1;
                        break;
                    case R.id.setting_alarm_add_size_2:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_2;
                        break;
                    case R.id.setting_alarm_add_size_3:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_3;
                        break;
                    case R.id.setting_alarm_add_size_4:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_4;
                        break;
                    case R.id.setting_alarm_add_size_5:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_5;
                        break;
                    case R.id.setting_alarm_add_size_6:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_6;
                        break;
                    case R.id.setting_alarm_add_size_7:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_7;
                        break;
                    case R.id.setting_alarm_add_size_8:
                        mSize = MailConfEntity.WAVE_ALARM_SIZE.LEVEL_8;
                        break;
                }
            }
        });

        // LEVEL_INVALIDATE leaves the group unchecked, so the user must pick a size before
        // subscribe accepts the form. Any other size without its own case checks the level 0
        // button; through the listener above, mSize then becomes LEVEL_0.
        if (mSize != MailConfEntity.WAVE_ALARM_SIZE.LEVEL_INVALIDATE) {

            switch (mSize) {
                default:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_0);
                    break;
                case LEVEL_1:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_1);
                    break;
                case LEVEL_2:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_2);
                    break;
                case LEVEL_3:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_3);
                    break;
                case LEVEL_4:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_4);
                    break;
                case LEVEL_5:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_5);
                    break;
                case LEVEL_6:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_6);
                    break;
                case LEVEL_7:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_7);
                    break;
                case LEVEL_8:
                    sizeRadioGroup.check(R.id.setting_alarm_add_size_8);
                    break;
            }
        }

        // Works like the size group: the listener is set first, so the initial check writes
        // mCondition through it.
        RadioGroup conditionRadioGroup = ViewUtil.findViewById(root, RadioGroup.class,
                R.id.setting_alarm_add_condition);
        conditionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.setting_alarm_add_condition_00:
                        mCondition = MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_00;
                        break;
                    case R.id.setting_alarm_add_condition_20:
                        mCondition = MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_20;
                        break;
                    case R.id.setting_alarm_add_condition_40:
                        mCondition = MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_40;
                        break;
                    case R.id.setting_alarm_add_condition_60:
                        mCondition = MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_60;
                        break;
                }
            }
        });

        // LEVEL_INVALIDATE leaves the condition group unchecked; any unlisted other value checks
        // the 00 button, and the listener then sets LEVEL_00.
        if (mCondition != MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_INVALIDATE) {

            switch (mCondition) {
                default:
                    conditionRadioGroup.check(R.id.setting_alarm_add_condition_00);
                    break;
                case LEVEL_20:
                    conditionRadioGroup.check(R.id.setting_alarm_add_condition_20);
                    break;
                case LEVEL_40:
                    conditionRadioGroup.check(R.id.setting_alarm_add_condition_40);
                    break;
                case LEVEL_60:
                    conditionRadioGroup.check(R.id.setting_alarm_add_condition_60);
                    break;
            }
        }

        ImageView subscribeButton = ViewUtil.findViewById(root, ImageView.class,
                R.id.setting_alarm_add_subscribe);

        // A non-negative mIndex selects the edit image and a negative one the add image; mIndex is
        // also copied into the finished event unchanged.
        if (mIndex >= 0) {
            subscribeButton.setImageResource(R.mipmap.setting_edit_subscribe);
        } else {
            subscribeButton.setImageResource(R.mipmap.setting_add_subscribe);
        }

        subscribeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rejects the form while any of the three choices is still unset, i.e. area -1 or
                // either level LEVEL_INVALIDATE, and keeps the dialog open behind an information
                // dialog.
                if(mSurfAreaId == -1 || (mSize == MailConfEntity.WAVE_ALARM_SIZE.LEVEL_INVALIDATE) ||
                        (mCondition == MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_INVALIDATE)) {
                    TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.setting_alarm_add_warning));
                    return;
                }

                // The pairing of the lowest size and the lowest condition is refused with its own
                // warning, again without closing the dialog.
                if (mSize == MailConfEntity.WAVE_ALARM_SIZE.LEVEL_0 && mCondition == MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_00) {
                    TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.setting_alarm_add_warning2));
                    return;
                }

                // Carries the chosen values with mIsSelected true; receivers use mTag to know
                // which request it answers and mIndex to tell an edit from an add.
                SettingAlarmAddDialogFragmentFinishedEvent command = new SettingAlarmAddDialogFragmentFinishedEvent();
                command.mTag = mTag;
                command.mIsSelected = true;

                command.mIndex = mIndex;
                command.mSurfAreaId = mSurfAreaId;
                command.mSize = mSize;
                command.mCondition = mCondition;

                EventBus.getDefault().post(command);
                // Set before dismiss so that the onDismiss run it starts sees the flag and does
                // not also post a cancel event.
                mIsFinishedEventPosted = true;

                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity()).setView(root).create();
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewUtil.QuickOperationGuardHelper.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Reached by every dismissal, including the close button and any other way the dialog is
        // closed; without a prior subscribe event this posts one with mIsSelected false and only
        // mTag filled in.
        if (!mIsFinishedEventPosted) {
            SettingAlarmAddDialogFragmentFinishedEvent command = new SettingAlarmAddDialogFragmentFinishedEvent();
            command.mTag = mTag;
            command.mIsSelected = false;
            EventBus.getDefault().post(command);

            mIsFinishedEventPosted = true;
        }

        super.onDismiss(dialog);
    }

    /**
     * Result event posted on the default EventBus. When mIsSelected is false, only mTag is set and
     * the other fields keep their defaults of 0 or null.
     */
    public static class SettingAlarmAddDialogFragmentFinishedEvent {

        public String mTag;
        public boolean mIsSelected;
        public int mIndex;
        public int mSurfAreaId;
        public MailConfEntity.WAVE_ALARM_SIZE mSize;
        public MailConfEntity.WAVE_ALARM_CONDITION mCondition;
    }
}
