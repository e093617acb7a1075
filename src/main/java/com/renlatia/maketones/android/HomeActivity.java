/*
 * onCreate starts the app's services, ad and install tracking, then wires four buttons that each
 * start a further screen for a result. Every result is first handed to ActivityUtils. After that,
 * a picked song is read from the media store and sent to SongIdentificationActivity, and a return
 * from the pitch page shows any pending billing alert and refreshes the lock image. The API
 * callbacks only log.
 */
package com.renlatia.maketones.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calretro.tapstream.Tapstream;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.Session;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.SongInfo;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;
import com.tapfortap.AppWall;

/**
 * The launcher screen: make a ringtone from a song, SoundCloud (bought in-app), top ringtones and
 * other apps. It starts the app's services and holds the API session.
 */
public class HomeActivity extends TrackedActivity implements APICredentialsDelegate, APIDelegate<Session> {

	private static final String TAG = "HomeActivity";
	/**
	 * Marks results from the system audio picker in onActivityResult.
	 */
	private static final int PICK_SONG_REQUEST = 1;

	// Tapstream keys
	private static final String TAPSTREAM_ACCOUNT_NAME = "YOUR_TAPSTREAM_ACCOUNT",
			TAPSTREAM_DEVELOPER_SECRET = "YOUR_TAPSTREAM_SECRET";

	/**
	 * Visible while SoundCloud is not enabled; updateLock keeps it in step with the cached billing
	 * flag.
	 */
	private View lockImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.home);

		Services.initServices(this);
		Services.trackInstall(this);
		Services.generateAdIfIsNecessary(this, (LinearLayout) findViewById(R.id.home_ad));

		Tapstream.create(getApplicationContext(), TAPSTREAM_ACCOUNT_NAME, TAPSTREAM_DEVELOPER_SECRET);
		Tapstream.fireEvent("android-install", true);
		Tapstream.fireEvent("android-open");

		((Button) findViewById(R.id.home_button_create_ringtone)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("Home_Make_Ringtone_Button");
				// Lets the user choose from external audio; the picked uri comes back to
				// onActivityResult under PICK_SONG_REQUEST.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_SONG_REQUEST);
			}
		});
		((Button) findViewById(R.id.home_button_soundcloud)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("Home_Soundcloud_Button");
				// Only the cached flag is checked here; without it the user goes to the pitch
				// page, whose return refreshes the lock.
				if (Billing.getCachedSoundcloudEnabled(HomeActivity.this)) {
					startActivityForResult(new Intent(HomeActivity.this, SoundcloudSearchActivity.class), Constants.NEXT_STEP_REQUEST);
				} else {
					startActivityForResult(new Intent(HomeActivity.this, PitchPageActivity.class), Constants.PITCH_PAGE_REQUEST_CODE);
				}
			}
		});
		((Button) findViewById(R.id.home_button_top_ringtones)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("Home_Top_Ringtones_Button");
				startActivityForResult(new Intent(HomeActivity.this, Top25Activity.class), Constants.NEXT_STEP_REQUEST);
			}
		});
		((Button) findViewById(R.id.home_button_apps)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("Home_TFTAppWall_Shown");
				Log.d("ads", "App Wall: Tap For Tap Chosen");
				AppWall.show(HomeActivity.this);
			}
		});
		AppWall.prepare(this);

		lockImage = findViewById(R.id.lock_img);
		updateLock();
		FlurryAgent.logEvent("Page_Viewed_Home");
	}

	private void updateLock() {
		// GONE also frees the image's space in the layout.
		lockImage.setVisibility(Billing.getCachedSoundcloudEnabled(this) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reads the picked song from the media store and goes on to its identification.
	 */
	private void onSongPicked(Uri songUri) {
		// The order of the columns fixes the indexes 0 to 3 read below.
		String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
		Cursor cursor = getContentResolver().query(songUri, columns, null, null, null);
		// A null cursor or an empty one (checked next) ends the flow with only a log line.
		if (cursor == null) {
			Log.e(TAG, "No media store row for " + songUri);
			return;
		}
		try {
			if (!cursor.moveToFirst()) {
				Log.e(TAG, "No media store row for " + songUri);
				return;
			}
			SongInfo songInfo = new SongInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
			Intent intent = new Intent(this, SongIdentificationActivity.class);
			intent.setData(songUri);
			intent.putExtra(Constants.SONG_INFO_PARAM, songInfo);
			startActivityForResult(intent, Constants.NEXT_STEP_REQUEST);
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
		// A cancelled pick or a result without a uri is ignored.
		if (requestCode == PICK_SONG_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			onSongPicked(data.getData());
		} else if (requestCode == Constants.PITCH_PAGE_REQUEST_CODE) {
			Mobile17Application app = (Mobile17Application) getApplication();
			// 0 means no pending alert; setting it back to 0 after showing it makes each alert
			// appear once.
			if (app.getIabAlert() != 0) {
				new AlertDialog.Builder(this).setMessage(app.getIabAlert()).setCancelable(true)
						.setNeutralButton(android.R.string.ok, null).show();
				app.setIabAlert(0);
			}
			// Runs whatever the result code, since a purchase may have changed the cached flag.
			updateLock();
		}
	}

	public void onResults(Session session) {
		Log.d(TAG, "Session set: " + session.getSuccess());
	}

	public void onError(Throwable error) {
		Log.e(TAG, "Session failed: " + error);
	}

	/**
	 * Per APICredentialsDelegate this arrives on a worker thread, and it only logs, touching no
	 * views.
	 */
	public void onInvalidCredentials() {
		Log.e(TAG, "The API refused the app's credentials");
	}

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
