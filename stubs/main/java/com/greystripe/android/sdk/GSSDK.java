/*
 * Stand-in for Greystripe's ad SDK, an ad service: no ad is ever ready. Written for this project.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.util.Log;

public class GSSDK {
	public boolean isAdReady() {
		return false;
	}

	public void displayAd(Context context) {
		Log.d("GSSDK", "no ad to display");
	}
}
