/*
 * Parses a session reply into flags and ad weights, and pushes each weight it receives into the
 * application object as a side effect. fromJSON must therefore run while the application context
 * is available, and a weight is copied there only when its key is present and non-null.
 */
package com.renlatia.maketones.android.model;

import android.util.Log;

import com.renlatia.maketones.android.Mobile17Application;
import com.renlatia.maketones.android.api.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements JSONResponse {
	
	/**
	 * These defaults hold whenever a key is absent; fromJSON only ever sets the flags to true and
	 * never resets them.
	 */
	private boolean success = false;
	private boolean paired = false;
	private int appWallWeight = 0;
	private int interstitialWeight = 0;
	
	public Session (){}
	

	@Override
	public void fromJSON(JSONObject json) throws JSONException {

		Log.d("mobile17_debug", "Session received: "+json);

		// The wrapper is optional; a flat reply is read directly.
		if (!json.isNull("DeviceAPI")) json = json.getJSONObject("DeviceAPI");

		if (!json.isNull("session")) {
			// Only the text "true" or the boolean true sets success; any other value leaves it
			// false.
			String tmp = json.optString("session");
			if (tmp.equals("true")) {
				this.setSuccess(true);
			}
		}

		if (!json.isNull("paired")) {
			String tmp = json.optString("paired");
			if (tmp.equals("true")) {
				this.setPaired(true);
			}
		}
		
		if (!json.isNull("appWallWeight")) {
			// A non-numeric value yields 0 through optInt, and that 0 is still stored and pushed
			// to the application.
			this.setAppWallWeight(json.optInt("appWallWeight"));
			((Mobile17Application) Mobile17Application.getAppContext()).setAppWallWeight(getAppWallWeight());
			Log.d("mobile17_debug", "Session appWallWeight = "+getAppWallWeight());
		}

		if (!json.isNull("interstitialWeight")) {
			this.setInterstitialWeight(json.optInt("interstitialWeight"));
			((Mobile17Application) Mobile17Application.getAppContext()).setInterstitialWeight(getInterstitialWeight());
			Log.d("mobile17_debug", "Session interstitialWeight = "+getInterstitialWeight());
		}
	}
	
	public boolean getSuccess() {
		 return success;
	}
	
	public void setSuccess(boolean success) {
		 this.success = success;
	}
	
	public int getAppWallWeight() {
		 return appWallWeight;
	}
	
	public void setAppWallWeight(int appWallWeight) {
		 this.appWallWeight = appWallWeight;
	}
	
	public int getInterstitialWeight() {
		 return interstitialWeight;
	}
	
	public void setInterstitialWeight(int interstitialWeight) {
		 this.interstitialWeight = interstitialWeight;
	}
	
	public boolean getPaired() {
		 return paired;
	}

	public void setPaired(boolean paired) {
		 this.paired = paired;
	}
	
	
}
