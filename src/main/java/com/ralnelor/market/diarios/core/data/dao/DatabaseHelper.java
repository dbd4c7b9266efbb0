/*
 * ORMLite open helper for the diarios.db SQLite file. When the file is first created, it builds
 * the Sites table from the Sites class mapping. Changing DATABASE_VERSION would route existing
 * databases through onUpgrade.
 */
package com.ralnelor.market.diarios.core.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "diarios.db";
	/**
	 * Raising this calls onUpgrade, which does nothing, so any schema change needs migration code
	 * there.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Sites.class);
		} catch (SQLException e) {
			// onCreate cannot throw SQLException, so the error is wrapped and the database open
			// fails.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
