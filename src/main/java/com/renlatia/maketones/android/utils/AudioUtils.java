/*
 * Two static helpers: one turns a time into a frame index of an AudioFile, the other loads an
 * album's cover from the media store scaled to a requested size.
 */
package com.renlatia.maketones.android.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.renlatia.maketones.android.utils.audio.AudioFile;

public class AudioUtils {
	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The frame that holds the given time, rounded to the nearest frame.
	 */
	public static int secondsToFrames(AudioFile audioFile, double seconds) {
		// Seconds times samples per second over samples per frame gives frames; adding 0.5 before
		// the int cast rounds, e.g. 10 s at 44100 Hz and 1152 samples per frame is 382.8, which
		// gives 383.
		return (int) (seconds * audioFile.getSampleRate() / audioFile.getSamplesPerFrame() + 0.5);
	}

	/**
	 * The album's art from the media store scaled to w x h, or null when the album has none.
	 */
	public static Bitmap getArtworkQuick(Context context, long albumId, int w, int h) {
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		try {
			ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
			if (fd == null) return null;
			try {
				Bitmap art = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
				return art == null ? null : Bitmap.createScaledBitmap(art, w, h, true);
			} finally {
				// Closed in finally, so the descriptor is released whether decoding works or
				// throws.
				fd.close();
			}
		} catch (Exception e) {
			// Any failure while opening, decoding or scaling comes back as null, never as an
			// exception.
			return null;
		}
	}
}
