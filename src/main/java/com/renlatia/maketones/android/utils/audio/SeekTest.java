/*
 * CanSeekAccurately answers from SharedPreferences when a result is stored; otherwise it runs
 * probe once and stores the answer, true or false, under PREF_CAN_SEEK. probe writes a silent MP3
 * to a temp file, indexes it with AudioFile and asks MediaPlayer to prepare and start a byte range
 * of it.
 */
package com.renlatia.maketones.android.utils.audio;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Finds out once whether this device's MediaPlayer can play a byte range of an MP3 file, which
 * the editor needs to preview just the selection.
 */
public class SeekTest {
	private static final String PREF_CAN_SEEK = "SeekTestCanSeekAccurately";
	/** An MPEG 1 Layer III header: 128 kbit/s, 44100 Hz, no padding, mono; 417-byte frames. */
	private static final byte[] SILENT_FRAME_HEADER = {(byte) 0xff, (byte) 0xfb, (byte) 0x90, (byte) 0xc4};
	private static final int SILENT_FRAME_LENGTH = 417;

	public static boolean CanSeekAccurately(SharedPreferences prefs) {
		if (prefs.contains(PREF_CAN_SEEK)) {
			return prefs.getBoolean(PREF_CAN_SEEK, false);
		}
		boolean canSeek = probe();
		// commit writes before returning, so later calls read the stored answer instead of probing
		// again.
		prefs.edit().putBoolean(PREF_CAN_SEEK, canSeek).commit();
		return canSeek;
	}

	private static boolean probe() {
		MediaPlayer player = null;
		File file = null;
		try {
			file = File.createTempFile("seektest", ".mp3");
			FileOutputStream out = new FileOutputStream(file);
			writeSilentMp3(out, 100);
			out.close();
			AudioFile audioFile = AudioFile.create(file.getAbsolutePath(), null);
			// Frames 40 to 80 of the 100 written: with 417-byte frames the range starts at byte
			// 16680 and is 16680 bytes long.
			int start = audioFile.getSeekableFrameOffset(40);
			int end = audioFile.getSeekableFrameOffset(80);
			player = new MediaPlayer();
			FileInputStream in = new FileInputStream(file);
			player.setDataSource(in.getFD(), start, end - start);
			player.prepare();
			in.close();
			player.start();
			return player.getDuration() > 0;
		} catch (Exception e) {
			// Any exception from writing, parsing, setDataSource or prepare counts as no, and that
			// no is stored as well.
			Log.d("SeekTest", "MediaPlayer can't play a byte range: " + e);
			return false;
		} finally {
			// Runs on every path, so the player is released and the temp file removed whether the
			// probe passes or fails.
			if (player != null) player.release();
			if (file != null) file.delete();
		}
	}

	/** Writes an MP3 of silent frames, 26.1 ms each. */
	public static void writeSilentMp3(OutputStream out, int frames) throws IOException {
		byte[] frame = new byte[SILENT_FRAME_LENGTH];
		// Only the header is set; the other bytes of each frame stay zero.
		System.arraycopy(SILENT_FRAME_HEADER, 0, frame, 0, SILENT_FRAME_HEADER.length);
		for (int i = 0; i < frames; i++) {
			out.write(frame);
		}
	}
}
