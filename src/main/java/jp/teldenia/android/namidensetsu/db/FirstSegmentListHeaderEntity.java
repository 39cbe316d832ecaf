package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一次細分リスト ヘッダ
 */
@DatabaseTable
public class FirstSegmentListHeaderEntity {

    /** ID */
    @DatabaseField (id = true)
    public int mId = 0;

    /** 最終更新日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** 一次細分リスト */
    public List<FirstSegmentListEntity> mList = new ArrayList<FirstSegmentListEntity>();
}
