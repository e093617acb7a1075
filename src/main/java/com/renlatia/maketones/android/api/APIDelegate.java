/*
 * A screen that passes itself as delegate gets either the typed result or the failure, as
 * ExportActivity and HomeActivity do.
 */
package com.renlatia.maketones.android.api;

/**
 * Receives the outcome of one API call on the UI thread.
 */
public interface APIDelegate<T> {
	void onResults(T results);
	void onError(Throwable error);
}
