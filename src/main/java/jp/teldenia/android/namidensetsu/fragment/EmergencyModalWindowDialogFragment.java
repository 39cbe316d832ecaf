/*
 * Full-screen dialog that lists the entries of the DataHolder tsunami check header, grouped by
 * code into up to four sections. update() sorts each entry into a slot of a four-element
 * EmergencyInfo array. It then inflates one detail row per filled slot, with a mark, a subtitle
 * and the entries' regions joined by '、'. The list is rebuilt when the dialog is created, on each
 * onResume, and on every TsunamiCheckTransactionProcessFinishedEvent received between onStart and
 * onStop.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.SpecificBreakTextCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckEntity;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckHeaderEntity;
import jp.teldenia.android.namidensetsu.process.TsunamiCheckTransactionProcess;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class EmergencyModalWindowDialogFragment extends DialogFragment {
    private LinearLayout mList;

    public EmergencyModalWindowDialogFragment() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getContext());
        // Android requires requestWindowFeature to be called before setContentView, so the title
        // is turned off first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.emergency_modal_window_dialog_fragment);
        // Stretches the window over the whole screen and drops the default window background, so
        // only the layout's own drawing shows.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        View close = ViewUtil.findViewById(dialog, View.class, R.id.emergency_modal_window_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = ViewUtil.findViewById(dialog, TextView.class, R.id.emergency_modal_window_title);
        title.setText(R.string.emergency_detail_title);

        mList = ViewUtil.findViewById(dialog, LinearLayout.class, R.id.emergency_modal_window_list);

        // Fills the list at once; mList must be assigned above before update() runs.
        update();
        return dialog;
    }

    /**
     * Collects the entries that fall into one section of the dialog.
     */
    private static class EmergencyInfo {
        private List<TsunamiCheckEntity> mEntities;

        public EmergencyInfo() {
            mEntities = new ArrayList<TsunamiCheckEntity>();
        }
    }

    private void update() {
        final TsunamiCheckHeaderEntity headerEntity = DataHolder.getInstance().mTsunamiCheckData.getHeaderEntityWithReadDb();

        // The slot index fixes the display order: 0 for codes 52 and 53, 1 for 51, 2 for 62, and 3
        // for 71–73. A slot stays null until an entry lands in it.
        final EmergencyInfo[] emergencyInfo = new EmergencyInfo[4];

        // The list is cleared on every call, so a null header or an empty entry list leaves the
        // dialog with no rows.
        mList.removeAllViews();

        if ((null != headerEntity) && (headerEntity.mList.size() > 0)) {
            for (TsunamiCheckEntity tsunamiCheckEntity : headerEntity.mList) {
                int emergencyType = -1;
                switch (tsunamiCheckEntity.mCode) {
                    case 51: {
                        emergencyType = 1;
                        break;
                    }

                    case 52:
                    case 53: {
                        emergencyType = 0;
                        break;
                    }

                    case 62: {
                        emergencyType = 2;
                        break;
                    }

                    case 71:
                    case 72:
                    case 73: {
                        emergencyType = 3;
                        break;
                    }

                    // Entries with any other code are skipped and appear in no section.
                    default: {
                        continue;
                    }
                }

                if (null == emergencyInfo[emergencyType]) {
                    emergencyInfo[emergencyType] = new EmergencyInfo();
                }

                emergencyInfo[emergencyType].mEntities.add(tsunamiCheckEntity);
            }

            // Example: entries with codes 62, 52 and 62 put one region in slot 0 and two regions
            // in slot 2. They show as the oo_tsunami_keiho row followed by the tsunami_chuiho row.
            for (int i = 0; i < emergencyInfo.length; ++i) {
                if ((null == emergencyInfo[i]) || (emergencyInfo[i].mEntities.size() <= 0)) {
                    continue;
                }

                int barMark = R.mipmap.icon_caution;
                int subtitle = 0;

                switch (i) {
                    case 0: {
                        barMark = R.mipmap.icon_caution4;
                        subtitle = R.string.emergency_detail_subtitle_oo_tsunami_keiho;
                        break;
                    }

                    case 1: {
                        barMark = R.mipmap.icon_caution3;
                        subtitle = R.string.emergency_detail_subtitle_tsunami_keiho;
                        break;
                    }

                    case 2: {
                        barMark = R.mipmap.icon_caution2;
                        subtitle = R.string.emergency_detail_subtitle_tsunami_chuiho;
                        break;
                    }

                    case 3: {
                        barMark = R.mipmap.icon_caution6;
                        subtitle = R.string.emergency_detail_subtitle_tsunami_yoho;
                        break;
                    }

                    default: {
                        continue;
                    }
                }

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.emergency_bar_detail_element, null);
                ViewUtil.findViewById(view, ImageView.class, R.id.emergency_bar_detail_element_mark).setImageResource(barMark);
                ViewUtil.findViewById(view, TextView.class, R.id.emergency_bar_detail_element_subtitle).setText(subtitle);

                // The slot's regions are appended in list order, with '、' put before each one once
                // the builder holds text; for example, regions A and B become "A、B".
                StringBuilder builder = SharedStringBuilder.get();
                for (TsunamiCheckEntity tsunamiCheckEntity : emergencyInfo[i].mEntities) {
                    if (builder.length() > 0) {
                        builder.append('、');
                    }
                    builder.append(tsunamiCheckEntity.mRegion);
                }

                SpecificBreakTextCustomView message = ViewUtil.findViewById(view, SpecificBreakTextCustomView.class, R.id.emergency_bar_detail_element_message);
                // The message view is given the same '、' that is used as the separator above.
                message.setSpecificCharacter('、');
                message.setText(builder.toString());
                mList.addView(view);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so events rebuild the list only while the
        // dialog is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ボタン押下抑止解除
        ViewUtil.QuickOperationGuardHelper.finish();

        // Rebuilds after the guard is released, picking up changes made while the dialog was
        // stopped.
        update();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread, which is where mList can be changed.
     */
    public void onEventMainThread(TsunamiCheckTransactionProcess.TsunamiCheckTransactionProcessFinishedEvent e) {
        update();
    }
}
