package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (an ad service, not rebuilt here): the 320 x 50 dp banner.
 */
public class AdSize {
	/**
	 * Holds no width or height, unlike the real 320 x 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
