package com.google.ads;

/**
 * Stand-in for the old AdMob SDK, which is not served: the banner size BannerHelper asks for.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
