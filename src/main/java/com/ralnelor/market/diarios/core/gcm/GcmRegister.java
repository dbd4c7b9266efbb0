/*
 * register checks for Play services and, on a background task, gets a push registration id and
 * sends it to the web service. It stores both the id and the user id returned. Nothing is stored
 * unless both calls succeed.
 */
package com.ralnelor.market.diarios.core.gcm;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;

/**
 * Registers the device for push messages and with the web service, which gives the user id.
 */
public class GcmRegister {

	private static final String SENDER_ID = "diarios";

	/**
	 * Does nothing more than DeviceHelper.checkPlayServices when Play services are missing.
	 */
	public void register(final Activity context) {
		if (DeviceHelper.checkPlayServices(context)) {
			CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Both this call and the service call block, which is why they run in
						// doInBackground.
						String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
						int idUser = new ServiceManager(context).register(regId);

						// Saved only after the service answered, so a failure keeps the previous
						// values.
						SPHelper.setGcmRegistrationId(regId);
						SPHelper.setUserId(idUser);
					} catch (Exception e) {
						// Any failure is only printed; the caller gets no signal and can simply
						// call register again later.
						e.printStackTrace();
					}
					return null;
				}
			}, (Void) null);
		}
	}
}
