/*
 * An immutable record of a song's file path, title, artist and album id, built once and only read
 * afterwards.
 */
package com.renlatia.maketones.android.utils;

import java.io.Serializable;

/**
 * The picked song as the media store describes it; travels between screens as an extra.
 */
public class SongInfo implements Serializable {
	/**
	 * Fixed, so a serialized instance still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private final String path;
	private final String title;
	private final String artist;
	private final long albumId;

	public SongInfo(String path, String title, String artist, long albumId) {
		this.path = path;
		this.title = title;
		this.artist = artist;
		this.albumId = albumId;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public long getAlbumId() {
		return albumId;
	}
}
