/*
 * Holds one entry of a SoundCloud search response, filled in place by fromJSON from its JSON
 * object and then read back through the getters.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SoundCloud search result: a user ("kind": "user") or a track.
 */
public class SoundcloudResult implements JSONResponse {

	private boolean user;
	private int id;
	private String username;
	private String title;
	private String streamUrl;
	private String artworkUrl;
	private long fileSize;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		// Only the exact kind "user" marks a user; a missing or any other kind leaves the entry a
		// track.
		user = "user".equals(json.optString("kind"));
		// The one required field: a missing or non-numeric id throws JSONException, leaving the
		// later fields unset.
		id = json.getInt("id");
		username = json.optString("username");
		title = json.optString("title");
		streamUrl = json.optString("stream_url");
		// Never null: the editor compares it with "".
		artworkUrl = json.optString("artwork_url", "");
		// A missing size reads as 0.
		fileSize = json.optLong("original_content_size");
	}

	public boolean getUser() {
		return user;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	/** Size of the track's file in bytes. */
	public long getFileSize() {
		return fileSize;
	}
}
