/*
 * Implements every API call by starting a fresh GET task against a URL template built from string
 * resources. Each call passes its own values followed by the device identifier and trial flag, all
 * URL-encoded by the task. Results arrive asynchronously through the delegate given to each call,
 * and invalid credentials go to the shared credentials delegate. An instance holds no per-request
 * state, so calls can overlap.
 */
package com.renlatia.maketones.android.api.impl;

import android.content.Context;
import android.util.Log;

import com.renlatia.maketones.android.R;
import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.MakeTonesAPI;
import com.renlatia.maketones.android.model.EmptyResponse;
import com.renlatia.maketones.android.model.InAppPurchase;
import com.renlatia.maketones.android.model.PopularEditList;
import com.renlatia.maketones.android.model.Session;
import com.renlatia.maketones.android.model.SongList;
import com.renlatia.maketones.android.model.SoundcloudTrackList;

public class AsyncMakeTonesAPI implements MakeTonesAPI {
	
	/**
	 * The credentials and device values are captured once; each task created later receives these
	 * same values.
	 */
	private String user;
	private String password;
	private String udid;
	private String trial;
	private APICredentialsDelegate apiCredentialsDelegate;
	
	/**
	 * The resolved templates use String.format placeholders, whose order must match the argument
	 * order used in the method that fills them.
	 */
	private String endPoint;
	private String sessionPath;
	private String queryPath;
	private String soundcloudSearchPath;
	private String top25Path;
	private String assetsPath;
	private String popularEditsPath;
	private String savePath;
	private String createSongPath;
	private String saveInAppPurchasePath;
	
	
	public AsyncMakeTonesAPI(Context context, String user, String password, APICredentialsDelegate apiCredentialsDelegate, String udid, String trial) {
		this.user = user;
		this.password = password;
		this.udid = udid;
		this.trial = trial;
		this.apiCredentialsDelegate = apiCredentialsDelegate;
		
		// Every template except the assets path is prefixed with the endpoint.
		endPoint = context.getString(R.string.endPoint);
		sessionPath = endPoint + context.getString(R.string.sessionPath);
		queryPath = endPoint + context.getString(R.string.queryPath);
		soundcloudSearchPath = endPoint + context.getString(R.string.soundcloudSearchPath);
		top25Path = endPoint + context.getString(R.string.top25Path);
		// The assets path is stored as read from resources, without the endpoint prefix.
		assetsPath = context.getString(R.string.assetsPath);
		popularEditsPath = endPoint + context.getString(R.string.popularEditsPath);
		savePath = endPoint + context.getString(R.string.savePath);
		createSongPath = endPoint + context.getString(R.string.createSongPath);
		saveInAppPurchasePath = endPoint + context.getString(R.string.saveInAppPurchasePath);
	}

	@Override
	public void setSession(APIDelegate<Session> delegate) {
		Log.d("mobile17_debug", "Session setting...");
		// The template receives udid and trial as its only arguments, in that order.
		APIAsyncTask<Session> task = new APIGetAsyncTask<Session>(user, password, sessionPath, delegate, this.apiCredentialsDelegate, Session.class, udid, trial);
		task.execute();
	}

	@Override
	public void newListOfSongs(APIDelegate<SongList> delegate, String title, String artist) {
		// The template is filled with title, artist, udid and trial, in that order.
		APIAsyncTask<SongList> task = new APIGetAsyncTask<SongList>(user, password, queryPath, delegate, this.apiCredentialsDelegate, SongList.class, title, artist, udid, trial);
		task.execute();
	}
	
	@Override
	public void getSoundcloudMatches(APIDelegate<SoundcloudTrackList> delegate, String query, int soundcloudUserId) {
		// The integer id is encoded through toString, so 42 becomes "42" in the URL.
		APIAsyncTask<SoundcloudTrackList> task = new APIGetAsyncTask<SoundcloudTrackList>(user, password, soundcloudSearchPath, delegate, this.apiCredentialsDelegate, SoundcloudTrackList.class, query, soundcloudUserId, udid, trial);
		task.execute();
	}
	
	@Override
	public void newListOfSongsTop25(APIDelegate<SongList> delegate) {
		// Top 25 takes no search terms, only udid and trial, and parses into the same list type as
		// a search.
		APIAsyncTask<SongList> task = new APIGetAsyncTask<SongList>(user, password, top25Path, delegate, this.apiCredentialsDelegate, SongList.class, udid, trial);
		task.execute();
	}
	
	@Override
	public void getPopularEdits(APIDelegate<PopularEditList> delegate, String songId, int soundcloudId) {
		// The template is filled with songId, soundcloudId, udid and trial, in that order.
		APIAsyncTask<PopularEditList> task = new APIGetAsyncTask<PopularEditList>(user, password, popularEditsPath, delegate, this.apiCredentialsDelegate, PopularEditList.class, songId, soundcloudId, udid, trial);
		task.execute();
	}
	
	@Override
	public void saveRingtoneForExistingSong(APIDelegate<EmptyResponse> delegate, String queryId, String songId, double start, double end, double total, int soundcloudId) {
		// The doubles are formatted through toString before encoding, so a start of 12.5 appears
		// as "12.5" and a whole 30 appears as "30.0". The empty response type means the delegate
		// gets onResults whenever any JSON returns.
		APIAsyncTask<EmptyResponse> task = new APIGetAsyncTask<EmptyResponse>(user, password, savePath, delegate, this.apiCredentialsDelegate, EmptyResponse.class, queryId, songId, start, end, total, soundcloudId, udid, trial);
		task.execute();
	}

	@Override
	public void saveRingtoneForNewSong(APIDelegate<EmptyResponse> delegate, String title, String artist, double start, double end, double total) {
		// The arguments match the existing-song save except that title and artist replace queryId
		// and songId, and no soundcloud id is sent.
		APIAsyncTask<EmptyResponse> task = new APIGetAsyncTask<EmptyResponse>(user, password, createSongPath, delegate, this.apiCredentialsDelegate, EmptyResponse.class, title, artist, start, end, total, udid, trial);
		task.execute();
	}
	
	@Override
	public void saveInAppPurchase(APIDelegate<InAppPurchase> delegate, String orderId, String productId, String jsonData, String signature, String subid) {
		// The purchase data and signature travel URL-encoded in the GET URL, together with the
		// order, product and subscription ids.
		APIAsyncTask<InAppPurchase> task = new APIGetAsyncTask<InAppPurchase>(user, password, saveInAppPurchasePath, delegate, this.apiCredentialsDelegate, InAppPurchase.class, orderId, productId, jsonData, signature, subid, udid, trial);
		task.execute();
	}

}
