/*
 * Holds app-wide services in static fields: the behavior provider, the API client, a device
 * seek-accuracy flag and the install tracker. initServices must run first with the main activity,
 * since later calls read the stored activity and provider. The ad helpers hide the ad layout for a
 * paid app and otherwise insert a banner; the admob path stores the activity and layout on the
 * application and reads them back through a throwaway Services instance.
 */
package com.renlatia.maketones.android.services;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.millennialmedia.android.MMAdView;
import com.renlatia.maketones.android.Mobile17Application;
import com.renlatia.maketones.android.R;
import com.renlatia.maketones.android.api.APICredentialsDelegate;
import com.renlatia.maketones.android.api.APIDelegate;
import com.renlatia.maketones.android.api.MakeTonesAPI;
import com.renlatia.maketones.android.api.impl.AsyncMakeTonesAPI;
import com.renlatia.maketones.android.utils.NetUtils;
import com.renlatia.maketones.android.utils.audio.SeekTest;
import com.renlatia.maketones.android.version.BehaviorProvider;
import com.mobileapptracker.MobileAppTracker;
import com.tapfortap.AdView;

/**
 * Services singleton-ish
 *
 */
public class Services {
	private static Activity mainActivity;
	private static BehaviorProvider behaviorProvider;
	private static MakeTonesAPI makeTonesAPI;
	/**
	 * Volatile because the seek test writes it from its own thread; it reads false until that test
	 * finishes.
	 */
	private static volatile boolean deviceCanSeek = false;
	
	/**
	 * Initialize singleton services.
	 */
	public static void initServices(Activity mainActivity) {
		// Stored first because initializeBehaviorProvider reads its class-name string resource
		// from this activity.
		Services.mainActivity = mainActivity; 
		initializeBehaviorProvider();
		// Runs after the provider is set because it passes the provider's trial parameter to the
		// API client.
		initializeAPI(mainActivity);
		initializeSeekTest(mainActivity);
		initializeMobileAppTracking(mainActivity);
	}

	private static void initializeBehaviorProvider() {
		if ( behaviorProvider == null ) {
			try {
				// The class named in the defaultBehaviorProvider string resource is created by
				// reflection, so it needs a public no-argument constructor; any failure stops
				// startup as a RuntimeException.
				behaviorProvider = (BehaviorProvider)Class.forName(mainActivity.getString(R.string.defaultBehaviorProvider)).newInstance();
				behaviorProvider.setContext(mainActivity);
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}
	
	private static void initializeSeekTest(final Context context) {
		// Runs off the calling thread so the test does not block startup; the result lands in
		// deviceCanSeek.
		new Thread() {
			public void run() {
				deviceCanSeek = SeekTest.CanSeekAccurately(context.getSharedPreferences(
						"SeekPrefs", Context.MODE_PRIVATE));
			}
		}.start();		
	}
	
	private static void initializeAPI(Context context) {
   	  // Built only once; later calls keep the first client.
   	  if ( makeTonesAPI == null ) {
    	 TelephonyManager telephonyManager = (TelephonyManager)context
    			 .getSystemService(Context.TELEPHONY_SERVICE);
    	 String udid = telephonyManager.getDeviceId();
      	 // The context must implement APICredentialsDelegate, and also APIDelegate when a session
      	 // is set below.
      	 APICredentialsDelegate apiCredentialsDelegate = (APICredentialsDelegate)context;
    	 makeTonesAPI = new AsyncMakeTonesAPI(context,
    			context.getString(R.string.apiUser), 
    			context.getString(R.string.apiPassword),
    			apiCredentialsDelegate,
    			udid, //TelephonyManager.getDeviceId - UDID
    			behaviorProvider.getTrialParameter());
    	 // A session is set only when a network is connected; a roaming network counts.
    	 if ( NetUtils.hasConnectivity(context, true) ) {
    		makeTonesAPI.setSession((APIDelegate)apiCredentialsDelegate); 
    	 }
      }
	}
	
	public static MakeTonesAPI getMakeTonesAPI() {
		return makeTonesAPI;
	}

	public static BehaviorProvider getBehaviorProvider() {
		if ( behaviorProvider == null ) {
			try {
				// Same lazy creation as initializeBehaviorProvider, but a failure here is
				// swallowed and the field stays null, which is then returned.
				behaviorProvider = (BehaviorProvider)Class.forName(mainActivity.getString(R.string.defaultBehaviorProvider)).newInstance();
				behaviorProvider.setContext(mainActivity);
			} catch (Throwable t) {
			}
		}
		return behaviorProvider;
	}

	public static boolean getDeviceCanSeek() {
		return deviceCanSeek;
	}
        
	public static void initializeMobileAppTracking(Activity mainActivity) {
                Mobile17Application application = (Mobile17Application)mainActivity.getApplication();

                //MobileAppTracking
                application.setMobileAppTrackerState(new MobileAppTracker(mainActivity.getBaseContext()));

	}

        public static void trackInstall(Activity mainActivity) {
                Mobile17Application application = (Mobile17Application)mainActivity.getApplication();
                // The tracker exists only after initializeMobileAppTracking has run for this
                // application.
                MobileAppTracker tracker = application.getMobileAppTrackerState();
                // A paid app also records revenue; each branch starts conversion tracking with its
                // own goal id.
                if(Services.getBehaviorProvider().isPaidApp()){
         	   tracker.setRevenue("0.99");
         	   MMAdView.startConversionTrackerWithGoalId(mainActivity, "18605" );
         	   
            } else {
           	   MMAdView.startConversionTrackerWithGoalId(mainActivity, "18606" );
         	   
            }
            tracker.trackInstall();        
        }
        
        public static void callJustTapForTap(Activity mainActivity, LinearLayout adsLayout){
                try {
        	   	   	if(Services.getBehaviorProvider().isPaidApp()){
                 	   adsLayout.setVisibility(View.GONE);       			
                    } else {
                   	   AdView adView = new AdView(mainActivity);

           				int px = mainActivity.getResources().getDisplayMetrics().widthPixels;
           				// Banner height is 50 scaled by screen width over 320; a 720-pixel-wide
           				// screen gives 50 * 2.25 = 112.
           				int density320 = (int) (50 * (px / 320d));
           				
           				RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(px, density320);
           				adView.setLayoutParams(params);
           				// Clearing first keeps repeated calls from stacking banners in the layout.
           				adsLayout.removeAllViewsInLayout();
           				adsLayout.addView(adView);
            	   	   
                 	   
                    }   
                }catch(NullPointerException e){
    			} 
        	   
        }
        
        /**
         * Must be set before admob runs; generateAdIfIsNecessary does this.
         */
        public Activity adActivity;

        public void admob() {
        	
            // Both values are read from the application, where generateAdIfIsNecessary stores them
            // just before calling this.
            Activity adMobActivity = ((Mobile17Application)adActivity.getApplication()).getAdActivity();
            LinearLayout adLayout = ((Mobile17Application)adActivity.getApplication()).getAdLayout();
        		
            com.google.ads.AdView adView = new com.google.ads.AdView(adMobActivity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        	    	
        	adLayout.addView(adView);
        	adView.loadAd(new AdRequest());
        
        }

        
        public static void generateAdIfIsNecessary(Activity mainActivity, LinearLayout adsLayout){
        	
        	   try{
                 // A paid app only hides the layout and creates no banner.
                 if(Services.getBehaviorProvider().isPaidApp()){
              	   adsLayout.setVisibility(View.GONE);        			
                 } else {
                	 Services admobSync = new Services();
                	 admobSync.adActivity = mainActivity;
                     Mobile17Application application = (Mobile17Application)mainActivity.getApplication();
                     application.setAdLayout(adsLayout);
                     application.setAdActivity(mainActivity);
                     admobSync.admob();
                 }    
            }catch(NullPointerException e){
			}          
        	
        }
        
}
