/*
 * Stand-in for Tap for Tap's interstitial, an ad service: none is ever prepared. Written for this
 * project.
 */
package com.tapfortap;

import android.app.Activity;
import android.util.Log;

public class Interstitial {
	public static boolean isPrepared() {
		return false;
	}

	public static void show(Activity activity) {
		Log.d("Interstitial", "no interstitial to show");
	}
}
