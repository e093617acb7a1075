/*
 * Stand-in for MobileAppTracking's SDK, an install-tracking service: installs are only logged.
 * Written for this project.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private String revenue = "0";

	public MobileAppTracker(Context context) {
	}

	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}

	public void trackInstall() {
		Log.d("MobileAppTracker", "install tracked, revenue " + revenue);
	}
}
