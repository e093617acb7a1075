/*
 * fromJSON requires id and throws JSONException without it, while a missing title or artist does
 * not throw. SongListAdapter shows the title and artist and builds the art url from the id.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalog song. The query id is not in the song's JSON: SongList sets it from the key the song
 * is listed under.
 */
public class Song implements JSONResponse {

	private String id;
	private String title;
	private String artist;
	private String queryId;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.optString("title");
		artist = json.optString("artist");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getQueryId() {
		return queryId;
	}

	/**
	 * Called after fromJSON, because the id comes from the enclosing list rather than the song's
	 * own object.
	 */
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
