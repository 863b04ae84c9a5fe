/*
 * Base open helper that builds the ORMLite SQLite schema from entity class lists supplied by a
 * subclass. On first creation, onCreate makes a table for each class from getCreateTable. When the
 * stored version is lower than the requested one, onUpgrade drops each class from getDleteTable
 * and reruns onCreate, which recreates dropped tables and leaves the rest unchanged. SQL errors in
 * either path are printed, not rethrown.
 */
package com.calvidor.tcm.member.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public abstract class AbstractOrmLiteDataHelper extends OrmLiteSqliteOpenHelper {

	
	protected AbstractOrmLiteDataHelper(Context context, String tabName,
			int databaseVersion) {
		// The second argument becomes the database file name; null selects the default cursor
		// factory.
		super(context, tabName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase,
			ConnectionSource connectionSource) {
		try {
			List<Class<?>> list = getCreateTable();
			for (Class<?> cls : list) {
				// A failure jumps to the catch, so classes after the failing one get no table.
				TableUtils.createTableIfNotExists(connectionSource, cls);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			rebuildTable(sqlitedatabase, connectionSource, oldVersion,newVersion);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void rebuildTable(SQLiteDatabase sqlitedatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion)
			throws SQLException {
		if (oldVersion < newVersion) {
			List<Class<?>> list = getDleteTable();

			for (Class<?> cls : list) {
				// True tells ORMLite to ignore drop errors, such as a missing table.
				TableUtils.dropTable(connectionSource, cls, true);

			}
			onCreate(sqlitedatabase, connectionSource);

		}

	}

	/**
	 * Opens or creates a database by name directly through the Context, apart from this helper's
	 * own connection.
	 */
	protected SQLiteDatabase getSQLiteDatabase(Context context, String tableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(tableName,
				Context.MODE_MULTI_PROCESS,
				null);
		return db;
	}

	/**
	 * 每次加载创建表，若存在会跳过
	 * 
	 * @List 表名列表
	 * 
	 * @return
	 */
	protected abstract List<Class<?>> getCreateTable();

	/**
	 * 数据库版本改变的时候执行删除表
	 * 
	 * @return
	 */
	protected abstract List<Class<?>> getDleteTable();
}
