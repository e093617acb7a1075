/*
 * fromJSON requires startpos, so a missing start throws JSONException, while a missing count reads
 * as 1. PopularEditListAdapter scales its rating bar by that count.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A start position, in seconds, that users chose for a song, and how often it was chosen.
 */
public class PopularEdit implements JSONResponse {

	private double start;
	private int count;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		start = json.getDouble("startpos");
		count = json.optInt("count", 1);
	}

	public double getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}
}
