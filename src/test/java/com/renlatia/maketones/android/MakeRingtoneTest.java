/*
 * Walks one ringtone the whole way through the app: pick a song on home, choose a catalog match,
 * cut it in the editor, export it and reach the share screen. The song helper writes an ID3-tagged
 * silent MP3 into the app files directory, and other test classes reuse it. The next helper checks
 * which screen a screen started and brings it up, so each step passes its started Intent to the
 * next. The Host and MediaStoreProvider classes supply the media store rows, server replies and
 * settling the flow relies on.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import com.renlatia.maketones.android.adapters.PopularEditListAdapter;
import com.renlatia.maketones.android.model.PopularEdit;
import com.renlatia.maketones.android.utils.AudioUtils;
import com.renlatia.maketones.android.utils.audio.AudioFile;
import com.renlatia.maketones.android.utils.audio.SeekTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MakeRingtoneTest {

	/** A 60-second MP3 (2298 frames of 1152 samples at 44100 Hz) behind an ID3v2 tag. */
	static File song(String name) throws Exception {
		// Files go in the app's own files directory, which is reset for each test.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// A 10-byte tag header whose last size byte is 20, followed by 20 zero bytes of tag body,
		// so audio frames begin at byte 30.
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
		out.write(new byte[20]);
		// 2298 frames × 1152 samples / 44100 Hz is about 60.03 s of audio.
		SeekTest.writeSilentMp3(out, 2298);
		out.close();
		return file;
	}

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void songPickedOnHomeIsMatchedCutExportedAndShared() throws Exception {
		File song = song("blue.mp3");
		// Registers the file as a media-store song; its Uri is what the picker hands back.
		Uri songUri = MediaStoreProvider.addSong(song.getPath(), "Blue Morning", "The Harbour Lights", 0);
		HomeActivity home = (HomeActivity) Host.launchHome();

		home.findViewById(R.id.home_button_create_ringtone).performClick();
		// The create button starts a picker for a result, which the next line answers with the
		// song's Uri.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(songUri));

		SongIdentificationActivity identification = next(home, SongIdentificationActivity.class);
		ListView matches = identification.getListView();
		// Three catalog matches come first, then one extra row for skipping identification.
		assertEquals("three catalog matches and the skip row", 4, matches.getAdapter().getCount());
		// Picking the first match sends its song id, "101", and a query id on to the editor.
		shadowOf(matches).performItemClick(0);

		Intent toEditor = shadowOf(identification).getNextStartedActivity();
		assertEquals("101", toEditor.getStringExtra(Constants.SONG_ID_PARAM));
		assertNotNull(toEditor.getStringExtra(Constants.QUERY_ID_PARAM));
		EditSongActivity editor = Robolectric.buildActivity(EditSongActivity.class, toEditor).setup().get();
		Host.settle();
		assertEquals(60.0, editor.getDuration(), 0.1);
		// Start 12, then one press of plus, gives 12.1.
		editor.onStartTimeChanged(12, false);
		editor.findViewById(R.id.edit_song_button_plus).performClick();
		((Spinner) editor.findViewById(R.id.edit_song_length_spinner)).setSelection(19);
		Host.settle();
		assertEquals(12.1, editor.getStart(), 1e-6);
		assertEquals(20.0, editor.getLength(), 1e-9);
		editor.findViewById(R.id.edit_song_button_create).performClick();

		ExportActivity export = next(editor, ExportActivity.class);
		// The first item of the export choice dialog is the one that writes the clip and goes on
		// to share.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
		Intent toShare = shadowOf(export).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());

		// Row 0 is the picked song, so row 1 is the clip the export wrote.
		File clip = new File(MediaStoreProvider.rows.get(1).getAsString("_data"));
		AudioFile written = AudioFile.create(clip.getPath(), null);
		AudioFile source = AudioFile.create(song.getPath(), null);
		// The clip holds the frames between 12.1 s and 12.1 + 20 = 32.1 s, counted with the same
		// rounding secondsToFrames uses.
		assertEquals(AudioUtils.secondsToFrames(source, 32.1) - AudioUtils.secondsToFrames(source, 12.1), written.getNumFrames());
		// The default ringtone Uri ends in "2", the id of the clip's media store row.
		assertEquals("the clip's media store row is the ringtone", "2",
				RingtoneManager.getActualDefaultRingtoneUri(export, RingtoneManager.TYPE_RINGTONE).getLastPathSegment());

		// Opening the editor again on the same Intent loads the popular edits from the server, and
		// the first one is the start just saved.
		EditSongActivity again = Robolectric.buildActivity(EditSongActivity.class, toEditor).setup().get();
		Host.settle();
		PopularEdit saved = ((PopularEditListAdapter) again.getListAdapter()).getItem(0);
		assertEquals("the server holds the saved start", 12.1, saved.getStart(), 1e-6);
	}

	static void copy(File from, File to) throws Exception {
		// REPLACE_EXISTING lets a copy overwrite a file already at the target path.
		java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Takes the most recently queued start from the given screen and fails if it is for
		// another activity class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Creates and resumes that activity on the same Intent, then settles so its loading work
		// finishes.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Host.settle();
		return activity;
	}
}
