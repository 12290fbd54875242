/*
 * Stand-in for the ads SDK's AdSize (the ad service is not rebuilt; see README.md).
 */
package com.google.android.gms.ads;

public class AdSize {
	/** Full width of the screen. */
	public static final AdSize SMART_BANNER = new AdSize();
}
