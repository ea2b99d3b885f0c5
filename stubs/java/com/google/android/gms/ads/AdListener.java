/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the ad event listener. No ad is ever
 * loaded or shown, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
