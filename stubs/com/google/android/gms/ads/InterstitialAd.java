/*
 * Stand-in for the ads SDK's InterstitialAd (the ad service is not rebuilt; see README.md).
 * Nothing is fetched: a load makes it ready at once, and showing it shows a labelled toast.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(final Context context) {
		this.context = context;
	}

	public void setAdUnitId(final String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * The request is ignored and no listener is told, unlike the SDK, which loads over the
	 * network.
	 */
	public void loadAd(final AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Toast.makeText(context, "Advertisement (stand-in): " + adUnitId, Toast.LENGTH_LONG).show();
		}
	}
}
