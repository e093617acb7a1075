/*
 * Combines the user hits and track hits of a search reply into one list, with users first and then
 * tracks, each parsed by the same result type. Nothing is added unless both arrays are present.
 */
package com.renlatia.maketones.android.model;

import com.renlatia.maketones.android.api.JSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudTrackList implements JSONResponse {
		
		private List<SoundcloudResult> soundcloudResults;
		
		@Override
		public void fromJSON(JSONObject json) throws JSONException {
			JSONArray users = null;
			// Each array is looked up through the full path; a missing wrapper or
			// "soundcloudSearch" object makes this chain throw NullPointerException.
			if (json.optJSONObject("DeviceAPI").optJSONObject("soundcloudSearch").optJSONArray("users") != null) {
				users = json.optJSONObject("DeviceAPI").optJSONObject("soundcloudSearch").optJSONArray("users");
			}
			JSONArray tracks = null;
			if (json.optJSONObject("DeviceAPI").optJSONObject("soundcloudSearch").optJSONArray("tracks") != null) {
				tracks = json.optJSONObject("DeviceAPI").optJSONObject("soundcloudSearch").optJSONArray("tracks");
			}
			
			// If either array is absent, the list stays as it was, which is null on a fresh
			// instance, and getTracks then returns null.
			if (users != null && tracks != null) {
				int usersLength = users.length();
				int tracksLenght = tracks.length();
				int combinedResultsLenght = usersLength + tracksLenght;
				if (soundcloudResults == null) {
					// The capacity is the total hit count, for example 3 users plus 5 tracks gives
					// 8; an existing list is reused and appended to.
					soundcloudResults = new ArrayList<SoundcloudResult>(combinedResultsLenght);
				}
				
				for (int i=0; i<usersLength; i++) {
	    			JSONObject jsonUser = users.getJSONObject(i);
	    			SoundcloudResult soundcloudResult = new SoundcloudResult();
	    			soundcloudResult.fromJSON(jsonUser);
	    			soundcloudResults.add(soundcloudResult);
	    		}
				for (int i=0; i<tracksLenght; i++) {
	    			JSONObject jsonTrack = tracks.getJSONObject(i);
	    			SoundcloudResult soundcloudResult = new SoundcloudResult();
	    			soundcloudResult.fromJSON(jsonTrack);
	    			soundcloudResults.add(soundcloudResult);
	    		}
			}
		}
		/**
		 * Despite the accessor names, the list holds user results as well as track results.
		 */
		public List<SoundcloudResult> getTracks() {
			return soundcloudResults;
		}
		public void setTracks(List<SoundcloudResult> tracks) {
			this.soundcloudResults = tracks;
		}
}
