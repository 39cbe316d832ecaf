package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 動画配信データを管理するクラス。<br>
 */
@DatabaseTable
public class StreamingEntity extends MovieEntity {
}
