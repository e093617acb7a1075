package com.renlatia.maketones.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.renlatia.maketones.android.adapters.PopularEditListAdapter;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.RestClient;
import com.renlatia.maketones.android.model.PopularEditList;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.AudioUtils;
import com.renlatia.maketones.android.utils.FormatUtils;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.SongInfo;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;
import com.renlatia.maketones.android.utils.audio.AudioFile;
import com.renlatia.maketones.android.widgets.Slider;
import com.renlatia.maketones.android.widgets.Slider.OnPositionChangedListener;
import com.tapfortap.Interstitial;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity for editing a song. Shows a view that allows to visually edit a song
 * and to play the selected portion of it. Also, it displays a list of remote
 * edits.
 * 
 */
public class EditSongActivity extends TrackedListActivity implements
		APIDelegate<PopularEditList>, SongEditorDelegate,
		OnPositionChangedListener, OnCompletionListener,
		OnSeekCompleteListener, OnItemSelectedListener {

	/** Step in seconds used by the plus / minus buttons. */
	private static final float INCREMENT = 0.1f;
	/** Milliseconds between the steps of a long press on plus / minus. */
	private static final long REPEAT_DELAY = 100;

	/** Progress dialog. */
	private ProgressDialog progress = null;
	/** Slider. */
	private Slider slider = null;
	/** Button used to show the length of the current selected sample. */
	private Button lengthButton = null;
	/** Plus button to increase sample start point. */
	private ImageButton plusButton = null;
	/** Minus button to decrease sample start point. */
	private ImageButton minusButton = null;
	/** Button to play the current start point. */
	private ImageButton playButton = null;
	/** Button to go to export screen. */
	private Button createButton = null;
	/** Text view showing the current start point. */
	private TextView startText = null;
	/** Button whose playback is currently active. */
	private ImageButton currentPlayingButton = null;
	/** Notification to show when no popular edits found. */
	private TextView noResults = null;
	/** Media player. */
	private MediaPlayer mp = new MediaPlayer();
	/** Whether the player was playing when a long press started. */
	private boolean wasPlaying = false;
	/** Whether the player was playing when the slider drag started. */
	private boolean wasPlayingBeforeChangeSlider = false;
	/** Used for adjusting sample start point. */
	private Handler touchHandler = new Handler();
	/** Used to stop playback after the sample length. */
	private Handler playHandler = new Handler();
	/**
	 * Sample start in seconds. This time is affected when using the slider,
	 * plus / minus buttons, etc.
	 */
	private double start;
	/** Sample length in seconds. */
	private double length;
	/** Song duration in seconds. */
	private double duration;
	/** Start point in seconds used to play the current sample. */
	private double currentStart;
	/** Spinner for selecting the sample length. */
	private Spinner spinner;

	private String songId;
	private String songTitle;
	private String songArtist;

	private AudioFile audioFile;
	private File audioSource;

	private Uri songUri;
	private SongInfo songInfo;
	private String songPath;

	private boolean isSoundcloudTrack;
	private int soundcloudId;
	private String artworkUrl;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.edit_song);

		FlurryAgent.logEvent("Edited_Ringtone", null, true);

		// Retrieve data passed to this activity from the intent application
		Bundle extras = getIntent().getExtras();

		// First, get the song URI
		songUri = getIntent().getData();

		isSoundcloudTrack = extras.getBoolean(Constants.IS_SOUNDCLOUD_TRACK);

		ImageView albumArt = (ImageView) findViewById(R.id.edit_song_album);

		if (isSoundcloudTrack) {
			songPath = songUri.toString();
			artworkUrl = extras.getString(Constants.SOUNDCLOUD_TRACK_ARTWORK_URL);
			soundcloudId = extras.getInt(Constants.SOUNDCLOUD_TRACK_ID_PARAM);
			songTitle = extras.getString(Constants.TITLE_PARAM);
			songArtist = extras.getString(Constants.ARTIST_PARAM);

			// The artwork is fetched on a background thread, and the image view is updated on the
			// UI thread only when a bitmap comes back.
			if (!artworkUrl.equals("")) {
				new AsyncTask<String, Integer, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... params) {
						return RestClient.fetchRemoteImage(artworkUrl, 10000);
					}

					@Override
					protected void onPostExecute(Bitmap avatar) {
						super.onPostExecute(avatar);
						if (avatar != null) {
							albumArt.setImageBitmap(avatar);
						}
					}
				}.execute();
			}
		} else {
			songId = extras.getString(Constants.SONG_ID_PARAM);
			// Zero marks a local song; reloadView relies on this to decide what to request.
			soundcloudId = 0;
			songInfo = (SongInfo) extras.get(Constants.SONG_INFO_PARAM);
			songPath = songInfo.getPath();
			songTitle = songInfo.getTitle();
			songArtist = songInfo.getArtist();

			// Artwork is looked up only for album ids above zero.
			if (songInfo.getAlbumId() > 0) {
				Bitmap art = AudioUtils.getArtworkQuick(this,
						songInfo.getAlbumId(), 30, 30);
				if (art != null) {
					albumArt.setImageBitmap(art);
				}
			}
		}

		try {
			// audioFile is used later to map seconds to frames and byte offsets for ranged
			// playback.
			audioFile = AudioFile.create(songPath, null);

			audioSource = new File(songPath);

			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(audioSource.getAbsolutePath());
			mp.prepare();

			// MediaPlayer reports milliseconds, so 183500 ms becomes 183.5 s. A song that can't be
			// loaded finishes with RESULT_ERROR, which every screen back to home passes on.
			duration = mp.getDuration() * 0.001;
		} catch (IOException e) {
			setResult(Constants.RESULT_ERROR);
			finish();
			return;
		}

		startText = (TextView) findViewById(R.id.edit_song_text_view_start);
		slider = (Slider) findViewById(R.id.edit_song_slider);
		slider.setBackground(getResources().getDrawable(
				R.drawable.bg_slider_selected));
		slider.setBackgroundProgress(getResources().getDrawable(
				R.drawable.bg_slider_static));
		slider.setKnob(getResources().getDrawable(
				R.drawable.drag_slider_handle_states));
		slider.setOnPositionChangedListener(this);
		// Truncated to whole seconds, so a 183.5 s song gives a slider maximum of 183.
		slider.max = (int) duration;
		slider.min = 0;

		// This runs before onLengthChanged, so length is still 0 here and only the duration limits
		// the start.
		onStartTimeChanged(0, false);

		plusButton = (ImageButton) findViewById(R.id.edit_song_button_plus);
		plusButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onStartTimeChanged(start + INCREMENT, true);
			}
		});
		plusButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Every step of the repeating task stops the player. The state is remembered here
				// so the ACTION_UP handler can resume playback from the new start.
				wasPlaying = mp.isPlaying();
				startTimer(plusTask);
				return false;
			}
		});
		plusButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					stopTimer(plusTask);
					if (wasPlaying) {
						// Playback resumes from getStart(), which is the start point after the
						// long press.
						togglePlayback();
						wasPlaying = false;
					}
				}

				// Returning false leaves the event unconsumed, so the button's click and
				// long-click handling still run.
				return false;
			}
		});

		minusButton = (ImageButton) findViewById(R.id.edit_song_button_minus);
		minusButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onStartTimeChanged(start - INCREMENT, true);
			}
		});
		minusButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				wasPlaying = mp.isPlaying();
				startTimer(minusTask);
				return false;
			}
		});
		minusButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					stopTimer(minusTask);
					if (wasPlaying) {
						togglePlayback();
						wasPlaying = false;
					}
				}
				return false;
			}
		});
		playButton = (ImageButton) findViewById(R.id.edit_song_button_play);
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				togglePlayback();
			}
		});
		createButton = (Button) findViewById(R.id.edit_song_button_create);
		createButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goToExportActivity();
			}
		});

		spinner = (Spinner) findViewById(R.id.edit_song_length_spinner);
		spinner.setOnItemSelectedListener(this);

		int maxSeconds = 40; // just in case max not available
		try {
			maxSeconds = Services.getBehaviorProvider().getMaxSecondsAllowed();
		} catch (final NullPointerException e) {
		}

		final ArrayList<String> spinnerValues = new ArrayList<String>(
				maxSeconds);
		// One entry per whole second from 1 to maxSeconds, so the default of 40 gives indexes 0 to
		// 39.
		for (int i = 1; i <= maxSeconds; i++) {
			spinnerValues.add(getResources().getQuantityString(
					R.plurals.edit_song_duration, i, i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerValues);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		lengthButton = (Button) findViewById(R.id.edit_song_button_length);

		try {
			lengthButton.setEnabled(Services.getBehaviorProvider()
					.isLengthEditable());
		} catch (final NullPointerException e) {
			lengthButton.setEnabled(true);
		}

		lengthButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				spinner.performClick();
			}
		});

		TextView tapEdit = (TextView) findViewById(R.id.edit_song_tap_edit);

		try {
			tapEdit.setVisibility(Services.getBehaviorProvider()
					.isLengthEditable() ? View.VISIBLE : View.INVISIBLE);
		} catch (final NullPointerException e) {
			tapEdit.setVisibility(View.VISIBLE);
		}

		TextView songTitleView = (TextView) findViewById(R.id.edit_song_title);
		TextView artistView = (TextView) findViewById(R.id.edit_song_artist);

		songTitleView.setText(songTitle);
		artistView.setText(songArtist);

		noResults = (TextView) findViewById(R.id.edit_song_no_results);

		try {
			// Must come after the spinner adapter and lengthButton are set up, because
			// onLengthChanged uses both. If the song is shorter than the default length, the
			// length is left unchanged.
			onLengthChanged(Services.getBehaviorProvider()
					.getDefaultRingtoneLength());
		} catch (final NullPointerException e) {
			onLengthChanged(30);
		}

		reloadView();

		FlurryAgent.logEvent("Page_Viewed_Edit");

		Services.callJustTapForTap(this,
				(LinearLayout) findViewById(R.id.edit_song_ad));
	}

	/**
	 * Used to start to increase / decrease the sample start point. See
	 * {@link #touchHandler}.
	 * 
	 * @param runnable
	 *            Runnable to be executed based on the user action.
	 */
	private void startTimer(Runnable runnable) {
		// Removing before posting keeps at most one pending copy of the task in the queue.
		touchHandler.removeCallbacks(runnable);
		touchHandler.postDelayed(runnable, REPEAT_DELAY);
	}

	/**
	 * Stops any action done by the runnable without affecting the sample start.
	 * 
	 * @param runnable
	 *            Runnable used which is going to be stopped.
	 */
	private void stopTimer(Runnable runnable) {
		if (touchHandler != null) {
			touchHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * Pressing plus button for a long time repeatedly increases the sample
	 * start value.
	 */
	private Runnable plusTask = new Runnable() {
		public void run() {
			start = start + INCREMENT;
			onStartTimeChanged(start, false);

			// The task re-posts itself every REPEAT_DELAY, so it keeps running until stopTimer
			// removes it on ACTION_UP.
			startTimer(this);
		}
	};

	/**
	 * Pressing minus button for a long time repeatedly decreases the sample
	 * start value.
	 */
	private Runnable minusTask = new Runnable() {
		public void run() {
			onStartTimeChanged(start - INCREMENT, false);

			startTimer(this);
		}
	};

	/** Stops player. */
	private Runnable stopTask = new Runnable() {
		public void run() {
			stopPlaying();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
		// Nothing that touches the player may run after it is released.
		touchHandler.removeCallbacksAndMessages(null);
		playHandler.removeCallbacksAndMessages(null);
		mp.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped and the timed edit event is closed whenever the activity leaves the
		// screen.
		stopPlaying();
		FlurryAgent.endTimedEvent("Edited_Ringtone");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlaying();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				this.getString(R.string.flurry_analytics_key));
	}

	/** Shows an interstitial ad. */
	private void popInterstitial() {
		// If this is an ad version, randomly pop an interstitial
		try {
			if (!Services.getBehaviorProvider().isPaidApp()) {

				Integer interstitialWeight = ((Mobile17Application) getApplication())
						.getInterstitialWeight();
				Integer Min = 1;
				Integer Max = 100;
				// rand is uniform over 1 to 100. Values above interstitialWeight choose
				// Greystripe, so a weight of 30 sends about 70% of calls to Greystripe and 30% to
				// Tap for Tap.
				Integer rand = Min + (int) (Math.random() * ((Max - Min) + 1));

				if (rand > interstitialWeight) {
					// Try GS
					Log.d("ads", "**** Going to show greystripe interstitial");
					if (((Mobile17Application) getApplication())
							.getGreystripeSDK().isAdReady()) {
						Log.d("ads", "**** Greystripe fullscreen ready");
						((Mobile17Application) getApplication())
								.getGreystripeSDK().displayAd(this);
					} else {
						Log.d("ads", "**** Greystripe fullscreen NOT READY");
					}
				} else {
					// Try tap for tap
					Log.d("ads",
							"**** Going to show tap for tap interstitial");
					if (Interstitial.isPrepared()) {
						Log.d("ads", "**** tap for tap interstitial ready");
						Interstitial.show(this);
					} else {
						Log.d("ads",
								"**** tap for tap interstitial NOT READY");
					}

				}

			}
		} catch (NullPointerException e) {
		}
	}

	/** Opens export activity after user press create button. */
	private void goToExportActivity() {

		FlurryAgent.endTimedEvent("Edit_Ringtone_Create_Song_Button");

		stopPlaying();
		popInterstitial();

		Intent intent = new Intent(this, ExportActivity.class);
		intent.setData(getIntent().getData());

		// All incoming extras are copied first, then the editing values below are added or
		// overwritten.
		intent.putExtras(getIntent().getExtras());

		// Store current start/duration
		if (songId != null) {
			intent.putExtra(Constants.SONG_ID_PARAM, songId);
		}
		intent.putExtra(Constants.START_SECONDS_PARAM, getStart());
		intent.putExtra(Constants.DURATION_SECONDS_PARAM, getLength());
		intent.putExtra(Constants.SONG_DURATION_SECONDS_PARAM, getDuration());

		startActivityForResult(intent, Constants.NEXT_STEP_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode,
				data);

	}

	/**
	 * Load remote edits if there is connectivity, otherwise displays a message
	 * saying that there is no connectivity.
	 */
	private void reloadView() {
		// Popular edits are requested only for a song with a local id or a non-zero SoundCloud id,
		// and only when there is connectivity.
		if ((songId != null || soundcloudId != 0)
				&& NetUtils.hasConnectivity(this, true)) {

			progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.edit_song_loading_popular_edits));
			progress.show();

			Services.getMakeTonesAPI().getPopularEdits(this, songId,
					soundcloudId);
		} else {
			noResults.setVisibility(View.VISIBLE);
			// Show if appropriate
			showNotificationLenghAlert();
		}
	}

	/**
	 * After loading popular edits it shows a list of results. If there are no
	 * result it displays a message indicating that.
	 */
	public void onResults(PopularEditList response) {
		if (response != null && response.getEdits() != null
				&& response.getEdits().size() > 0) {
			PopularEditListAdapter adapter = new PopularEditListAdapter(this,
					R.layout.edit_song, response, this);
			setListAdapter(adapter);
			noResults.setVisibility(View.GONE);
		} else {
			noResults.setVisibility(View.VISIBLE);
		}

		progress.dismiss();

		if (Services.getBehaviorProvider().showUpgradeAlert()) {
			showUpgradeAlert();
		}

		// Show if appropriate
		showNotificationLenghAlert();

	}

	public void onError(Throwable e) {
		progress.dismiss();
		noResults.setVisibility(View.VISIBLE);
		// Show if appropriate
		showNotificationLenghAlert();
	}

	public void onPositionChanged(Slider slider, int oldPos, int newPos) {
		if (mp != null) {
			stopPlaying();

			// Don't allow the user to move past the song duration.
			if (newPos <= getDuration()) {
				onStartTimeChanged(newPos, false);
			}
		}
	}

	public void onPositionChangeStart() {
		wasPlayingBeforeChangeSlider = mp.isPlaying();
	}

	public void onPositionChangeCompleted(int pos) {

		if (wasPlayingBeforeChangeSlider) {
			startPlaying(playButton, pos);
		} else {
			onStartTimeChanged(slider.pos, true);
		}
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		stopPlaying();
	}

	/** Stops player and removes the stopTask. */
	private synchronized void stopPlaying() {
		// This only acts while the player is playing. The player is paused, not stopped, so it
		// stays prepared for a later seekTo or start.
		if (mp.isPlaying()) {
			mp.pause();

			playHandler.removeCallbacks(stopTask);
			if (currentPlayingButton != null) {
				currentPlayingButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.play_icon));
				currentPlayingButton = null;
			}
		}
	}

	/**
	 * Starts player at given sample start point.
	 * 
	 * @param sender
	 *            Play button.
	 * @param startTime
	 *            Sample start point in seconds.
	 */
	private synchronized void startPlaying(ImageButton sender, double startTime) {
		if (mp.isPlaying()) {
			stopPlaying();
		}

		// sender may be null when playback is started from onStartTimeChanged with no button
		// playing. The icon update is skipped in that case.
		currentPlayingButton = sender;
		if (currentPlayingButton != null) {
			currentPlayingButton.setImageDrawable(getResources().getDrawable(
					R.drawable.pause_icon));
		}

		this.currentStart = startTime;

		loadAndSeek(startTime);

	}

	/**
	 * Tries to load only the selected range of the audio file. If that fails,
	 * the whole file is loaded again and the player seeks to the start point.
	 * 
	 * @param startTime
	 *            Sample start point in seconds.
	 */
	private synchronized void loadAndSeek(double startTime) {
		boolean didSeek = false;
		final int startFrame = AudioUtils.secondsToFrames(audioFile, startTime);
		final int endFrame = AudioUtils.secondsToFrames(audioFile, length
				+ startTime);
		final int startByte = audioFile.getSeekableFrameOffset(startFrame);
		final int endByte = audioFile.getSeekableFrameOffset(endFrame);
		try {
			// When the device cannot seek or either offset is negative, the player is not reloaded
			// and keeps its current data source; only the seek below positions it.
			if (Services.getDeviceCanSeek() && startByte >= 0 && endByte >= 0) {
				try {
					mp.reset();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Only the bytes from startByte up to endByte are given to the player, so
					// playback ends on its own at the sample end and onCompletion stops it. No
					// stopTask is posted on this path. The stream is closed once the player has it.
					try (FileInputStream subsetInputStream = new FileInputStream(
							audioSource.getAbsolutePath())) {
						mp.setDataSource(subsetInputStream.getFD(), startByte,
								endByte - startByte);
					}
					mp.prepare();
					didSeek = true;
				} catch (Exception e) {
					mp.reset();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(audioSource.getAbsolutePath());
					mp.prepare();
					didSeek = false;
				}
			}
		} catch (IOException ex) {
			didSeek = false;
		}

		mp.setOnCompletionListener(this);

		if (!didSeek) {

			mp.setOnSeekCompleteListener(this);
			// Seconds to milliseconds, so 12.3 s becomes 12300.
			mp.seekTo((int) (startTime * 1000));
		} else {
			mp.start();
		}

	}

	public void onSeekComplete(MediaPlayer mediaPlayer) {

		playHandler.removeCallbacks(stopTask);
		// The cast applies to getLength() before the multiply, so any fraction of a second is
		// dropped: a length of 30.0 posts the stop 30000 ms later. Lengths set from the spinner
		// are always whole seconds.
		playHandler.postDelayed(stopTask, (long) getLength() * 1000);

		mediaPlayer.start();
	}

	public void togglePlayback() {
		togglePlayback(playButton, getStart());
	}

	public void togglePlayback(ImageButton sender, double startTime) {
		if (mp.isPlaying()) {

			// Pressing a different button while playing switches playback to that button. Pressing
			// the same button only stops it.
			boolean shouldPlayAfterStop = currentPlayingButton != null
					&& !currentPlayingButton.equals(sender);
			stopPlaying();
			if (shouldPlayAfterStop) {
				startPlaying(sender, startTime);
			}
		} else {
			startPlaying(sender, startTime);
		}
	}

	public synchronized void onStartTimeChanged(double startTime,
			boolean playIfWasPlaying) {

		onStartTimeChanged(currentPlayingButton, startTime, playIfWasPlaying);

	}

	public synchronized void onStartTimeChanged(ImageButton sender,
			double startTime, boolean playIfWasPlaying) {
		// Read before stopPlaying(), because stopPlaying() pauses the player and isPlaying() would
		// then always be false. This local shadows the field of the same name.
		boolean wasPlaying = mp.isPlaying();

		// Stop the player
		stopPlaying();

		// Avoid moving past the sample duration.
		if ((startTime + getLength()) > getDuration()) {
			startTime = getDuration() - getLength();
		}

		// Move the slider around if necessary.
		slider.setPosition((int) startTime);

		// A start that is still negative or too late is rejected and start keeps its old value.
		// For example, pressing minus at 0.0 gives -0.1, which is dropped.
		if ((startTime >= 0) && ((startTime + getLength()) <= getDuration())) {
			start = startTime;
			startText.setText(getString(R.string.edit_song_text_view_start,
					FormatUtils.formatSeconds(start)));

			if (playIfWasPlaying && wasPlaying) {
				startPlaying(sender, startTime);
			}
		}
	}

	public void onLengthChanged(double newLength) {

		// A new length is accepted only if it fits after the current start. Otherwise the spinner,
		// the button text and length all keep their previous values.
		if ((start + newLength) <= getDuration()) {
			spinner.setSelection((int) newLength - 1); // spinner entries start at 1 second
			length = newLength;

			int buttonLength = (int) length;
			lengthButton.setText(getResources().getQuantityString(
					R.plurals.edit_song_duration, buttonLength, buttonLength));
		}
	}

	public double getStart() {
		return start;
	}

	/**
	 * Uses currentStart, the start of the last playback, not the start currently selected.
	 */
	public double getStop() {
		return currentStart + length;
	}

	public double getDuration() {
		return duration;
	}

	public double getLength() {
		return length;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Converts the spinner index back to seconds: index 0 is 1 s and index 29 is 30 s.
		onLengthChanged(pos + 1);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void showUpgradeAlert() {
		final Activity activity = this;
		new AlertDialog.Builder(this)
				.setTitle(R.string.edit_song_upgrade_title)
				.setCancelable(true)
				.setMessage(
						getString(R.string.edit_song_upgrade_prompt, Services
								.getBehaviorProvider()
								.getDefaultRingtoneLength()))
				.setNegativeButton(R.string.edit_song__upgrade_later,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.edit_song__upgrade_now,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								dialog.dismiss();
								final Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse(activity
												.getString(R.string.ringtone_creation_upgrade_market_url)));
								activity.startActivity(intent);
							}
						}).show();

	}

	/** Shows alert telling the user about length. */
	private void showNotificationLenghAlert() {

		Mobile17Application app = (Mobile17Application) getApplication();
		// The alert appears only once the counter is above 1. The "don't show" button sets it to
		// -1, which stops both the alert and the counting below.
		if (app.getNotificationLength() > 1) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.edit_song_notification_length_title)
					.setCancelable(true)
					.setMessage(R.string.edit_song_notification_length_msg)
					.setNegativeButton(
							R.string.edit_song_notification_length_dont_show,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int whichButton) {

									dialog.dismiss();

									((Mobile17Application) getApplication())
											.setNotificationLength(-1);
								}
							})
					.setPositiveButton(
							R.string.edit_song_notification_length_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}

		// Counting happens only while the counter is zero or more.
		if (app.getNotificationLength() >= 0) {
			app.addNotificationLength();
		}
	}
}
