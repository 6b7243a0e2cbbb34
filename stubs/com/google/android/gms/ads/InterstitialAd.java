// Stand-in for the ads SDK (no registry here serves it): only the members the app calls.
// There is no ad server, so no ad ever loads and show() closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	AdListener	listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Fires onAdClosed with nothing shown; the SDK fires it only after a displayed ad closes.
	 */
	public void show() {
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
