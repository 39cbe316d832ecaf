/*
 * Builds a two-column grid of category check boxes from a GroupCategoryListEntity and, when the
 * search button is pressed, opens a result selector for the checked categories. initialize splits
 * the entity's list into rows of CheckBoxConditionView cells inside the condition container. Each
 * cell writes its check state back into its CategoryListEntity, and searchPointFromCategory later
 * reads those mIsSelected flags from the same list. clearData walks the rows to uncheck
 * everything. When nothing is checked, a MessageText is posted on the default EventBus and no
 * screen opens.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.db.CategoryListEntity;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MainConditionSearchCustomView extends LinearLayout implements View.OnClickListener {
    /**
     * Cells per row. The row count in initialize and the index math in setChildLayout both depend
     * on it.
     */
    private static final int MAX_COLUM = 2;
    public String mTag;
    @Bind(R.id.lnSearchCondition)
    LinearLayout mLnSearchCondition;
    @Bind(R.id.btnSearch)
    Button mBtnSearch;
    /**
     * Set by initialize. searchPointFromCategory reads its parent category name even when nothing
     * is selected, so initialize must run before any search.
     */
    GroupCategoryListEntity mCategoryListEntity;
    /**
     * Holds the same list reference as the group entity, so selection flags written by the cells
     * are seen through both.
     */
    List<CategoryListEntity> mListCategory;

    public MainConditionSearchCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public MainConditionSearchCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MainConditionSearchCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainConditionSearchCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflates the body layout into this view and finds the container and the button by id. It
     * then registers this view as the button's click handler, so onClick receives the press.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.condition_search_expadable_body, this);
        mLnSearchCondition = ViewUtil.findViewById(rootView, LinearLayout.class, R.id.lnSearchCondition);
        mBtnSearch = ViewUtil.findViewById(rootView, Button.class, R.id.btnSearch);
        mBtnSearch.setOnClickListener(this);
    }

    public void initialize(GroupCategoryListEntity groupCategoryListEntity) {
        mCategoryListEntity = groupCategoryListEntity;
        List<CategoryListEntity> entityList = groupCategoryListEntity.mList;
        mListCategory = groupCategoryListEntity.mList;
        if (entityList == null || entityList.size() == 0)
            return;
        int importantChild = entityList.size();
        // Integer division happens before ceil sees the value, so this is the count of full rows.
        // With 5 categories, 5 / 2 gives 2 full rows and residualChild is 1, so a third row is
        // built with one real cell and one filler.
        int totalChild = (int) Math.ceil(importantChild / MAX_COLUM);
        int residualChild = importantChild % MAX_COLUM;
        for (int i = 0; i < totalChild; i++) {
            setChildLayout(MAX_COLUM, i);
        }
        // The partial row goes at index totalChild, directly after the last full row.
        if (residualChild > 0) {
            setChildLayout(residualChild, totalChild);
        }
    }

    /**
     * Adds one horizontal row holding exactly MAX_COLUM cells to the condition container. maxChild
     * is how many of those cells are real, and currentLine picks which slice of mListCategory they
     * show.
     */
    public void setChildLayout(int maxChild, int currentLine) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutParams);
        for (int i = 0; i < MAX_COLUM; i++) {
            CheckBoxConditionView checkBoxConditionView = new CheckBoxConditionView(getContext());
            // Zero width with weight 0.5 splits the row evenly between the two cells, whatever
            // their content.
            LayoutParams checkBoxConditionViewLayoutParams = new LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    0.5f
            );
            checkBoxConditionView.setLayoutParams(checkBoxConditionViewLayoutParams);
            // Filler cells are INVISIBLE rather than GONE, so they still take their half of the
            // row and the last real cell stays aligned with the column above. Filler cells never
            // receive an entity.
            if (maxChild < MAX_COLUM && i >= maxChild) {
                checkBoxConditionView.setVisibility(INVISIBLE);
                linearLayout.addView(checkBoxConditionView);
                continue;
            }
            // Row-major index: row 2, column 0 maps to entry 4.
            int pos = currentLine * MAX_COLUM + i;
            checkBoxConditionView.InitViewPoint(mListCategory.get(pos));
            // Only the left cell keeps its column divider, so the row's right edge has none.
            checkBoxConditionView.mImvDividerColum.setVisibility(i == 1 ? GONE : VISIBLE);
            linearLayout.addView(checkBoxConditionView);
        }
        mLnSearchCondition.addView(linearLayout);
    }

    /**
     * Recursively unchecks every CheckBoxConditionView under the given layout, and through
     * setChecked clears the entities' mIsSelected values as well.
     */
    public void clearData(LinearLayout linearLayout) {
        // Null or childless layouts are ignored.
        if (linearLayout != null && linearLayout.getChildCount() > 0) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                // CheckBoxConditionView is itself a LinearLayout, so it must be tested first.
                // Otherwise the recursion would descend into the cell's own children instead of
                // unchecking it.
                if (view instanceof CheckBoxConditionView) {
                    CheckBoxConditionView conditionView = (CheckBoxConditionView) view;
                    conditionView.setChecked(false);
                } else if (view instanceof LinearLayout) {
                    LinearLayout linearLayoutView = (LinearLayout) view;
                    clearData(linearLayoutView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                searchPointFromCategory();
                break;
        }
    }

    /**
     * Event payload posted on the default EventBus; it carries a user-facing message string.
     */
    public static class MessageText {
        public String mMeassage;

        public MessageText(String message) {
            mMeassage = message;
        }
    }


    /**
     * Collects the ids of every entry whose mIsSelected flag is set, as strings, then either opens
     * the result selector or reports that nothing was chosen. A null list is treated as empty.
     */
    public void searchPointFromCategory() {
        ArrayList<String> listSelectedItem = new ArrayList<>();
        for (CategoryListEntity entity : mListCategory != null ? mListCategory : new ArrayList<CategoryListEntity>()) {
            if (entity.mIsSelected) {
                listSelectedItem.add(entity.mCategoryID + "");
            }
        }
        String pCategoryName = mCategoryListEntity.mPCategoryName;
        if (listSelectedItem.isEmpty()) {
            EventBus.getDefault().post(new MessageText(getContext().getString(R.string.search_point_category_no_selection)));
            return;
        }
        // Reads the first entry, which exists once at least one category is selected.
        int parentId = mListCategory.get(0).mCategoryParentID;
        TransitionManager.getInstance().openPrefectureSearchResultSelector(listSelectedItem, pCategoryName, parentId, mTag);
    }

    /**
     * One check box cell bound to a CategoryListEntity. The check state is mirrored into the
     * entity on user presses and by setChecked.
     */
    public class CheckBoxConditionView extends LinearLayout implements View.OnClickListener {


        @Bind(R.id.cbCategoryName)
        CheckBox mCbCategoryName;
        @Bind(R.id.lnRoot)
        LinearLayout mLnRoot;
        @Bind(R.id.imvDividerColum)
        ImageView mImvDividerColum;
        @Bind(R.id.imvDivider)
        ImageView mImvDivider;
        /**
         * The entity shown by this cell. It stays null for filler cells, which never reach
         * InitViewPoint.
         */
        CategoryListEntity mPoint;

        /**
         * Only this constructor inflates the cell layout and binds the four views. Cells built
         * with the two-argument constructor keep null view fields.
         */
        public CheckBoxConditionView(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.condition_search_item, this);
            ButterKnife.bind(this, view);
            mImvDivider.setVisibility(VISIBLE);
        }

        public CheckBoxConditionView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        /**
         * The label and check state are set from the entity before the listener is attached. This
         * method needs a cell built with the one-argument constructor, because it uses
         * mCbCategoryName.
         */
        public void InitViewPoint(CategoryListEntity point) {
            mPoint = point;
            mCbCategoryName.setText(mPoint.mCategoryName);
            mCbCategoryName.setChecked(mPoint.mIsSelected);
            mCbCategoryName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed() passes only for user touches. setChecked writes the entity
                    // itself, and InitViewPoint only restores the entity's own value.
                    if (buttonView.isPressed()) {
                        mPoint.mIsSelected = isChecked;
                        mPoint.updateSelected(mPoint);
                    }
                }
            });
        }

        /**
         * The check box is changed in code, not pressed, so its listener skips the change and the
         * entity is written here instead.
         */
        public void setChecked(boolean value) {
            mCbCategoryName.setChecked(value);
            // Padding cells have no entity.
            if (mPoint != null) {
                mPoint.mIsSelected = value;
                mPoint.updateSelected(mPoint);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

}
