/*
 * Holds this device's member state: a UserDataEntity loaded from and saved to the database, and an
 * in-memory user type mirrored as an encrypted ordinal inside that entity. Locking setters change
 * the entity under this instance's monitor. Some of them persist it with writeToDb in an ORMLite
 * transaction. Each then posts OnUpdateUserDataEvent on the default EventBus after releasing the
 * lock. Login, logout and token updates go through setMemberToken and the joinStatus mapping. The
 * token, name, ID and payment getters return "" for a guest. Many methods dereference mEntity, so
 * initialize, readFromDb or initUserEntity must run first.
 */
package jp.teldenia.android.namidensetsu.data;

import android.content.Context;
import android.os.Build;

import com.j256.ormlite.misc.TransactionManager;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.UserDataEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.CryptUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * ユーザーデータ。
 * 使い方
 * 	使う前に、アプリケーションクラスか、Loaderクラス、または起動直後各Activityなどで
 *  initialize(Context)を呼び出して初期化しておく必要がある
 */
public class UserData {
	/**
	 * ユーザ契約タイプ。
	 * 序数が暗号化されてエンティティに保存される。
	 */
	public enum USER_TYPE {
		//来店ユーザ
		GUEST,
		// 非課金
		NO_CHARGING,
		//仮会員
		TEMPORARY_REGISTRATION,
		//アプリトライアル
		APP_TRIAL,
		//Webトライアル
		WEB_TRIAL,
		//スーパーライブ会員
		SUPER_LIVE,
		//通常会員
		NORMAL
	}
	
	/**
	 * Ranks must stay declared from highest to lowest limit, because getMemberRank walks values()
	 * in this order. Each number is the most elapsed months allowed for that rank, e.g. SILVER is
	 * 12*1+6 = 18 and GOLD is 12*2+12 = 36.
	 */
	public enum MEMBER_RANK {
		LEGEND(Integer.MAX_VALUE,R.string.user_rank_legend),
		MASTER(12*9+12, R.string.user_rank_master),
		SPECIAL(12*5+24, R.string.user_rank_special),
		PLATINUM(12*4+12, R.string.user_rank_platinum),
		GOLD(12*2+12, R.string.user_rank_gold),
		SILVER(12*1+6, R.string.user_rank_siver),
		BRONZE(6,R.string.user_rank_bronze);
		
		private int mMaxMonth;
		private int mTextResId;
		
		/**
		 * @return 表示用文字列のリソースID。
		 */
		public int getTextResId(){
			return mTextResId;
		}
		
		private MEMBER_RANK(int maxMonth, int textResId){
			mMaxMonth = maxMonth;
			mTextResId = textResId;
		}
		
		int getMaxMonth(){
			return mMaxMonth;
		}
	}
	
	//AndroidID(ランタイムに取得)
	private String mAndroidId;
	//ユーザータイプ(暗号化時に使用)
	private USER_TYPE mUserType;
	
	/**
	 * ユーザーの持つDBからとってきたユーザーエンティティ。
	 * 利用時は必ず暗号化／復号化した値を使うこと。
	 */
	private UserDataEntity mEntity;

	/**
	 * ユーザ契約タイプを設定し、DBへ保存する。
	 * @param type ユーザ契約タイプ
	 */
	public void setUserType(USER_TYPE type) {
		// Storing the type and its encrypted ordinal under one lock keeps mUserType and
		// mEncryptedUserType consistent before the entity is saved.
		synchronized (UserData.this) {
			mUserType = type;
			//エンティティにも暗号化して保存する
			saveUserTypeToEntity();
			writeToDb();
		}
		// Posted only after the lock is released and writeToDb has run.
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}

	/**
	 * メンバートークンを設定する
	 * @param memberToken メンバートークン（暗号化してエンティティに保存する）
	 */
	public void setMemberToken(String memberToken) {
		// Only "***" or an empty string is logged, never the token itself. This method takes no
		// lock and does not save; login, updateMemberToken and logout call it under the lock and
		// write afterwards.
		DebugDevelopment.putLog(SharedStringBuilder.get().append("メンバートークン更新【")
				.append(OtherUtil.isEmptyString(memberToken) ? "" : "***")
				.append("】").toString());
		if (!OtherUtil.isEmptyString(memberToken)) {
			byte[] mKey = CryptUtil.getKey();
			byte[] mIv = CryptUtil.getIv();
			mEntity.mEncryptedMemberToken = CryptUtil.encrypt(memberToken, mKey, mIv);
		} else {
			// An empty token resets the entity with initialize() and drops the type to GUEST,
			// storing the GUEST ordinal encrypted as well.
			mEntity.initialize();
			mUserType = USER_TYPE.GUEST;
			saveUserTypeToEntity();
		}
	}
	
	/**
	 * メンバートークンを取得する
	 * @return メンバートークン
	 */
	public String getMemberToken(){
		synchronized (this) {
			if(isLogin()){
				byte[] mKey = CryptUtil.getKey();
				byte[] mIv = CryptUtil.getIv();
				String result = CryptUtil.decrypt(mEntity.mEncryptedMemberToken, mKey, mIv);
				// A failed decryption yields "" rather than null.
				if (result == null) {
					return "";
				} else {
					return result;
				}
			}
			return "";
		}
	}

	/**
	 * ユーザ名を保存する
	 * @param name ユーザ名
	 */
	public void setUserName(String name) {
		synchronized (UserData.this) {
			mEntity.mUserName = name;
			writeToDb();
		}
		
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}
	
	/**
	 * ユーザー名を取得。
	 * @return　ユーザ名
	 */
	public String getUserName(){
		synchronized (this) {
			if(isLogin()){
				return mEntity.mUserName;
			}
			return "";
		}
	}
	
	/**
	 * ユーザーID（会員ID）を設定する
	 * @param memberID 会員ID
	 */
	public void setUserId(String memberID) {
		synchronized (UserData.this) {
			mEntity.mMemberID = memberID;
			writeToDb();
		}
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}

	/**
	 * @return ユーザーID(会員ID)
	 */
	public String getUserId(){
		synchronized (this) {
			if(isLogin()){
				return mEntity.mMemberID;
			}
			return "";
		}
	}
	
	/**
	 * @return AndroidID。
	 */
	public String getAndroidId(){
		synchronized (this) {
			return mAndroidId;
		}
	}
	
	/**
	 * @return 会員ランク
	 */
	public MEMBER_RANK getMemberRank(){
		synchronized (this) {
			Date startDate ;
			// A join date of zero or below is treated as now, which gives zero elapsed months and
			// so BRONZE.
			if(mEntity.mClubNamidensetsuJoinDateSerial <= 0){
				startDate = new Date();
			}else{
				startDate = new Date(mEntity.mClubNamidensetsuJoinDateSerial);
			}
			int startYear = CalendarUtil.getYearFromDate(startDate);
			int startMonth = CalendarUtil.getMonthFromDate(startDate);
			int startMonth_ = CalendarUtil.getMonthFromDate(startDate);
			Date nowDate = new Date();
			int nowYear = CalendarUtil.getYearFromDate(nowDate);
			int nowMonth = CalendarUtil.getMonthFromDate(nowDate);
			int nowMonth_ = CalendarUtil.getMonthFromDate(nowDate);
			// Counts calendar months from year*12+month and ignores days: start year 5, month 11
			// and now year 6, month 0 give (6*12+0) - (5*12+11) = 1.
			int howMonth = (nowYear * 12 + nowMonth) - (startYear * 12 + startMonth);
			//上位ランクから順に、経過月数が上限を超えるまでランクを下げていく
			MEMBER_RANK rank = MEMBER_RANK.BRONZE;
			// Keeps the last rank whose limit is at least howMonth. For 20 months, LEGEND, MASTER
			// (120), SPECIAL (84), PLATINUM (60) and GOLD (36) pass and SILVER (18) fails, so GOLD
			// is returned; 121 months stays LEGEND.
			for (MEMBER_RANK r : MEMBER_RANK.values()) {
				if (howMonth > r.getMaxMonth()) {
					break;
				}
				rank = r;
			}
			return rank;
		}
	}
	
	/**
	 * @return ゴールドレジェンドポイント。
	 */
	public int getGoldLegendPoint(){
		synchronized (this) {
			if (mEntity.mLegendPoint <= 0) return 0;
			// The point total packs two digits: 37 gives 3 gold here and 7 silver in
			// getSilverLegendPoint.
			return mEntity.mLegendPoint / 10;
		}
	}
	
	/**
	 * @return シルバーレジェンドポイント
	 */
	public int getSilverLegendPoint(){
		synchronized (this) {
			if (mEntity.mLegendPoint <= 0) return 0;
			return mEntity.mLegendPoint % 10;
		}
	}
	
	/**
	 * @return スーパーライブフラグ
	 */
	public int getIsSuperLive(){
		synchronized (UserData.this) {
			if (mUserType == USER_TYPE.SUPER_LIVE) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * @return 契約タイプ
	 */
	public int getJoinStatus(){
		synchronized (UserData.this) {
			// Maps the type back to the joinStatus codes that
			// setUserTypeFromJoinStatusAndIsSuperLive reads, e.g. APP_TRIAL gives 8. GUEST shares
			// 7 with NO_CHARGING, and SUPER_LIVE shares 1 with NORMAL, the difference being
			// reported by getIsSuperLive.
			switch (mUserType) {
			case GUEST:
			case NO_CHARGING:
				return 7;
			case TEMPORARY_REGISTRATION:
				return 5;
			case WEB_TRIAL:
				return 6;
			case APP_TRIAL:
				return 8;
			case NORMAL:
			case SUPER_LIVE:
				return 1;
			default:
				DebugDevelopment.throwException();
				return 7;
			}
		}
	}
	
	/**
	 * @return ユーザー契約タイプ
	 */
	public USER_TYPE getUserType(){
		return mUserType;
	}

	/**
	 * 支払い種別を取得する
	 * @return 支払い種別
	 */
	public String getPayment() {
		synchronized (UserData.this) {
			if (isLogin()){
				return mEntity.mPayment;
			}
			return "";
		}
	}
	
	/**
	 * 支払種別を設定する
	 * @param payment 支払種別
	 */
	public void setPayment(String payment) {
		synchronized (UserData.this) {
			mEntity.mPayment = payment;
			writeToDb();
		}
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}
	
	/**
	 * @return ユーザーのログイン状態。
	 */
	public boolean isLogin(){	
		synchronized (this) {
			// Any type other than GUEST counts as logged in, including NO_CHARGING.
			return mUserType != USER_TYPE.GUEST;
		}
	}
	
	/**
	 * @return サーフィンを始めた年
	 */
	public int getSurfingStartYear() {
		synchronized (UserData.this) {
			return mEntity.mSurfingStartYear;
			
		}
	}
	
	/**
	 * ログイン状態にする。
	 */
	public void login(String memberToken, int joinStatus, int isSuperLive) {
		// Delegates with shouldSkipNotify false, so this overload always posts the event.
		login(memberToken, joinStatus, isSuperLive, false);
	}
	
	
	/**
	 * ログイン状態にする。
	 * ただし、指定されたトークンが空の場合非ログインになる。
	 * @param memberToken 会員トークン。
	 * @param joinStatus 入会状態
	 * @param isSuperLive スーパーライブ会員か
	 * @param shouldSkipNotify ユーザデータの更新を通知しないか
	 */
	public void login(String memberToken, int joinStatus, int isSuperLive, boolean shouldSkipNotify) {
		synchronized (this) {
			// The token is set first and the type is mapped from joinStatus afterwards, and a
			// single writeToDb call then saves the entity.
			setMemberToken(memberToken);
			setUserTypeFromJoinStatusAndIsSuperLive(joinStatus, isSuperLive);
			writeToDb();
		}
		// With shouldSkipNotify true, the stored state changes without any OnUpdateUserDataEvent
		// being posted.
		if (!shouldSkipNotify) {
			EventBus.getDefault().post(new OnUpdateUserDataEvent());
		}
	}
	
	/**
	 * 会員トークンを更新する。
	 * @param memberToken
	 */
	public void updateMemberToken(String memberToken)
	{
		synchronized (this) {
			setMemberToken(memberToken);
			writeToDb();
		}
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}
	
	/**
	 * ログアウトさせる。
	 * 会員トークンを空にしてユーザーデータを初期化する。
	 */
	public void logout(){
		synchronized (this) {
			// Passing "" takes the empty-token branch, so the entity is reset before the row is
			// saved.
			setMemberToken("");
			writeToDb();
		}
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}
	
	/**
	 * 会員状態を設定する
	 * @param joinStatus 入会状態
	 * @param isSuperLive スーパーライブ会員か
	 */
	private void setUserTypeFromJoinStatusAndIsSuperLive(int joinStatus, int isSuperLive) {
		// Codes 0 and 6 both give WEB_TRIAL. Code 1 gives SUPER_LIVE when isSuperLive is 1 and
		// NORMAL otherwise. Codes 5, 7 and 8 give TEMPORARY_REGISTRATION, NO_CHARGING and
		// APP_TRIAL, and any other code gives GUEST. Example: joinStatus 1 with isSuperLive 0
		// yields NORMAL.
		switch (joinStatus) {
		case 0: mUserType = USER_TYPE.WEB_TRIAL; break;
		case 1:
			if (isSuperLive == 1) {
				mUserType = USER_TYPE.SUPER_LIVE;
			} else {
				mUserType = USER_TYPE.NORMAL;
			}
			break;
		case 5: mUserType = USER_TYPE.TEMPORARY_REGISTRATION; break;
		case 6: mUserType = USER_TYPE.WEB_TRIAL; break;
		case 7: mUserType = USER_TYPE.NO_CHARGING; break;
		case 8: mUserType = USER_TYPE.APP_TRIAL; break;
		default: mUserType = USER_TYPE.GUEST; break;
		}
		// Re-encrypts the new ordinal into the entity so that the next readFromDb restores this
		// type.
		saveUserTypeToEntity();
	}
	
	/**
	 * サーフィンを始めた年を設定する
	 * @param year サーフィン始めた年
	 */
	public void setSurfingStartYear(int year) {
		synchronized (UserData.this) {
			mEntity.mSurfingStartYear = year;
			writeToDb();
		}
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}
	
	/**
	 * クラブ波伝説の入会日を設定する。
	 * @param joinDate　入会日。
	 */
	public void setClubNamidensetsuJoinDate(Date joinDate){
		if(joinDate != null){
			synchronized (this) {
				// Changes memory only; the date reaches the database with the next writeToDb. A
				// null date is ignored and posts no event.
				mEntity.mClubNamidensetsuJoinDateSerial = joinDate.getTime();
			}
			EventBus.getDefault().post(new OnUpdateUserDataEvent());
		}
	}
	
	/**
	 * レジェンドポイントを設定する
	 * @param legendPoint レジェンドポイント
	 */
	public void setLegendPoint(int legendPoint) {
		synchronized (UserData.this) {
			// As with the join date, nothing is written to the database here.
			mEntity.mLegendPoint = legendPoint;
		}
		EventBus.getDefault().post(new OnUpdateUserDataEvent());
	}
	
	/**
	 * 初期化。
	 * 端末の識別文字列を作成し、DBからのユーザデータの取得を行う。
	 * @param context コンテキスト
	 */
	public void initialize(Context context) {
		synchronized (this) {
			// The monitor is reentrant, so taking it here and again in the two-argument overload
			// does not block.
			initialize(context, 0);
		}
	}
	
	/**
	 * 初期化。
	 * 端末の識別文字列を作成し、DBからのユーザデータの取得を行う。
	 * @param context コンテキスト
	 * @param id 読み込むユーザのID
	 */
	public void initialize(Context context, int id) {
		synchronized (this) {
			//AndroidIDの代わりに、機種＋Androidバージョンを使う
			mAndroidId = SharedStringBuilder.get().append(Build.MANUFACTURER).append('/').append(Build.MODEL).append("/Android").append(Build.VERSION.RELEASE).toString();
			//DBからの読み込み完了まで自身を同期対象とし、副作用しないようにする
			readFromDb(id);
		}
	}
	
	public UserDataEntity initUserEntity()
	{
		// Replaces the entity with a fresh initialized one and sets GUEST in memory only; neither
		// the encrypted type nor the database is updated.
		mEntity = new UserDataEntity();
		mEntity.initialize();
		mUserType = USER_TYPE.GUEST;
		return mEntity;
	}
	
	/**
	 * userDataEntityを設定します。
	 */
	public void setUserEntity(UserDataEntity  userDataEntity)
	{
		mEntity = userDataEntity;
	}

	/**
	 * userDataEntityを取得します。
	 * @return ユーザーエンティティ
	 */
	public UserDataEntity getUserEntity()
	{
		return mEntity;
	}
	
	/**
	 * DBから読み込み。
	 * DBから読み込むのは、ユーザーエンティティ。
	 */
	public void readFromDb(int id) {
		synchronized (this) {
			try {
				// On SQLException the assignment never happens, so the previous entity and type
				// are kept, which on a first call are still null.
				mEntity = DbHelper.getHelper().<com.j256.ormlite.dao.Dao<UserDataEntity, Integer>, UserDataEntity>getDao(UserDataEntity.class).queryForId(id);
				// A missing row yields a fresh initialized entity that is not saved until
				// writeToDb.
				if(mEntity == null){
					mEntity = new UserDataEntity();
					mEntity.initialize();
				}
				if(OtherUtil.isEmptyString(mEntity.mEncryptedUserType)){
					mUserType = USER_TYPE.GUEST;
				}else{
					loadUserTypeFromEntity();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * DBから読み込み。
	 * DBから読み込むのは、ユーザーエンティティ。
	 */
	public void readFromDb(){
		readFromDb(0);
	}
	
	/**
	 * DBへの書き込み。
	 */
	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			//トランザクションで追加
			TransactionManager.callInTransaction(
					helper.getConnectionSource(),
					new Callable<Void>(){
						@Override
						public Void call() throws Exception {
							// Locking inside the transaction keeps setters from changing mEntity
							// while it is saved; callers that already hold the lock simply reenter
							// it.
							synchronized (UserData.this) {
								helper.getDao(UserDataEntity.class).createOrUpdate(mEntity); 
								return null;
							}
						}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 指定したIDのユーザを削除する。
	 * @param id　ユーザID
	 */
	public void deleteUserById(final int id){
		try {
			final DbHelper helper = DbHelper.getHelper();
			//トランザクションで削除
			TransactionManager.callInTransaction(
					helper.getConnectionSource(),
					new Callable<Void>(){
						@Override
						public Void call() throws Exception {
							synchronized (UserData.this) {
								// Removes only the database row; the in-memory entity and type
								// stay as they are.
								helper.<com.j256.ormlite.dao.Dao<UserDataEntity, Integer>, UserDataEntity>getDao(UserDataEntity.class).deleteById(id);
								return null;
							}
						}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void loadUserTypeFromEntity() {
		if (OtherUtil.isEmptyString(mEntity.mEncryptedUserType)) {
			mUserType = USER_TYPE.GUEST;
		} else {
			// 暗号化されたユーザータイプの序数を復号化して復旧させる
			byte[] mKey = CryptUtil.getKey();
			byte[] mIv = CryptUtil.getIv();
			String decrypted = CryptUtil.decrypt(mEntity.mEncryptedUserType, mKey, mIv);
			if(!OtherUtil.isEmptyString(decrypted)){
				// The decrypted text is the ordinal as digits: with seven types, "6" restores
				// NORMAL, while "7" or "-1" fall back to GUEST.
				int userTypeIndex = Integer.valueOf(decrypted);
				if (userTypeIndex < 0 || USER_TYPE.values().length - 1 < userTypeIndex) {
					mUserType = USER_TYPE.GUEST;
				} else {
					mUserType = USER_TYPE.values()[userTypeIndex];
				}
			}else{
				mUserType = USER_TYPE.GUEST;
			}
		}
	}

	private void saveUserTypeToEntity() {
		// Stores the ordinal rather than the name, so reordering USER_TYPE changes how saved rows
		// are read back; e.g. SUPER_LIVE is saved as "5".
		String userTypeStr = Integer.toString(mUserType.ordinal());
		byte[] mKey = CryptUtil.getKey();
		byte[] mIv = CryptUtil.getIv();
		mEntity.mEncryptedUserType = CryptUtil.encrypt(userTypeStr, mKey, mIv);
	}

	/**
	 * ユーザーに紐づく処理のリセット（削除）。
	 */
	public static void resetUserOperation(){
		PreferencesManager manager = PreferencesManager.getInstance();
		PreferencesManager.Editor editor = manager.edit();
		// Resets five preference keys to their declared defaults; the user entity and database are
		// not touched.
		editor.putInt("PREF_KEY_LAST_SELECT_MY_HOME", manager.getDefaultInt("PREF_KEY_LAST_SELECT_MY_HOME"));
		editor.putInt("PREF_KEY_LAST_SELECT_MY_TIDE_INFORMATION", manager.getDefaultInt("PREF_KEY_LAST_SELECT_MY_TIDE_INFORMATION"));
		editor.putInt("PREF_KEY_LAST_SELECT_TIDE_TOOL", manager.getDefaultInt("PREF_KEY_LAST_SELECT_TIDE_TOOL"));
		editor.putInt("PREF_KEY_LAST_SELECT_TIDE_INFORMATION", manager.getDefaultInt("PREF_KEY_LAST_SELECT_TIDE_INFORMATION"));
		editor.putBoolean("PREF_KEY_IS_USE_PRE_MADE_DB", manager.getDefaultBoolean("PREF_KEY_IS_USE_PRE_MADE_DB"));
		editor.commit();
	}

	public boolean checkShowTideTool() {
		if (!isLogin()) {
			return false;
		}
		// 非課金・仮会員にはタイドツールを表示しない
		return mUserType != USER_TYPE.GUEST
				&& mUserType != USER_TYPE.NO_CHARGING
				&& mUserType != USER_TYPE.TEMPORARY_REGISTRATION;
	}
	
	/**
	 * DBバックアップから読み込み。
	 * DBから読み込むのは、ユーザーエンティティ。
	 */
	public void readFromDbBackup() {
		synchronized (this) {
			try {
				// Same flow as readFromDb, but against the backup database and always for the row
				// with id 0.
				mEntity = DbBackupHelper.getHelper().<com.j256.ormlite.dao.Dao<UserDataEntity, Integer>, UserDataEntity>getDao(UserDataEntity.class).queryForId(0);
				if(mEntity == null){
					mEntity = new UserDataEntity();
					mEntity.initialize();
				}
				if(OtherUtil.isEmptyString(mEntity.mEncryptedUserType)){
					mUserType = USER_TYPE.GUEST;
				}else{
					loadUserTypeFromEntity();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * DBバックアップへの書き込み。
	 */
	public void writeToDbBackup() {
		try {
			final DbBackupHelper helper = DbBackupHelper.getHelper();
			//トランザクションで追加
			TransactionManager.callInTransaction(
					helper.getConnectionSource(),
					new Callable<Void>(){
						@Override
						public Void call() throws Exception {
							// Writes the current entity into the backup database under the same
							// lock that writeToDb uses.
							synchronized (UserData.this) {
								helper.getDao(UserDataEntity.class).createOrUpdate(mEntity); 
								return null;
							}
						}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ユーザーデータの変更を通知するイベント。
	 */
	public static class OnUpdateUserDataEvent { }
}
