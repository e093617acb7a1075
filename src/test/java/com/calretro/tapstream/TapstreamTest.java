/*
 * Checks that launching the home screen leads the native part to fire the one-time install event,
 * which shows up as a key in the fired-events preferences.
 */
package com.calretro.tapstream;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class TapstreamTest {

	@Test
	public void homeFiresTheInstallEventThroughTheNativePart() throws Exception {
		assertTrue("the native part loaded", Tapstream.loadedLib);
		Tapstream.instance = null; // an earlier test's home screen may have created it
		Host.setUp();
		Activity home = Host.launchHome();
		boolean fired = false;
		// Polls up to 100 times at 20 ms, about two seconds, since the event is not yet marked
		// fired when launchHome returns.
		for (int i = 0; i < 100 && !fired; i++) {
			Thread.sleep(20);
			fired = home.getSharedPreferences("TapstreamSDKFiredEvents", Context.MODE_PRIVATE).contains("android-install");
		}
		assertTrue("the one-time install event was accepted and marked as fired", fired);
	}
}
