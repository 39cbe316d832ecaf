/*
 * Wraps the string drop-down so callers choose areas by id. initialize takes the area list from
 * DataHolder, with or without the whole-country entry, hands the names to the base view and turns
 * a chosen position into that entity's mAreaId. setSelectedArea maps an id back to a position.
 * Both read mEntities, so initialize has to run first.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;

/**
 *  ドロップダウンで地方を選択できるカスタムビュー
 */
public class DropDownAreaSelectorCustomView extends DropDownSelectorCustomView {

    public interface OnAreaSelectedListener {
        void onItemSelected(int areaId);
    }

    private List<AreaListEntity> mEntities;
    private OnAreaSelectedListener mListener;

    public DropDownAreaSelectorCustomView(Context context) {
        super(context);
    }

    public DropDownAreaSelectorCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownAreaSelectorCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DropDownAreaSelectorCustomView(Context context, AttributeSet attrs,
                                          int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public void initialize(String title, boolean withAll, boolean isShowSelectedItem) {

        // 地方選択
        if (withAll) {
            mEntities = DataHolder.getInstance().mAreaListData.getEntityListWithWholeOfCountry();
        } else {
            mEntities = DataHolder.getInstance().mAreaListData.getEntityList();
        }

        List<String> areaNames = new ArrayList<>();
        for (AreaListEntity entity : mEntities) {
            areaNames.add(entity.mName);
        }
        super.initialize(title, areaNames, isShowSelectedItem);
        super.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The base listener stays installed whether or not this one is set, so a choice
                // made before setListener is simply not reported.
                if (mListener != null) {
                    // 選択した位置のエンティティを取り出してそのIDを取得
                    mListener.onItemSelected(mEntities.get(index).mAreaId);
                }
            }
        });
    }

    public void setSelectedArea(int areaId) {
        // Checks every entry, so with duplicate ids the last match ends up selected, and an
        // unknown id leaves the selection unchanged.
        for (int i = 0; i < mEntities.size(); i++) {
            if (mEntities.get(i).mAreaId == areaId) {
                setSelection(i);
            }
        }
    }

    /**
     * Overloads the base setListener with a different type. The base listener installed in
     * initialize forwards to whatever is stored here, so this may be called before or after
     * initialize.
     */
    public void setListener(OnAreaSelectedListener listener) {
        this.mListener = listener;
    }

}
