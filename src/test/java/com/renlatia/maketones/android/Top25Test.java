/*
 * Robolectric tests of the Top 25 screen: each test saves ringtones through the app's API client,
 * opens Top25Activity from the home button or directly, and checks the list order, the links its
 * item dialog starts, and when the list is fetched instead of read from the activity's preferences
 * cache. Host.settle follows every save and every activity start, so nothing is asserted before
 * that work is done.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.EmptyResponse;
import com.renlatia.maketones.android.model.Song;
import com.renlatia.maketones.android.services.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class Top25Test {
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = (HomeActivity) Host.launchHome();
	}

	/**
	 * The delegate ignores both results and errors, so a failed save only shows up later as a
	 * wrong list.
	 */
	private void saveRingtone(String songId) throws Exception {
		Services.getMakeTonesAPI().saveRingtoneForExistingSong(new APIDelegate<EmptyResponse>() {
			public void onResults(EmptyResponse results) {}
			public void onError(Throwable error) {}
		}, "q1", songId, 5, 25, 60, 0);
		Host.settle();
	}

	private Top25Activity open() throws Exception {
		Top25Activity top25 = Robolectric.buildActivity(Top25Activity.class).setup().get();
		Host.settle();
		return top25;
	}

	/**
	 * Counts the recorded API requests whose path begins with top25, which is how many times the
	 * list was fetched rather than read from the cache.
	 */
	private int top25Requests() {
		int n = 0;
		for (String request : Host.api.requests) if (request.startsWith("top25")) n++;
		return n;
	}

	@Test
	public void topRingtonesButtonListsTheMostSavedSongsAndOpensTheirLink() throws Exception {
		// Two saves of 106 against one of 104 give 106 the higher count, so it must head the list.
		saveRingtone("106");
		saveRingtone("106");
		saveRingtone("104");
		home.findViewById(R.id.home_button_top_ringtones).performClick();
		Top25Activity top25 = MakeRingtoneTest.next(home, Top25Activity.class);
		Song first = (Song) top25.getListAdapter().getItem(0);
		assertEquals("the most saved song comes first", "Copper Sky", first.getTitle());
		// Equal counts mean the list view adds no header or footer row beyond the adapter's songs.
		assertEquals("songs only, no skip row", top25.getListAdapter().getCount(), top25.getListView().getCount());

		shadowOf(top25.getListView()).performItemClick(0);
		// The second dialog item leads to the download link, and since no network operator name is
		// set in this test, the carrier parameter stays empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent browser = shadowOf(top25).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ringtones.example/apps/android/download-ringtone/?title=Copper%20Sky&artist=Delta%20Lines&carrier=",
				browser.getDataString());
	}

	@Test
	public void sendToPhoneLinkEncodesTheCarrier() throws Exception {
		saveRingtone("108");
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("AT&T Big Telco");
		Top25Activity top25 = open();
		shadowOf(top25.getListView()).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String link = shadowOf(top25).getNextStartedActivity().getDataString();
		assertTrue(link, link.startsWith("http://ringtones.example/apps/android/send-ringtone-to-cell/?title="));
		// The operator name is URL-encoded: the & becomes %26 and each space becomes %20.
		assertTrue(link, link.endsWith("&carrier=AT%26T%20Big%20Telco"));
	}

	@Test
	public void cacheIsUsedForAWeekThenFetchedAgainAndIgnoredWhenMalformed() throws Exception {
		saveRingtone("103");
		Top25Activity first = open();
		int fetched = top25Requests();
		// Activity.getPreferences names its file after the activity class, so every Top25Activity
		// opened below reads and writes this same cache.
		SharedPreferences cache = first.getPreferences(Activity.MODE_PRIVATE);

		assertEquals(first.getListAdapter().getCount(), open().getListAdapter().getCount());
		assertEquals("a fresh cache is used without a request", fetched, top25Requests());

		long now = System.currentTimeMillis() / 1000;
		// The stored time is in seconds, so going back 7 * 86400 = 604800 seconds makes the cache
		// exactly one week old.
		cache.edit().putLong("CACHE_JSON_TOP25_LAST_CACHED", now - 7 * 86400).commit();
		open();
		assertEquals("a week-old cache is fetched again", fetched + 1, top25Requests());

		// Pairing a fresh timestamp with unparsable JSON tests the malformed case apart from the
		// age check.
		cache.edit().putString("CACHE_JSON_TOP25", "{not json").putLong("CACHE_JSON_TOP25_LAST_CACHED", now).commit();
		Top25Activity again = open();
		assertEquals("a malformed cache is fetched again", fetched + 2, top25Requests());
		assertTrue(again.getListAdapter().getCount() > 0);
	}
}
