// Stand-in for the Google Mobile Ads request configuration (not served here): built from the test
// device ids that the app registers, which no ad service reads.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

	public static class Builder {
		public Builder setTestDeviceIds(List<String> testDeviceIds) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}
