// Stand-in for the ad SDK's listener, which cannot be had here: only the member MainActivit calls.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}
}
