/*
 * Parses a list of popular edit positions from a nested array. Each element is parsed by its own
 * item type, and the items are appended in array order.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularEditList implements JSONResponse {

	private List<PopularEdit> edits;
	
	public List<PopularEdit> getEdits() {
		return edits;
	}
	public void setEdits(List<PopularEdit> edits) {
		this.edits = edits;
	}
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		// Each opt call returns null for a missing key, so a missing layer makes the chain throw
		// NullPointerException, which the task turns into onError.
		JSONArray results = json.optJSONObject("DeviceAPI").optJSONObject("lookup").optJSONArray("startpos");
		int resultsLength = results.length();
		// An existing list is kept and appended to, so parsing twice doubles the entries.
		if (edits == null) {
			edits = new ArrayList<PopularEdit>(resultsLength);
		}
		for (int i=0; i<resultsLength; i++) {
			// A non-object element yields null here, and that null goes straight to the item
			// parser.
			JSONObject popularEditJSON = results.optJSONObject(i);
			PopularEdit popularEdit = new PopularEdit();
			popularEdit.fromJSON(popularEditJSON);
			edits.add(popularEdit);
		}

	}
}
