/*
 * Collects shared constants: string keys named for song, SoundCloud track and cache data, plus
 * integer request and result codes. As interface fields they are compile-time constants, so any
 * class can use them in switch cases.
 */
package com.renlatia.maketones.android;

public interface Constants {
	public static final String PITCH_PAGE_TRANSFER_PARAM = "PITCH_PAGE_TRANSFER_PARAM";
	public static final String SONG_ID_PARAM = "SONG_ID_PARAM";
	public static final String SONG_PATH_PARAM = "SONG_PATH_PARAM";
	public static final String SONG_INFO_PARAM = "SONG_INFO_PARAM";
	public static final String START_SECONDS_PARAM = "START_SECONDS_PARAM";
	public static final String DURATION_SECONDS_PARAM = "DURATION_SECONDS_PARAM";
	public static final String SONG_DURATION_SECONDS_PARAM = "SONG_DURATION_MILLISECS_PARAM";
	public static final String QUERY_ID_PARAM = "QUERY_ID_PARAM";
	/**
	 * The string value, not the field name, is the actual key. TITLE_PARAM, ARTIST_PARAM,
	 * SOUNDCLOUD_TRACK_STREAM_URL_PARAM and SONG_DURATION_SECONDS_PARAM differ from their names.
	 */
	public static final String TITLE_PARAM = "SONG_TITLE";
	public static final String IS_SOUNDCLOUD_TRACK = "IS_SOUNDCLOUD_TRACK";
	public static final String SOUNDCLOUD_TRACK_TITLE_PARAM = "SOUNDCLOUD_TRACK_TITLE_PARAM";
	public static final String SOUNDCLOUD_TRACK_USER_PARAM = "SOUNDCLOUD_TRACK_USER_PARAM";
	public static final String SOUNDCLOUD_TRACK_STREAM_URL_PARAM = "SOUNDCLOUD_STREAM_URL_PARAM";
	public static final String SOUNDCLOUD_TRACK_ARTWORK_URL = "SOUNDCLOUD_TRACK_ARTWORK_URL";
	public static final String SOUNDCLOUD_TRACK_ID_PARAM = "SOUNDCLOUD_TRACK_ID_PARAM";
	public static final String ARTIST_PARAM = "SONG_ARTIST";
	/**
	 * This key and the one after it form a pair; their values must stay distinct so one entry
	 * never overwrites the other.
	 */
	public static final String CACHE_JSON_TOP25 = "CACHE_JSON_TOP25";
	public static final String CACHE_JSON_TOP25_LAST_CACHED = "CACHE_JSON_TOP25_LAST_CACHED";
	/**
	 * Billing reads and writes its cached SoundCloud flag under this key. Changing the value
	 * leaves stored flags unread, so the getter falls back to false.
	 */
	public static final String CACHE_SOUNDCLOUD_ENABLED = "CACHE_SOUNDCLOUD_ENABLED";
	/**
	 * Lowercase, unlike the keys around it; Java string equality is case-sensitive, so its exact
	 * spelling matters.
	 */
	public static final String SKU_SOUNDCLOUD = "soundcloud";
	
	/**
	 * The request codes 100, 10001 and 10005 are all distinct, so a result handler can tell these
	 * launches apart.
	 */
	public static final int NEXT_STEP_REQUEST = 100;
	/**
	 * 101 and 102 differ from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so they cannot be
	 * mistaken for the standard results.
	 */
	public static final int RESULT_ERROR = 101;
	public static final int RESULT_BACK_FROM_SHARE = 102;
	public static final int IN_APP_REQUEST_CODE = 10001;
	public static final int PITCH_PAGE_REQUEST_CODE = 10005;
}
