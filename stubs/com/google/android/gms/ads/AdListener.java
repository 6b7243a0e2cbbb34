// Stand-in for the ads SDK (no registry here serves it): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
