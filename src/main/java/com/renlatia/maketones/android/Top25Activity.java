package com.renlatia.maketones.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.renlatia.maketones.android.adapters.SongListAdapter;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.Song;
import com.renlatia.maketones.android.model.SongList;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
  * Activity that shows the Top 25 most popular let's make tones
  * edits
  *
  */
public class Top25Activity extends TrackedListActivity implements APIDelegate<SongList> {
	
	// ProgressDialog instance, for showing loading states
	private ProgressDialog progress = null;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Hack to fix banding in animated PNGs on alpha layers
    	getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.top25);
        ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Song song = (Song) getListAdapter().getItem(position);
				showLinkDialog(song);
			}
		});
        reloadView();
        // Show an ad right away
        Services.callJustTapForTap(this, (LinearLayout)findViewById(R.id.song_identification_ad));
    }
    
    /**
     * Shows the dialog that gives the user a choice between sending a ringtone to his phone
     * or downloading it
     * 
     * @param song the song that will be sent to the user's phone
     */
    private void showLinkDialog(final Song song) {
    	// Keeps a reference to the activity for use inside the listener below.
    	final Top25Activity activity = this;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String songName = song.getTitle();
				String artistName = song.getArtist();
				String carrierName = "";
				try {
					TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
					// If the carrier can't be read, it stays empty and the link is still built.
					carrierName = tm.getNetworkOperatorName();
				} catch (Exception exc) {}
				String url = null;
				// "which" is the row index in R.array.types_top25_links: 0 sends to the phone, 1
				// downloads. Any other index leaves url null, new URL throws, and nothing opens.
				if (which == 0) {
					// Display the send-to-phone link
					url = "http://ringtones.example/apps/android/send-ringtone-to-cell/?title="+Uri.encode(songName)+"&artist="+Uri.encode(artistName)+"&carrier="+Uri.encode(carrierName);
				} else if (which == 1) {
					// Display Download Link
					url = "http://ringtones.example/apps/android/download-ringtone/?title="+Uri.encode(songName)+"&artist="+Uri.encode(artistName)+"&carrier="+Uri.encode(carrierName);
				}
				URL u = null;
				try {
					u = new URL(url);
					// Each value was percent-encoded above, so "My Song" is "My%20Song" and an '&',
					// '=' or '#' in it can't split the query.
					u = u.toURI().toURL();
				} catch (Exception exc) {
					// Any failure to build the link closes the dialog without opening a browser.
					return;
				}
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(u.toString()));
                startActivity(myIntent);
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.top25_link_type_title)
			.setCancelable(true)
			.setItems(R.array.types_top25_links, listener)
			.create();
		dialog.show();
    }
    
    private SongList getCachedSongList() {
    	Log.d("tonemaker", "Checking cache...");
        // The cache is stored in this activity's private preferences, so other screens don't share
        // it.
        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        String cachedJson = settings.getString(Constants.CACHE_JSON_TOP25, "");
        long lastCached = settings.getLong(Constants.CACHE_JSON_TOP25_LAST_CACHED, 0);
        boolean canUseCache = false;
        // Check the timestamp for the last cache...
        if ( (cachedJson != "") && (lastCached != 0) ) {
        	// Timestamps are in seconds. Integer division means an age of 6 days 23 hours gives 6
        	// and is still used, while exactly 7 days gives 7 and forces a fetch.
        	long now = System.currentTimeMillis() / 1000;
        	// 86400 is the number of seconds in a day. So, this is
        	// checking if the cached data is older than 7 days
        	if ((now - lastCached) / 86400 < 7) {
        		canUseCache = true;
        	}
        }
        if (canUseCache) {
        	SongList songList = new SongList();
        	try {
				// Malformed cached JSON falls through to null, so the list is fetched from the
				// network instead.
				songList.fromJSON(new JSONObject(cachedJson));
				Log.d("tonemaker", "... Returning cache");
				return songList;
			} catch (JSONException e) {}
        }
		Log.d("tonemaker", "... No cache.");
        return null;    	
    }
    
    private void setCachedSongList(SongList songList) {
    	Log.d("tonemaker", "Setting cache.");
        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored in seconds, matching the age check in getCachedSongList.
        long now = System.currentTimeMillis() / 1000;
        editor.putString(Constants.CACHE_JSON_TOP25, songList.getJson().toString());
        editor.putLong(Constants.CACHE_JSON_TOP25_LAST_CACHED, now);
        editor.commit();
    }
    
    private void reloadView() {
    	// First, check to see if the data is in a local cache,
    	// or if it must be fetched via the network
    	SongList cachedList = getCachedSongList();
    	if (cachedList != null) {
    		// A cached list goes through the same onResults path as a fetched one. No progress
    		// dialog is made in this case.
    		onResults(cachedList);
    	} else if (NetUtils.hasConnectivity(this, true)) {
			progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.song_identification_loading_popular_edits));
			progress.show();
			// The response comes back through onResults or onError on this activity.
			Services.getMakeTonesAPI().newListOfSongsTop25(this);
    	} else {
    		Toast.makeText(this, "No network connection.", Toast.LENGTH_LONG).show();
    	}
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
	}

	/* (non-Javadoc)
	 * @see com.renlatia.maketones.android.api.APIDelegate#onResults(java.lang.Object)
	 */
	@Override
	public void onResults(SongList songList) {
		// The cache is written only when no usable cache exists. Loading from the cache therefore
		// never refreshes the timestamp, and entries expire 7 days after they were fetched.
		if (getCachedSongList() == null) {
			setCachedSongList(songList);
		}
		if ( (songList != null) && (songList.getSongs() != null) && (songList.getSongs().size() > 0) ) {
			setListAdapter(new SongListAdapter(this, R.layout.top25, songList, true));
		} else {
			Toast.makeText(this, "songlist null or empty", Toast.LENGTH_LONG).show();
		}
		// The progress dialog is null when the list came from the cache.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/* (non-Javadoc)
	 * @see com.renlatia.maketones.android.api.APIDelegate#onError(java.lang.Throwable)
	 */
	@Override
	public void onError(Throwable error) {
		progress.dismiss();
		Toast.makeText(this, "API error", Toast.LENGTH_LONG).show();
	}
	
	public void adWhirlGeneric() {}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_key));
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
