/*
 * Drives the buy and restore flows through the real activities under Robolectric, starting each
 * test from a fresh home screen from Host. Answers from the store's screen are injected with
 * callOnActivityResult under Constants.IN_APP_REQUEST_CODE, Host.billing controls what the billing
 * service reports as owned, and alerts are read from the latest dialog.
 */
package com.renlatia.maketones.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BillingService;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = (HomeActivity) Host.launchHome();
	}

	private PitchPageActivity pitchPage() throws Exception {
		PitchPageActivity pitch = Robolectric.buildActivity(PitchPageActivity.class).setup().get();
		// Host.settle runs before the page is used, as after every step here that starts billing
		// work.
		Host.settle();
		return pitch;
	}

	/** Taps buy and answers the store's screen with the given result. */
	private void buy(PitchPageActivity pitch, int resultCode, Intent answer) {
		pitch.findViewById(R.id.pitch_page_button_buy).performClick();
		// The buy click must have launched the store's intent sender under the app's request code;
		// otherwise handleActivityResult would not claim the injected answer.
		assertEquals(Constants.IN_APP_REQUEST_CODE, shadowOf(pitch).getLastIntentSenderRequest().requestCode);
		shadowOf(pitch).callOnActivityResult(Constants.IN_APP_REQUEST_CODE, resultCode, answer);
	}

	private static String latestAlert() {
		// String.valueOf turns the dialog's CharSequence message into a String for assertEquals.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void buyingFromHomeStaysUnpaidAndShowsTheStoresAnswerOnce() throws Exception {
		home.findViewById(R.id.home_button_soundcloud).performClick();
		// Home opens the pitch page for a result, and the same intent builds the page so that home
		// can receive its result below.
		Intent toPitch = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(PitchPageActivity.class.getName(), toPitch.getComponent().getClassName());
		PitchPageActivity pitch = Robolectric.buildActivity(PitchPageActivity.class, toPitch).setup().get();
		Host.settle();
		assertEquals("Buy for $0.99", ((Button) pitch.findViewById(R.id.pitch_page_button_buy)).getText().toString());

		// A cancel reaches handleActivityResult's cancel branches; the page is expected to finish
		// and home to show the cancelled alert.
		buy(pitch, Activity.RESULT_CANCELED, BillingService.unpaidResult());
		assertTrue(pitch.isFinishing());
		shadowOf(home).receiveResult(toPitch, shadowOf(pitch).getResultCode(), null);
		assertEquals(home.getString(R.string.soundcloud_purchase_error_cancelled), latestAlert());
		// Once home has shown the alert, the stored alert id is back to 0, so it would not show a
		// second time.
		assertEquals(0, ((Mobile17Application) home.getApplication()).getIabAlert());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lock_img).getVisibility());
		assertFalse(Billing.getCachedSoundcloudEnabled(home));
	}

	@Test
	public void eachStoreErrorCodeLeadsHomeWithItsAlert() throws Exception {
		// Store codes 4 to 7, each paired with the alert string the app is expected to pick.
		int[][] codes = {{4, R.string.soundcloud_purchase_error_unavailable}, {5, R.string.soundcloud_purchase_error_developer},
				{6, R.string.soundcloud_purchase_error_general}, {7, R.string.soundcloud_purchase_error_owned}};
		for (int[] code : codes) {
			PitchPageActivity pitch = pitchPage();
			// RESULT_OK with a store error code takes the "Problem purchasing item" branch, which
			// carries the code on to the app's choice of alert.
			buy(pitch, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", code[0]));
			assertEquals(code[1], ((Mobile17Application) pitch.getApplication()).getIabAlert());
			assertTrue(pitch.isFinishing());
		}
	}

	@Test
	public void aPurchaseWhoseSignatureFailsIsNeverOwned() throws Exception {
		PitchPageActivity pitch = pitchPage();
		// Well-formed purchase JSON with a signature that verify is expected to reject, so the
		// verification-failed path runs.
		buy(pitch, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"productId\":\"soundcloud\",\"developerPayload\":\"x\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "bm90IHNpZ25lZA=="));
		// The test expects the verification failure to surface as the cancelled alert.
		assertEquals(R.string.soundcloud_purchase_error_cancelled, ((Mobile17Application) pitch.getApplication()).getIabAlert());

		// Now the service lists the product as owned; restoring goes through queryPurchases, which
		// keeps only verified purchases, and the test expects nothing restored and the cache still
		// off.
		Host.billing.reportOwnedPurchase("soundcloud");
		PitchPageActivity restoring = pitchPage();
		restoring.findViewById(R.id.pitch_page_button_restore).performClick();
		Host.settle();
		assertEquals(restoring.getString(R.string.soundcloud_purchase_error_restore), latestAlert());
		assertFalse(Billing.getCachedSoundcloudEnabled(restoring));
	}

	@Test
	public void restoreWithNothingOwnedSaysSo() throws Exception {
		PitchPageActivity pitch = pitchPage();
		pitch.findViewById(R.id.pitch_page_button_restore).performClick();
		Host.settle();
		assertEquals(pitch.getString(R.string.soundcloud_purchase_error_restore), latestAlert());
	}

	@Test
	public void aNullBinderFailsSetupAndBuyDoesNothing() throws Exception {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding now yields a null binder, which startSetup turns into a setup failure.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "standin.BillingService"), null);
		PitchPageActivity pitch = pitchPage();
		pitch.findViewById(R.id.pitch_page_button_buy).performClick();
		// With no service, launchPurchaseFlow reports failure without sending an intent, and the
		// page stays open.
		assertNull(shadowOf(pitch).getLastIntentSenderRequest());
		assertFalse(pitch.isFinishing());
	}
}
