/*
 * Checks the SoundCloud path: search, pick a user or track, download the track, edit it and share
 * it. setUp opens SoundcloudSearchActivity directly, and searchFor types a query, presses search
 * and settles so the list holds the server's reply. Other tests cover the search button's rules,
 * track previews, track-list parsing, download cleanup and reuse, and failed downloads.
 * brokenStream runs a small local HTTP server that cuts the body short, so a download fails
 * partway.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlatia.maketones.android.model.SoundcloudResult;
import com.renlatia.maketones.android.model.SoundcloudTrackList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudTest {
	private SoundcloudSearchActivity search;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.launchHome();
		// Reached from home once SoundCloud is bought: started here behind that check.
		search = Robolectric.buildActivity(SoundcloudSearchActivity.class).setup().get();
	}

	private ListView searchFor(String query) throws Exception {
		((EditText) search.findViewById(R.id.search_query)).setText(query);
		search.findViewById(R.id.search_button).performClick();
		Host.settle();
		return search.getListView();
	}

	private SoundcloudResult row(int position) {
		// Rows are read from the adapter, since users and tracks are both SoundcloudResult
		// objects.
		return (SoundcloudResult) search.getListAdapter().getItem(position);
	}

	@Test
	public void queryUserAndTrackLeadToTheEditorOnTheDownloadedFileAndOnToShare() throws Exception {
		ListView results = searchFor("owl");
		// For "owl" a user row comes first, flagged by getUser, and then a track.
		assertEquals("nightowl", row(0).getUsername());
		assertTrue(row(0).getUser());
		assertEquals("Owl Song", row(1).getTitle());

		shadowOf(results).performItemClick(0);
		Host.settle();
		// Picking a user narrows the search to that user's tracks and changes the hint to say so.
		assertEquals("Search nightowl's tracks", ((EditText) search.findViewById(R.id.search_query)).getHint().toString());
		assertEquals(2, search.getListAdapter().getCount());
		SoundcloudResult track = row(0);
		assertEquals("Night Drive", track.getTitle());

		shadowOf(search.getListView()).performItemClick(0);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		// Worked example of the size shown: 1572864 bytes × 10 / 1048576 = 15 in integer division,
		// then / 10.0 gives "1.5 MB"; any remainder below a tenth is dropped, not rounded.
		assertTrue(shadowOf(download).getMessage().toString().contains((track.getFileSize() * 10 / 1048576) / 10.0 + " MB"));
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();

		SoundcloudDownloadActivity downloading = MakeRingtoneTest.next(search, SoundcloudDownloadActivity.class);
		// The download screen starts the editor once the file is written in full.
		Host.settleUntil(() -> shadowOf(downloading).peekNextStartedActivity() != null);
		// The track is saved under the track id, 9001, in the acmetones folder on external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "acmetones/9001.mp3");
		assertEquals(track.getFileSize(), file.length());
		EditSongActivity editor = MakeRingtoneTest.next(downloading, EditSongActivity.class);
		// The editor gets the downloaded file's path as its Intent data.
		assertEquals(file.getPath(), editor.getIntent().getData().toString());
		assertEquals(40.0, editor.getDuration(), 0.1);

		editor.findViewById(R.id.edit_song_button_create).performClick();
		ExportActivity export = MakeRingtoneTest.next(editor, ExportActivity.class);
		// Export dialog item 3 leads from this track to the share screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Host.settle();
		ShareActivity share = MakeRingtoneTest.next(export, ShareActivity.class);
		assertFalse("the share screen knows the track", share.isFinishing());
		// The save request sent to the server carries the SoundCloud track id.
		assertTrue(Host.api.requests.stream().anyMatch(r -> r.startsWith("save?") && r.contains("soundcloud=9001")));
	}

	@Test
	public void searchButtonNeedsAQueryOrAUserAndAUserWithoutTracksIsCleared() throws Exception {
		int before = Host.api.requests.size();
		searchFor("");
		// An empty query with no chosen user sends nothing to the server.
		assertEquals("an empty query with no user does nothing", before, Host.api.requests.size());

		searchFor("quietroom");
		// quietroom's first row is a user with no tracks; picking it shows a toast and clears the
		// user choice.
		shadowOf(search.getListView()).performItemClick(0);
		Host.settle();
		assertEquals(search.getString(R.string.soundcloud_search_no_user_results), ShadowToast.getTextOfLatestToast());
		int afterReset = Host.api.requests.size();
		// With the user cleared, an empty search again sends nothing.
		searchFor("");
		assertEquals("the user choice was cleared", afterReset, Host.api.requests.size());

		searchFor("zzz");
		// A query with no matches shows the no-results view.
		assertEquals(View.VISIBLE, search.findViewById(R.id.text_view_no_results).getVisibility());
	}

	@Test
	public void tappingATracksArtPreviewsItUntilTheScreenIsLeft() throws Exception {
		ListView results = searchFor("drive");
		// Builds the first row's view by hand so its art view can be clicked.
		View row = results.getAdapter().getView(0, null, results);
		row.findViewById(R.id.soundcloud_track_row_art).performClick();
		Host.settle();
		Mobile17Application app = (Mobile17Application) search.getApplication();
		// The preview plays through the application's shared MediaPlayer and remembers the track.
		assertTrue(app.getMediaPlayer().isPlaying());
		assertEquals(row(0), app.getLastPreviewedTrack());
		search.onPause();
		// Leaving the screen releases the player and clears it from the application.
		assertNull(app.getMediaPlayer());
	}

	@Test
	public void trackListNeedsBothUsersAndTracks() throws Exception {
		SoundcloudTrackList list = new SoundcloudTrackList();
		list.fromJSON(new JSONObject("{\"DeviceAPI\":{\"soundcloudSearch\":{\"tracks\":[{\"id\":1}]}}}"));
		// A reply with tracks but no users is not read at all, so the track list stays null.
		assertNull(list.getTracks());
		list.fromJSON(new JSONObject("{\"DeviceAPI\":{\"soundcloudSearch\":{\"users\":[{\"kind\":\"user\",\"id\":2}],"
				+ "\"tracks\":[{\"id\":1,\"title\":\"t\"}]}}}"));
		// Users come before tracks in the parsed list, and a track with no artwork gets "" instead
		// of null.
		assertTrue(list.getTracks().get(0).getUser());
		assertEquals("", list.getTracks().get(1).getArtworkUrl());
	}

	@Test
	public void downloadsKeepTheFiveNewestAndReuseAFileAlreadyThere() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "acmetones");
		dir.mkdirs();
		// Seven old files with times 1,000,000 to 7,000,000 ms, so old1 is the oldest.
		for (int i = 1; i <= 7; i++) {
			File old = new File(dir, "old" + i + ".mp3");
			new FileOutputStream(old).close();
			old.setLastModified(1000000L * i);
		}
		File existing = new File(dir, "9003.mp3");
		MakeRingtoneTest.copy(MakeRingtoneTest.song("existing.mp3"), existing);
		// The reused track is the newest file in the folder.
		existing.setLastModified(9000000L);
		// The stream URL points at port 1, where nothing listens, so the editor can only open
		// because 9003.mp3 is already on disk.
		Intent intent = new Intent().putExtra("SOUNDCLOUD_TRACK_ID_PARAM", 9003).putExtra("SOUNDCLOUD_STREAM_URL_PARAM", "http://localhost:1/none");
		SoundcloudDownloadActivity reuse = Robolectric.buildActivity(SoundcloudDownloadActivity.class, intent).setup().get();
		assertNotNull("the editor opens at once", shadowOf(reuse).getNextStartedActivity());

		// Eight files are present and five are kept: old1 to old3 go, while old4 to old7 and
		// 9003.mp3 stay.
		reuse.deleteOldFiles(dir, 5);
		assertEquals(5, dir.listFiles().length);
		assertFalse(new File(dir, "old1.mp3").exists());
		assertFalse(new File(dir, "old3.mp3").exists());
		assertTrue(new File(dir, "old4.mp3").exists());
	}

	/** A track stream that breaks off after its first 512 bytes, as when the network drops. */
	private static String brokenStream() throws IOException {
		// Port 0 makes the system choose a free port, which goes into the returned URL.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			// The download asks twice: once for the length, once for the body.
			for (int i = 0; i < 2; i++) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads request lines up to the blank line that ends the headers.
					while (!request.readLine().isEmpty()) {}
					// The chunk header announces 0x400 = 1024 bytes, but only 512 follow before
					// the socket closes, so the body ends short.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
					socket.getOutputStream().write(new byte[512]);
				} catch (IOException e) {
				}
			}
		}).start();
		return "http://localhost:" + server.getLocalPort() + "/stream/9004.mp3";
	}

	private static SoundcloudDownloadActivity downloadFails(String streamUrl) throws Exception {
		Intent intent = new Intent().putExtra("SOUNDCLOUD_TRACK_ID_PARAM", 9004).putExtra("SOUNDCLOUD_STREAM_URL_PARAM", streamUrl);
		SoundcloudDownloadActivity download = Robolectric.buildActivity(SoundcloudDownloadActivity.class, intent).setup().get();
		// Waits on the download's own finish, which happens only after its background work fails.
		Host.settleUntil(download::isFinishing);
		assertTrue(download.isFinishing());
		assertEquals(Constants.RESULT_ERROR, shadowOf(download).getResultCode());
		// A failed download starts no editor.
		assertNull("no editor on a failed download", shadowOf(download).getNextStartedActivity());
		return download;
	}

	@Test
	public void aFailedDownloadEndsInAnErrorAndLeavesNoTrackToReuse() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "acmetones");
		// A plain file named acmetones blocks the download folder from being made, so the first
		// download fails before any network use.
		new FileOutputStream(dir).close();
		downloadFails("http://localhost:1/none");
		// Removes the blocking file so the second download can make the folder and fail on the
		// broken stream instead.
		dir.delete();

		downloadFails(brokenStream());
		// The partly written 9004.mp3 is removed, so a later download for this track cannot reuse
		// it.
		assertFalse(new File(dir, "9004.mp3").exists());
	}
}
