/*
 * Every call takes an APIDelegate typed to the model it yields, and its outcome arrives there
 * rather than as a return value. ExportActivity counts on this, since both onResults and onError
 * move it on to the share screen.
 */
package com.renlatia.maketones.android.api;

import com.renlatia.maketones.android.model.EmptyResponse;
import com.renlatia.maketones.android.model.InAppPurchase;
import com.renlatia.maketones.android.model.PopularEditList;
import com.renlatia.maketones.android.model.Session;
import com.renlatia.maketones.android.model.SongList;
import com.renlatia.maketones.android.model.SoundcloudTrackList;

public interface MakeTonesAPI {
	void setSession(APIDelegate<Session> delegate);
	void newListOfSongs(APIDelegate<SongList> delegate, String title, String artist);
	void getSoundcloudMatches(APIDelegate<SoundcloudTrackList> delegate, String query, int soundcloudUserId);
	void newListOfSongsTop25(APIDelegate<SongList> delegate);
	void getPopularEdits(APIDelegate<PopularEditList> delegate, String songId, int soundcloudId);
	/**
	 * start and end are seconds into the song and total is its full length; ExportActivity passes
	 * start, start plus length and the song duration.
	 */
	void saveRingtoneForExistingSong(APIDelegate<EmptyResponse> delegate, String queryId, String songId, double start, double end, double total, int soundcloudId);
	void saveRingtoneForNewSong(APIDelegate<EmptyResponse> delegate, String title, String artist, double start, double end, double total);
	void saveInAppPurchase(APIDelegate<InAppPurchase> delegate, String orderId, String productId, String jsonData, String signature, String subid);
}
