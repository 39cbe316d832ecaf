package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 概況
 */
@DatabaseTable
public class GaikyoEntity {

}
