/*
 * Checks the share screen: Twitter sign-in by PIN and tweeting, Facebook posting, failed posts,
 * the results that close or keep earlier screens, and the rate prompt. Each test runs after
 * Host.setUp and a home launch, and share builds ShareActivity from the same extras the export
 * step passes on (start 12 s, length 20 s, song id 101). Tweets and follows are read from
 * Host.twitter, and Facebook posts from AsyncFacebookRunner.posts. signInToTwitter does the whole
 * PIN round trip and has to come before any check that expects a stored Twitter account.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.android.AsyncFacebookRunner;
import com.renlatia.maketones.android.utils.SongInfo;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.launchHome();
	}

	private ShareActivity share(String title, String artist) throws Exception {
		// Start 12.0 with length 20.0 gives the "0:12.0 → 0:32.0" caption the Facebook test
		// expects.
		Intent intent = new Intent().putExtra(Constants.SONG_INFO_PARAM, new SongInfo("/x.mp3", title, artist, 0))
				.putExtra(Constants.SONG_ID_PARAM, "101").putExtra(Constants.TITLE_PARAM, title).putExtra(Constants.ARTIST_PARAM, artist)
				.putExtra(Constants.START_SECONDS_PARAM, 12.0).putExtra(Constants.DURATION_SECONDS_PARAM, 20.0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// Settles so any dialog the share screen opens on start, such as the rate prompt, is
		// already shown.
		Host.settle();
		return share;
	}

	/** Taps Twitter, signs in with the given PIN (null: the PIN the authorization page shows), and returns. */
	private void signInToTwitter(ShareActivity share, String pin) throws Exception {
		share.findViewById(R.id.share_button_twitter).performClick();
		// The Twitter button starts the authorization screen for a result; that Intent is needed
		// later to send the result back.
		Intent toAuth = shadowOf(share).getNextStartedActivityForResult().intent;
		// Discards the same start from the plain started-activity queue, so later checks for "no
		// new screen" see only starts made after sign-in.
		shadowOf(share).getNextStartedActivity();
		AuthorizationTwitterActivity auth = Robolectric.buildActivity(AuthorizationTwitterActivity.class, toAuth).setup().get();
		// The authorization page loads in the background; wait until the WebView has a URL.
		Host.settleUntil(() -> shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		if (pin == null) {
			// With no PIN given, fetches the page the WebView loaded and reads the digits shown in
			// its oauth_pin element.
			InputStream page = new URL(shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl()).openStream();
			Matcher shown = Pattern.compile("oauth_pin\">(\\d+)<").matcher(new String(page.readAllBytes(), "UTF-8"));
			assertTrue(shown.find());
			pin = shown.group(1);
		}
		((EditText) auth.findViewById(R.id.edit_pin)).setText(pin);
		auth.findViewById(R.id.bt_loggin).performClick();
		// The authorization screen finishes once the PIN has been checked, whether it was right or
		// wrong.
		Host.settleUntil(auth::isFinishing);
		assertTrue(auth.isFinishing());
		// Sends the authorization result back to the share screen as Android would, so it can go
		// on to tweet or report the failure.
		shadowOf(share).receiveResult(toAuth, shadowOf(auth).getResultCode(), null);
		Host.settle();
	}

	@Test
	public void twitterSignInByPinFollowsAndTweetsTheSong() throws Exception {
		ShareActivity share = share("Blue Morning", "The Harbour Lights");
		// Counts earlier tweets first, so the new tweet is read by index rather than from an empty
		// list.
		int tweets = Host.twitter.tweets.size();
		signInToTwitter(share, null);
		Host.settleUntil(() -> Host.twitter.tweets.size() > tweets);
		assertEquals("I made a ringtone of Blue Morning by The Harbour Lights http://acmetones.example/ringtones/The+Harbour+Lights/Blue+Morning/",
				Host.twitter.tweets.get(tweets));
		// Signing in also follows the app's account.
		assertTrue(Host.twitter.follows.contains("Acmetones"));
		assertEquals(share.getString(R.string.twitter_successfully_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aStoredAccountTweetsAtOnceAndALongTitleIsCut() throws Exception {
		String title = "A Very Long Song Title That Keeps Going And Going";
		ShareActivity share = share(title, "Delta Lines");
		signInToTwitter(share, null);
		// The stored account from the first sign-in lets the second press tweet without a new
		// sign-in.
		int tweets = Host.twitter.tweets.size();
		share.findViewById(R.id.share_button_twitter).performClick();
		assertNull("no sign-in screen", shadowOf(share).getNextStartedActivity());
		Host.settleUntil(() -> Host.twitter.tweets.size() > tweets);
		// Worked example: the title is 49 characters, so with " by Delta Lines" the text is 64; it
		// is cut to its first 50 (the title and a space) and "..." is added.
		String artistTitle = (title + " by Delta Lines").substring(0, 50) + "...";
		assertTrue(Host.twitter.tweets.get(tweets).startsWith("I made a ringtone of " + artistTitle + " http"));
	}

	@Test
	public void aWrongPinShowsTheProblemAndTweetsNothing() throws Exception {
		ShareActivity share = share("Blue Morning", "The Harbour Lights");
		int tweets = Host.twitter.tweets.size();
		// An empty PIN is refused by the authorization step.
		signInToTwitter(share, "");
		assertEquals(share.getString(R.string.problem_twitter_auth), ShadowToast.getTextOfLatestToast());
		// A failed sign-in stores no Twitter account.
		assertFalse(((Mobile17Application) share.getApplication()).hasTwitter());
		assertEquals(tweets, Host.twitter.tweets.size());
	}

	@Test
	public void facebookSignsInStoresTheTokenAndPostsTheSong() throws Exception {
		ShareActivity share = share("Blue Morning", "The Harbour Lights");
		share.findViewById(R.id.share_button_facebook).performClick();
		// Waits for the Graph post to be recorded, then settles once more so the success dialog is
		// shown.
		Host.settleUntil(() -> !AsyncFacebookRunner.posts.isEmpty());
		Host.settle();
		// Signing in stores the Facebook token on the application.
		assertTrue(((Mobile17Application) share.getApplication()).hasFacebook());
		Bundle post = AsyncFacebookRunner.posts.get(AsyncFacebookRunner.posts.size() - 1);
		assertEquals("me/feed", post.getString("graph_path"));
		assertEquals("http://acmetones.example/ringtones/The+Harbour+Lights/Blue+Morning/", post.getString("link"));
		assertEquals("Blue Morning by The Harbour Lights", post.getString("name"));
		// The caption runs from the start to start plus length: 12.0 + 20.0 = 32.0.
		assertEquals("0:12.0  &#8594; 0:32.0", post.getString("caption"));
		// The picture link is built from the song id, 101.
		assertEquals("http://localhost:18517/api/assets/101/70.png", post.getString("picture"));
		assertEquals(share.getString(R.string.facebook_successfully_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Whether the share screen says the post failed, with no progress dialog left showing. */
	private static boolean failureShown(ShareActivity share) {
		// A progress dialog still showing means the post is still running, so failure is not
		// reported yet.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
		}
		return share.getString(R.string.share_post_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRevokedTwitterAccountOrAnExpiredFacebookSessionSaysThePostFailed() throws Exception {
		Mobile17Application app = (Mobile17Application) RuntimeEnvironment.getApplication();
		// Stores credentials the Twitter service rejects, so the button posts at once and the post
		// fails.
		app.updateTwitterSharedPreferences("revoked", "revoked");
		// An expiry of 1 ms marks the stored Facebook session as already expired.
		app.updateFacebookSharedPreferences("expired", 1L);
		ShareActivity share = share("Blue Morning", "The Harbour Lights");
		share.findViewById(R.id.share_button_twitter).performClick();
		Host.settleUntil(() -> failureShown(share));
		assertTrue(failureShown(share));

		share.findViewById(R.id.share_button_facebook).performClick();
		Host.settleUntil(() -> failureShown(share));
		assertTrue(failureShown(share));
	}

	@Test
	public void startOverClosesEveryScreenAndBackKeepsTheEditorOpen() throws Exception {
		ShareActivity share = share("Blue Morning", "The Harbour Lights");
		share.findViewById(R.id.share_button_start_over).performClick();
		// Start over ends the share screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).get();
		// An export screen receiving RESULT_OK finishes too, so start over closes screen after
		// screen back to home.
		ActivityUtils.dispatchOnActivityResult(export, 100, Activity.RESULT_OK, null);
		assertTrue(export.isFinishing());

		ShareActivity back = share("Blue Morning", "The Harbour Lights");
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key returns its own result code rather than RESULT_CANCELED.
		assertEquals(Constants.RESULT_BACK_FROM_SHARE, shadowOf(back).getResultCode());
		EditSongActivity editor = Robolectric.buildActivity(EditSongActivity.class).get();
		ActivityUtils.dispatchOnActivityResult(editor, 100, Constants.RESULT_BACK_FROM_SHARE, null);
		// The editor stays open on that code so the user can change the clip, but RESULT_ERROR
		// closes it.
		assertFalse(editor.isFinishing());
		ActivityUtils.dispatchOnActivityResult(editor, 100, Constants.RESULT_ERROR, null);
		assertTrue(editor.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivityUtils.dispatchOnActivityResult(home, 100, Constants.RESULT_ERROR, null);
		// Home answers RESULT_ERROR with an error dialog and stays open, since it is the first
		// screen.
		assertEquals(home.getString(R.string.ringtone_creation_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(home.isFinishing());
	}

	@Test
	public void theRatePromptsAnswersSetWhetherToRemind() throws Exception {
		int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE};
		// remind[i] is the expected setting after pressing buttons[i]: later keeps the reminder,
		// while no and rate now clear it.
		boolean[] remind = {false, true, false};
		for (int i = 0; i < buttons.length; i++) {
			// Each round launches home again and turns the reminder on, so a fresh share screen
			// shows the prompt.
			Mobile17Application app = (Mobile17Application) Host.launchHome().getApplication();
			app.setRemindRate(true);
			ShareActivity share = share("Blue Morning", "The Harbour Lights");
			AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(share.getString(R.string.rate_msg, share.getString(R.string.app_name)), shadowOf(rate).getMessage().toString());
			rate.getButton(buttons[i]).performClick();
			Host.settle();
			assertEquals(remind[i], app.getRemindRate());
			Intent market = shadowOf(share).getNextStartedActivity();
			// Only the positive button opens the market, through an ACTION_VIEW Intent.
			assertEquals("only rate now opens the market", i == 2, market != null && Intent.ACTION_VIEW.equals(market.getAction()));
		}
	}
}
