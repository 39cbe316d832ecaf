/*
 * Abstract base over ORMLite's OrmLiteSqliteOpenHelper that only passes the database name, cursor
 * factory and version up to the superclass.
 */
package jp.teldenia.android.namidensetsu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

abstract public class BaseDbHelper extends OrmLiteSqliteOpenHelper {

	public BaseDbHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
}
