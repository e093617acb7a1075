/*
 * Stand-in for Google Analytics' EasyTracker base activity, an analytics service: a plain
 * Activity. Written for this project from its callers.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * No activity start or stop is tracked, unlike EasyTracker's.
 */
public class TrackedActivity extends Activity {
}
