/*
 * Stand-in for Millennial Media's ad SDK, an ad and install-tracking service: conversions are only
 * logged. Written for this project.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMAdView {
	public static void startConversionTrackerWithGoalId(Context context, String goalId) {
		Log.d("MMAdView", "conversion goal " + goalId);
	}
}
