/*
 * Stand-in for the ads SDK's PublisherAdView (the ad service is not rebuilt; see README.md): a
 * plain labelled placeholder banner; nothing is fetched.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
	private String adUnitId;

	public PublisherAdView(final Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(final String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Sizes are ignored here, as are pause, resume and destroy below; the SDK acts on each.
	 */
	public void setAdSizes(final AdSize... adSizes) {}

	public void loadAd(final PublisherAdRequest request) {
		setText("Advertisement (stand-in): " + adUnitId);
	}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
