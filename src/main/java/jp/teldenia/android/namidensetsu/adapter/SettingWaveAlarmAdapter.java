/*
 * Lists the user's wave alarm settings, one row per MailConfEntity. Each row shows the alarm's
 * point name by looking up mPinPointMaster in the shared point list from DataHolder. The row
 * buttons hand work to TransitionManager: delete opens a confirm dialog carrying the alarm id, and
 * edit opens the edit screen or a notice if the point no longer exists.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;

public class SettingWaveAlarmAdapter extends RecyclerView.Adapter<SettingWaveAlarmAdapter.SettingPointViewHolder> {
    /**
     * Holds only MailConfEntity objects. The holder methods cast each entry to that type.
     */
    private List<Object> mListPointAdapter;
    private LayoutInflater mInflater;
    private Context mContext;
    private Resources mRes;

    /**
     * mRes is cached once, and the holders use it for every format string.
     */
    public SettingWaveAlarmAdapter(Context context, List<MailConfEntity> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mListPointAdapter = new ArrayList<>();
        mListPointAdapter.addAll(data);
        mRes = mContext.getResources();
    }


    @Override
    public SettingPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        SettingPointViewHolder holder;
        view = mInflater.inflate(R.layout.setting_wave_alarm_row_layout, parent, false);
        holder = new SettingPointViewHolder(view);
        return holder;
    }

    /**
     * The parameter has the same name as the field, so this. is needed to clear and refill the
     * adapter's own list rather than the argument.
     */
    public void updateData(List<MailConfEntity> mListPointAdapter) {
        this.mListPointAdapter.clear();
        this.mListPointAdapter.addAll(mListPointAdapter);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SettingPointViewHolder holder, int position) {
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        // The null guard means a list that was never set counts as zero rows.
        return mListPointAdapter != null ? mListPointAdapter.size() : 0;
    }

    public class SettingPointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtPointName;
        ImageView mBtnDelete;
        TextView mBtnEdit;
        RelativeLayout mLnRoot;

        public SettingPointViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The point is looked up by mPinPointMaster. If it is not in the point list, the name is
         * cleared so a recycled row does not keep its previous text.
         */
        public void onBindViewHolder() {
            // The holder's current adapter position is used instead of a passed-in index. It
            // matches the position RecyclerView is binding.
            MailConfEntity entity = (MailConfEntity) mListPointAdapter.get(getAdapterPosition());
            PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(entity.mPinPointMaster);
            if (pointListEntity != null) {
                mTxtPointName.setText(mRes.getString(R.string.format_point_name_prefecture, pointListEntity.mName, pointListEntity.mPrefectureName));
            } else {
                mTxtPointName.setText("");
            }
        }


        // Click listeners for btnDelete and btnEdit are attached by the view binder
        @Override
        public void onClick(View v) {
            // A click during a layout change can report NO_POSITION, and returning early avoids a
            // failed list lookup.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            MailConfEntity entity = (MailConfEntity) mListPointAdapter.get(position);
            switch (v.getId()) {
                case R.id.btnDelete: {
                    String title = mRes.getString(R.string.confirm_edit_wave_setting_point);
                    // The alarm id is sent as a string. The confirm dialog's handler decides what
                    // to delete.
                    TransitionManager.getInstance().openConfirmDialog(title, String.valueOf(entity.mAlarmId));
                    break;
                }
                case R.id.btnEdit:
                    // The point is looked up again at click time, so the edit screen gets the same
                    // "name/prefecture" label the row shows. If the point has been removed since
                    // the bind, the info dialog opens instead.
                    PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(entity.mPinPointMaster);
                    if (pointListEntity != null) {
                        TransitionManager.getInstance().openSettingWaveAlarmEdit(entity, mRes.getString(R.string.format_point_name_prefecture, pointListEntity.mName, pointListEntity.mPrefectureName));
                    } else {
                        String msg = mRes.getString(R.string.setting_wave_alarm_not_exists);
                        TransitionManager.getInstance().openSmallInformationDialog(msg);
                    }
                    break;
            }
        }
    }
}
