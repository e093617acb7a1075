/*
 * Wraps a SongList in an ArrayAdapter and fills recycled rows with title, artist and art. The art
 * is fetched through showRemoteImage, which SoundcloudTrackListAdapter also uses. The extra skip
 * row is counted in getCount and drawn from string resources whenever the position is past the
 * songs.
 */
package com.renlatia.maketones.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.maketones.android.R;
import com.renlatia.maketones.android.api.RestClient;
import com.renlatia.maketones.android.model.Song;
import com.renlatia.maketones.android.model.SongList;

/**
 * Catalog songs with their art. For identification (isTop25 false) one last row after the songs
 * lets the user skip identification.
 */
public class SongListAdapter extends ArrayAdapter<Song> {
	private static final int ART_SIZE = 70;
	private final boolean isTop25;
	/**
	 * Taken at construction and used instead of the array's own count to place the extra row.
	 */
	private final int songCount;

	public SongListAdapter(Context context, int textViewResourceId, SongList songList, boolean isTop25) {
		super(context, textViewResourceId, songList.getSongs());
		this.isTop25 = isTop25;
		this.songCount = songList.getSongs().size();
	}

	@Override
	public int getCount() {
		// For identification, 10 songs make 11 rows and position 10 is the skip row.
		return isTop25 ? songCount : songCount + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.song_indentification_row, parent, false);
		TextView title = (TextView) row.findViewById(R.id.song_identification_row_title);
		TextView artist = (TextView) row.findViewById(R.id.song_identification_row_artist);
		ImageView art = (ImageView) row.findViewById(R.id.song_identification_row_art);
		// Clears an image left in a recycled row before anything new is shown.
		art.setImageDrawable(null);
		if (position >= songCount) {
			title.setText(R.string.song_identification_text_view_no_songs_title);
			artist.setText(R.string.song_identification_text_view_no_songs_description);
			// A null tag makes any image still loading for this view be dropped when it arrives.
			art.setTag(null);
			return row;
		}
		Song song = getItem(position);
		title.setText(song.getTitle());
		artist.setText(song.getArtist());
		// The assetsPath format gets the song id and the size of 70.
		showRemoteImage(art, String.format(getContext().getString(R.string.assetsPath), song.getId(), ART_SIZE));
		return row;
	}

	/**
	 * Fetches the image off the UI thread and shows it, unless the view has meanwhile been reused
	 * for another image: the view's tag holds the url it waits for.
	 */
	static void showRemoteImage(final ImageView view, final String url) {
		view.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Ten-second timeouts; a failed fetch gives null.
				return RestClient.fetchRemoteImage(url, 10000);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed fetch leaves the view empty, and a view whose tag has since changed
				// keeps its newer image.
				if (bitmap != null && url.equals(view.getTag())) view.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
