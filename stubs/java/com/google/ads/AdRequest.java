package com.google.ads;

import com.google.ads.mediation.admob.AdMobAdapterExtras;

/**
 * Stand-in for the old AdMob SDK, which is not served: a request that carries nothing anywhere.
 */
public class AdRequest {

	public AdRequest setNetworkExtras(AdMobAdapterExtras extras) {
		return this;
	}
}
