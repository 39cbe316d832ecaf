/*
 * Feeds a RecyclerView with a list of point entities, one row per entity showing its name with
 * prefecture. Each row is inflated from a single layout and its views are filled through
 * ButterKnife. Tapping a row's root layout reads the point id at the row's current position. It
 * then asks the transition manager to open the point detail with the tide-information type and
 * default component.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;

public class HistoryPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Constructor and setter store the caller's list itself, and the setter does not notify the
     * adapter.
     */
    private List<PointListEntity> mListPointAdapter;


    /**
     * Starts with an empty list, so the item count is zero until a list is set.
     */
    public HistoryPointAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListPointAdapter = new ArrayList<>();
    }

    public HistoryPointAdapter(Context context, List<PointListEntity> mListPointAdapter) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mListPointAdapter = mListPointAdapter;
    }


    @Override
    public int getItemCount() {
        return mListPointAdapter.size();
    }

    public class Banner {
    }

    public List<PointListEntity> getListPointAdapter() {
        return mListPointAdapter;
    }

    public void setListPointAdapter(List<PointListEntity> mListPointAdapter) {
        this.mListPointAdapter = mListPointAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View v = mInflater.inflate(R.layout.adapter_history_point, parent, false);
        RecyclerView.ViewHolder viewHolder = new HistoryPointViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one holder type is ever created, so this check passes for every holder made here.
        if (holder instanceof HistoryPointViewHolder) {
            ((HistoryPointViewHolder) holder).onBindViewHolder(position);
        }
    }


    public class HistoryPointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvPointName;
        LinearLayout mLnRoot;

        public HistoryPointViewHolder(View view) {
            super(view);
            // Must precede setting the listener, since mLnRoot stays null until ButterKnife fills
            // it.
            ButterKnife.bind(this, view);
            mLnRoot.setOnClickListener(this);
        }

        public void onBindViewHolder(int position) {
            PointListEntity pointListEntity = mListPointAdapter.get(position);
            mTvPointName.setText(pointListEntity.getNameWithPrefecture());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lnRoot:
                    // Position is read at click time so the id matches the row after items move;
                    // NO_POSITION means the holder is detached or pending layout, and the tap is
                    // ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    // A tap on the third row, for example, reads mPointId of list element 2.
                    String pointId = mListPointAdapter.get(position).mPointId;
                    TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_INFORMATION, pointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                    break;
            }
        }
    }
}
