/*
 * Response type for calls whose reply content is ignored. fromJSON reads nothing, so any non-null
 * reply leads to onResults.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyResponse implements JSONResponse {
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {

	}
}
