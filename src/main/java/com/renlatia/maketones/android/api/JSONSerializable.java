/*
 * Counterpart of JSONResponse: an object builds its own JSON object, for example a request body.
 */
package com.renlatia.maketones.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONSerializable {
	JSONObject toJSON() throws JSONException;
}
