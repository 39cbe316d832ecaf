/*
 * Keeps user-owned rows when the main database file is replaced during an app update. upgradeDB
 * reads the user tables from the main database through the data classes and switches
 * OpenHelperManager's registered helper class to this helper. It writes those rows into a separate
 * user-only file, runs OtherUtil.copyAssets, then switches back to DbHelper and writes the saved
 * rows into the main database. The registered helper is global state in OpenHelperManager, so the
 * backup, copy and restore steps must run in this order. sContext must be set by initialize before
 * any static method here runs.
 */
package jp.teldenia.android.namidensetsu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import jp.teldenia.android.namidensetsu.data.DesignData;
import jp.teldenia.android.namidensetsu.data.HistoryCategorySearchData;
import jp.teldenia.android.namidensetsu.data.MyPointData;
import jp.teldenia.android.namidensetsu.data.PointHistoryData;
import jp.teldenia.android.namidensetsu.data.PointHistorySearchData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.ContextUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * Helper for a second database file that holds only the user tables, at schema version 3.
 * backupUserDataInfo makes it OpenHelperManager's registered class, and clearBackupConnection
 * hands that role back to DbHelper.
 */
public class DbBackupHelper extends BaseDbHelper {
    // Singleton initialize
    public static Context sContext;

    /**
     * Keeps the application context rather than the argument, so the static field does not pin an
     * Activity. getHelper and upgradeDB read sContext, so this must run first.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Returns the helper instance OpenHelperManager caches, building one from sContext if none
     * exists. Each call adds one to the manager's usage count, and releaseHelper removes one.
     */
    public static DbBackupHelper getHelper() {
        return OpenHelperManager.getHelper(sContext, DbBackupHelper.class);
    }

    public DbBackupHelper(Context context) {
        // The path depends on build mode and storage state (see getDbFullPath). The version from
        // getDbVersion decides whether SQLiteOpenHelper calls onCreate or onUpgrade for this file.
        super(context, getDbFullPath(context), null, getDbVersion(context));
    }

    /**
     * Creates only the seven user-owned tables, using the same entity classes DbHelper creates for
     * them, so rows copied between the two files map onto identical schemas.
     */
    @Override
    public void  onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failing createTable is logged and rethrown so the whole creation is rolled back.
        try {
            // テーブルを作るには TableUtils クラスの createTable() static メソッドを使います。
            // Only User Information
            // マイポイント
            TableUtils.createTable(connectionSource, MyPointHeaderEntity.class);
            TableUtils.createTable(connectionSource, MyPointEntity.class);

            TableUtils.createTable(connectionSource, UserDataEntity.class);

            TableUtils.createTable(connectionSource, DesignEntity.class);

            TableUtils.createTable(connectionSource, PointHistorySearchEntity.class);

            TableUtils.createTable(connectionSource, HistoryCategorySearchEntity.class);

            TableUtils.createTable(connectionSource, PointHistoryEntity.class);

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns early unless the PREF_KEY_IS_USE_PRE_MADE_DB preference is on and the installed
     * versionCode differs from the one saved by the last run. For example, saved 40 and installed
     * 41 runs backup, copy and restore, then saves 41 so the next launch returns at the version
     * check.
     */
    public static void upgradeDB() {
        if(!PreferencesManager.getInstance().getBoolean("PREF_KEY_IS_USE_PRE_MADE_DB")){
            return;
        }
        long oldVersion = PreferencesManager.getInstance().getLong("PREF_KEY_APP_OLD_VERSION");
        long currentVersion = ContextUtil.getPackageInfo(sContext, 0).versionCode;
        if (currentVersion == oldVersion) {
            return;
        }
        //Backup
        backupUserDataInfo();
        //新しいDBファイルのコピー
        OtherUtil.copyAssets(sContext);
        //Restore(DB新しく)
        restoreUserDataInfo();

        // The new versionCode is saved only after restore returns, so an exception in any earlier
        // step leaves the old value and the next call tries the whole sequence again.
        PreferencesManager.getInstance().edit().putLong("PREF_KEY_APP_OLD_VERSION", currentVersion).commit();
        // Clears the flag that makes DbHelper.onUpgrade return without changing any tables.
        PreferencesManager.getInstance().edit().putBoolean("PREF_KEY_UPDATE_DB_IN_PROCESS", false).commit();
    }

    /**
     * Upgrades the backup file in version steps. From an old version of 1 or 2 both ALTER TABLE
     * steps run in order, and i is set to 2 so the mPayment step is still reached. An SQLException
     * in a step is printed and the next step still runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i, int i2) {
        if(i <= 2){
            DbBackupHelper helper = DbBackupHelper.getHelper();
            try {
                @SuppressWarnings("unchecked")
                Dao<UserDataEntity, ?> dao = helper.getDao(UserDataEntity.class);
                // Runs raw SQL through a DAO because ORMLite has no add-column call. Existing rows
                // get NULL in the new mMemberID column.
                dao.executeRaw("ALTER TABLE `UserDataEntity` ADD COLUMN mMemberID VARCHAR;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            i = 2;
        }
        if(i < 3){
            DbBackupHelper helper = DbBackupHelper.getHelper();
            try {
                @SuppressWarnings("unchecked")
                Dao<UserDataEntity, ?> dao = helper.getDao(UserDataEntity.class);
                // With default '', existing rows read back an empty string rather than NULL for
                // mPayment.
                dao.executeRaw("ALTER TABLE `UserDataEntity` ADD COLUMN mPayment VARCHAR default '';");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The context is ignored. Raising this constant makes SQLiteOpenHelper call onUpgrade on an
     * existing backup file, so a matching step has to be added there.
     */
    private static int getDbVersion(Context context) {
        return 3;
    }

    /**
     * DBの物理的な場所を取得する。DBをエクスポートするのに外部ストレージを使うかどうかをここで決める
     * @param context アプリケーションのContext
     * @return DBの物理的な場所
     */
    public static String getDbFullPath(final Context context) {
        StringBuilder stringBuilder = SharedStringBuilder.get();
        // Development builds always use app-specific external storage, and debug builds use it
        // only when it is writable. All other builds use internal files. For example, a debug
        // build with unwritable external storage falls back to getFilesDir().
        if (DebugUtil.isDevelopment() || (DebugUtil.isDebug() && OtherUtil.isExternalStorageWritable())) {
            stringBuilder.append(context.getExternalFilesDir("db"));
        } else {
            stringBuilder.append(context.getFilesDir());
        }
        // This file name differs from DbHelper's Umikdensetsu.db, so both files can exist in the
        // same directory.
        stringBuilder.append('/').append("Umikdensetsu_user.db");
        String result = stringBuilder.toString();
        DebugDevelopment.putLog("DBPath: " + result);
        return result;
    }

    /**
     * All reads happen while DbHelper is registered and all writes happen after the switch to this
     * helper, so the data objects carry the rows across. PointHistoryData reads with readBkFromDb
     * and writes with writeToDbBackup.
     */
    public static void backupUserDataInfo() {
        //Read DBInfo
        //★ユーザーデータ
        UserData userData = new UserData();
        userData.readFromDb();
        //デザイン情報
        DesignData designData = new DesignData();
        designData.readFromDb();
        //マイポイント情報
        MyPointData myPointData = new MyPointData();
        myPointData.readFromDb();
        //Search
        PointHistorySearchData searchData = new PointHistorySearchData();
        searchData.readFromDb();

        HistoryCategorySearchData categorySearchData = new HistoryCategorySearchData();
        categorySearchData.readFromDb();

        PointHistoryData pointHistoryData = new PointHistoryData();
        pointHistoryData.readBkFromDb();

        //Disconnect
        OpenHelperManager.releaseHelper();
        // DbHelper.getHelper() still returns the main helper here because the registered class has
        // not been switched yet. Closing it shuts the main database before the class changes.
        DbHelper.getHelper().close();
        //Set DB backup
        OpenHelperManager.setOpenHelperClass(null);
        // The class is cleared with null first because OpenHelperManager refuses to set a
        // different helper class while one is already set.
        OpenHelperManager.setOpenHelperClass(DbBackupHelper.class);
        // Dropping the cached DbHelper instance makes the next getHelper call build a
        // DbBackupHelper.
        OpenHelperManager.setHelper(null);

        //Write DB to backup file
        userData.writeToDbBackup();
        categorySearchData.writeToDbBackup();
        searchData.writeToDbBackup();
        myPointData.writeToDbBackup();
        designData.writeToDbBackup();

        pointHistoryData.writeToDbBackup();
    }

    /**
     * Mirrors backupUserDataInfo. Every object is filled from the backup file while this helper is
     * still registered, and writes go to the main database only after clearBackupConnection.
     * PointHistoryData pairs readFromDbBackup with writeBkToDb.
     */
    private static void restoreUserDataInfo() {
        //Read from Backup
        //★ユーザーデータ
        UserData backupUserData = new UserData();
        backupUserData.readFromDbBackup();
        //デザイン情報
        DesignData designData = new DesignData();
        designData.readFromDbBackup();
        //マイポイント情報
        MyPointData myPointData = new MyPointData();
        myPointData.readFromDbBackup();
        //Search
        PointHistorySearchData searchData = new PointHistorySearchData();
        searchData.readFromDbBackup();

        HistoryCategorySearchData categorySearchData = new HistoryCategorySearchData();
        categorySearchData.readFromDbBackup();

        PointHistoryData pointHistoryData = new PointHistoryData();
        pointHistoryData.readFromDbBackup();

        //DisConnect
        clearBackupConnection();

        //Set DB
        //Write to new DB
        backupUserData.writeToDb();

        designData.writeToDb();

        myPointData.writeToDb();
        searchData.writeToDb();
        categorySearchData.writeToDb();
        pointHistoryData.writeBkToDb();
    }

    /**
     * Reverses the switch made in backupUserDataInfo. getHelper() here still returns the backup
     * helper, which is closed. DbHelper is then re-registered, and setHelper(null) makes the next
     * getHelper build a fresh DbHelper.
     */
    private static void clearBackupConnection() {
        OpenHelperManager.releaseHelper();
        getHelper().close();
        //Set DB
        OpenHelperManager.setOpenHelperClass(null);
        OpenHelperManager.setOpenHelperClass(DbHelper.class);
        OpenHelperManager.setHelper(null);
    }


}
