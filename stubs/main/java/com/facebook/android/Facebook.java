/*
 * Stand-in for the old Facebook Android SDK's session (com.facebook.android.Facebook), a sign-in
 * service: authorize signs in at once with a new token that expires in 60 days. Written for this
 * project from its callers.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "stand-in-" + appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		// Here expires_in holds an absolute time in milliseconds, where the SDK passes seconds
		// until expiry.
		values.putString("expires_in", String.valueOf(accessExpires));
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
