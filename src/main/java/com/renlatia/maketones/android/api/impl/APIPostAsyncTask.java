/*
 * Sends the serialized body together with the prepared URL and credentials, and returns the reply
 * JSON for the base class to parse. Failure handling matches the GET task, except that a
 * serialization failure is rethrown instead of being reported to the delegate.
 */
package com.renlatia.maketones.android.api.impl;

import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.APIException;
import com.renlatia.maketones.android.api.InvalidCrendentialsException;
import com.renlatia.maketones.android.api.JSONResponse;
import com.renlatia.maketones.android.api.JSONSerializable;
import com.renlatia.maketones.android.api.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class APIPostAsyncTask<T extends JSONResponse> extends APIAsyncTask<T> {
	/**
	 * The body is serialized on the worker thread when the task runs, not at construction, so
	 * later changes to the object before execution are included.
	 */
	private JSONSerializable body;
	
	public APIPostAsyncTask(String user, String password, String url, JSONSerializable body, APIDelegate<T> delegate, APICredentialsDelegate apiCredentialsDelegate, Class<T> target, Object... args) {
		super(user, password, url, delegate, apiCredentialsDelegate, target, args);
		this.body = body;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		try {
			json = RestClient.post(this.url, this.user, this.password, this.body.toJSON(), DEFAULT_REQUEST_TIMEOUT);
		} catch (InvalidCrendentialsException e) {
			if (this.apiCredentialsDelegate!=null) this.apiCredentialsDelegate.onInvalidCredentials();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (APIException e) {
			// This failure is recorded without logging, unlike the GET task; onPostExecute passes
			// it to onError.
			this.setError(e);
		}
		return json;
	}
}
