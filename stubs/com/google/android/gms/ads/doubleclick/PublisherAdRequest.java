/*
 * Stand-in for the ads SDK's PublisherAdRequest (the ad service is not rebuilt; see README.md).
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
