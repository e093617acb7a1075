/*
 * Stand-in for Google Play's in-app billing service (version 3), a billing service: it answers
 * unpaid. Billing is supported, the products it sells have prices, nothing is owned, and a buy
 * intent leads to a store screen that never completes a purchase as paid. Only a test's own call
 * to reportOwnedPurchase makes it list an owned purchase, whose signature is not the store's and
 * so fails the app's check. Written for this project from IabHelper's calls.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {
	/** What the store sells: sku -> price. */
	private static final Map<String, String> PRICES = Collections.singletonMap("soundcloud", "$0.99");

	private final Context context;
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	public BillingService(Context context) {
		this.context = context;
	}

	/** For tests only: list a purchase of sku as owned, signed with a signature that is not the store's. */
	public void reportOwnedPurchase(String sku) throws JSONException {
		ownedData.add(new JSONObject().put("orderId", "standin-order-" + ownedData.size()).put("productId", sku)
				.put("purchaseState", 0).put("developerPayload", "").toString());
		ownedSignatures.add("bm90IHRoZSBzdG9yZSdzIHNpZ25hdHVyZQ==");
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (PRICES.containsKey(sku)) {
					// Each entry holds only productId, type and price, where Google Play's entries
					// also give title, description and more.
					details.add(new JSONObject().put("productId", sku).put("type", "inapp").put("price", PRICES.get(sku)).toString());
				}
			}
		} catch (JSONException e) {
			answer.putInt("RESPONSE_CODE", 6);
			return answer;
		}
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!PRICES.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 4);
			return answer;
		}
		Intent storeScreen = new Intent("standin.BILLING_PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, storeScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** The store screen's answer to a buy intent: the user could not pay, so nothing was bought. */
	public static Intent unpaidResult() {
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		// Google Play fills this list with each owned purchase's sku, in the same order as the
		// data list; this stub leaves it empty even after reportOwnedPurchase has added purchases.
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
		return answer;
	}
}
