/*
 * Stand-in for the device's media store ("media" authority), part of the device: rows of audio
 * files that the run adds (addSong) or that the app inserts, read back by id. Written for this
 * project.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	public static final List<ContentValues> rows = new ArrayList<ContentValues>();

	public static Uri addSong(String path, String title, String artist, long albumId) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		return insertRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static synchronized Uri insertRow(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Only the id at the end of the URI picks a row; selection, its arguments and sortOrder
		// are ignored, unlike the device's media store.
		int id = (int) ContentUris.parseId(uri);
		if (id >= 1 && id <= rows.size()) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) row[i] = rows.get(id - 1).get(projection[i]);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return insertRow(uri, values);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gives audio/mpeg here, whereas the device's media store answers with a row's
		// own type or a directory type.
		return "audio/mpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is ever deleted here and 0 is returned, while the device's media store removes
		// matching rows and returns their count.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Likewise nothing is ever updated here, unlike the device's media store.
		return 0;
	}
}
