/*
 * Shows and edits the user's weather-alarm delivery settings: a mail check box, a push check box
 * and a list of registered points. On the first view creation it starts a
 * ShowMailConfGmoApiProcess load, inflates and binds the layout, and wires up the adapter and
 * listeners. Results arrive through EventBus handlers, which are registered only between onStart
 * and onStop. The mRefreshData flag separates check-box updates made while a load is applied from
 * user toggles, so only user toggles send a CHANGE_DELIVERY request. A confirmed deletion, or any
 * successful edit other than a delivery change, triggers a fresh load.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.adapter.LinearLayoutManager;
import jp.teldenia.android.namidensetsu.adapter.SettingWaveAlarmAdapter;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;
import jp.teldenia.android.namidensetsu.process.SetMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.SetPushConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.push.DeviceTokenManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SettingWaveAlarmFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String ARGS_KEY_POINT_LIST = "ARGS_KEY_POINT_LIST";

    // Bound by SettingWaveAlarmFragment$$ViewBinder
    RecyclerView rvListSettingPoint;
    CheckBox mCbSendMail;
    CheckBox mCbSendPush;
    LinearLayout mHeaderListLayout;
    TextView mTxtNoSettingData;
    ImageView mImvDivider;

    /**
     * Mirrors of the two check boxes, kept current by onCheckedChanged. Both are sent together in
     * every CHANGE_DELIVERY request, so the box that was not just toggled contributes its last
     * observed value.
     */
    private boolean mIsSendMail;
    private boolean mIsSendPush;
    /**
     * True while a load is pending or its result is being applied; onCheckedChanged sends nothing
     * to the server while it is set.
     */
    private boolean mRefreshData;

    /**
     * Cached so that a later onCreateView returns the same hierarchy instead of inflating, binding
     * and requesting data again.
     */
    private View mRootView;

    List<MailConfEntity> mlstPoint;
    SettingWaveAlarmAdapter mSettingPointAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView != null) {
            return mRootView;
        }

        // Marks a load as pending before any listener is attached, so check-box changes made
        // before the first result arrives are not sent.
        mRefreshData = true;

        // The request starts before inflation; its result comes back later on the main thread
        // through onEventMainThread.
        requestData();
        mRootView = inflater.inflate(R.layout.setting_wave_alarm_fragment_layout, container, false);
        ButterKnife.bind(this, mRootView);
        // The brief string is HTML. The image getter resolves each img source as a mipmap resource
        // name in the app's own package.
        ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_wave_alarm_brief).setText(Html.fromHtml(getString(R.string.setting_wave_alarm_brief),
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Resources resources = getResources();
                        int id = resources.getIdentifier(source, "mipmap", getContext().getPackageName());
                        BitmapDrawable d = (BitmapDrawable) ViewUtil.getDrawable(id, resources);
                        // Only the height is enlarged, for example an intrinsic 40 px gives bounds
                        // 52 px tall with the width unchanged. TOP gravity draws the bitmap at the
                        // top of that taller box rather than stretching it, leaving space below
                        // the icon.
                        d.setBounds(0, 0, d.getIntrinsicWidth(),(int)((double) d.getIntrinsicHeight() * 1.3));
                        d.setGravity(Gravity.TOP);
                        return d;
                    }
                }, null
        ));
        // The list starts empty and is shared with the adapter; the loaded points arrive later
        // through updateData.
        mlstPoint = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvListSettingPoint.setLayoutManager(linearLayoutManager);
        mSettingPointAdapter = new SettingWaveAlarmAdapter(getContext(),mlstPoint);
        rvListSettingPoint.setAdapter(mSettingPointAdapter);

        mCbSendMail.setOnCheckedChangeListener(this);
        mCbSendPush.setOnCheckedChangeListener(this);

        ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_wave_alarm_delivery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm-registration screen. updateUserStatus disables this label for
                // trial users.
                TransitionManager.getInstance().openConfirmRegist();
            }
        });
        // The trial restrictions and the empty state are applied before any data arrives, so the
        // "no setting" text shows until a load reports at least one point.
        updateUserStatus();
        updateLayout(false);
        return mRootView;
    }

    /**
     * For APP_TRIAL users, disables the mail check box and the delivery label and shows them in
     * grey; the push box stays usable. Other user types keep the layout defaults.
     */
    private void updateUserStatus() {
        switch (DataHolder.getInstance().mUserData.getUserType()) {
            case APP_TRIAL:
                mCbSendMail.setEnabled(false);
                mCbSendMail.setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
                ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_wave_alarm_delivery).setEnabled(false);
                ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_wave_alarm_delivery).setBackgroundColor(
                        ViewUtil.getColor(R.color.font_gray_color, getResources())
                );
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the event handlers run only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_75;
        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_alarm));
        super.onResume();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void requestData() {
        (new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, true, OtherUtil.getUniqueString())).start();
    }

    /**
     * Applies loaded settings. mRefreshData stays true while setChecked fires onCheckedChanged, so
     * those callbacks update only the mirrors and send nothing. It is cleared at the end on every
     * result, including failures. Boxes are only ever set to checked here, so a false delivery
     * flag leaves a box as it is.
     */
    public void onEventMainThread(ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent event) {
        mRefreshData = true;
        if(event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            switch (event.mAlarmType) {
                case WEATHER_ALARM:
                    // Reads the weather-alarm header held in DataHolder; a null header is shown as
                    // the empty state.
                    MailConfHeaderEntity mailConfEntity = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM);
                    if (mailConfEntity == null) {
                        updateLayout(false);
                        break;
                    }
                    if (mailConfEntity.mIsDeliveryMail) {
                        mCbSendMail.setChecked(true);
                    }
                    if (mailConfEntity.mIsDeliveryPush) {
                        mCbSendPush.setChecked(true);
                    }
                    mSettingPointAdapter.updateData(mailConfEntity.mList);
                    // For example, three points show the divider and header list, while zero
                    // points show the "no setting" text.
                    updateLayout(mailConfEntity.mList.size() > 0);
                    break;
            }
        }
        mRefreshData = false;
    }

    /**
     * A push-settings result only clears the flag, which re-enables sending on user toggles.
     */
    public void onEventMainThread(SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent event) {
        mRefreshData = false;
    }

    /**
     * On a positive answer, the dialog tag is parsed as the alarm id (tag "42" gives 42L) and sent
     * as a DELETE for the weather alarm. A tag that is not a number makes Long.valueOf throw
     * NumberFormatException.
     */
    public void onEventMainThread (ConfirmDialogFragment.ConfirmDialogFragmentFinishedEvent event) {
        if(event.mIsPositive) {
            MailConfEntity entity = new MailConfEntity();
            entity.mAlarmId = Long.valueOf(event.mTag).longValue();
            (new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.DELETE,MailConfEntity.ALARM_TYPE.WEATHER_ALARM,
                    false, false,entity, true)).start();
        }
    }

    public void onEventMainThread(SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent event) {
        if(event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            // Delivery changes are excluded because the boxes already show the new state. Any
            // other successful weather-alarm edit reloads the list and blocks sends until that
            // load is applied.
            if(event.mAlarmType == MailConfEntity.ALARM_TYPE.WEATHER_ALARM && event.mEditType != SetMailConfGmoApi.EDIT_TYPE.CHANGE_DELIVERY) {
                mRefreshData = true;
                requestData();
            }
        } else {
            // Only failed deletions and failed delivery changes show the no-network dialog; other
            // failures pass silently.
            if(event.mEditType == SetMailConfGmoApi.EDIT_TYPE.DELETE || event.mEditType == SetMailConfGmoApi.EDIT_TYPE.CHANGE_DELIVERY) {
                InfoDialogFragment.newInstance(getString(R.string.wave_alarm_setting_no_network), "").show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The mirror is updated before the flag check, so programmatic changes during a load also
        // keep it in sync.
        switch (compoundButton.getId()) {
            case R.id.cbSendMail:
                mIsSendMail = mCbSendMail.isChecked();
                break;
            case R.id.cbSendPush:
                mIsSendPush = mCbSendPush.isChecked();
                break;
        }
        if(!mRefreshData) {
            // An empty entity goes with the CHANGE_DELIVERY request, because only the two delivery
            // flags matter for it.
            MailConfEntity entity  = new MailConfEntity();
            (new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.CHANGE_DELIVERY, MailConfEntity.ALARM_TYPE.WEATHER_ALARM,
                    mIsSendPush, mIsSendMail, entity, true)).start();
            // Only push toggles also update the device-token registration.
            if(compoundButton.getId() == R.id.cbSendPush) {
                checkPushConfig(mIsSendPush);
            }
        }
    }

    /**
     * true shows the divider and header list and hides the empty text; false does the reverse.
     */
    private void updateLayout(boolean status) {
        if(status) {
            mImvDivider.setVisibility(View.VISIBLE);
            mHeaderListLayout.setVisibility(View.VISIBLE);
            mTxtNoSettingData.setVisibility(View.GONE);
        } else {
            mImvDivider.setVisibility(View.GONE);
            mHeaderListLayout.setVisibility(View.GONE);
            mTxtNoSettingData.setVisibility(View.VISIBLE);
        }
    }

    private void checkPushConfig( final boolean isSendPush) {
        DeviceTokenManager.getInstance().registerDeviceToken(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, isSendPush);
    }
}
