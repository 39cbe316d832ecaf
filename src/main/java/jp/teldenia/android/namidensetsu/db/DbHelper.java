/*
 * Opens and versions the app's main SQLite database through ORMLite. When the
 * PREF_KEY_IS_USE_PRE_MADE_DB preference is on, the constructor runs OtherUtil.copyAssets if the
 * file is missing and onCreate creates no tables; otherwise onCreate builds the whole schema
 * itself. onUpgrade applies version steps in order unless PREF_KEY_UPDATE_DB_IN_PROCESS is set,
 * which DbBackupHelper.upgradeDB clears after restoring user data. getHelper, clearUserData, debug
 * and the constructor's file check read sContext, so initialize must be called first.
 */
package jp.teldenia.android.namidensetsu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * Helper for the main database file. During DbBackupHelper's backup and restore, DbBackupHelper
 * temporarily takes its place as OpenHelperManager's registered class.
 */
public class DbHelper extends BaseDbHelper {
    // Singleton initialize
    public static Context sContext;

    /**
     * Keeps the application context so the static field does not hold an Activity. The
     * constructor's file check and every static accessor depend on it.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Returns OpenHelperManager's cached instance, creating one if needed and adding one to its
     * usage count.
     */
    public static DbHelper getHelper() {
        return OpenHelperManager.getHelper(sContext, DbHelper.class);
    }

    /**
     * SQLiteOpenHelper's constructor opens nothing, so a file copied after super() is the one
     * SQLite opens on first use. isDatabaseExits reads sContext rather than this context argument.
     */
    public DbHelper(Context context) {
        super(context, getDbFullPath(context), null, getDbVersion(context));
        //PreMadedDB Copy
        if(!isDatabaseExits() && PreferencesManager.getInstance().getBoolean("PREF_KEY_IS_USE_PRE_MADE_DB")){
            OtherUtil.copyAssets(context);
        }
    }

    /**
     * This method defines the full schema for fresh files. onUpgrade only adds MoonPhaseEntity,
     * the two LFM tables and two UserDataEntity columns, so a table added here must also get an
     * onUpgrade step or it will be missing on upgraded installs.
     */
    @Override
    public void  onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        // With the preference on, the tables are expected to come from the copied file, so no
        // createTable call runs.
        if(PreferencesManager.getInstance().getBoolean("PREF_KEY_IS_USE_PRE_MADE_DB")){
            return;
        }

        // Header and item tables are created in pairs. A failing createTable is logged and
        // rethrown so the whole creation is rolled back.
        try {
            // テーブルを作るには TableUtils クラスの createTable() static メソッドを使います。
            // アプリの更新チェック
            TableUtils.createTable(connectionSource, CheckAppVersionEntity.class);

            // WebViewアドレス取得
            TableUtils.createTable(connectionSource, GetWebViewAddressHeaderEntity.class);
            TableUtils.createTable(connectionSource, GetWebViewAddressEntity.class);

            // ポイント海象情報取得
            TableUtils.createTable(connectionSource, GetPointWeatherInformationHeaderEntity.class);
            TableUtils.createTable(connectionSource, GetPointWeatherInformationEntity.class);

            // ポイント基本情報取得
            TableUtils.createTable(connectionSource, GetPointBaseDataEntity.class);

            // 「参考になった」ボタン押下回数の送信
            TableUtils.createTable(connectionSource, CountPushUsefulButtonEntity.class);

            // プレゼント情報
            TableUtils.createTable(connectionSource, GetPresentInformationHeaderEntity.class);
            TableUtils.createTable(connectionSource, GetPresentInformationEntity.class);

            // プレゼント当選情報
            TableUtils.createTable(connectionSource, GetPresentAppliedResultHeaderEntity.class);

            // 波情報概況
            TableUtils.createTable(connectionSource, GetWaveGeneralSituationEntity.class);
            // Here the item table is created before its header. The order does not matter because
            // the tables are independent DDL statements.
            TableUtils.createTable(connectionSource, GetWaveGeneralSituationHeaderEntity.class);

            // 地方リスト
            TableUtils.createTable(connectionSource, AreaListHeaderEntity.class);
            TableUtils.createTable(connectionSource, AreaListEntity.class);

            // サーフエリアリスト
            TableUtils.createTable(connectionSource, SurfAreaListHeaderEntity.class);
            TableUtils.createTable(connectionSource, SurfAreaListEntity.class);

            // ポイントリスト
            TableUtils.createTable(connectionSource, PointListHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointListEntity.class);

            // MSM
            TableUtils.createTable(connectionSource, PointMsmHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointMsmEntity.class);

            // SWAN
            TableUtils.createTable(connectionSource, PointSwanHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointSwanEntity.class);

            // WRF
            TableUtils.createTable(connectionSource, PointWrfHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointWrfEntity.class);

            // CWM
            TableUtils.createTable(connectionSource, PointCwmHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointCwmEntity.class);

            // MWW3
            TableUtils.createTable(connectionSource, PointMww3HeaderEntity.class);
            TableUtils.createTable(connectionSource, PointMww3Entity.class);

            // RVB
            TableUtils.createTable(connectionSource, PointRvbHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointRvbEntity.class);

            // 解析値
            TableUtils.createTable(connectionSource, PointAnalHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointAnalEntity.class);

            // QMA
            TableUtils.createTable(connectionSource, PointQmaHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointQmaEntity.class);

            // MSST
            TableUtils.createTable(connectionSource, PointMsstHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointMsstEntity.class);

            // NowC
            TableUtils.createTable(connectionSource, PointNowcHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointNowcEntity.class);

            // 合成
            TableUtils.createTable(connectionSource, PointCombHeaderEntity.class);

            // 潮汐
            TableUtils.createTable(connectionSource, TideHeaderEntity.class);
            TableUtils.createTable(connectionSource, TideEntity.class);

            // LFM
            TableUtils.createTable(connectionSource, PointLfmHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointLfmEntity.class);

            // 月齢
            TableUtils.createTable(connectionSource, MoonPhaseEntity.class);

            // WW3リスト
            TableUtils.createTable(connectionSource, Ww3ListHeaderEntity.class);
            TableUtils.createTable(connectionSource, Ww3ListEntity.class);

            // 地方リスト（気象）
            TableUtils.createTable(connectionSource, PrefectureAreaListHeaderEntity.class);
            TableUtils.createTable(connectionSource, PrefectureAreaListEntity.class);

            // 都道府県リスト（気象）
            TableUtils.createTable(connectionSource, PrefectureListHeaderEntity.class);
            TableUtils.createTable(connectionSource, PrefectureListEntity.class);

            // 一次細分リスト（気象）
            TableUtils.createTable(connectionSource, FirstSegmentListHeaderEntity.class);
            TableUtils.createTable(connectionSource, FirstSegmentListEntity.class);

            // アメダスリスト（気象）
            TableUtils.createTable(connectionSource, AmedasListHeaderEntity.class);
            TableUtils.createTable(connectionSource, AmedasListEntity.class);

            // 潮位リスト（気象）
            TableUtils.createTable(connectionSource, TideListHeaderEntity.class);
            TableUtils.createTable(connectionSource, TideListEntity.class);

            // 沿岸リスト（気象）
            TableUtils.createTable(connectionSource, CoastListHeaderEntity.class);
            TableUtils.createTable(connectionSource, CoastListEntity.class);

            // ブイリスト（気象）
            TableUtils.createTable(connectionSource, BuoyListHeaderEntity.class);
            TableUtils.createTable(connectionSource, BuoyListEntity.class);

            // 動画
            TableUtils.createTable(connectionSource, MovieHeaderEntity.class);
            TableUtils.createTable(connectionSource, MovieEntity.class);

            // ライブ映像
            TableUtils.createTable(connectionSource, StreamingHeaderEntity.class);
            TableUtils.createTable(connectionSource, StreamingEntity.class);

            // マスタリスト
            TableUtils.createTable(connectionSource, MasterListEntity.class);

            // 注警報
            TableUtils.createTable(connectionSource, ChukeihoHeaderEntity.class);
            TableUtils.createTable(connectionSource, ChukeihoEntity.class);

            // 特別警報
            TableUtils.createTable(connectionSource, TokubetsuKeihoHeaderEntity.class);
            TableUtils.createTable(connectionSource, TokubetsuKeihoEntity.class);

            // 津波観測に関する情報
            TableUtils.createTable(connectionSource, TsunamiCheckHeaderEntity.class);
            TableUtils.createTable(connectionSource, TsunamiCheckEntity.class);

            // 沿岸映像
            TableUtils.createTable(connectionSource, CamsHeaderEntity.class);
            TableUtils.createTable(connectionSource, CamsEntity.class);

            // マイポイント
            TableUtils.createTable(connectionSource, MyPointHeaderEntity.class);
            // These two tables, together with PointHistoryEntity, UserDataEntity, DesignEntity,
            // PointHistorySearchEntity and HistoryCategorySearchEntity, are the ones
            // DbBackupHelper also creates in the user backup file.
            TableUtils.createTable(connectionSource, MyPointEntity.class);

            // メール設定
            TableUtils.createTable(connectionSource, MailConfHeaderEntity.class);
            TableUtils.createTable(connectionSource, MailConfEntity.class);

            // お気に入りポイント上の潮位情報
            TableUtils.createTable(connectionSource, PointFavoriteTideInformationEntity.class);

            // お気に入りポイント周辺の潮位観測所への動画リンク
            TableUtils.createTable(connectionSource, PointFavoriteTideGaugeAndMovieEntity.class);

            // お気に入りツール設定情報
            TableUtils.createTable(connectionSource, ToolFavoriteEntity.class);

            // ポイント履歴
            TableUtils.createTable(connectionSource, PointHistoryEntity.class);

            // TEMP
            TableUtils.createTable(connectionSource, PointFavoriteTideInformationTempEntity.class);
            // The TEMP pair sits beside the non-temp PointFavoriteTideInformationEntity and
            // PointFavoriteTideGaugeAndMovieEntity tables created above.
            TableUtils.createTable(connectionSource, PointFavoriteTideGaugeAndMovieTempEntity.class);

            //★ユーザーデータ
            TableUtils.createTable(connectionSource, UserDataEntity.class);

            //デザイン情報
            TableUtils.createTable(connectionSource, DesignEntity.class);

            TableUtils.createTable(connectionSource, NewsCategoryHeaderEntity.class);
            TableUtils.createTable(connectionSource, NewsCategoryEntity.class);

            // Also created in DbBackupHelper's file and cleared by clearUserData.
            TableUtils.createTable(connectionSource, PointHistorySearchEntity.class);

            //ポイント検索（カテゴリー別）
            TableUtils.createTable(connectionSource, GroupCategoryListHeaderEntity.class);
            TableUtils.createTable(connectionSource, GroupCategoryListEntity.class);
            TableUtils.createTable(connectionSource, CategoryListEntity.class);
            TableUtils.createTable(connectionSource, CategoryPointSearchHeaderEntity.class);
            TableUtils.createTable(connectionSource, CategoryPointSearchEntity.class);

            TableUtils.createTable(connectionSource, HistoryCategorySearchEntity.class);

            //★最終確認日2
            TableUtils.createTable(connectionSource, TrackingUpdateListEntity.class);

            TableUtils.createTable(connectionSource, StreamingVideoHeaderEntity.class);
            TableUtils.createTable(connectionSource, StreamingVideoEntity.class);

            TableUtils.createTable(connectionSource, PointGfsHeaderEntity.class);
            TableUtils.createTable(connectionSource, PointGfsEntity.class);

            TableUtils.createTable(connectionSource, CityListHeaderEntity.class);
            TableUtils.createTable(connectionSource, CityListEntity.class);

            TableUtils.createTable(connectionSource, TyphoonHeaderEntity.class);
            TableUtils.createTable(connectionSource, TyphoonEntity.class);

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Steps run top to bottom, and each one advances oldVersion, so one call can climb several
     * versions. For example, 309 to 313 creates MoonPhaseEntity (310), the LFM pair (311), then
     * mMemberID (312) and mPayment.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // While the flag is set, schema steps are skipped entirely. It stays set until
        // DbBackupHelper.upgradeDB clears it at the end of its run.
        if(PreferencesManager.getInstance().getBoolean("PREF_KEY_UPDATE_DB_IN_PROCESS")){
            return;
        }
        // Any exception ends the remaining steps, is logged and rethrown so the upgrade is rolled back.
        try{
            // A newVersion of 307 or lower sets the in-process flag. It is committed before any
            // step, so every later onUpgrade call returns early until the flag is cleared.
            if(newVersion <= 307){
                PreferencesManager.getInstance().edit().putBoolean("PREF_KEY_UPDATE_DB_IN_PROCESS", true).commit();
            }
            // Both bounds must hold, so an upgrade whose target is below 310 skips creating
            // MoonPhaseEntity.
            if(oldVersion <= 309 && newVersion >= 310){
                TableUtils.createTable(connectionSource, MoonPhaseEntity.class);
                oldVersion = 310;
            }
            // Runs after the step above has set oldVersion to 310, or directly for a file already
            // at 310.
            if(oldVersion <= 310 && newVersion >= 311){
                TableUtils.createTable(connectionSource, PointLfmHeaderEntity.class);
                TableUtils.createTable(connectionSource, PointLfmEntity.class);
                oldVersion = 311;
            }
            // Unlike the two steps above, these last two test only oldVersion. Raw ALTER TABLE
            // goes through a DAO because ORMLite has no add-column call, and existing rows get
            // NULL in mMemberID.
            if(oldVersion < 312){
                DbHelper helper = DbHelper.getHelper();
                @SuppressWarnings("unchecked")
                Dao<UserDataEntity, ?> dao = helper.getDao(UserDataEntity.class);
                dao.executeRaw("ALTER TABLE `UserDataEntity` ADD COLUMN mMemberID VARCHAR;");
                oldVersion = 312;
            }
            // Any exception from the ALTER below lands in the catch, is logged and is rethrown as
            // a RuntimeException.
            if(oldVersion < 313){
                DbHelper helper = DbHelper.getHelper();
                @SuppressWarnings("unchecked")
                Dao<UserDataEntity, ?> dao = helper.getDao(UserDataEntity.class);
                // With default '', existing rows read back an empty string rather than NULL for
                // mPayment.
                dao.executeRaw("ALTER TABLE `UserDataEntity` ADD COLUMN mPayment VARCHAR default '';");
            }
        } catch (Exception e){
            DebugDevelopment.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    private void onUpgradeDefault(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /**
     * The context is ignored. Raising this past 313 makes SQLiteOpenHelper call onUpgrade on
     * existing files, so a matching step has to be appended there.
     */
    private static int getDbVersion(Context context) {
        return 313;
    }

    /**
     * DBの物理的な場所を取得する。DBをエクスポートするのに外部ストレージを使うかどうかをここで決める
     * @param context アプリケーションのContext
     * @return DBの物理的な場所
     */
    public static String getDbFullPath(final Context context) {
        StringBuilder stringBuilder = SharedStringBuilder.get();
        // Development builds always use app-specific external storage, and debug builds use it
        // only when it is writable. Release builds use internal files, for example
        // getFilesDir()/Umikdensetsu.db.
        if (DebugUtil.isDevelopment() || (DebugUtil.isDebug() && OtherUtil.isExternalStorageWritable())) {
            stringBuilder.append(context.getExternalFilesDir("db"));
        } else {
            stringBuilder.append(context.getFilesDir());
        }
        // This name differs from DbBackupHelper's Umikdensetsu_user.db, so the two files can sit
        // in the same directory.
        stringBuilder.append('/').append("Umikdensetsu.db");
        String result = stringBuilder.toString();
        DebugDevelopment.putLog("DBPath: " + result);
        return result;
    }

    /**
     * Only logs, and only when the helper has no connection source. Any exception from getting the
     * helper is caught and logged, never rethrown.
     */
    public static void debug(){
        try {
            ConnectionSource connectionSource = getHelper().getConnectionSource();
            if (connectionSource == null){
                DebugDevelopment.putLog("lost connection DB");
            }
        } catch (Exception e){
            DebugDevelopment.putLog("Clear User data failed");
        }
    }

    /**
     * Deletes rows from the listed tables but keeps their schemas. The first SQLException stops
     * the remaining clears and is only logged, so later tables keep their rows. UserDataEntity and
     * DesignEntity are not cleared here.
     */
    public static void clearUserData(){
        try{
            DebugDevelopment.putLog("Clear User data");
            TableUtils.clearTable(getHelper().connectionSource, TrackingUpdateListEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, MailConfHeaderEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, MailConfEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, PointHistorySearchEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, HistoryCategorySearchEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, MyPointHeaderEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, MyPointEntity.class);
            TableUtils.clearTable(getHelper().connectionSource, PointHistoryEntity.class);
        } catch (SQLException e){
            DebugDevelopment.putLog("Clear User data failed");
        }
    }

    /**
     * Checks for the file on disk, so the constructor can tell a missing database from an existing
     * one before SQLite creates it. It uses sContext because it is called from the constructor.
     */
    private boolean isDatabaseExits(){
        File dbFile = new File(getDbFullPath(sContext));
        return dbFile.exists();
    }
}
