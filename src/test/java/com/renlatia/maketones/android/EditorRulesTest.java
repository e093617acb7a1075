/*
 * Runs focused checks on the ringtone editor's rules and its helpers, each test on its own, after
 * Host.setUp resets the shared app state. The audio test builds a tagged MP3 with
 * MakeRingtoneTest.song and checks frame counts, byte offsets and clip writing. The editor tests
 * open EditSongActivity on such a file, call Host.settle so loading finishes, then drive its
 * buttons and callbacks. Other tests parse API replies, route API failures to the right delegate,
 * and check when NetUtils treats a network as usable.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.APIException;
import com.renlatia.maketones.android.api.InvalidCrendentialsException;
import com.renlatia.maketones.android.api.impl.AsyncMakeTonesAPI;
import com.renlatia.maketones.android.model.InAppPurchase;
import com.renlatia.maketones.android.model.PopularEditList;
import com.renlatia.maketones.android.model.Session;
import com.renlatia.maketones.android.model.SongList;
import com.renlatia.maketones.android.api.impl.APIGetAsyncTask;
import com.renlatia.maketones.android.utils.AudioUtils;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.SongInfo;
import com.renlatia.maketones.android.utils.audio.AudioFile;
import com.renlatia.maketones.android.widgets.Slider;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so state left by one test (files, preferences, recorded requests)
		// does not leak into the next.
		Host.setUp();
	}

	@Test
	public void mp3FramesAreFoundPastTheId3TagAndOffsetsOutsideAreMinusOne() throws Exception {
		// The song holds 2298 frames and a 10-byte header plus 20-byte tag, so frame 0 sits at
		// byte 30.
		AudioFile file = AudioFile.create(MakeRingtoneTest.song("frames.mp3").getPath(), null);
		assertEquals(2298, file.getNumFrames());
		assertEquals(44100, file.getSampleRate());
		assertEquals(1152, file.getSamplesPerFrame());
		assertEquals("frames start after the 10-byte header and 20-byte tag", 30, file.getSeekableFrameOffset(0));
		// Each frame takes 417 bytes, so frame 10 begins 10 frames past the tag: 30 + 4170 = 4200.
		assertEquals(30 + 417 * 10, file.getSeekableFrameOffset(10));
		assertEquals(-1, file.getSeekableFrameOffset(-1));
		// Valid frame indexes run from 0 to 2297; -1 and 2298 both fall outside and give -1.
		assertEquals(-1, file.getSeekableFrameOffset(2298));
		// Worked example: 10 s at 44100 Hz is 441000 samples, and 441000 / 1152 is about 382.8,
		// which the assertion shows comes out as 383.
		assertEquals(383, AudioUtils.secondsToFrames(file, 10.0));
		assertEquals(0, AudioUtils.secondsToFrames(file, 0.0));

		File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp3");
		// Asks for 20 frames from frame 2290, but only 2298 - 2290 = 8 frames remain, so the
		// written clip is 8 frames long.
		file.writeFile(clip, 2290, 20);
		assertEquals("only the frames the file holds", 8 * 417, clip.length());
	}

	@Test
	public void sliderDragsInWholeSecondsWithinItsBounds() {
		Slider slider = new Slider(RuntimeEnvironment.getApplication(), null);
		// Gives the slider a 200-pixel width so touch positions can map onto the 0..100 range.
		slider.layout(0, 0, 200, 20);
		slider.min = 0;
		slider.max = 100;
		// Slot 0 holds the last position seen during a drag, slot 1 counts drag starts, and slot 2
		// holds the position reported when the drag completes.
		final int[] changes = new int[3];
		slider.setOnPositionChangedListener(new Slider.OnPositionChangedListener() {
			public void onPositionChanged(Slider s, int oldPos, int newPos) { changes[0] = newPos; }
			public void onPositionChangeStart() { changes[1]++; }
			public void onPositionChangeCompleted(int pos) { changes[2] = pos; }
		});
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// x = 500 lies far past the right edge, so the position is clamped to max (100).
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 10, 0));
		assertEquals(100, slider.pos);
		// Releasing at x = -50, left of the view, clamps the position to min (0), and that final
		// value goes to onPositionChangeCompleted.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, 10, 0));
		assertEquals(0, slider.pos);
		assertEquals(1, changes[1]);
		assertEquals(0, changes[2]);
		// setPosition is clamped like a drag: 250 becomes 100.
		slider.setPosition(250);
		assertEquals(100, slider.pos);
	}

	@Test
	public void editorKeepsStartAndLengthWithinTheSong() throws Exception {
		File song = MakeRingtoneTest.song("rules.mp3");
		Intent intent = new Intent().putExtra(Constants.SONG_INFO_PARAM, new SongInfo(song.getPath(), "Rules", "Tester", 0));
		EditSongActivity editor = Robolectric.buildActivity(EditSongActivity.class, intent).setup().get();
		// Waits until the editor has loaded the song, so length and start hold their loaded
		// values.
		Host.settle();
		// The 2298-frame song lasts about 60 s, and the editor starts with a 30 s length.
		assertEquals(30.0, editor.getLength(), 0);
		editor.findViewById(R.id.edit_song_button_minus).performClick();
		assertEquals("minus at the start stays at 0.0", 0.0, editor.getStart(), 0);
		// With a 30 s length on a 60 s song, the latest start is 60 - 30 = 30, so 50 is pulled
		// back to 30.
		editor.onStartTimeChanged(50, false);
		assertEquals("a start past the end is pulled back", 30.0, editor.getStart(), 0.1);
		// From start 30, a 40 s length would run to 70 s, past the song's end, so the length stays
		// 30 and the no-results view is shown.
		editor.onLengthChanged(40);
		assertEquals("a length past the song's end is refused", 30.0, editor.getLength(), 0);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_song_no_results).getVisibility());

		editor.onStartTimeChanged(0.3, false);
		View minus = editor.findViewById(R.id.edit_song_button_minus);
		// Drains pending main-looper tasks so the only task scheduled afterwards comes from the
		// long press.
		shadowOf(Looper.getMainLooper()).idle();
		minus.performLongClick();
		// The repeat step is scheduled at least 100 ms ahead, not run at once.
		assertTrue("a long press steps at a pace", shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 100);
		// Lets a second of repeats run; each one steps the start down from 0.3 but never below 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		// The ACTION_UP ends the long press, so no more steps run after this.
		minus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue("a long press on minus stops short of 0.0", editor.getStart() >= 0 && editor.getStart() < 0.1);
	}

	@Test
	public void editorFinishesWithAnErrorOnASongItCannotLoadAndReleasesItsPlayer() throws Exception {
		Intent missing = new Intent().putExtra(Constants.SONG_INFO_PARAM, new SongInfo("/sdcard/gone.mp3", "Gone", "Tester", 0));
		// setup() runs the whole create/start/resume sequence, and a missing file is enough to
		// make the editor finish.
		EditSongActivity failed = Robolectric.buildActivity(EditSongActivity.class, missing).setup().get();
		assertTrue(failed.isFinishing());
		assertEquals(Constants.RESULT_ERROR, shadowOf(failed).getResultCode());

		File song = MakeRingtoneTest.song("release.mp3");
		Intent intent = new Intent().putExtra(Constants.SONG_INFO_PARAM, new SongInfo(song.getPath(), "Release", "Tester", 0));
		ActivityController<EditSongActivity> editor = Robolectric.buildActivity(EditSongActivity.class, intent).setup();
		Host.settle();
		// Starts playback so there is a live MediaPlayer to release.
		editor.get().togglePlayback();
		editor.pause().stop().destroy();
		// Reads the private "mp" field directly, since the activity does not expose its player.
		MediaPlayer player = ReflectionHelpers.getField(editor.get(), "mp");
		// END is the MediaPlayer state after release(), so destroying the activity released the
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void apiRepliesParse() throws Exception {
		SongList songs = new SongList();
		// The song list sits under the query id key "q7", and that key becomes each song's query
		// id.
		songs.fromJSON(new JSONObject("{\"DeviceAPI\":{\"query\":{\"result\":{\"q7\":[{\"id\":\"3\",\"title\":\"T\",\"artist\":\"A\"}]}}}}"));
		assertEquals("q7", songs.getSongs().get(0).getQueryId());
		assertEquals("3", songs.getSongs().get(0).getId());
		SongList top = new SongList();
		// The top-25 reply uses a different path ("top25" inside "top25") and still fills the same
		// list.
		top.fromJSON(new JSONObject("{\"DeviceAPI\":{\"top25\":{\"top25\":[{\"id\":\"4\"},{\"id\":\"5\"}]}}}"));
		assertEquals(2, top.getSongs().size());

		Session session = new Session();
		// "session" arrives as the string "true" and is still read as success; "paired" is missing
		// and reads as false.
		session.fromJSON(new JSONObject("{\"DeviceAPI\":{\"session\":\"true\",\"appWallWeight\":30}}"));
		assertTrue(session.getSuccess());
		assertFalse(session.getPaired());
		// Parsing the session also stores appWallWeight on the application object.
		assertEquals(30, ((Mobile17Application) RuntimeEnvironment.getApplication()).getAppWallWeight());

		PopularEditList edits = new PopularEditList();
		edits.fromJSON(new JSONObject("{\"DeviceAPI\":{\"lookup\":{\"startpos\":[{\"startpos\":12.5,\"count\":3}]}}}"));
		assertEquals(12.5, edits.getEdits().get(0).getStart(), 0);
		assertEquals(3, edits.getEdits().get(0).getCount());
	}

	@Test
	public void wrongCredentialsReachTheCredentialsDelegateAndOtherFailuresOnError() throws Exception {
		// A one-slot array and an AtomicReference let the anonymous delegates report back to the
		// test.
		final boolean[] invalid = new boolean[1];
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		APICredentialsDelegate credentials = new APICredentialsDelegate() {
			public void onInvalidCredentials() { invalid[0] = true; }
		};
		APIDelegate<Session> delegate = new APIDelegate<Session>() {
			public void onResults(Session results) {}
			public void onError(Throwable e) { error.set(e); }
		};
		// Bad credentials must reach onInvalidCredentials only; onError stays untouched, which the
		// null check below confirms.
		new AsyncMakeTonesAPI(RuntimeEnvironment.getApplication(), "someone", "wrong", credentials, "u", "0").setSession(delegate);
		Host.settle();
		assertTrue(invalid[0]);
		assertEquals(null, error.get());

		// With accepted credentials but a purchase the server rejects, the failure is a general
		// APIException and not the invalid-credentials one.
		new AsyncMakeTonesAPI(RuntimeEnvironment.getApplication(), "maketones-app", "maketones-secret", credentials, "u", "0")
				.saveInAppPurchase(new APIDelegate<InAppPurchase>() {
					public void onResults(InAppPurchase results) {}
					public void onError(Throwable e) { error.set(e); }
				}, "o", "soundcloud", "{}", "sig", "");
		Host.settle();
		assertFalse(error.get() instanceof InvalidCrendentialsException);
		assertTrue(error.get() instanceof APIException);

		Context app = RuntimeEnvironment.getApplication();
		// Fetches the session path but parses it as a SongList, so the reply lacks the fields
		// SongList reads.
		new APIGetAsyncTask<SongList>("maketones-app", "maketones-secret", app.getString(R.string.endPoint) + app.getString(R.string.sessionPath),
				new APIDelegate<SongList>() {
					public void onResults(SongList results) {}
					public void onError(Throwable e) { error.set(e); }
				}, credentials, SongList.class, "u", "0").execute();
		Host.settle();
		// The parse fails with a NullPointerException, and the task hands that exception to
		// onError rather than throwing it.
		assertTrue("a reply of another shape reaches onError", error.get() instanceof NullPointerException);
	}

	@Test
	public void onlyAConnectedNetworkCountsAndARoamingOneOnlyWhenRoamingIsAllowed() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile network in the CONNECTED state, then marked as roaming.
		NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		roaming.setRoaming(true);
		shadowOf(connectivity).setActiveNetworkInfo(roaming);
		// Roaming counts only when the caller passes true for allowing roaming.
		assertTrue(NetUtils.hasConnectivity(app, true));
		assertFalse(NetUtils.hasConnectivity(app, false));
		// Once the same network is DISCONNECTED it never counts, even with roaming allowed.
		shadowOf(roaming).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertFalse(NetUtils.hasConnectivity(app, true));
	}
}
