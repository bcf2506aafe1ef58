// Stand-in for the ad SDK's request, which cannot be had here: only the members MainActivit calls.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
