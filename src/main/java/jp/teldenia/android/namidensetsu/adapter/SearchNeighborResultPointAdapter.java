/*
 * Lists search results, mixing point entities, title rows and one "more results" marker in a
 * single list of objects. setListPointAdapter inserts an ExpandableItem at index 5 when more than
 * six entries arrive, and getItemCount shows at most six rows while isLoadMore is false. That
 * gives five results followed by the marker. Tapping the marker sets isLoadMore, removes the
 * marker and refreshes so that every entry shows, while tapping a point row passes its
 * PointListEntity to the registered listener.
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
import jp.teldenia.android.namidensetsu.db.PointListEntity;

public class SearchNeighborResultPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_EXPANDABLE = 0;
    public static final int TYPE_ELEMENT = 1;
    public static final int TYPE_TITLE = 2;
    public static final int MAX_CHILD = 5;
    public static final int MAX_SIZE = 6;
    /**
     * Starts true, so rows are capped only after a caller sets it to false.
     */
    private boolean isLoadMore = true;

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Object> mListPointAdapter;
    CallBackSearchResultListener mSearchResultLisener;

    public SearchNeighborResultPointAdapter(Context context, List<PointListEntity> listPointAdapter) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListPointAdapter = new ArrayList<>();
        mListPointAdapter.addAll(listPointAdapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_EXPANDABLE, including TYPE_TITLE, uses the element layout and
        // holder, so title rows are shown by SearchPointElementViewHolder.
        if (viewType != TYPE_EXPANDABLE) {
            final View itemView = mInflater.inflate(R.layout.adapter_search_point_result_point, parent, false);
            SearchPointElementViewHolder viewHolder = new SearchPointElementViewHolder(itemView);
            return viewHolder;

        } else {
            final View itemView = mInflater.inflate(R.layout.adapter_search_point_expandable_point, parent, false);
            SearchPointExpandableViewHolder viewHolder = new SearchPointExpandableViewHolder(itemView);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchPointElementViewHolder) {
            ((SearchPointElementViewHolder) holder).onBindViewHolder(position);
        } else if (holder instanceof SearchPointExpandableViewHolder) {
            ((SearchPointExpandableViewHolder) holder).onBindViewHolder();
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 9 entries (8 results plus the marker) and isLoadMore false, 6 rows show,
        // indexes 0 to 4 being results and index 5 the marker.
        if ( !isLoadMore && mListPointAdapter.size() > MAX_SIZE ) {
            return MAX_SIZE;
        } else {
            return mListPointAdapter.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the class of the entry; anything that is neither ExpandableItem
        // nor TitleItem counts as an element.
        if (mListPointAdapter.get(position) instanceof ExpandableItem) {
            return TYPE_EXPANDABLE;
        } else if (mListPointAdapter.get(position) instanceof TitleItem) {
            return TYPE_TITLE;
        } else {
            return TYPE_ELEMENT;
        }
    }

    /**
     * Returns the adapter's live list, so changes a caller makes to it change what the adapter
     * shows, without any notify.
     */
    public List<Object> getListPointAdapter() {
        return mListPointAdapter;
    }

    /**
     * Accepts any entry type, so callers can mix TitleItem objects in with PointListEntity
     * results.
     */
    public void setListPointAdapter(List<?> listPointAdapter ) {
        mListPointAdapter.clear();
        mListPointAdapter.addAll(listPointAdapter);
        if ( listPointAdapter.size() > MAX_SIZE ) {
            // Inserted only when more than MAX_SIZE entries arrive, which keeps index MAX_CHILD
            // valid; this happens whatever isLoadMore is.
            mListPointAdapter.add(MAX_CHILD, new ExpandableItem());
        }
        notifyDataSetChanged();
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * Does not notify the RecyclerView, so the new row cap takes effect at the next refresh.
     */
    public void setIsLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public void setSearchResultListerner(CallBackSearchResultListener listener) {
        mSearchResultLisener = listener;
    }

    public static class ExpandableItem {
        public String mName;
    }
    public static class TitleItem {

        public String mName;

        public TitleItem(String name) {
            mName = name;
        }
    }

    public interface CallBackSearchResultListener {
        public void onClickPoint(PointListEntity pointListEntity);
    }

    /**
     * Non-static so that its click handler can change isLoadMore and the adapter's list directly.
     */
    public class SearchPointExpandableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout mLnRoot;

        TextView mTvExpandableName;

        public SearchPointExpandableViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mLnRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if ( v.getId() == R.id.lnRoot ) {
                isLoadMore = true;
                // Assumes the marker still sits at index MAX_CHILD, where setListPointAdapter put
                // it.
                mListPointAdapter.remove(MAX_CHILD);
                notifyDataSetChanged();
            }
        }

        public void onBindViewHolder() {
            // The count in the text is the list size minus MAX_CHILD, taken while the marker is
            // still in the list.
            mTvExpandableName.setText(String.format(mContext.getString(R.string.search_point_popup_more_result), mListPointAdapter.size() - MAX_CHILD));
        }
    }

    public class SearchPointElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTvPointName;

        LinearLayout mLnRoot;

        public SearchPointElementViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mLnRoot.setOnClickListener(this);
        }

        public void onBindViewHolder(int position) {
            // PointListEntity rows show their name; title rows show their header text.
            if (mListPointAdapter.get(position) instanceof PointListEntity) {
                mTvPointName.setText(((PointListEntity) mListPointAdapter.get(position)).getNameWithPrefecture());
            } else if (mListPointAdapter.get(position) instanceof TitleItem) {
                mTvPointName.setText(((TitleItem) mListPointAdapter.get(position)).mName);
            }
        }

        @Override
        public void onClick(View v) {
            if ( v.getId() == R.id.lnRoot && mSearchResultLisener != null) {
                // The NO_POSITION check skips taps on rows that are being removed, and the
                // instanceof check ignores taps on title rows.
                if ( getAdapterPosition() != RecyclerView.NO_POSITION && mListPointAdapter.get(getAdapterPosition()) instanceof PointListEntity ) {
                    mSearchResultLisener.onClickPoint((PointListEntity) mListPointAdapter.get(getAdapterPosition()));
                }
            }
        }
    }
}
