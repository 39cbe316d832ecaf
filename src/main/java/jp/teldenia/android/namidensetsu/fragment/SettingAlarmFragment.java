/*
 * Shows and edits the user's surf alarm settings: a table of wave alarms (one row per area, with
 * size and condition) plus push and mail delivery checkboxes for wave and typhoon alarms. The data
 * lives in the DataHolder singleton's mail configuration. Each user edit changes that data in
 * place, writes it to the database with writeToDb and sends it to the server through
 * SetMailConfGmoApiProcess. ShowMailConfGmoApiProcess fetches the settings, and its results come
 * back as EventBus events that redraw the screen. Those events are only received between onStart
 * and onStop. Adding or editing a row opens a dialog that is tagged with a unique string, and only
 * the finished event carrying that same tag is applied.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.db.SurfAreaListEntity;
import jp.teldenia.android.namidensetsu.db.SurfAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;
import jp.teldenia.android.namidensetsu.process.SetMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.push.DeviceTokenManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 設定画面： アラーム
 */
public class SettingAlarmFragment extends Fragment {

    /**
     * Views whose clicks open the add/edit dialog: the "new" button and each row's edit icon. The
     * list is handed to QuickOperationGuardHelper.start before the dialog opens, and removeTable
     * drops a row's edit icon from it when that row goes away.
     */
    private List<View> mAddTriggers = new ArrayList<>();

    /**
     * The view is kept after the first inflation, so later onCreateView calls return it with its
     * rows and listeners unchanged.
     */
    private View mRootView;
    /**
     * Tag of the most recently opened add/edit dialog; a finished event with any other tag is
     * ignored.
     */
    private String mTag;
    /**
     * Container for the wave alarm rows. Child 0 is the header row, so the alarm at list index i
     * lives at child i + 1.
     */
    private LinearLayout mTable;
    /**
     * Placeholder shown instead of mTable when there are no wave alarms; the code always shows
     * exactly one of the two.
     */
    private View mNoTable;
    /**
     * Set while updateWaveAlarm/updateTyphoonAlarm copy stored values into the checkboxes. While
     * it is true, registDelivery returns at once, so filling the screen never sends a delivery
     * change.
     */
    private boolean mIsSynchronizing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view skips both the network request and the rebuild of the header row, which
        // would otherwise be added to mTable a second time.
        if (mRootView != null) {
            return mRootView;
        }

        // Starts fetching both alarm types from the server. Their ShowMailConfGmoApiProcess events
        // later call updateWaveAlarm/updateTyphoonAlarm.
        requestData();

        // Makes sure both header entities exist, so the getHeaderEntity calls in the rest of this
        // class can read mList and the delivery flags without null checks.
        if (DataHolder.getInstance().mMailConfData.getHeaderEntityWithReadDb(MailConfEntity.ALARM_TYPE.WAVE_ALARM) == null) {
            DataHolder.getInstance().mMailConfData.setHeaderEntity(MailConfHeaderEntity.createInstance(MailConfEntity.ALARM_TYPE.WAVE_ALARM));
        }
        if (DataHolder.getInstance().mMailConfData.getHeaderEntityWithReadDb(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM) == null) {
            DataHolder.getInstance().mMailConfData.setHeaderEntity(MailConfHeaderEntity.createInstance(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM));
        }

        mRootView = inflater.inflate(R.layout.setting_alarm_fragment, container, false);
        mTable = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.setting_alarm_chart);
        mNoTable = ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_no_chart);

        View waveChartNew = ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_wave_chart_new);
        waveChartNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // A fresh tag for each opening, so a finished event from an earlier dialog cannot
                 // be applied again.
                 mTag = OtherUtil.getUniqueString();

                 // -1 matches no alarm's area, so every area that already has a wave alarm is left
                 // out. When nothing is left, an information dialog opens instead of the add
                 // dialog. The two -1 arguments mark a new entry: no row index and no preselected
                 // area.
                 ArrayList<Integer> surfAreaIdList = createSurfAreaIdList(-1);
                 if (surfAreaIdList.size() != 0) {
                     ViewUtil.QuickOperationGuardHelper.start(mAddTriggers);
                     TransitionManager.getInstance().openSettingAlarmAdd(surfAreaIdList, -1, -1, MailConfEntity.WAVE_ALARM_SIZE.LEVEL_INVALIDATE, MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_INVALIDATE, mTag);
                 } else {
                     TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.setting_alarm_registered_all_area));
                 }
            }
        });
        mAddTriggers.add(waveChartNew);

        // Trial users cannot use mail delivery. Both mail checkboxes and both mail buttons are
        // disabled, and the buttons get the disabled icon.
        if (DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.APP_TRIAL) {
            ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_mail).setEnabled(false);
            ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail).setEnabled(false);
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_mail_wave_button).setEnabled(false);
            ViewUtil.findViewById(mRootView, ImageView.class, R.id.setting_alarm_mail_wave_button).setImageResource(R.mipmap.setting_alarm_mail_disable);
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_mail_typhoon_button).setEnabled(false);
            ViewUtil.findViewById(mRootView, ImageView.class, R.id.setting_alarm_mail_typhoon_button).setImageResource(R.mipmap.setting_alarm_mail_disable);
        }
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registDelivery(MailConfEntity.ALARM_TYPE.WAVE_ALARM);
                // A push change also updates the device token registration for this alarm type.
                DeviceTokenManager.getInstance().registerDeviceToken(MailConfEntity.ALARM_TYPE.WAVE_ALARM, ((CheckBox) v).isChecked());
            }
        });
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registDelivery(MailConfEntity.ALARM_TYPE.WAVE_ALARM);
            }
        });
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_mail_wave_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openConfirmRegist();
            }
        });

        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registDelivery(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM);
                // A push change also updates the device token registration for this alarm type.
                DeviceTokenManager.getInstance().registerDeviceToken(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM, ((CheckBox) v).isChecked());
            }
        });
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registDelivery(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM);
            }
        });
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_mail_typhoon_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openConfirmRegist();
            }
        });

        // The header row is built once and stays at child 0 of mTable. updateWaveAlarm, addTable
        // and removeTable all count rows from child 1.
        View header = inflater.inflate(R.layout.setting_alarm_table_header_element, mTable, false);
        ViewUtil.findViewById(header, TextView.class, R.id.setting_alarm_table_header_area).setText(R.string.setting_alarm_wave_chart_area);
        ViewUtil.findViewById(header, TextView.class, R.id.setting_alarm_table_header_size).setText(R.string.setting_alarm_wave_chart_size);
        ViewUtil.findViewById(header, TextView.class, R.id.setting_alarm_table_header_condition).setText(R.string.setting_alarm_wave_chart_condition);
        ViewUtil.findViewById(header, TextView.class, R.id.setting_alarm_table_header_edit).setText(R.string.setting_alarm_wave_chart_edit);
        ViewUtil.findViewById(header, TextView.class, R.id.setting_alarm_table_header_delete).setText(R.string.setting_alarm_wave_chart_delete);
        mTable.addView(header);
        // Hidden until updateWaveAlarm decides from the alarm count which of table and placeholder
        // to show.
        mTable.setVisibility(View.GONE);

        // Shows whatever is already stored locally; the server data arrives later through the show
        // event.
        updateWaveAlarm();

        return mRootView;
    }

    /**
     * Brings the checkboxes and the rows in line with the stored wave data. Existing rows are
     * reused, missing rows are added and extra rows are removed, so the header and the row views
     * are not rebuilt on every refresh.
     */
    private void updateWaveAlarm() {
        MailConfHeaderEntity data = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM);
        if (data == null) {
            return;
        }

        mIsSynchronizing = true;
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_push).setChecked(data.mIsDeliveryPush);
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_mail).setChecked(data.mIsDeliveryMail);
        mIsSynchronizing = false;

        // list is the number of stored alarms and table is the number of alarm rows on screen.
        // Example: with 3 alarms and 1 row, updateTable(0) runs, then addTable(1) and addTable(2).
        int list = data.mList.size();
        // the first child of the table is the header row
        int table = mTable.getChildCount() - 1;
        int i;

        for (i = 0; i < list; i++) {
            if (i <= table - 1) {
                updateTable(i);
            } else {
                addTable(i);
            }
        }
        // Each removal shifts the later rows down, so the same index list is removed table - list
        // times. Example: with 2 alarms and 5 rows, removeTable(2) runs three times.
        if (table > list) {
            for (i = list; i < table; i++) {
                removeTable(list);
            }
        }

        if (list > 0) {
            mTable.setVisibility(View.VISIBLE);
            mNoTable.setVisibility(View.GONE);
        } else {
            mTable.setVisibility(View.GONE);
            mNoTable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Typhoon alarms have no table; only their two delivery checkboxes are refreshed, guarded by
     * mIsSynchronizing in the same way as the wave ones.
     */
    private void updateTyphoonAlarm() {
        MailConfHeaderEntity data = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM);
        if (data == null) {
            return;
        }

        mIsSynchronizing = true;
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_push).setChecked(data.mIsDeliveryPush);
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail).setChecked(data.mIsDeliveryMail);
        mIsSynchronizing = false;
    }

    /**
     * Appends a row for the alarm at index and fills it through updateTable. updateTable looks up
     * child index + 1, so index must equal the current number of rows, which holds for every
     * caller.
     */
    private void addTable(int index) {
        MailConfEntity entity = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM).mList.get(index);
        if (entity == null) {
            return;
        }

        mTable.setVisibility(View.VISIBLE);
        mNoTable.setVisibility(View.GONE);

        // Inflated with mTable as parent but not attached; the addView call below appends it as
        // the last child.
        View tableSingleElement = LayoutInflater.from(getContext()).inflate(R.layout.setting_alarm_table_normal_element, mTable, false);
        ImageView edit = ViewUtil.findViewById(tableSingleElement, ImageView.class, R.id.setting_alarm_table_normal_edit);
        edit.setImageResource(R.mipmap.mypoint_edit_edit);
        // The row's entity comes from the view tag and its position is found with indexOf when the
        // icon is clicked. This stays correct after other rows are deleted and the later rows
        // shift. Passing the entity's own area to createSurfAreaIdList keeps that area selectable
        // in the edit dialog.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailConfEntity mailConfEntity = (MailConfEntity)v.getTag();
                int index = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM).mList.indexOf(mailConfEntity);

                mTag = OtherUtil.getUniqueString();

                ViewUtil.QuickOperationGuardHelper.start(mAddTriggers);
                TransitionManager.getInstance().openSettingAlarmAdd(createSurfAreaIdList(mailConfEntity.mSurfAreaId), index, mailConfEntity.mSurfAreaId, mailConfEntity.mWaveAlarmSize, mailConfEntity.mWaveAlarmCondition, mTag);
            }
        });
        // Only the edit icon joins mAddTriggers; the delete icon does not open a dialog.
        mAddTriggers.add(edit);
        ImageView delete = ViewUtil.findViewById(tableSingleElement, ImageView.class, R.id.setting_alarm_table_normal_delete);
        delete.setImageResource(R.mipmap.mypoint_edit_delete);
        // Sends the delete to the server, then removes the entity from the local list, saves the
        // list and removes the matching row. When the last row goes, the placeholder is shown. The
        // local removal happens only when indexOf finds the tagged entity, so a stale click
        // changes nothing locally.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailConfEntity entity = (MailConfEntity)v.getTag();
                // An alarm whose id is not yet assigned cannot be deleted on the server yet.
                if (entity.mAlarmId == -1) {
                    return;
                }

                new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.DELETE, MailConfEntity.ALARM_TYPE.WAVE_ALARM, entity.mSurfAreaId, false, false, entity.mAlarmId, entity.mWaveAlarmSize, entity.mWaveAlarmCondition, true).start();

                MailConfHeaderEntity headerEntity = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM);
                int index = headerEntity.mList.indexOf(entity);
                if (index >= 0) {
                    headerEntity.mList.remove(index);
                    DataHolder.getInstance().mMailConfData.writeToDb(MailConfEntity.ALARM_TYPE.WAVE_ALARM);
                    removeTable(index);
                    if (headerEntity.mList.size() == 0) {
                        mTable.setVisibility(View.GONE);
                        mNoTable.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Appended before updateTable so that child index + 1 exists when updateTable looks it up.
        mTable.addView(tableSingleElement);
        updateTable(index);
    }

    /**
     * Fills the row at child index + 1 from the alarm at index: the area name, and the size and
     * condition shown as string resources. The entity is also stored as the tag of the edit and
     * delete icons, so their listeners always act on the entity the row currently shows.
     */
    private void updateTable(int index) {
        MailConfEntity entity = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM).mList.get(index);
        if (entity == null) {
            return;
        }

        SurfAreaListEntity surfAreaListEntity = DataHolder.getInstance().mSurfAreaListData.getEntity(entity.mSurfAreaId);
        // An area id missing from the surf area list gives an empty area name rather than a
        // failure.
        String area = surfAreaListEntity != null ? surfAreaListEntity.mName : "";

        View table = mTable.getChildAt(index + 1);
        ViewUtil.findViewById(table, ImageView.class, R.id.setting_alarm_table_normal_edit).setTag(entity);
        ViewUtil.findViewById(table, ImageView.class, R.id.setting_alarm_table_normal_delete).setTag(entity);
        ViewUtil.findViewById(table, TextView.class, R.id.setting_alarm_table_normal_area).setText(area);
        // Any size without its own case, such as LEVEL_INVALIDATE, keeps R.string.empty.
        int size = R.string.empty;
        switch (entity.mWaveAlarmSize) {
            case LEVEL_0:
                size = R.string.setting_alarm_size_level0;
                break;
            case LEVEL_1:
                size = R.string.setting_alarm_size_level1;
                break;
            case LEVEL_2:
                size = R.string.setting_alarm_size_level2;
                break;
            case LEVEL_3:
                size = R.string.setting_alarm_size_level3;
                break;
            case LEVEL_4:
                size = R.string.setting_alarm_size_level4;
                break;
            case LEVEL_5:
                size = R.string.setting_alarm_size_level5;
                break;
            case LEVEL_6:
                size = R.string.setting_alarm_size_level6;
                break;
            case LEVEL_7:
                size = R.string.setting_alarm_size_level7;
                break;
            case LEVEL_8:
                size = R.string.setting_alarm_size_level8;
                break;
        }
        ViewUtil.findViewById(table, TextView.class, R.id.setting_alarm_table_normal_size).setText(size);
        // As with size, a condition without its own case keeps R.string.empty.
        int condition = R.string.empty;
        switch (entity.mWaveAlarmCondition) {
            case LEVEL_00:
                condition = R.string.setting_alarm_condition_level_00;
                break;
            case LEVEL_20:
                condition = R.string.setting_alarm_condition_level_20;
                break;
            case LEVEL_40:
                condition = R.string.setting_alarm_condition_level_40;
                break;
            case LEVEL_60:
                condition = R.string.setting_alarm_condition_level_60;
                break;
        }
        ViewUtil.findViewById(table, TextView.class, R.id.setting_alarm_table_normal_condition).setText(condition);

    }

    /**
     * index is the position in the alarm list; the + 1 skips the header row. The edit icon is
     * dropped from mAddTriggers first, so the list never holds the views of removed rows.
     */
    private void removeTable(int index) {
        View view = mTable.getChildAt(index + 1);
        mAddTriggers.remove(ViewUtil.findViewById(view, ImageView.class, R.id.setting_alarm_table_normal_edit));
        mTable.removeViewAt(index + 1);
    }

    /**
     * Adds a wave alarm that the dialog returned. Order: append it to the local list, save it,
     * send a NEW request, then add its row at the last index.
     */
    private void addWaveAlarm(int surfAreaId, MailConfEntity.WAVE_ALARM_SIZE size, MailConfEntity.WAVE_ALARM_CONDITION condition) {
        MailConfEntity item = new MailConfEntity();
        item.mAlarmType = MailConfEntity.ALARM_TYPE.WAVE_ALARM;
        // -1 marks an alarm that has no server id yet; the delete handler ignores such rows.
        item.mAlarmId = -1;
        item.mSurfAreaId = surfAreaId;
        item.mWaveAlarmSize = size;
        item.mWaveAlarmCondition = condition;

        MailConfHeaderEntity headerEntity = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM);
        headerEntity.mList.add(item);
        DataHolder.getInstance().mMailConfData.writeToDb(MailConfEntity.ALARM_TYPE.WAVE_ALARM);

        // A successful NEW triggers a new fetch of the wave alarms in the SetMailConfGmoApiProcess
        // event handler, which then refreshes the table.
        new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.NEW, MailConfEntity.ALARM_TYPE.WAVE_ALARM, item.mSurfAreaId, false, false, -1, item.mWaveAlarmSize, item.mWaveAlarmCondition, true).start();

        // The new entity was appended, so its index is size - 1. That equals the current number of
        // rows, as addTable requires.
        int index = headerEntity.mList.size() - 1;
        addTable(index);
    }

    /**
     * Changes the alarm at index in place, so its mAlarmId is kept and sent with the UPDATE
     * request. The row at the same index is then refreshed. index comes from the dialog event and
     * is used without a range check.
     */
    private void modifyWaveAlarm(int index, int surfAreaId, MailConfEntity.WAVE_ALARM_SIZE size, MailConfEntity.WAVE_ALARM_CONDITION condition) {
        MailConfEntity item = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM).mList.get(index);

        item.mSurfAreaId = surfAreaId;
        item.mWaveAlarmSize = size;
        item.mWaveAlarmCondition = condition;
        DataHolder.getInstance().mMailConfData.writeToDb(MailConfEntity.ALARM_TYPE.WAVE_ALARM);

        new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.UPDATE, MailConfEntity.ALARM_TYPE.WAVE_ALARM, item.mSurfAreaId, false, false, item.mAlarmId, item.mWaveAlarmSize, item.mWaveAlarmCondition, true).start();
        updateTable(index);
    }

    /**
     * Collects the ids of surf areas that have no wave alarm yet. Alarms whose area equals
     * selected are skipped, so the area of the alarm being edited stays available. Example: areas
     * 1, 2, 3 with alarms on 1 and 2 give [3] for selected -1 and [2, 3] for selected 2. With no
     * area list it returns an empty list.
     */
    private ArrayList<Integer> createSurfAreaIdList(int selected) {
        SurfAreaListHeaderEntity surfAreaListHeaderEntity = DataHolder.getInstance().mSurfAreaListData.getHeaderEntity();
        if (surfAreaListHeaderEntity == null) {
            return new ArrayList<>();
        }
        List<SurfAreaListEntity> surfAreaList = surfAreaListHeaderEntity.mList;
        if (surfAreaList == null) {
            return new ArrayList<>();
        }

        MailConfHeaderEntity waveAlarmList = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WAVE_ALARM);

        ArrayList<Integer> ret = new ArrayList<>();
        for (SurfAreaListEntity l : surfAreaList) {
            boolean exists = false;
            // Relies on the wave header entity created in onCreateView; there is no null check
            // here.
            for (MailConfEntity m : waveAlarmList.mList) {
                if (m.mSurfAreaId == selected) {
                    continue;
                }
                if (l.mSurfAreaId == m.mSurfAreaId) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                continue;
            }

            ret.add(l.mSurfAreaId);
        }
        return ret;
    }

    /**
     * Registration and unregistration are paired with onStart/onStop, so events that arrive while
     * the fragment is stopped are not handled.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_alarm));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reads both checkboxes of the given alarm type and stores them on its header entity. It then
     * saves the entity and sends a CHANGE_DELIVERY request. The per-alarm arguments are fixed:
     * area -1, alarm id 0, and invalid size and condition.
     */
    private void registDelivery(MailConfEntity.ALARM_TYPE alarmType) {
        // Leaves everything unchanged while the checkboxes are being filled from stored data.
        if (mIsSynchronizing) {
            return;
        }

        boolean push;
        boolean mail;
        switch (alarmType) {
            case WAVE_ALARM:
                push = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_push).isChecked();
                mail = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_wave_delivery_mail).isChecked();
                break;
            case TYPHOON_ALARM:
                push = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_push).isChecked();
                mail = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail).isChecked();
                break;
            // Only wave and typhoon alarms have checkboxes here. Any other type reaches
            // DebugDevelopment.throwException and then returns without saving.
            default:
                DebugDevelopment.throwException();
                return;
        }

        MailConfHeaderEntity headerEntity = DataHolder.getInstance().mMailConfData.getHeaderEntity(alarmType);
        headerEntity.mIsDeliveryPush = push;
        headerEntity.mIsDeliveryMail = mail;
        DataHolder.getInstance().mMailConfData.writeToDb(alarmType);

        new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.CHANGE_DELIVERY, alarmType, -1, push, mail, 0, MailConfEntity.WAVE_ALARM_SIZE.LEVEL_INVALIDATE, MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_INVALIDATE, true).start();
    }

    /**
     * Each request gets its own unique string.
     */
    private void requestData() {
        new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.WAVE_ALARM, true, OtherUtil.getUniqueString()).start();
        new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM, true, OtherUtil.getUniqueString()).start();
    }

    /**
     * Handles the result of the add/edit dialog. A tag other than mTag, or mIsSelected false,
     * changes nothing. mIndex -1 is the value the "new" button passed, so it adds an alarm; any
     * other index edits the alarm at that index.
     */
    public void onEventMainThread(SettingAlarmAddDialogFragment.SettingAlarmAddDialogFragmentFinishedEvent event) {
        if (!event.mTag.equals(mTag)) {
            return;
        }

        if (!event.mIsSelected) {
            return;
        }

        if (event.mIndex == -1) {
            addWaveAlarm(event.mSurfAreaId, event.mSize, event.mCondition);
        } else {
            modifyWaveAlarm(event.mIndex, event.mSurfAreaId, event.mSize, event.mCondition);
        }
    }

    /**
     * After a successful wave NEW or UPDATE, fetches the wave alarms again so the stored list and
     * table reflect the server. DELETE, CHANGE_DELIVERY, failures and typhoon results trigger no
     * fetch.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent event) {
        if (event.mResult != NetCommonResponse.Result.SUCCEEDED) {
            return;
        }

        if (event.mAlarmType != MailConfEntity.ALARM_TYPE.WAVE_ALARM) {
            return;
        }

        if (event.mEditType != SetMailConfGmoApi.EDIT_TYPE.NEW && event.mEditType != SetMailConfGmoApi.EDIT_TYPE.UPDATE) {
            return;
        }

        new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.WAVE_ALARM, true, OtherUtil.getUniqueString()).start();
    }

    /**
     * Redraws only the part of the screen for the alarm type that was fetched, and only when the
     * fetch succeeded.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent event) {
        if (event.mResult != NetCommonResponse.Result.SUCCEEDED) {
            return;
        }

        switch (event.mAlarmType) {
            case WAVE_ALARM:
                updateWaveAlarm();
                break;
            case TYPHOON_ALARM:
                updateTyphoonAlarm();
                break;
        }
    }
}
