/*
 * Model objects fill themselves from a parsed JSON object, throwing JSONException when a required
 * key is missing.
 */
package com.renlatia.maketones.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONResponse {
	void fromJSON(JSONObject json) throws JSONException;
}
