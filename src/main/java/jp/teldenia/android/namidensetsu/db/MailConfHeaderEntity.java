/*
 * ORMLite header row for one alarm type, stored by ordinal, with a last confirm date and separate
 * mail and push delivery flags. mList is not a column; it holds the MailConfEntity rows in memory.
 * The static helpers convert between the two flags and the GMO API target code: one builds the
 * code as a String and the others read it back from an int.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * メール配信設定のヘッダー
 *
 */
@DatabaseTable
public class MailConfHeaderEntity {
	/** 自動ID */
	@DatabaseField(generatedId = true)
	public int mDummyId;
	
	/** アラーム種別 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public MailConfEntity.ALARM_TYPE mAlarmType;

	/** 最終確認日 */
	@DatabaseField
	public Date mLastConfirmTime;
	
	/** 
	 * メール配信を使うかどうかのフラグ 
	 * GMOは①メール配信だけ②プッシュ通知だけ③メール&プッシュ通知 選択なしの4種類
	 * なのでメール・プッシュのぞれぞれの使用フラグ）が必要！
	 */
	@DatabaseField
	public boolean mIsDeliveryMail;
	/** プッシュ通知を使うかどうかのフラグ */
	@DatabaseField
	public boolean mIsDeliveryPush;

	
	
	/** MailConfのデータ選択及びテーブル格納に使用 */
    public List<MailConfEntity> mList = new ArrayList<MailConfEntity>();
    
    
    /**
     * Sets only the alarm type and turns both flags off. mDummyId stays 0 until ORMLite assigns
     * one on insert, and mLastConfirmTime stays null.
     */
    public static MailConfHeaderEntity createInstance(final MailConfEntity.ALARM_TYPE alarmType)
    {
    	final MailConfHeaderEntity entity = new MailConfHeaderEntity();
    	entity.mAlarmType = alarmType;
    	entity.mIsDeliveryPush = false;
    	entity.mIsDeliveryMail = false;
    	return entity;
    }
    
    /**
     * Boolean値からGMO APIへリクエストする際の文字列を生成する
     * プッシュ・メール両方を利用する場合は０、メールだけの場合は②、プッシュ通知だけの場合は①、選択しない場合は９
     * @param isDeliveryMail
     * @param isDeliveryPush
     * @return
     */
    public static String getGmoApiTargetParameterFromIsDeliveries(final boolean isDeliveryMail, final boolean isDeliveryPush)
    {
    	// Each of the four flag pairs maps to its own code.
    	if(isDeliveryMail)
    	{
    		if(isDeliveryPush)
    		{
    			return "0";
    		}
    		else
    		{
    			return "2";
    		}
    	}
    	else
    	{
    		if(isDeliveryPush)
    		{
    			return "1";
    		}
    		else
    		{
    			return "9";
    		}
    	}
    }
    
    /**
     * GMO APIの配信先種別からメール配信を使うかどうかを取り出す
     * @param gmoApiTargetParameter
     * @return
     */
    public static boolean getIsDeliveryMailFromGmoApiTargetParameter(final int gmoApiTargetParameter)
    {
    	// 0 or 1 yields true; every other value yields false.
    	if(gmoApiTargetParameter == 0 || gmoApiTargetParameter == 1)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public static boolean getIsDeliveryPushFromGmoApiTargetParameter(final int gmoApiTargetParameter)
    {
    	// 0 or 2 yields true; every other value yields false.
    	if(gmoApiTargetParameter == 0 || gmoApiTargetParameter == 2)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
	

}
