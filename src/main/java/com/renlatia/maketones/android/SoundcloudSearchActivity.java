/*
 * Searches for tracks by typed text, or by one user's tracks after a user result is tapped, and
 * leads to the download screen. The Enter key or the search button calls search(), which shows a
 * progress dialog and hands the query and soundcloudUserId to the API with this activity as
 * delegate; onResults or onError later closes that dialog. soundcloudUserId is the shared filter
 * state: 0 means no user, tapping a user sets it, and an empty user search resets it. Tapping a
 * track shows a size warning, and confirming starts the download activity for a result.
 */
package com.renlatia.maketones.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.renlatia.maketones.android.adapters.SoundcloudTrackListAdapter;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.SoundcloudResult;
import com.renlatia.maketones.android.model.SoundcloudTrackList;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.FormatUtils;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;

/**
  * Activity that shows the search interface, results and download interface
  * for finding Soundcloud tracks
  *
  */
public class SoundcloudSearchActivity extends TrackedListActivity implements APIDelegate<SoundcloudTrackList> {
	
	// ProgressDialog instance, for showing loading states
	private ProgressDialog progress = null;
	
	private EditText queryField;
	/**
	 * Holds the last trimmed text from the field; a user tap clears it to "" so that search lists
	 * that user's tracks alone.
	 */
	private String query;
	/**
	 * Zero means searches are not restricted to a user; any other value is the id taken from a
	 * tapped user result.
	 */
	private int soundcloudUserId;
	private ListView lv;
	private TextView noSearchTextView, noResultsTextView;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Hack to fix banding in animated PNGs on alpha layers
    	getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.soundcloud_search);
        noSearchTextView = (TextView) findViewById(R.id.text_view_no_search);
        noResultsTextView = (TextView) findViewById(R.id.text_view_no_results);
        // Before any search the hint message shows and the no-results message stays hidden, and
        // onResults hides the hint for good.
        noSearchTextView.setVisibility(View.VISIBLE);
        noResultsTextView.setVisibility(View.GONE);
        queryField = (EditText) findViewById(R.id.search_query);
        queryField.setOnKeyListener(new View.OnKeyListener() {
        	
        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		boolean consumed = false;
        		// Key events arrive both down and up, so acting only on ACTION_DOWN of Enter keeps
        		// one keypress from searching twice; other keys return false and still reach the
        		// EditText.
        		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
        			query = queryField.getText().toString().trim();
    				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
    				imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
    				search(query);
    				consumed = true;
        		}
        		return consumed;
        	}
        	
        });
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only search if a parameter has been set. That is,
				// either a query string or a selected user
				query = queryField.getText().toString().trim();
				// This reduces to a non-empty query or a selected user: "" with id 0 does nothing,
				// "" with id 42 searches user 42, and "drums" with id 0 searches by text.
				if ((!query.equals("") && soundcloudUserId == 0) || (soundcloudUserId != 0)) {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
					search(query);
				}
			}
		});
		lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				try {
					// A position past the adapter's end throws IndexOutOfBoundsException, which
					// the empty catch below turns into an ignored tap.
					SoundcloudResult result = (SoundcloudResult) getListAdapter().getItem(position);
					// getUser() is true for entries that stand for a user rather than a track.
					if (!result.getUser()) {
						// Download a track on tap
						// ... First, get a warning
						FlurryAgent.logEvent("Soundcloud_Search_Track_Selected");
						showDownloadDialog(result);
					} else {
						// Tapping a user restricts the search
						// to that user's tracks
						FlurryAgent.logEvent("Soundcloud_Search_User_Selected");
						soundcloudUserId = result.getId();
						query = "";
						queryField.setText(query);
						// The hint names the chosen user so the empty field still shows what the
						// next search is limited to.
						queryField.setHint(String.format(getString(R.string.soundcloud_search_hint_user),
								result.getUsername()));
						search(query);
					}
				} catch (IndexOutOfBoundsException exc) {}
			}
		});
    }
    
    /**
     * Launches the SoundcloudDownloadActivity
     * 
     * @param result the SoundcloudResult to download/caption
     */
    private void goToSoundcloudDownloadActivity(SoundcloudResult result) {
    	Intent i = new Intent(this, SoundcloudDownloadActivity.class);
    	// With a null result no intent is started.
    	if (result != null) {
    		i.putExtra(Constants.SOUNDCLOUD_TRACK_ID_PARAM, result.getId());
    		i.putExtra(Constants.SOUNDCLOUD_TRACK_TITLE_PARAM, result.getTitle());
    		i.putExtra(Constants.SOUNDCLOUD_TRACK_USER_PARAM, result.getUsername());
    		i.putExtra(Constants.SOUNDCLOUD_TRACK_STREAM_URL_PARAM, result.getStreamUrl());
    		i.putExtra(Constants.SOUNDCLOUD_TRACK_ARTWORK_URL, result.getArtworkUrl());
    		// Whatever the download screen returns is handed to ActivityUtils in onActivityResult.
    		startActivityForResult(i, Constants.NEXT_STEP_REQUEST);
    	}
    }
    
    /**
     * Executes a search given the specified string
     * 
     * @param query the string with which to search
     */
    private void search(String query) {
    	// With no connectivity nothing happens, and no progress dialog is created.
    	if (NetUtils.hasConnectivity(this, true)) {
			// Each search makes a new dialog in the shared field; the callbacks below dismiss the
			// one made last.
			progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.soundcloud_search_loading));
			progress.show();
			try {
				// Passing this activity as delegate routes the reply to onResults or onError.
				Services.getMakeTonesAPI().getSoundcloudMatches(this, query, soundcloudUserId);
			} catch (NullPointerException exc) {}
    	}
    }

	/* (non-Javadoc)
	 * @see com.renlatia.maketones.android.api.APIDelegate#onResults(java.lang.Object)
	 */
	@Override
	public void onResults(SoundcloudTrackList results) {
		noSearchTextView.setVisibility(View.GONE);
		// The list is replaced only when at least one track came back.
		if ((results != null) && (results.getTracks() != null) && (results.getTracks().size() > 0)) {
			setListAdapter(new SoundcloudTrackListAdapter(this, R.layout.soundcloud_search, results));
			noResultsTextView.setVisibility(View.GONE);
		} else {
			// With no user filter, an empty reply clears the list and shows the no-results text;
			// with a filter, the old list stays, a toast appears, and the filter and hint are
			// reset so the next search is by text again.
			if (soundcloudUserId == 0) {
				lv.setAdapter(null);
				noResultsTextView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getBaseContext(), R.string.soundcloud_search_no_user_results, Toast.LENGTH_LONG).show();
				soundcloudUserId = 0;
				queryField.setHint(R.string.soundcloud_search_hint);
			}
		}
		// Dismissed after the views are updated, on both the found and the empty paths.
		progress.dismiss();
	}

	/* (non-Javadoc)
	 * @see com.renlatia.maketones.android.api.APIDelegate#onError(java.lang.Throwable)
	 */
	@Override
	public void onError(Throwable error) {
		progress.dismiss();
	}
	
	/**
     * Displays the modal dialog explaining that we will download a file to
     * a user's phone, before he can capture and edit it for his phone
     */
    private void showDownloadDialog(final SoundcloudResult result) {
    	// Get estimated mp3 size
    	double size = result.getFileSize();
    	// Convert size to MB
    	size = size / 1024 / 1024;
    	// Round size to 1 decimal place
    	size = FormatUtils.round(size, 1);
    	// The file size is divided by 1024 twice and rounded to one decimal, so 3,670,016 gives
    	// 3.5 and the text "3.5 MB".
    	String sizeStr = size+" MB";
    	String msg = String.format(getString(R.string.soundcloud_download_dialog_msg), sizeStr);
    	// Cancel only logs and closes the dialog; confirm logs, closes it and then opens the
    	// download screen for the captured result.
    	new AlertDialog.Builder(this)
        	.setTitle(R.string.soundcloud_download_dialog_title)
    		.setCancelable(true)
    		.setMessage(msg)
    		.setNegativeButton(
    			R.string.soundcloud_download_dialog_no,
    			new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					FlurryAgent.logEvent("User_Chose_To_Cancel_Download_Soundcloud_Track");
    	    			dialog.dismiss();
    				}
    			})
    		.setPositiveButton(
				R.string.soundcloud_download_dialog_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FlurryAgent.logEvent("User_Chose_To_Download_Soundcloud_Track");
						dialog.dismiss();
						goToSoundcloudDownloadActivity(result);
					}
				})
    		.create()
    		.show();
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of the download screen, started with NEXT_STEP_REQUEST, are all handed to the
		// shared ActivityUtils dispatcher.
		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Opens the Flurry session that onStop ends, so each visible period forms one session.
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_key));
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	   ((Mobile17Application)getApplicationContext()).stopTrackStreaming();
	}

	/**
	 * Track streaming is stopped in onPause, onStop and onDestroy alike, so it ends at whichever
	 * of these runs first when the screen is left.
	 */
	@Override
 	protected void onPause() {
		super.onPause();
		((Mobile17Application)getApplicationContext()).stopTrackStreaming();
	}

	@Override
 	protected void onDestroy() {
		super.onDestroy();
		((Mobile17Application)getApplicationContext()).stopTrackStreaming();
	}
}
