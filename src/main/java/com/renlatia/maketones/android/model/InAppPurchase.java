/*
 * Reads whether a purchase save succeeded. It steps into the optional wrapper objects and treats a
 * missing or non-true "success" as failure.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchase implements JSONResponse {

	private boolean success;
	

	@Override
	public void fromJSON(JSONObject json) throws JSONException {

		// Each wrapper is entered only when present and non-null, so both wrapped and flat replies
		// are accepted; a wrapper that is not an object throws JSONException.
		if (!json.isNull("DeviceAPI")) json = json.getJSONObject("DeviceAPI");

		if (!json.isNull("savePurchase")) {
			json = json.getJSONObject("savePurchase");
		}

		if (!json.isNull("success")) {

			String tmp = json.optString("success");

			// Both the string "true" and the boolean true become "true" through optString, while
			// "TRUE" or 1 count as false.
			if (tmp.equals("true")) {
				this.setSuccess(true);
		    } else {
		    	this.setSuccess(false);
		    }	
			
		} else {
			this.setSuccess(false);
		}
		
	}


	public boolean isSuccess() {
		return success;
	}


	public void setSuccess(boolean success) {
		this.success = success;
	}



}
