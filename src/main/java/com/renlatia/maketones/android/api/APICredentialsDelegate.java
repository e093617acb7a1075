/*
 * A one-method callback, apart from APIDelegate, so a refused login is handled separately from
 * each call's own error.
 */
package com.renlatia.maketones.android.api;

/**
 * Told when the API refuses the app's credentials; called from the worker thread of the call.
 */
public interface APICredentialsDelegate {
	void onInvalidCredentials();
}
