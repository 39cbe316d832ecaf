/*
 * A spinner whose collapsed face is a custom title row, showing either the fixed title or the
 * chosen item's text. initialize copies the items, using a single empty entry when there are none,
 * which also blocks touches, and then builds the adapter. setAdapter clears the spinner's initial
 * position so that nothing starts selected. Each choice is stored in mSelectedItemIndex, rewrites
 * the title through updateTitle and is passed to the OnItemSelectedListener. onLayout positions
 * the drop-down using the view height less both bottom paddings.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * selectorタイプのドロップダウンカスタムビュー
 */
public class DropDownSelectorCustomView extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * 選択された場合のリスナ
     */
    public interface OnItemSelectedListener {
        /**
         * 選択された場合をコールする。
         *
         * @param index 選択した選択肢のインデックス
         */
        void onItemSelected(int index);
    }

    private String mTitle;
    private boolean mIsEmpty;
    private boolean mIsShowSelectedItem;

    private View mTitleFrame;

    private OnItemSelectedListener mListener;
    private List<String> mItems;

    /**
     * -1 means nothing has been chosen yet, and updateTitle then shows mTitle even when the
     * selected item is meant to be shown.
     */
    private int mSelectedItemIndex = -1;

    public DropDownSelectorCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public DropDownSelectorCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DropDownSelectorCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public DropDownSelectorCustomView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        initViews(context);
    }

    private void initViews(Context context) {
        // The view listens to itself as an AdapterView and relays positions to mListener.
        setOnItemSelectedListener(this);
    }

    /**
     * データの更新を行う場合にはinitializeを呼ぶ。
     *
     * @param selectorTitle 選択前に表示されたタイトルになる選択肢のタイトル
     */
    public void initialize(String selectorTitle, List<String> items, boolean isShowSelectedItem) {

        // Resetting the index here makes a re-initialized list show its title again until a new
        // choice is made.
        mSelectedItemIndex = -1;

        mTitle = selectorTitle;
        mItems = new ArrayList<>();

        boolean isNull = true;
        //　アイテムがnullもしくは0件の場合は空文字を入れておく。
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            isNull = false;
        } else {
            // The placeholder keeps the adapter non-empty, while mIsEmpty makes onTouchEvent
            // refuse touches so the list cannot be opened.
            mItems.add("");
        }
        mIsEmpty = isNull;
        mIsShowSelectedItem = isShowSelectedItem;

        // 背景を透明にする
        setBackgroundDrawable(null);

        SelectItemsAdapter adapter = new SelectItemsAdapter(getContext());
        adapter.addAll(mItems);
        // Goes through the setAdapter override below, which also clears the initial selection.
        setAdapter(adapter);
    }

    /**
     * 初期選択肢インデックスを指定する。
     *
     * @param index 選択肢インデックス
     */
    public void setIndex(int index) {
        setSelection(index);
    }

    /**
     * 選択された場合のリスナを指定する。
     *
     * @param listener リスナ
     */
    public void setListener(OnItemSelectedListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // レイアウトが変わった時のみドロップダウン位置を調整する
        if (changed) {
            // Looked up once and cached for later layout passes.
            if (mTitleFrame == null) {
                mTitleFrame = ViewUtil.findViewById(this, View.class, R.id.drop_down_selector_title_frame);
            }
            // Example: a 120 px tall view with 8 px bottom padding, whose title frame has 12 px
            // bottom padding, opens its list 100 px below its top.
            setDropDownVerticalOffset(bottom - top - getPaddingBottom() - mTitleFrame.getPaddingBottom());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        mSelectedItemIndex = position;
        // parent is this spinner, so updateTitle searches its own children for the title text.
        updateTitle((ViewGroup) parent);

        if (mListener != null) {
            mListener.onItemSelected(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // タッチ不能
        if(mIsEmpty){
            // Returning false without calling super means taps are ignored while only the
            // placeholder is loaded.
            return false;
        }else {
            return super.onTouchEvent(event);
        }
    }

    private void updateTitle(ViewGroup root) {
        String text = null;

        // 選択アイテムのみを表示
        if (mIsShowSelectedItem && mSelectedItemIndex != -1) {
            // Indexes mItems, which holds the same entries in the same order as the adapter.
            text = mItems.get(mSelectedItemIndex);

        } else {
            text = mTitle;
        }
        TextView titleText = ViewUtil.findViewById(root, TextView.class, R.id.drop_down_selector_title_text);
        titleText.setText(text);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mListener != null) {
            // -1 tells the listener that nothing is selected.
            mListener.onItemSelected(-1);
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // 0番目の項目が自動選択されないようにするための処置
        try {
            // Calls AdapterView's non-public position setters with -1, so that after the adapter
            // is attached the spinner starts with no position selected instead of position 0. Any
            // reflection failure is rethrown unchecked.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", new Class[]{int.class});
            m.setAccessible(true);
            m.invoke(this, -1);

            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", new Class[]{int.class});
            m.setAccessible(true);
            m.invoke(this, -1);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /*---------------------------------------------*/
    /* 選択肢を設定するAdapter                            */
    /*---------------------------------------------*/

    /**
     * 選択肢を設定するAdapter
     */
    private class SelectItemsAdapter extends ArrayAdapter<String> {

        SelectItemsAdapter(Context context) {

            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.drop_down_selector_title_custom_view, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Every position draws the same title row, so the collapsed face depends only on the
            // title state, not on position.
            updateTitle(((ViewGroup) view));

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.drop_down_selector_item_custom_view, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                Holder holder = new Holder();
                holder.mItem = ViewUtil.findViewById(convertView, TextView.class, R.id.drop_down_selector_item_text);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            // The row text comes from mItems, which matches the adapter contents entry for entry.
            holder.mItem.setText(mItems.get(position));

            return super.getDropDownView(position, convertView, parent);
        }

        private class Holder {
            TextView mItem;
        }
    }
}
