/*
 * Lists saved streaming videos as rows labelled with their formatted date. Tapping a row posts a
 * VideoHistoryChooseFinishedEvent carrying that row's position on the default EventBus. Whoever
 * subscribes maps the index back to its own video list.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.VideoHistoryViewHolder> {

    private List<Object> mListPointAdapter;
    private LayoutInflater mInflater;
    private Context mContext;

    public VideoHistoryAdapter(Context context, List<StreamingVideoEntity> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mListPointAdapter = new ArrayList<>();
        mListPointAdapter.addAll(data);
    }


    @Override
    public VideoHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the search result row layout, which provides the tvPointName and lnRoot ids that
        // the view binder needs.
        View view = mInflater.inflate(R.layout.adapter_search_point_result_point, parent, false);
        VideoHistoryViewHolder holder = new VideoHistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoHistoryViewHolder holder, int position) {
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return mListPointAdapter != null ? mListPointAdapter.size() : 0;
    }

    public class VideoHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvPointName;

        LinearLayout mLnRoot;


        public VideoHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mLnRoot.setOnClickListener(this);
        }

        public void onBindViewHolder() {
            StreamingVideoEntity entity = (StreamingVideoEntity) mListPointAdapter.get(getAdapterPosition());
            // The row text is the entity's date in year/month/day hour:minute form, made by
            // CalendarUtil.
            String dateVideo = CalendarUtil.getDateStringByFormat(entity.mDate, "yyyy/MM/dd HH:mm");
            mTvPointName.setText(dateVideo);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lnRoot) {
                // Subscribers receive only a position, not the entity. The index is valid for a
                // list in the same order as the one given to the constructor.
                VideoHistoryChooseFinishedEvent event = new VideoHistoryChooseFinishedEvent();
                event.index = getAdapterPosition();
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * A simple event that carries the chosen row index. It implements BaseProcessEvent so it can
     * go through the same EventBus channel as other process events.
     */
    public static class VideoHistoryChooseFinishedEvent implements BaseProcess.BaseProcessEvent {
        public int index;
    }
}
