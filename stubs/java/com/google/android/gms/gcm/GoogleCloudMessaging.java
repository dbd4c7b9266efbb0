/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), which is not served and cannot be
 * reached: register gives a registration id made on this machine.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		return "local-" + UUID.randomUUID();
	}
}
