/*
 * Draws users and tracks from a SoundcloudTrackList in recycled rows, loading art through
 * SongListAdapter.showRemoteImage. Only track rows get an art click. togglePreview keeps its state
 * in Mobile17Application: the current MediaPlayer and the last previewed track. Because that state
 * is shared, starting a preview from any row stops the one playing in any other.
 */
package com.renlatia.maketones.android.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatia.maketones.android.Mobile17Application;
import com.renlatia.maketones.android.R;
import com.renlatia.maketones.android.model.SoundcloudResult;
import com.renlatia.maketones.android.model.SoundcloudTrackList;

/**
 * SoundCloud users and tracks. Tapping a track's art previews its stream through the
 * application's MediaPlayer; tapping it again stops the preview.
 */
public class SoundcloudTrackListAdapter extends ArrayAdapter<SoundcloudResult> {

	public SoundcloudTrackListAdapter(Context context, int textViewResourceId, SoundcloudTrackList trackList) {
		super(context, textViewResourceId, trackList.getTracks());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.soundcloud_track_row, parent, false);
		final SoundcloudResult result = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.soundcloud_track_row_title);
		TextView details = (TextView) row.findViewById(R.id.soundcloud_track_row_username);
		ImageView art = (ImageView) row.findViewById(R.id.soundcloud_track_row_art);
		art.setImageDrawable(null);
		// Both are reset so that a recycled row shows no old art and gets no late image from an
		// earlier load.
		art.setTag(null);
		if (result.getUser()) {
			title.setText(result.getUsername());
			details.setText(R.string.soundcloud_track_row_user_details);
			// User rows drop the listener a recycled track row may still carry, and stop taking
			// clicks.
			art.setOnClickListener(null);
			art.setClickable(false);
		} else {
			title.setText(result.getTitle());
			details.setText(getContext().getString(R.string.soundcloud_track_row_track_details, result.getUsername()));
			art.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					togglePreview(result);
				}
			});
		}
		// Art is loaded only when the result has an artwork url.
		if (!result.getArtworkUrl().equals("")) {
			SongListAdapter.showRemoteImage(art, result.getArtworkUrl());
		}
		return row;
	}

	private void togglePreview(SoundcloudResult track) {
		Mobile17Application app = (Mobile17Application) getContext().getApplicationContext();
		// Compares object identity: the same result tapped again while a player exists means stop.
		boolean wasPreviewing = app.getMediaPlayer() != null && app.getLastPreviewedTrack() == track;
		// The current preview always stops first, so at most one plays at a time.
		app.stopTrackStreaming();
		if (wasPreviewing) {
			app.setLastPreviewedTrack(null);
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(track.getStreamUrl());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// prepareAsync keeps the UI thread free; playback starts in onPrepared once the stream
			// is ready.
			player.prepareAsync();
			// Stored in the application so the next tap, in this row or another, can stop it.
			app.setMediaPlayer(player);
			app.setLastPreviewedTrack(track);
		} catch (Exception e) {
			Log.e("SoundcloudTrackListAdapter", "Can't preview " + track.getStreamUrl() + ": " + e);
			// A player that failed to set up is released and never stored.
			player.release();
		}
	}
}
