/*
 * Performs the request for a GET task by fetching the prepared URL with the stored credentials and
 * returning the JSON, which the base class parses.
 */
package com.renlatia.maketones.android.api.impl;

import android.util.Log;

import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.APIException;
import com.renlatia.maketones.android.api.InvalidCrendentialsException;
import com.renlatia.maketones.android.api.JSONResponse;
import com.renlatia.maketones.android.api.RestClient;

import org.json.JSONObject;

public class APIGetAsyncTask<T extends JSONResponse> extends APIAsyncTask<T> {
	
	public APIGetAsyncTask(String user, String password, String url, APIDelegate<T> delegate, APICredentialsDelegate apiCredentialsDelegate, Class<T> target, Object... args) {
		super(user, password, url, delegate, apiCredentialsDelegate, target, args);
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		try {
			json = RestClient.fetch(this.url, this.user, this.password, DEFAULT_REQUEST_TIMEOUT);
		} catch (InvalidCrendentialsException e) {
			if (this.apiCredentialsDelegate!=null) this.apiCredentialsDelegate.onInvalidCredentials();
		} catch (APIException e) {
			Log.e("MakeTonesAPI", " "+e.getLocalizedMessage());
			this.setError(e);
		}
		return json;
	}

}
