/*
 * Stand-in for Google Analytics' EasyTracker base list activity, an analytics service: a plain
 * ListActivity. Written for this project from its callers.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.ListActivity;

public class TrackedListActivity extends ListActivity {
}
