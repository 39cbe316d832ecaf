/*
 * Shows search results as one list of mixed entries: an optional header naming the source, result
 * entities, and a "more" row. setListPointAdapter builds that list. getItemCount caps what
 * RecyclerView sees at MAX_SIZE until the more row is tapped, and getItemViewType picks the holder
 * from the runtime class of each entry. Each holder reads mListPointAdapter from the outer adapter
 * by position. A tapped result is handed unchanged to the registered CallBackSearchResultListener.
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
import jp.teldenia.android.namidensetsu.db.PointHistorySearchEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.net.YahooPlaceAPI;

public class SearchResultPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type codes come from getItemViewType, and onCreateViewHolder reads them to pick a
     * layout.
     */
    public static final int TYPE_EXPANDABLE = 0;
    public static final int TYPE_ELEMENT = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_TITLE_HEADER = 3;
    /**
     * Values for the titleSearch argument of setListPointAdapter. TITLE_NONE adds no header entry.
     */
    public static final int TITLE_YAHOO_API = 0;
    public static final int TITLE_LOCAL_API = 1;
    public static final int TITLE_NONE = 2;
    /**
     * MAX_SIZE is the collapsed row count, and MAX_CHILD is the index where the more row is
     * inserted. Because MAX_CHILD is MAX_SIZE - 1, the more row is the last visible row while
     * collapsed.
     */
    public static final int MAX_SIZE = 11;
    public static final int MAX_CHILD = 10;
    CallBackSearchResultListener mSearchResultLisener;
    private int mTittleSearch = 2;
    private List<Object> mListPointAdapter;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Once true, getItemCount reports every entry. setListPointAdapter sets it back to false for
     * each new result set.
     */
    private boolean isLoadMore = false;

    public SearchResultPointAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mListPointAdapter = new ArrayList<>();
    }
    /**
     * The given entities are copied in with no header and no more row. If there are more than 11
     * of them, only the first 11 are counted until isLoadMore is set.
     */
    public SearchResultPointAdapter(Context context, List<PointListEntity> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mListPointAdapter = new ArrayList<>();
        mListPointAdapter.addAll(data);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // TYPE_ELEMENT and TYPE_TITLE both take the default branch and get the plain result layout
        // and holder.
        switch (viewType) {
            case TYPE_EXPANDABLE: {
                view = mInflater.inflate(R.layout.adapter_search_point_expandable_point, parent, false);
                holder = new SearchPointExpandableViewHolder(view);
                break;
            }
            case TYPE_TITLE_HEADER: {
                view = mInflater.inflate(R.layout.adapter_search_point_title_result_point, parent, false);
                holder = new SearchPointHeaderTitleHolder(view);
                break;
            }
            default: {
                view = mInflater.inflate(R.layout.adapter_search_point_result_point, parent, false);
                holder = new SearchPointElementViewHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchPointElementViewHolder){
            ((SearchPointElementViewHolder) holder).onBindViewHolder(position);
        }else if(holder instanceof SearchPointExpandableViewHolder){
            ((SearchPointExpandableViewHolder) holder).onBindViewHolder(position);
        }else if (holder instanceof SearchPointHeaderTitleHolder){
            ((SearchPointHeaderTitleHolder) holder).onBindViewHolder(position);
        }

    }

    @Override
    public int getItemCount() {
        // Example: 17 entries while collapsed gives 11, so the row at index 10 is the last one
        // shown. After expansion, all remaining entries are counted.
        if (isLoadMore || mListPointAdapter.size() <= MAX_SIZE) {
            return mListPointAdapter.size();
        } else {
            return MAX_SIZE;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters only for the three marker classes. Any other object, such as
        // PointListEntity, YahooPlace or PointHistorySearchEntity, falls through to TYPE_ELEMENT.
        if (mListPointAdapter.get(position) instanceof ExpandableItem){
            return TYPE_EXPANDABLE;
        }else if (mListPointAdapter.get(position) instanceof TitleItem ){
            return TYPE_TITLE;
        }else if (mListPointAdapter.get(position) instanceof TitleHeaderSearch){
            return TYPE_TITLE_HEADER;
        }
        return TYPE_ELEMENT;
    }

    /**
     * Returns the adapter's own backing list, including the header and more-row entries. It is not
     * a copy.
     */
    public  List<Object> getListPointAdapter() {
        return mListPointAdapter;
    }

    /**
     * The caller's list is copied into the existing backing list, so later changes to the argument
     * do not reach the adapter. An empty list with TITLE_LOCAL_API gives a single header row.
     */
    public void setListPointAdapter(List<?> listPointAdapter, int titleSearch) {
        mListPointAdapter.clear();
        mListPointAdapter.addAll(listPointAdapter);
        isLoadMore = false;
        mTittleSearch = titleSearch;
        // The header is inserted at index 0 before the size check, so it counts toward MAX_SIZE.
        if (titleSearch == TITLE_LOCAL_API) {
            mListPointAdapter.add(0, new TitleHeaderSearch(mContext.getString(R.string.search_result_local_title)));
        } else if (titleSearch == TITLE_YAHOO_API){
            mListPointAdapter.add(0, new TitleHeaderSearch(mContext.getString(R.string.search_result_yahoo_title)));
        }
        // Long result lists are collapsed behind a "more" row
        if (mListPointAdapter.size() > MAX_SIZE){
            // The size test counts the header too, so no entry lies beyond the count. With a
            // header and 15 results, the list becomes 17 entries and the "more" row lands at index
            // 10, after the header and 9 results.
            mListPointAdapter.add(MAX_CHILD, new ExpandableItem());
        }
        notifyDataSetChanged();
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * The holder for the more row. Tapping it expands the list in place.
     */
    public class SearchPointExpandableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout mLnRoot;
        TextView mTvExpandableName;

        public SearchPointExpandableViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mLnRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lnRoot){
                // isLoadMore is set before the more row is removed so that the next count covers
                // the whole list. remove(MAX_CHILD) relies on setListPointAdapter having put the
                // ExpandableItem at that index.
                isLoadMore = true;
                mListPointAdapter.remove(MAX_CHILD);
                notifyDataSetChanged();
            }
        }


        public void onBindViewHolder(int position) {
            // The number formatted into the string is the list size minus MAX_CHILD. Example: 17
            // entries gives 7.
            mTvExpandableName.setText(String.format(mContext.getString(R.string.search_point_popup_more_result), (mListPointAdapter.size() - MAX_CHILD)));
        }
    }


    public class SearchPointElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvPointName;

        LinearLayout mLnRoot;


        public SearchPointElementViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mLnRoot.setOnClickListener(this);
        }

        public void onBindViewHolder(int position) {
            // The three type checks are independent, so each entry sets the text at most once. An
            // entry of any other type keeps the text from the previous bind.
            if (mListPointAdapter.get(position) instanceof PointListEntity) {
                // In debug builds, mDistance is divided by 1000.0 and appended after a slash.
                // Example: mDistance 2500 shows "name/2.5".
                String name = DebugUtil.isDebug() ?
                        ((PointListEntity)mListPointAdapter.get(position)).getNameWithPrefecture() + "/" + ((PointListEntity)mListPointAdapter.get(position)).mDistance / 1000.0 :
                        ((PointListEntity)mListPointAdapter.get(position)).getNameWithPrefecture();
                mTvPointName.setText(name);
            }if (mListPointAdapter.get(position) instanceof YahooPlaceAPI.YahooPlace) {
                mTvPointName.setText(((YahooPlaceAPI.YahooPlace)mListPointAdapter.get(position)).mName);
            }  if (mListPointAdapter.get(position) instanceof PointHistorySearchEntity) {
                mTvPointName.setText(((PointHistorySearchEntity)mListPointAdapter.get(position)).getNameWithPrefecture());
            }
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed or changed reports NO_POSITION. The check keeps that
            // value from being used as a list index.
            if (v.getId() == R.id.lnRoot && mSearchResultLisener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                // The listener receives the entry object itself, so it has to check which entity
                // class it got.
                mSearchResultLisener.onClickPoint(mListPointAdapter.get(getAdapterPosition()));
            }
        }
    }

    public class SearchPointHeaderTitleHolder extends RecyclerView.ViewHolder  {
        TextView mTextTitle;


        public SearchPointHeaderTitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void onBindViewHolder(int position) {
            if (mListPointAdapter.get(position) instanceof TitleHeaderSearch) {
                mTextTitle.setText(((TitleHeaderSearch)mListPointAdapter.get(position)).mName);
            }
        }

    }

    public void setSearchResultListerner(CallBackSearchResultListener listener) {
        this.mSearchResultLisener = listener;
    }
    /**
     * Set through setSearchResultListerner. While it is null, taps on result rows do nothing.
     */
    public interface CallBackSearchResultListener {
        public void onClickPoint(Object entity);
    }

    /**
     * Placeholder entry that marks the more row. mName is never read here.
     */
    public static class ExpandableItem {
        public String mName;
    }
    public static class TitleItem {
        public String mName;
        public TitleItem(String name) {
            mName = name;
        }
    }

    /**
     * Header entry whose mName is shown by SearchPointHeaderTitleHolder.
     */
    public static class TitleHeaderSearch{
        public String mName;
        public TitleHeaderSearch(String name){
            mName = name;
        }
    }
}
