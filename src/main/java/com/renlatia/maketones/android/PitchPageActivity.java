/*
 * Runs the pitch screen for buying or restoring the "soundcloud" in-app product through IabHelper,
 * and sends any owned purchase to the makeTones API to be recorded. onCreate starts billing setup,
 * which runs asynchronously. When setup succeeds, an inventory query runs and its listener fills
 * in the price, records ownership, marks billing ready and caches the enabled flag through
 * Billing. The buy and restore buttons do nothing until that first query has completed. A finished
 * purchase, or a restore that finds the item, goes through saveInAppPurchase, whose
 * InAppPurchaseImpl callback stores an alert on the application object and finishes the activity.
 * Cancelling, or a failed inventory query, leads to ShareActivity or back to the caller, depending
 * on the transfer parameter.
 */
package com.renlatia.maketones.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.model.InAppPurchase;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.IabHelper;
import com.renlatia.maketones.android.utils.IabResult;
import com.renlatia.maketones.android.utils.Inventory;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.Purchase;
import com.renlatia.maketones.android.utils.SkuDetails;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;

import java.util.Arrays;

/**
 * Activity to validate in app purchase 
 */
public class PitchPageActivity extends TrackedActivity {

    /**
     * Holds the activity so the anonymous listeners and the inner class can use it as a Context
     * without qualifying this.
     */
    private Activity activity = this;

    // the logging tag
    private static String TAG = "mobile17_IAB";
    /**
     * Stays false until an inventory query succeeds and is never set back to false. The buy and
     * restore handlers check it, so nothing is launched before billing has answered once.
     */
    private boolean iabRequestComplete = false;

    // An enclosed class that saves the in-app purchase with the api.
    private InAppPurchaseImpl inAppPurchaseObj;

    // The in/out param determined by where the Activity got created.
    private String transferParam;

    // Progress dialog used to show messages to the user.
    private ProgressDialog progress;

    // The helper object
    private IabHelper iabHelper;

    // The generated payload to validate the in-app selection.
    private String payload;

    // Set to true if soundcloud is enabled and purchased
    private boolean isSoundcloudEnabled;

    // Holds the price of the soundcloud product
    private String soundcloudPrice;

    // Reference to the Make Tones Buy Button.
    private Button buyButton;

    // Whether a restore was attempted
    private boolean isAttemptingRestore;

    // Whether a restore is in progress.
    private boolean isRestoreInProgress;

    // In-app listener to track inventory query completion
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = generateInventoryListener();

    /**
     * Sets up the billing helper, the buttons and the window format
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.pitch_page);

        // see if a transferParam was passed in
        Bundle extras = getIntent().getExtras();
        // Extras may be missing when the activity starts without a bundle. transferParam then
        // stays null, and transferActivities returns to the caller.
        if(extras != null) {
            if(extras.containsKey(Constants.PITCH_PAGE_TRANSFER_PARAM)) {
                transferParam = extras.getString(Constants.PITCH_PAGE_TRANSFER_PARAM);
            }
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        iabHelper = new IabHelper(this, Billing.getPubKey());
        iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // When setup fails, the callback returns without querying. iabRequestComplete
                // stays false, the buttons stay inert, and the progress dialog from the end of
                // onCreate is not dismissed by this path.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                String[] additionalSkuList = {"soundcloud"};

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The true argument asks for item details as well as purchases, and the extra SKU
                // list names "soundcloud" so its price comes back in the inventory. The later
                // restore query uses the shorter overload.
                iabHelper.queryInventoryAsync(true, Arrays.asList(additionalSkuList), mGotInventoryListener);
            }
        });

        // Log an event when this page is viewed
        FlurryAgent.logEvent("Viewed_Page_Pitch_Page");

        // When the cancel button is pushed transfer to the appropriate activity
        Button cancelButton = (Button) this.findViewById(R.id.pitch_page_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Log the cancel
                FlurryAgent.logEvent("User_Chose_To_Cancel_Soundcloud_Purchase");
                transferActivities();
            }
        });

        buyButton = (Button) this.findViewById(R.id.pitch_page_button_buy);

        // Purchase Flow
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pV) {
                // Log the purchase
                FlurryAgent.logEvent("User_Chose_To_Purchase_Soundcloud");

                // Taps that come before the first successful inventory query are logged and
                // otherwise ignored.
                if(iabRequestComplete) {
                    // Purchasing SoundCloud
                    onSoundcloudPurchaseClicked();
                }
            }
        });

        // This runs before any query returns, so soundcloudPrice is still null here. The inventory
        // listener formats the label again once it has a price.
        String buyStr = String.format(getString(R.string.soundcloud_purchase_dialog_yes),
                soundcloudPrice);
        buyButton.setText(buyStr);

        // Restore Flow
        Button restoreButton = (Button) this.findViewById(R.id.pitch_page_button_restore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Log the restore
                FlurryAgent.logEvent("User_Chose_To_Restore_Soundcloud_Purchase");

                // isAttemptingRestore makes the inventory listener take the restore branch and is
                // cleared there. isRestoreInProgress lasts until the API callback, where it picks
                // the "restored" alert over the "success" one.
                if(iabRequestComplete) {
                    // Track that a restore is requested.
                    setAttemptingRestore(true);
                    setRestoreInProgress(true);
                    triggerQueryInventoryAsync();
                }
            }
        });

        // The dialog stays up until the inventory listener calls hideProgress after a successful
        // query.
        showProgress();
    }

    /**
     * Builds the one listener that both the first query and the restore queries share. The field
     * initializer calls it while the activity object is being constructed, before onCreate.
     */
    private IabHelper.QueryInventoryFinishedListener generateInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");

                // On failure, the alert id is stored on the application object instead of being
                // shown in a dialog, and the activity leaves through transferActivities.
                if (result.isFailure()) {
                    FlurryAgent.logEvent("Billing_Error_Failed_to_Query_Inventory");
                    Log.d(TAG, "Failed to query inventory: " + result);

                    ((Mobile17Application)activity.getApplication()).setIabAlert(R.string.soundcloud_purchase_error_store);
                    transferActivities();
                    return;
                }

                SkuDetails soundcloudDetails = inventory.getSkuDetails("soundcloud");
                // The label is rewritten only when item details came back. Otherwise the button
                // keeps its earlier text.
                if(soundcloudDetails != null) {
                    soundcloudPrice = soundcloudDetails.getPrice();

                    String buyStr = String.format(getString(R.string.soundcloud_purchase_dialog_yes),
                            soundcloudPrice);
                    buyButton.setText(buyStr);
                }

                Log.d(TAG, "Query inventory was successful.");

                // Check whether the soundcloud item is owned
                Purchase soundCloudPurchase = inventory.getPurchase("soundcloud");
                // Ownership depends only on whether a purchase record is present. No payload check
                // is made on this path.
                isSoundcloudEnabled = (soundCloudPurchase != null);

                Log.d(TAG, "User is " + (isSoundcloudEnabled ? "SOUNDCLOUD ENABLED" : "NOT SOUNDCLOUD ENABLED"));
                Log.d(TAG, "Initial inventory query finished.");

                // Notify on completion
                iabRequestComplete = true;

                // If a user attempted a restore
                if(isAttemptingRestore) {
                    // A restore that finds the item takes the same save path as a fresh purchase.
                    // If the item isn't owned, an alert dialog is shown and the user stays on this
                    // page.
                    if(isSoundcloudEnabled) {
                        // Grab the saved in-app purchase
                        String orderId = soundCloudPurchase.getOrderId();
                        String productId = soundCloudPurchase.getSku();
                        String jsonData = soundCloudPurchase.getOriginalJson();
                        String signature = soundCloudPurchase.getSignature();

                        // Http api submit the purchase verification
                        saveInAppPurchase(orderId, productId, jsonData, signature);
                    } else {
                        alert(activity.getString(R.string.soundcloud_purchase_error_restore));
                    }
                    // Cleared so that later queries don't repeat the restore handling.
                    setAttemptingRestore(false);
                }

                // Cache whether soundcloud is enabled
                if(isSoundcloudEnabled) {
                    // Written on every successful query. A purchase that is no longer in the
                    // inventory turns the cached flag back off.
                    Billing.setCachedSoundcloudEnabled(activity, true);
                } else {
                    Billing.setCachedSoundcloudEnabled(activity, false);
                }

                hideProgress();
            }
        };
    }

    /*
     * Will show loading
     */
    private void showProgress() {
        // Each call creates a new dialog and replaces the stored reference.
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.sending));
        progress.show();
    }

    /*
     * Will hide loading
     */
    private void hideProgress() {
        // The null check and the reset to null make repeated calls harmless. Only the first call
        // after showProgress dismisses anything.
        if(progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results from the purchase flow launched with request code 10001 are handled by
        // IabHelper. Any other result, such as one from the ShareActivity started for
        // NEXT_STEP_REQUEST, goes to ActivityUtils.
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        } else {
            ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * On destroy remember to dispose of the billing helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        // Releases the billing helper once the activity is gone.
        dispose();
    }

    /**
     * Dispose of the billing helper
     */
    public void dispose() {
        if (iabHelper != null) iabHelper.dispose();
    }
    
    /**
     * A simple helper for returning to the home screen
     */
    private void goToHome() {
		Intent resultIntent = new Intent();
		// The caller always gets RESULT_OK with an empty intent, whatever the outcome. Success or
		// error is carried by the alert id stored on the application object.
		setResult(RESULT_OK, resultIntent);
		this.finish();
    }
    
    /**
     * Transfers the pages
     */
    private void transferActivities() {
        // transfer to the share page
        if(transferParam != null && transferParam.equals("ShareActivity")) {
            // Only the exact value "ShareActivity" routes here; null or any other value returns to
            // the caller. The original data URI and extras are passed on. Extras are known to
            // exist because transferParam was read from them.
            Intent intent = new Intent(this, ShareActivity.class);
            intent.setData(getIntent().getData());
            intent.putExtras(getIntent().getExtras());
            // This activity stays open underneath and gets the share screen's result through
            // onActivityResult.
            startActivityForResult(intent, Constants.NEXT_STEP_REQUEST);
        } else {
            goToHome();
        }    	
    }

    /**
     * Calls the makeTones service to perform the save
     * @param orderId
     * @param productId
     * @param jsonData
     * @param signature
     */
    private void saveInAppPurchase(String orderId, String productId, String jsonData, String signature) {
        // With no connectivity, the purchase is only logged and nothing is sent.
        if (NetUtils.hasConnectivity(activity, true)) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.show();
            // One delegate is reused across calls. Each call gives it the dialog shown for that
            // request, so the callback dismisses the right one.
            if(inAppPurchaseObj == null) {
                inAppPurchaseObj = new InAppPurchaseImpl();
            }
            inAppPurchaseObj.setProgressDialog(progressDialog);
            // A NullPointerException from the service lookup or call is only logged.
            try {
                // make the actual api call with the purchase api
                Services.getMakeTonesAPI().saveInAppPurchase(inAppPurchaseObj, orderId, productId, jsonData,
                        signature, transferParam);
            } catch (java.lang.NullPointerException e) {
                Log.d(TAG, "Failed to hit API to save in-app purchase NullPointerException.");
            }
        } else {
            Log.d(TAG, "Failed to hit API to save in-app purchase no network connectivity.");
        }
    }

    /*
     * This will execute an alert dialog with the given message
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        // A null listener means OK just dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.e(TAG, "**** ALERT: " + message);
        bld.create().show();
    }

    public void onSoundcloudPurchaseClicked() {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        // the payload is checked against the purchase response to verify that it is authentic
        payload = Billing.generateRandomString();

        // Request code 10001 brings the result back through onActivityResult into
        // iabHelper.handleActivityResult, which then calls mPurchaseFinishedListener.
        iabHelper.launchPurchaseFlow(this, "soundcloud", 10001,
                				mPurchaseFinishedListener, payload);

    }

    private boolean verifyDeveloperPayload(Purchase p) {
        Log.d(TAG, "returned payload: " + p.getDeveloperPayload() + ", should match: " + payload);
        // Passes only on an exact string match with the payload sent when the purchase flow was
        // launched.
        return payload.equals(p.getDeveloperPayload());
    }

    /**
     * Contained class that receives the result of the save api call.
     */
    private class InAppPurchaseImpl implements APIDelegate<InAppPurchase> {
        private ProgressDialog progressDialog;

        /**
         * Dismisses the dialog from saveInAppPurchase and picks the restored or success alert from
         * isRestoreInProgress. It then clears that flag and returns to the caller, where the
         * stored alert is carried.
         */
        public void onResults(InAppPurchase results) {
            progressDialog.dismiss();
            isSoundcloudEnabled = true;

            if(isRestoreInProgress) {
                ((Mobile17Application)activity.getApplication()).setIabAlert(R.string.soundcloud_purchase_restored);
            } else {
                ((Mobile17Application)activity.getApplication()).setIabAlert(R.string.soundcloud_purchase_success);
            }

            isRestoreInProgress = false;
            goToHome();
        }

        /**
         * On error, the dialog is dismissed and the error logged. No alert is stored and the
         * activity stays open.
         */
        public void onError(Throwable error) {
            progressDialog.dismiss();
            isSoundcloudEnabled = true;
            isRestoreInProgress = false;
            Log.d(TAG, "Exception saving in-app purchase: " + error.toString());
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }
    }

    // Queries the items we own again
    public void triggerQueryInventoryAsync() {
        // Uses the same listener as the first query. If item details don't come back, the listener
        // leaves the price label as it was.
        iabHelper.queryInventoryAsync(mGotInventoryListener);
    }

    // Update the restore parameter
    public void setRestoreInProgress(boolean restoreInProgress) {
        isRestoreInProgress = restoreInProgress;
    }

    // Update the attempting parameter
    public void setAttemptingRestore(boolean attemptingRestore) {
        isAttemptingRestore = attemptingRestore;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // 0 means no error, otherwise the string resource of the alert
            int errorAlert = 0;

            // 7: item already owned
            if(result.getResponse() == 7) {
                FlurryAgent.logEvent("Billing_Error_Already_Owned");
                isSoundcloudEnabled = true;
                errorAlert = R.string.soundcloud_purchase_error_owned;
            }
            // 4: item unavailable
            if(errorAlert == 0 && result.getResponse() == 4) {
                FlurryAgent.logEvent("Billing_Error_Item_Unavailable");
                errorAlert = R.string.soundcloud_purchase_error_unavailable;
            }
            // 5: developer error
            if(errorAlert == 0 && result.getResponse() == 5) {
                FlurryAgent.logEvent("Billing_Error_Developer_Error");
                errorAlert = R.string.soundcloud_purchase_error_developer;
            }
            // 6: general error
            if(errorAlert == 0 && result.getResponse() == 6) {
                FlurryAgent.logEvent("Billing_Error_Result_Error");
                errorAlert = R.string.soundcloud_purchase_error_general;
            }
            // Any other failure, including one not matched above, is reported with the cancelled
            // message.
            if(errorAlert == 0 && result.isFailure()) {
                FlurryAgent.logEvent("Billing_Error_Cancelled");
                errorAlert = R.string.soundcloud_purchase_error_cancelled;
            }
            // The payload check runs last, only when no error has been found so far.
            if(errorAlert == 0 && !verifyDeveloperPayload(purchase)) {
                FlurryAgent.logEvent("Billing_Error_Wrong_Payload");
                errorAlert = R.string.soundcloud_purchase_error_authenticity;
            }

            // Any error stores its alert and returns to the caller. On success, the enabled flag
            // is cached at once, before the server save is confirmed. A successful purchase of any
            // other SKU changes nothing.
            if (errorAlert != 0) {
                ((Mobile17Application)activity.getApplication()).setIabAlert(errorAlert);
                goToHome();
            } else if (purchase.getSku().equals("soundcloud")) {
                Billing.setCachedSoundcloudEnabled(activity, true);

                // Grab the saved in-app purchase
                String orderId = purchase.getOrderId();
                String productId = purchase.getSku();
                String jsonData = purchase.getOriginalJson();
                String signature = purchase.getSignature();

                // Http api submit the purchase verification
                saveInAppPurchase(orderId, productId, jsonData, signature);
            }
        }
    };
}
