/*
 * Starts the app through Host.launchHome and checks that the home screen shows all five entry
 * buttons, runs with the paid behaviour provider, and hides the ad view.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.version.PaidBehaviorProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	@Test
	public void launcherStartsHomeWithItsButtonsAsThePaidApp() throws Exception {
		Host.setUp();
		HomeActivity home = (HomeActivity) Host.launchHome();
		// Each entry button, and the lock image, must be visible on first start.
		for (int id : new int[] {R.id.home_button_create_ringtone, R.id.home_button_soundcloud,
				R.id.home_button_top_ringtones, R.id.home_button_apps, R.id.lock_img}) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		assertTrue(Services.getBehaviorProvider() instanceof PaidBehaviorProviderImpl);
		// The paid build hides the ad view entirely (GONE) instead of just leaving it blank.
		assertEquals(View.GONE, home.findViewById(R.id.home_ad).getVisibility());
	}
}
