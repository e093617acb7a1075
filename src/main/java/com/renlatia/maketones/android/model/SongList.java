/*
 * Parses song search or top-25 results into one list and keeps the raw reply. Each key of the
 * result object names a query, and every song in that key's array is tagged with the key before
 * being appended.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongList implements JSONResponse {
	
	private JSONObject json;
	private List<Song> songs;
	private String queryId;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		// The raw reply is kept whole, so callers can re-read fields that this parser does not
		// extract.
		this.setJson(json);
		
		JSONObject results;
		// A present "query" object selects its "result" map; otherwise the "top25" map is used. If
		// the wrapper itself is missing, this line throws NullPointerException, which the task
		// reports through onError.
		if (json.optJSONObject("DeviceAPI").optJSONObject("query") != null) {
			results = json.optJSONObject("DeviceAPI").optJSONObject("query").optJSONObject("result");
		} else {
			results = json.optJSONObject("DeviceAPI").optJSONObject("top25");
		}
		
		Iterator<String> keys = results.keys();

        while( keys.hasNext() ) {
            // After the loop, queryId holds the last key iterated, and key order depends on the
            // JSON implementation.
            queryId = keys.next();

            JSONArray songArray = results.optJSONArray(queryId);
    		int songArrayLenght = songArray.length();
    		// The list is sized by the first key's array only, and later keys' songs are appended
    		// to it.
    		if (songs == null) {
    			songs = new ArrayList<Song>(songArrayLenght);
    		}
    		for (int i=0; i<songArrayLenght; i++) {
    			// A non-object element throws JSONException here, which abandons the rest of the
    			// parse.
    			JSONObject jsonSong = songArray.getJSONObject(i);
    			Song song = new Song();
    			song.fromJSON(jsonSong);
    			song.setQueryId(queryId);
    			songs.add(song);
    		}
        }
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public List<Song> getSongs() {
		return songs;
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
