/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the full-screen ad. There is no ad
 * network, so no request ever loads one: isLoaded() stays false and the listener hears nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
