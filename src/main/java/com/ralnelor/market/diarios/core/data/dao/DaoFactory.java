/*
 * Process-wide holder of the SitesDao, built by init from the Application. getInstance returns
 * null until init has run.
 */
package com.ralnelor.market.diarios.core.data.dao;

import android.content.Context;

public class DaoFactory {

	private static DaoFactory instance;

	private final SitesDao sitesDao;

	private DaoFactory(Context context) {
		// The DAO and its database helper live as long as this factory instance.
		this.sitesDao = new SitesDao(new DatabaseHelper(context));
	}

	/**
	 * Called by the Application; every call opens a new helper over the given context.
	 */
	public static void init(Context context) {
		instance = new DaoFactory(context);
	}

	public static DaoFactory getInstance() {
		return instance;
	}

	public SitesDao getSitesDao() {
		return this.sitesDao;
	}
}
