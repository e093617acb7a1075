/*
 * Runs one API request on a background thread and hands the parsed result to a delegate on the
 * main thread. The constructor URL-encodes the arguments and fills them into the URL template. A
 * subclass's doInBackground performs the request and records any failure through setError.
 * onPostExecute then either reports that failure to onError, or builds an instance of the target
 * type from the returned JSON and passes it to onResults.
 */
package com.renlatia.maketones.android.api.impl;

import android.os.AsyncTask;
import android.util.Log;

import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.JSONResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

abstract public class APIAsyncTask<T extends JSONResponse> extends AsyncTask<String, Integer, JSONObject>{

	protected String user;
	protected String password;
	protected String url;
	private APIDelegate<T> delegate;
	protected APICredentialsDelegate apiCredentialsDelegate;
	private Class<T> target;
	private Exception exception;
	
	public static final int DEFAULT_REQUEST_TIMEOUT = 10000;
	
	public APIAsyncTask(String user, String password, String url, APIDelegate<T> delegate, APICredentialsDelegate apiCredentialsDelegate, Class<T> target, Object... args) {
		this.user = user;
		this.password = password;
		// The arguments are encoded before formatting, so a template ".../%s" with "AC DC" becomes
		// ".../AC+DC"; this also overwrites the caller's varargs array.
		this.url = String.format(url, this.encode(args));
		this.delegate = delegate;
		this.apiCredentialsDelegate = apiCredentialsDelegate;
		this.target = target;
	}
	
	/**
	 * Each element is replaced by its UTF-8 URL-encoded text. A null element throws
	 * NullPointerException inside the loop, which is logged, and the element stays null, so
	 * String.format renders it as "null".
	 */
	private Object[] encode(Object[] args) {
    	for (int i=0; i<args.length; i++) {
    		try {
				args[i] = URLEncoder.encode(args[i].toString(), "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				Log.e(getClass().getName(), " "+uee.getLocalizedMessage());
			} catch (NullPointerException npe) {
				Log.e(getClass().getName(), " "+npe.getLocalizedMessage());
			}
    	}
    	
		return args;
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		super.onPostExecute(result);
		
		if (this.exception == null) {
			// A null result with no recorded exception, as after an invalid-credentials reply,
			// calls neither onResults nor onError.
			if (result != null) {
				try {
					// T needs a public no-argument constructor; any parsing failure goes to onError.
					T objectJSON = target.newInstance();
					objectJSON.fromJSON(result);
					this.delegate.onResults(objectJSON);
				} catch (Throwable t) {
					this.delegate.onError(t);
				}
			}
		} else {
			this.delegate.onError(this.exception);
		}
	}
	
	/**
	 * The task takes no parameters, because subclasses read the URL and credentials from fields
	 * rather than from params.
	 */
	public void execute() {
		super.execute();
	}
	
	/**
	 * This is called on the worker thread inside doInBackground; onPostExecute reads the field
	 * later on the main thread.
	 */
	protected synchronized void setError(Exception e) {
		this.exception = e;
	}
}
