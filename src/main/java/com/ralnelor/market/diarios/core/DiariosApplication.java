/*
 * Application.onCreate runs before any activity, so SPHelper and DaoFactory are ready before any
 * screen calls their static methods.
 */
package com.ralnelor.market.diarios.core;

import android.app.Application;

import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.services.SPHelper;

/**
 * Hands the application context to the helpers that the screens use statically.
 */
public class DiariosApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SPHelper.init(this);
		DaoFactory.init(this);
	}
}
