/*
 * Stand-in for AdMob's banner view (com.google.ads), an ad service: an empty view of the banner's
 * size that loads nothing. Written for this project from its callers.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "banner " + adSize.width + "x" + adSize.height + " requested");
	}
}
