/*
 * Lets the user match the picked audio to a song from the API's list, or skip matching, before the
 * editor opens. onCreate starts the lookup through reloadView, and the API answers through
 * onResults or onError, which either fill the list or move straight on. Every route ends in
 * goToEditSongActivity, which forwards the incoming extras plus the chosen song's ids and names
 * when there is one.
 */
package com.renlatia.maketones.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.renlatia.maketones.android.adapters.SongListAdapter;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.Song;
import com.renlatia.maketones.android.model.SongList;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.SongInfo;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;

public class SongIdentificationActivity extends TrackedListActivity implements APIDelegate<SongList> {
	
	/**
	 * The audio the user picked, taken from the intent data and handed unchanged to the editor.
	 */
	private Uri selectedsongUri;
	private ProgressDialog progress = null;
	/**
	 * Number of real songs in the list; taps at or past this position count as skip. It stays 0
	 * until results arrive.
	 */
	private int songCount;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
	    window.setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.song_identification);
		
		Intent intent = getIntent();
		selectedsongUri = intent.getData();
		
		ListView lv = getListView();
	    lv.setTextFilterEnabled(true);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		  Song s = null;
	    		  if (position < songCount) {
	    			  FlurryAgent.logEvent("Song_Identification_Song_Selected");
	    			  s = (Song) getListAdapter().getItem(position);
	    		  } else {
	    			  FlurryAgent.logEvent("Song_Identification_Skip_Selected");
	    		  }
	    		  goToEditSongActivity(s);
	    		
	    	  }
	    });

	    reloadView();
	    
	    FlurryAgent.logEvent("Page_Viewed_Identification");
	    
	    // ad
		Services.callJustTapForTap(this, (LinearLayout) findViewById(R.id.song_identification_ad));
	}
	
	private void reloadView () {
		// Without connectivity the lookup is skipped and the editor opens with no song.
		if (NetUtils.hasConnectivity(this, true)) {
			progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(this.getString(R.string.song_identification_loading_popular_edits));
			progress.show();
			// A NullPointerException here, for example from missing extras or song info, dismisses
			// the dialog and opens the editor with no song.
			try {
				Bundle b = getIntent().getExtras();
				SongInfo songInfo = (SongInfo)b.get(Constants.SONG_INFO_PARAM);
				// The answer arrives later through onResults or onError, and both dismiss the
				// dialog.
				Services.getMakeTonesAPI().newListOfSongs(this, songInfo.getTitle(), songInfo.getArtist());
			} catch(NullPointerException npe) {
				progress.dismiss();
				goToEditSongActivity(null);
			}
		} else {
			goToEditSongActivity(null);
		}
	}

	private void goToEditSongActivity(Song song) {
		Intent intent = new Intent(this, EditSongActivity.class);
		intent.setData(selectedsongUri);
		intent.putExtras(getIntent().getExtras());
		// All incoming extras are copied first, then the track is marked as not coming from
		// SoundCloud.
		intent.putExtra(Constants.IS_SOUNDCLOUD_TRACK, false);
		
		// song id
		if (song != null) {
			intent.putExtra(Constants.SONG_ID_PARAM, song.getId());
			intent.putExtra(Constants.QUERY_ID_PARAM, song.getQueryId());
			intent.putExtra(Constants.TITLE_PARAM, song.getTitle());
			intent.putExtra(Constants.ARTIST_PARAM, song.getArtist());
		}

		startActivityForResult(intent, Constants.NEXT_STEP_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result from the editor is handed to ActivityUtils.
		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * API results callback
	 */
	@Override
	public void onResults (SongList songs) {
		// A missing or empty list opens the editor at once with no song; the dialog is dismissed
		// either way.
		if (songs != null && songs.getSongs() != null && songs.getSongs().size() > 0) {
			songCount = songs.getSongs().size();
			this.setListAdapter(new SongListAdapter(this, R.layout.song_identification, songs, false));
		} else {
			goToEditSongActivity(null);
		}
		progress.dismiss();
	}

	/**
	 * API error callback
	 */
	@Override
	public void onError(Throwable e) {
		progress.dismiss();
		goToEditSongActivity(null);
	}
	
	@Override
	protected void onStart()
	{
	   super.onStart();
	   FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_key));
	}
	 
	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
