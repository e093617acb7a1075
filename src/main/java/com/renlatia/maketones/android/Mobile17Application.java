package com.renlatia.maketones.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;
import com.google.ads.InterstitialAd;
import com.greystripe.android.sdk.GSSDK;
import com.renlatia.maketones.android.model.SoundcloudResult;
import com.mobileapptracker.MobileAppTracker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class Mobile17Application extends Application {
	
	// Setting containing all preferences for the application
	public static String APPLICATION_PREFERENCES = "app_mobile17";
	private  SharedPreferences sharedPreferences;
	
	private static final String
	
	// Application keys
	TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY",
	TWITTER_CONSUMER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET",
	
	// Preferences keys 
	SHAREDPREFERENCE_FACEBOOK_ACCESS_TOKEN = "access_facebook_token",
	SHAREDPREFERENCE_FACEBOOK_ACCESS_EXPIRES = "access_facebook_expires",
	
	SHAREDPREFERENCE_TWITTER_AUTH_KEY = "twitter_auth_key",
	SHAREDPREFERENCE_TWITTER_AUTH_SECRET_KEY = "twitter_auth_secret_key",
	
	SHAREDPREFERENCE_REMIND_RATE = "remind_rate",
	SHAREDPREFERENCE_NOTIFICATION_LENGTH = "notification_length";
	
	// Store singleton facebook data
	private Facebook facebook;
	private Twitter twitter;
	private RequestToken requestToken;
	/**
	 * This is set in onCreate, and getAppContext returns null before that has run.
	 */
	private static Context context;
	
	// Store result of billing service
	private Billing billing;
	
	private int iabAlert;
	
	// Store current media player streaming song
	private MediaPlayer mediaPlayer;
	
	// Soundcloud result
	public SoundcloudResult lastPreviewedTrack;
	
	// Ads state
	private boolean isSoundcloudEnabled;
	/**
	 * Both weights start at 0 until a setter is called.
	 */
	private int appWallWeight = 0;
	private int interstitialWeight = 0;
	
	private InterstitialAd adMobInterstitial;
	private GSSDK greystripeSDK;
	
	private LinearLayout adLayout;
	private Activity adActivity;
	
	private MobileAppTracker mobileAppTracker;	
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
	}
	
	/**
	 * Return application's context
	 * @return
	 */
	public static Context getAppContext(){
		return context;
	}
	
	/**
	 * Return the alert to be shown in case of failed IAB
	 * @return
	 */
	public int getIabAlert() {
		return iabAlert;
	}

	public void setIabAlert(int iabAlert) {
		this.iabAlert = iabAlert;
	}

	/**
	 * Return billing object
	 * @return
	 */
	public Billing getBilling(){
		return billing;
	}
	
	/**
	 * Set billing information
	 * @param billing
	 */
	public void setBilling(Billing billing) {
		this.billing = billing;
	}

	/**
	 * If soundcloud service is enabled
	 * @return
	 */
	public boolean isSoundcloudEnabled() {
		return isSoundcloudEnabled;
	}

	public void setSoundcloudEnabled(boolean isSoundcloudEnabled) {
		this.isSoundcloudEnabled = isSoundcloudEnabled;
	}

	/**
	 * Get app wall weight
	 * @return
	 */
	public int getAppWallWeight() {
		return appWallWeight;
	}

	public void setAppWallWeight(int appWallWeight) {
		this.appWallWeight = appWallWeight;
	}

	/**
	 * Get interstitial weight
	 * @return
	 */
	public int getInterstitialWeight() {
		return interstitialWeight;
	}

	public void setInterstitialWeight(int interstitialWeight) {
		this.interstitialWeight = interstitialWeight;
	}
	
	/**
	 * Set return interstitial ads
	 * @param i
	 */
	public void setAdMobInterstitial(InterstitialAd i){
		adMobInterstitial = i;
	}
	
	public InterstitialAd getAdMobInterstitial(){
		return adMobInterstitial;
	}

	/**
	 * Return MobileAppTracker state
	 * @return
	 */
	public MobileAppTracker getMobileAppTrackerState() {
		return mobileAppTracker;
	}

	/**
	 * Set MobileAppTracker initial state
	 * @param mobileAppTracker
	 */
	public void setMobileAppTrackerState(MobileAppTracker mobileAppTracker) {
		this.mobileAppTracker = mobileAppTracker;
	}

	/**
	 * Return layout where ads are stored
	 * @return
	 */
	public LinearLayout getAdLayout() {
		return adLayout;
	}

	public void setAdLayout(LinearLayout adLayout) {
		this.adLayout = adLayout;
	}

	/**
	 * Return the Activity containing an ad
	 * @return
	 */
	public Activity getAdActivity() {
		return adActivity;
	}

	public void setAdActivity(Activity adActivity) {
		this.adActivity = adActivity;
	}
	
	/**
	 * Get Greystripe Ad instance
	 * @return
	 */
	public GSSDK getGreystripeSDK() {
		return greystripeSDK;
	}
	
	public void setGreystripeSDK(GSSDK greystripeSDK) {
		this.greystripeSDK = greystripeSDK;
	}

	/**
	 * Stop playing a sound from SoundCloud
	 */
	public void stopTrackStreaming(){
		// A null player means nothing is streaming or it was already stopped and released, so
		// repeat calls are harmless.
		if (mediaPlayer==null)
			return;
		
		// The player is stopped only while playing and is then always released. If stop or release
		// throws, release is tried once more with its own error ignored, and the field is still
		// cleared.
		try {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
			try {
				mediaPlayer.release();
			} catch (Exception ee) {
			}
			mediaPlayer = null;
		}
		// Clearing the field makes the next call return early, and getMediaPlayer then returns
		// null.
		mediaPlayer = null;
	}
	
	/**
	 * Return media player instance
	 * @return
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	/**
	 * Set media player
	 * @param mediaPlayer
	 */
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Get last previewed track
	 * @return
	 */
	public SoundcloudResult getLastPreviewedTrack() {
		return lastPreviewedTrack;
	}

	/**
	 * Store last previewed track
	 * @param soundcloudResult
	 */
	public void setLastPreviewedTrack(SoundcloudResult soundcloudResult) {
		this.lastPreviewedTrack = soundcloudResult;
	}

	/**
	 * Preferences getter
	 * @return
	 */
	private SharedPreferences getSharedPreferences() {
		// The preferences object is fetched once in private mode and cached for all later reads
		// and writes.
		if (sharedPreferences==null)
			sharedPreferences = getBaseContext().getSharedPreferences(APPLICATION_PREFERENCES, MODE_PRIVATE);
		return sharedPreferences;
	}
	
	/**
     * Load twitter user object based upon preferences
     * @return
     */
    public Twitter getTwitter(){
    	if (!hasTwitter())
    		return null;
    	 
    	if (twitter==null)
    		loadTwitterUser();
    	    	
		return twitter;
    }
	
	/**
	 * Load default facebook user based upon preferences.
	 * @return
	 */
	public Facebook getFacebook(){
		return getFacebook(false);
	}
	
	/**
	 * Pass reload as true to rebuild from preferences, for example after
	 * updateFacebookSharedPreferences. Otherwise the cached instance is returned.
	 */
	public Facebook getFacebook(boolean reload){
		if (!hasFacebook())
			return null;
		if (reload || facebook==null)
			loadFacebookUser();
		
		return facebook;
	}
   
    /**
     * Load user based upon preferences. Check if there's a stored user already
     */
    private void loadFacebookUser(){
    	// Load facebook data
    	String access_facebook_token = "";
    	long access_facebook_expires = 0;
    	
        if (getSharedPreferences().contains(SHAREDPREFERENCE_FACEBOOK_ACCESS_TOKEN))
        	access_facebook_token = getSharedPreferences().getString(SHAREDPREFERENCE_FACEBOOK_ACCESS_TOKEN, "");
        if (getSharedPreferences().contains(SHAREDPREFERENCE_FACEBOOK_ACCESS_EXPIRES))
        	access_facebook_expires = getSharedPreferences().getLong(SHAREDPREFERENCE_FACEBOOK_ACCESS_EXPIRES, 0);
        
        facebook = new Facebook(getString(R.string.facebook_app_id));
        facebook.setAccessToken(access_facebook_token);
        facebook.setAccessExpires(access_facebook_expires);
        
    }
    
    /**
     * Load twitter user based upon preferences
     */
    private void loadTwitterUser(){
    	String token = "";
    	String secret_token = "";
    	
    	if (getSharedPreferences().contains(SHAREDPREFERENCE_TWITTER_AUTH_KEY))
    		token = getSharedPreferences().getString(SHAREDPREFERENCE_TWITTER_AUTH_KEY, "");
    	if (getSharedPreferences().contains(SHAREDPREFERENCE_TWITTER_AUTH_SECRET_KEY))
    		secret_token = getSharedPreferences().getString(SHAREDPREFERENCE_TWITTER_AUTH_SECRET_KEY, "");
    	
		// The access token is attached after the consumer key and secret are set on a new
		// instance.
		AccessToken at = new AccessToken(token, secret_token);
    	twitter = new TwitterFactory().getInstance();
    	twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET_KEY);
    	twitter.setOAuthAccessToken(at);
    	Log.d("db_mobile17","Load twitter user");
    }
    
    /**
     * Do Twitter authorization and return the authorization url
     * @return
     * @throws TwitterException
     */
    public String getAuthenticationTwitterURL() throws TwitterException{
    	twitter = new TwitterFactory().getInstance();
    	twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, 
    			TWITTER_CONSUMER_SECRET_KEY);
    	requestToken = twitter.getOAuthRequestToken();
    	Log.d("db_mobile17","Loading url "+requestToken.getAuthorizationURL());
    	return requestToken.getAuthorizationURL();
    }
    
    /**
     * Finish authentication for twitter app and persist access data
     * @param uri
     * @throws TwitterException
     */
    public void finalizeTwitterOAuthentication(Uri uri) throws TwitterException{
    	// The verifier comes from the oauth_verifier query parameter of the callback URI.
    	String oauthVerifier = uri.getQueryParameter("oauth_verifier");
    	AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
    	
    	String token = accessToken.getToken();
    	String token_secret = accessToken.getTokenSecret();
    	// The in-memory instance gets the access token as well as preferences, so getTwitter keeps
    	// returning this instance without reloading.
    	twitter.setOAuthAccessToken(accessToken);
    	
    	updateTwitterSharedPreferences(token, token_secret);
    }
    
    /**
     * Finish OAuth authentication using a PIN given by the user
     * @param pin
     * @throws TwitterException 
     */
    public void finalizeTwitterOAuthenticationUsingPIN(String pin) throws TwitterException{
    	AccessToken accessToken = twitter.getOAuthAccessToken(requestToken,pin);
		
		String token = accessToken.getToken();
		String token_secret = accessToken.getTokenSecret();
		twitter.setOAuthAccessToken(accessToken);

		updateTwitterSharedPreferences(token, token_secret);
    }
    

	/**
     * Update the preferences with user's facebook information (access token and token's expiry time)
     * @param access_tokenFacebook
     * @param expiresFacebook
     */
    public void updateFacebookSharedPreferences(String access_tokenFacebook, Long expiresFacebook){
    	// commit writes synchronously, so the values are on disk before this method returns.
    	SharedPreferences.Editor editor = getSharedPreferences().edit();
    	editor.putString(SHAREDPREFERENCE_FACEBOOK_ACCESS_TOKEN, access_tokenFacebook);
    	editor.putLong(SHAREDPREFERENCE_FACEBOOK_ACCESS_EXPIRES, expiresFacebook);
    	editor.commit();
    }
    
    /**
     * Update twitter's user preferences
     */
    public void updateTwitterSharedPreferences(String token, String secretToken){
    	SharedPreferences.Editor editor = getSharedPreferences().edit();
    	editor.putString(SHAREDPREFERENCE_TWITTER_AUTH_KEY, token);
    	editor.putString(SHAREDPREFERENCE_TWITTER_AUTH_SECRET_KEY, secretToken);
    	editor.commit();
    }
    
    /**
     * Check if there's information about a facebook user stored
     * @return
     */
    public boolean hasFacebook(){
    	// A token that is stored but empty counts as no Facebook user, and getFacebook then
    	// returns null.
    	return getSharedPreferences().contains(SHAREDPREFERENCE_FACEBOOK_ACCESS_TOKEN) 
    			&& !getSharedPreferences().getString(SHAREDPREFERENCE_FACEBOOK_ACCESS_TOKEN, "").equals("");
    }
    
    /**
     * Check if there's information about a twitter user stored
     * @return
     */
    public boolean hasTwitter(){
    	// A key that is stored but empty counts as no Twitter user, and getTwitter then returns
    	// null.
    	return getSharedPreferences().contains(SHAREDPREFERENCE_TWITTER_AUTH_KEY) 
    			&& !getSharedPreferences().getString(SHAREDPREFERENCE_TWITTER_AUTH_KEY, "").equals("");
    }
     
    
    /**
     * Persist into shared preferences if we should remind user or not to rate our app
     * @param remind
     */
    public void setRemindRate(boolean remind){
    	SharedPreferences.Editor editor = getSharedPreferences().edit();
    	editor.putBoolean(SHAREDPREFERENCE_REMIND_RATE, remind);
    	editor.commit();
    }
    
    /**
     * Check if we should ask again user if he wants to rate our application
     * @return
     */
    public boolean getRemindRate(){
    	boolean b = true;

    	if (getSharedPreferences().contains(SHAREDPREFERENCE_REMIND_RATE))
    		b = getSharedPreferences().getBoolean(SHAREDPREFERENCE_REMIND_RATE, true);
    	else
    		setRemindRate(true);
    	return b;
    }
    
    /**
     * Update length of notifications displayed to user
     * @param number
     */
    public void setNotificationLength(int number){
    	SharedPreferences.Editor editor = getSharedPreferences().edit();
    	editor.putInt(SHAREDPREFERENCE_NOTIFICATION_LENGTH, number);
    	editor.commit();
    }
    
    /**
     * Increase length of notifications displayed to user
     */
    public void addNotificationLength(){
    	SharedPreferences.Editor editor = getSharedPreferences().edit();
    	// On empty preferences, getNotificationLength first stores 1, and then this stores 2. A
    	// stored 5 becomes 6.
    	editor.putInt(SHAREDPREFERENCE_NOTIFICATION_LENGTH, getNotificationLength()+1);
    	editor.commit();
    }
    
    /**
     * Get length of notification displayed to user
     */
    public int getNotificationLength(){
    	int number = 1;
    	
    	if (getSharedPreferences().contains(SHAREDPREFERENCE_NOTIFICATION_LENGTH))
    		number = getSharedPreferences().getInt(SHAREDPREFERENCE_NOTIFICATION_LENGTH, -1);
    	else 
    		setNotificationLength(1);
    	
    	return number;
    }
    

	

}
