// Stand-in for the Google Mobile Ads entry point (not served here): takes the request
// configuration and serves no ads.
package com.google.android.gms.ads;

public class MobileAds {

	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}
}
