package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ポイント海象情報応答ヘッダエンティティ
 */
@DatabaseTable
public class GetPointWeatherInformationHeaderEntity {

	/** ポイントID　*/
	@DatabaseField (id = true)
	public String mPointId;

	/** 最終確認日時　*/
	@DatabaseField
	public Date mLastConfirmTime;

	/** 更新インデックス */
	@DatabaseField
	public int mUpdateIdx;
	
	/** 天気リスト */
	public List<GetPointWeatherInformationEntity> mList = new ArrayList<GetPointWeatherInformationEntity>();
}
