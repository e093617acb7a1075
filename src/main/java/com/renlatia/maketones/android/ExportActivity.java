/*
 * onCreate checks the extras, the SD card and the target file, then starts ExportTask, which
 * decodes the song and writes the chosen frames on a background thread. Its onPostExecute inserts
 * the file into the media store and opens the type dialog. Any choice in the dialog leads to
 * saveWithAPI, and every outcome of that call ends in goToShareActivity. Results coming back from
 * later screens are handed to ActivityUtils.
 */
package com.renlatia.maketones.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.EmptyResponse;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.AudioUtils;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.SongInfo;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;
import com.renlatia.maketones.android.utils.audio.AudioFile;

import java.io.File;

/**
 * Writes the selected part of the song as a new MP3, adds it to the media store, sets it as the
 * default sound the user picks, records the save with the API and goes on to the share screen.
 * Missing extras or a failed write finish with RESULT_ERROR.
 */
public class ExportActivity extends TrackedActivity implements APIDelegate<EmptyResponse> {

	private static final String TAG = "ExportActivity";
	/** RingtoneManager types in the order of R.array.types_ringtone; its last entry is "not now". */
	private static final int[] RINGTONE_TYPES = {RingtoneManager.TYPE_RINGTONE,
			RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};

	private ProgressBar progressBar;
	/**
	 * Seconds: start is where the clip begins and length is how long it runs, so the clip ends at
	 * start + length; songDuration is the full song, sent to the API as total.
	 */
	private double start, length, songDuration;
	private String songPath, songId, queryId, title, artist;
	private boolean isSoundcloudTrack;
	private int soundcloudId;
	private File target;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.export_song);
		progressBar = (ProgressBar) findViewById(R.id.export_progress_bar);
		FlurryAgent.logEvent("Page_Viewed_Export");

		Bundle extras = getIntent().getExtras();
		// Only start and duration are required; the other Bundle getters below fall back to 0,
		// false or null when their key is missing.
		if (extras == null || !extras.containsKey(Constants.START_SECONDS_PARAM)) {
			fail(R.string.export_song_no_start_param);
			return;
		}
		if (!extras.containsKey(Constants.DURATION_SECONDS_PARAM)) {
			fail(R.string.export_song_no_duration_param);
			return;
		}
		start = extras.getDouble(Constants.START_SECONDS_PARAM);
		length = extras.getDouble(Constants.DURATION_SECONDS_PARAM);
		songDuration = extras.getDouble(Constants.SONG_DURATION_SECONDS_PARAM);
		isSoundcloudTrack = extras.getBoolean(Constants.IS_SOUNDCLOUD_TRACK);
		soundcloudId = extras.getInt(Constants.SOUNDCLOUD_TRACK_ID_PARAM);
		songId = extras.getString(Constants.SONG_ID_PARAM);
		queryId = extras.getString(Constants.QUERY_ID_PARAM, "");
		SongInfo songInfo = (SongInfo) extras.get(Constants.SONG_INFO_PARAM);
		// A SoundCloud track is read from the intent's data uri; other songs come from SongInfo's
		// path. With neither, the export fails below.
		if (isSoundcloudTrack && getIntent().getData() != null) {
			songPath = getIntent().getData().toString();
		} else if (songInfo != null) {
			songPath = songInfo.getPath();
		}
		// A title or artist in the extras wins over the one in SongInfo.
		title = extras.getString(Constants.TITLE_PARAM, songInfo != null ? songInfo.getTitle() : null);
		artist = extras.getString(Constants.ARTIST_PARAM, songInfo != null ? songInfo.getArtist() : null);
		if (songPath == null) {
			fail(R.string.export_song_no_selected_song_param);
			return;
		}

		File directory = new File(Environment.getExternalStorageDirectory(), getString(R.string.export_song_ringtone_directory));
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !(directory.isDirectory() || directory.mkdirs())) {
			fail(R.string.export_song_cant_write_to_sd_card);
			return;
		}
		// String.valueOf turns a null title into "null". The regex turns every character other
		// than a word character, hyphen or space into an underscore, so "Rock & Roll!" becomes
		// "Rock _ Roll_".
		target = new File(directory, getString(R.string.export_song_target_ringtone_prefix)
				+ String.valueOf(title).replaceAll("[^\\w\\- ]", "_") + ".mp3");
		// Deleting first means a second export of the same title replaces the earlier file.
		if (target.exists() && !target.delete()) {
			fail(R.string.export_song_cant_delete_existing_target);
			return;
		}
		new ExportTask().execute();
	}

	/** Finishes with RESULT_ERROR, which every screen back to home passes on. */
	private void fail(int messageId) {
		Log.e(TAG, getString(messageId));
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
		setResult(Constants.RESULT_ERROR);
		finish();
	}

	private class ExportTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				AudioFile audioFile = AudioFile.create(songPath, new AudioFile.ProgressListener() {
					public boolean reportProgress(double fractionComplete) {
						// Loading fills only the first half of the bar: a fraction of 0.5 shows
						// 25.
						publishProgress((int) (fractionComplete * 50));
						return true;
					}
				});
				// Both ends are converted from seconds by the same AudioFile, and the write length
				// in frames is their difference.
				int startFrame = AudioUtils.secondsToFrames(audioFile, start);
				int endFrame = AudioUtils.secondsToFrames(audioFile, start + length);
				audioFile.writeFile(target, startFrame, endFrame - startFrame);
				// The write itself reports no progress; the bar jumps from 50 to 100 when it ends.
				publishProgress(100);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "Export failed: " + e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean written) {
			// A partly written file is removed before the error result is set.
			if (!written) {
				target.delete();
				fail(R.string.export_song_cant_write_to_sd_card);
				return;
			}
			// The insert runs on the UI thread; a null uri from it still opens the dialog but sets
			// no default.
			chooseRingtoneType(addToMediaStore());
		}
	}

	private Uri addToMediaStore() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.MediaColumns.SIZE, target.length());
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, getString(R.string.export_song_album_name));
		// MediaStore wants milliseconds: a 30.5 s clip is stored as 30500.
		values.put(MediaStore.Audio.Media.DURATION, (long) (length * 1000));
		// Marking it as ringtone, notification and alarm lets every system picker list it, while
		// IS_MUSIC false keeps it out of music lists.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
	}

	private void chooseRingtoneType(final Uri ringtoneUri) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.export_type_ringtone)
				.setCancelable(false)
				.setItems(R.array.types_ringtone, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which < RINGTONE_TYPES.length && ringtoneUri != null) {
							RingtoneManager.setActualDefaultRingtoneUri(ExportActivity.this, RINGTONE_TYPES[which], ringtoneUri);
							FlurryAgent.logEvent("Ringtone_Installed");
						}
						// The success toast and the API save follow every choice, "not now"
						// included.
						Toast.makeText(ExportActivity.this, R.string.ringtone_creation_success, Toast.LENGTH_LONG).show();
						saveWithAPI();
					}
				})
				.show();
	}

	private void saveWithAPI() {
		// With no connectivity or no API object, the save is skipped and the share screen opens at
		// once.
		if (!NetUtils.hasConnectivity(this, true) || Services.getMakeTonesAPI() == null) {
			goToShareActivity();
		} else if (songId != null || isSoundcloudTrack) {
			// A catalog or SoundCloud song is saved against its ids; start 12.0 with length 30.0
			// is sent as 12.0 to 42.0.
			Services.getMakeTonesAPI().saveRingtoneForExistingSong(this, queryId, songId, start, start + length, songDuration, soundcloudId);
		} else {
			Services.getMakeTonesAPI().saveRingtoneForNewSong(this, title, artist, start, start + length, songDuration);
		}
	}

	public void onResults(EmptyResponse response) {
		goToShareActivity();
	}

	/**
	 * An API failure is only logged, so it never blocks the way to the share screen.
	 */
	public void onError(Throwable error) {
		Log.e(TAG, "Saving the ringtone with the API failed: " + error);
		goToShareActivity();
	}

	private void goToShareActivity() {
		Intent intent = new Intent(this, ShareActivity.class);
		// ShareActivity gets the same data uri and extras, so it knows the same song and times.
		intent.setData(getIntent().getData());
		intent.putExtras(getIntent().getExtras());
		startActivityForResult(intent, Constants.NEXT_STEP_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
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
