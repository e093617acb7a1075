/*
 * startSetup must come first: service is set only when binding succeeds and the service supports
 * v3 in-app items, and every later call reports IABHELPER_SETUP_FAILED while service is null.
 * Query results travel from a worker thread to the listener through handler. A purchase spans two
 * calls: launchPurchaseFlow stores the request code and listener, and handleActivityResult
 * consumes them when the activity's result comes back. dispose unbinds and drops both the service
 * and any pending purchase listener.
 */
package com.renlatia.maketones.android.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service (version 3). It binds to the service, queries
 * what is owned and what the products cost off the UI thread and answers on it, launches the buy
 * flow, and accepts only purchases whose signature verifies against the key it was given.
 */
public class IabHelper {
	/**
	 * Codes of 0 and above come from the store; the negative ones are defined here for failures on
	 * this side of the connection.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SETUP_FAILED = -1007;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private final String signatureBase64;
	/**
	 * Bound to the main looper, so listeners of queryInventoryAsync run on the UI thread whichever
	 * thread posts to it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * Set together with purchaseListener by launchPurchaseFlow and cleared by handleActivityResult
	 * or dispose; a result is claimed only when its code matches and the listener is still set.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context outlives the caller's activity, so the binding and the package
		// name don't depend on that activity staying alive.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Runs on the main thread once binding completes; asInterface gives null for a
				// null binder, which is reported as a setup failure.
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					if (service == null) {
						result = new IabResult(IABHELPER_SETUP_FAILED, "Billing service unavailable");
					} else {
						int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful" : "Billing v3 not supported");
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing");
				}
				// A failed check leaves no service behind, so later calls fail at once with
				// IABHELPER_SETUP_FAILED instead of using a service that said no.
				if (result.isFailure()) service = null;
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, calls fail as not set up until a reconnect runs
				// onServiceConnected again, which also calls the setup listener again.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the intent explicit, so only the store app's service can
		// answer the bind.
		intent.setPackage("com.android.vending");
		// When the bind is refused the listener hears synchronously, before startSetup returns;
		// otherwise it hears later from onServiceConnected.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_SETUP_FAILED, "Billing service unavailable on device"));
		}
	}

	public void dispose() {
		if (serviceConnection != null) {
			// Unbinding only when bound avoids the IllegalArgumentException unbindService throws
			// for a connection it doesn't know.
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
		purchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Passes no extra skus, so querySkuDetails returns at once and only purchases are filled
		// in.
		queryInventoryAsync(true, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult queried;
				try {
					int response = queryPurchases(inventory);
					// Details are asked for only after purchases came back OK; an error code from
					// either step becomes the result's response.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inventory, moreSkus);
					}
					queried = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful" : "Error refreshing inventory");
				} catch (Exception e) {
					// Any exception, including JSONException from a malformed purchase, is
					// reported as IABHELPER_REMOTE_EXCEPTION, and the partly filled inventory
					// still goes to the listener.
					queried = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				// A final copy for the posted runnable, since queried is assigned on two paths.
				final IabResult result = queried;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inventory) throws Exception {
		// Not set up: the same code launchPurchaseFlow gives, reported to the listener like any
		// other failure.
		if (service == null) return IABHELPER_SETUP_FAILED;
		String continueToken = null;
		// The store pages its answer: each call returns a batch plus a continuation token, and the
		// loop asks again with that token until it comes back null or empty.
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A response that says OK but lacks either list is treated as malformed.
			if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < data.size(); i++) {
				// Purchases that fail verification are left out of the inventory and only logged,
				// so callers never see them as owned.
				if (verify(data.get(i), signatures.get(i))) {
					inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				} else {
					logDebug("Purchase signature verification FAILED: " + data.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws Exception {
		// Nothing to look up: success with no call to the service, leaving the inventory's details
		// empty.
		if (moreSkus == null || moreSkus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
		Bundle query = new Bundle();
		// Copied because a Bundle takes only an ArrayList here.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		// Without DETAILS_LIST the store's code is returned, and an OK code with no list becomes
		// IABHELPER_BAD_RESPONSE so it can't pass as success.
		if (!details.containsKey("DETAILS_LIST")) {
			int response = details.getInt("RESPONSE_CODE");
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			// A malformed entry throws JSONException out to the catch in queryInventoryAsync.
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			if (service == null) {
				result = new IabResult(IABHELPER_SETUP_FAILED, "Billing service not set up");
			} else {
				Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// Stored before sending so handleActivityResult can match the answer to this
					// request; the paths that fail before this point store nothing.
					purchaseRequestCode = requestCode;
					purchaseListener = listener;
					// Control passes to the store's screen; its answer arrives later in the
					// activity's onActivityResult, which must hand it to handleActivityResult, so
					// no listener is called now.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item");
			}
		} catch (Exception e) {
			// A missing BUY_INTENT and a failed send both land here as
			// IABHELPER_SEND_INTENT_FAILED.
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e);
		}
		// Every failure path reports synchronously with a null purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Hands the buy flow's result to its listener. Returns false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Before any launch purchaseListener is null, so even a result whose code equals the
		// default 0 is not claimed.
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before notifying, so a second result with the same code is not delivered to the
		// same listener.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A result without RESPONSE_CODE counts as OK, so the outcome then rests on resultCode
		// alone.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Four outcomes: RESULT_OK with store OK must still pass verification; RESULT_OK with a
		// store error, e.g. 4, reports that code as "Problem purchasing item"; a cancel carrying a
		// store error reports that code; a cancel with none is IABHELPER_USER_CANCELLED.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			// Missing data or a missing signature fails the same way as a bad signature, so no
			// unverified Purchase is built here.
			if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
				return true;
			}
			// Purchase throws JSONException when the data has no productId, and that becomes
			// IABHELPER_BAD_RESPONSE.
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
		}
		return true;
	}

	/** Whether signature is the store's SHA1withRSA signature of data under the given key. */
	private boolean verify(String data, String signature) {
		try {
			// The key is decoded on every call; a malformed key makes every check return false
			// through the catch below rather than throwing.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Checks the exact UTF-8 bytes of the string as received, so any change to the JSON
			// text makes verification fail.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (debugLogging) Log.d(TAG, msg);
	}
}
