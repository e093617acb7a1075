/*
 * Stand-in for Tap for Tap's app wall, an ad service: it logs that the wall would be shown and
 * counts the showings. Written for this project.
 */
package com.tapfortap;

import android.app.Activity;
import android.util.Log;

public class AppWall {
	public static int shown;

	public static void prepare(Activity activity) {
		Log.d("AppWall", "prepared for " + activity.getClass().getSimpleName());
	}

	public static void show(Activity activity) {
		shown++;
		Log.i("AppWall", "app wall shown over " + activity.getClass().getSimpleName());
	}
}
