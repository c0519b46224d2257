// Stand-in for the Google Mobile Ads banner view (not served here): a view that loads and shows
// nothing, so that the layouts holding it inflate and the app's calls run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
