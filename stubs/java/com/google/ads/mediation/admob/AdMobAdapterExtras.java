package com.google.ads.mediation.admob;

/**
 * Stand-in for the old AdMob SDK, which is not served: the banner colours are accepted and not used.
 */
public class AdMobAdapterExtras {

	public AdMobAdapterExtras addExtra(String key, Object value) {
		return this;
	}
}
