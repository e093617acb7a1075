/*
 * Stand-in for Flurry's analytics SDK (FlurryAgent), an analytics service: it only logs the calls
 * the app makes. Written for this project from its callers.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void logEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, "event " + eventId + (timed ? " (timed) " : " ") + parameters);
	}

	public static void endTimedEvent(String eventId) {
		Log.d(TAG, "end event " + eventId);
	}

	/**
	 * The API key is ignored and no data is sent, unlike Flurry's SDK.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getSimpleName());
	}
}
