/*
 * Lets the user post the chosen ringtone's page link to Twitter or Facebook, and hosts the upgrade
 * and rating prompts and the ads. onCreate reads the song from the intent extras into fields that
 * both posting paths use. Each post first looks for a signed-in client on the application object;
 * without one it runs sign-in, which then posts. Network work runs off the UI thread, and each
 * outcome returns through runOnUiThread to close the one shared progress dialog and show a result
 * dialog. Flurry sessions open in onStart and close in onStop.
 */
package com.renlatia.maketones.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.renlatia.maketones.android.services.Services;
import com.renlatia.maketones.android.utils.FormatUtils;
import com.renlatia.maketones.android.utils.SongInfo;
import com.tapfortap.AppWall;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Share screen for the chosen ringtone, which is posted to Twitter or Facebook. It returns
 * RESULT_OK from "start over" and RESULT_BACK_FROM_SHARE from the back key.
 */
public class ShareActivity extends TrackedActivity {
	/**
	 * Request code for the Twitter sign-in screen; onActivityResult matches on it.
	 */
	public static final int ACTIVITY_NEWUSER_TWITTER = 0;
	/**
	 * Request code declared next to the Twitter one, but onActivityResult has no case for it;
	 * Facebook sign-in reports through its own DialogListener instead.
	 */
	public static final int ACTIVITY_NEWUSER_FACEBOOK = 1;
	
	private SongInfo songInfo;
	/**
	 * Title and artist come from the extras when a song id is present, otherwise from songInfo;
	 * both posting paths read them.
	 */
	private String songId, songTitle, songArtist;
	/**
	 * Clip start and length in seconds, -1 when the extra is absent; only the Facebook caption
	 * reads them.
	 */
	private double start, duration;
	/**
	 * Single shared dialog: showProgress replaces it and hideProgress clears it, so a second hide
	 * does nothing.
	 */
	private ProgressDialog progress = null;
	/**
	 * Holds the Twitter and Facebook clients, the stored Facebook token and the rate-reminder flag
	 * that this screen reads and writes.
	 */
	private Mobile17Application app;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		app = (Mobile17Application) getApplication();
		setContentView(R.layout.share);
		
		Bundle b = getIntent().getExtras();
		songInfo = (SongInfo)b.get(Constants.SONG_INFO_PARAM);
		
		songId = b.getString(Constants.SONG_ID_PARAM);
		// A null song id makes songInfo the source of the names; otherwise the id-keyed title and
		// artist extras are used.
		if (songId == null) {
			songTitle = songInfo.getTitle();
			songArtist = songInfo.getArtist();
		} else {
			songTitle = b.getString(Constants.TITLE_PARAM);
			songArtist = b.getString(Constants.ARTIST_PARAM);
		}
		
		// -1 marks an extra that was not supplied.
		start = b.getDouble(Constants.START_SECONDS_PARAM, -1);
		duration = b.getDouble(Constants.DURATION_SECONDS_PARAM, -1);
		
		Log.d("db_acmetones", "Share " + songTitle + " - " + songArtist);
			
		// start over button
		Button startOverButton = (Button)findViewById(R.id.share_button_start_over);
		startOverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult must come before finish so the caller receives this code.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		// Facebook button
		ImageView btnFacebook = (ImageView)findViewById(R.id.share_button_facebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFacebook();
			}
			
		});
		
		// Twitter button
		ImageView btnTwitter = (ImageView)findViewById(R.id.share_button_twitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTwitter();
			}
		});
		
		// ad
		Services.callJustTapForTap(this, (LinearLayout) findViewById(R.id.share_ad));

		//Browse button
		Button browseButton = (Button)findViewById(R.id.share_button_browse);
		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAppWall();
			}
		});
		// Runs before any AppWall.show call in this class; those come from the browse button and
		// from the random check below.
		AppWall.prepare(this);
		
		// At most one prompt opens here. Upgrade wins over rating, and declining the upgrade leads
		// on to the rating prompt.
		if (Services.getBehaviorProvider().showUpgradeButton()) {
			showBuyDialog();
		} else if (Services.getBehaviorProvider().showRatingButton()) {
			showRateDialog();
		}
		// Free builds get a chance at the app wall each time this screen is created.
		if (!Services.getBehaviorProvider().isPaidApp()) {
			showAppWallUsingSessionVariable();
		}
		
		FlurryAgent.logEvent("Page_Viewed_Share");
	}
	
	/**
	 * Shows the wall every time it is called, for the browse button, and logs a different event
	 * name from the random path.
	 */
	private void showAppWall(){
			FlurryAgent.logEvent("Home_TFTAppWall_Shown");
			Log.d("ads", "App Wall: Tap For Tap Chosen");
            AppWall.show(this);
      
	}
	
	
	/**
	 * Shows the app wall with a probability, in percent, taken from the application's app-wall
	 * weight.
	 */
	private void showAppWallUsingSessionVariable(){
		//show app wall with probability
		Integer appWallWeight = ((Mobile17Application) this.getApplication()).getAppWallWeight();
		Integer Min = 1;
		Integer Max = 100;
		// Math.random() is in [0,1), so (int)(r*100) is 0..99 and adding Min gives 1..100. The
		// wall shows when num <= weight, so a weight of 30 gives a 30% chance, 0 never shows it
		// and 100 always does.
		Integer num = Min + (int)(Math.random() * ((Max - Min) + 1));
		if (num <= appWallWeight) {
			FlurryAgent.logEvent("Share_TFTAppWall_Shown");
			Log.d("ads", "App Wall: Tap For Tap Chosen");
            AppWall.show(this);
		}
	}
	
	/**
	 * Called on the UI thread by both posting paths before their network work starts.
	 */
	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setMessage(this.getString(R.string.sending));
		progress.show();
	}
	
	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
	
	private String getURLSong () {
		// Artist and title are URL-encoded, spaces as '+'. Artist "Foo Bar" with title "A/B" ends
		// in "/Foo+Bar/A%2FB/".
		try {
			// UTF-8 is supported on every Java platform, so this UnsupportedEncodingException
			// cannot occur in practice and is rethrown unchecked.
			return "http://acmetones.example/ringtones/" + URLEncoder.encode(songArtist, "UTF-8") + "/" + URLEncoder.encode(songTitle, "UTF-8") + "/";
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * When already signed in, posts at once without following. Otherwise the sign-in screen opens,
	 * and onActivityResult posts afterwards with following turned on.
	 */
	private void clickTwitter() {
		FlurryAgent.logEvent("Share_Twitter_Button");
		if (app.hasTwitter()) {
			updateTwitterStatus(false);
		} else {
			Intent intent = new Intent(ShareActivity.this,AuthorizationTwitterActivity.class);
			startActivityForResult(intent, ACTIVITY_NEWUSER_TWITTER);
		}
	}
	
	/**
	 * With no Twitter client on the application this does nothing, not even the progress dialog.
	 * Posting runs on a plain thread because network calls may not run on the UI thread. Only
	 * TwitterException is caught, and showPostFailed moves to the UI thread on its own.
	 */
	private void updateTwitterStatus(final boolean followMobile17) {
		final Twitter twitter = app.getTwitter();
		
		if (twitter != null) {
			showProgress();
			
			new Thread(new Runnable() {
				public void run() {
					try {
						// follow the app's account
						if (followMobile17) {
							// Follows a fixed account before posting; if that throws, the tweet is
							// skipped and the failure dialog shows.
							twitter.createFriendship("Acmetones");
						}
						
						String artistTitle = ShareActivity.this.getString(R.string.twitter_artist_title, songTitle, songArtist);
						// Caps the length: a 60-character string keeps its first 50 characters
						// plus "...", 53 in all; 50 or fewer stay unchanged.
						if (artistTitle.length() > 50) {
							artistTitle = artistTitle.substring(0, 50) + "...";
						}
												
						StatusUpdate status = new StatusUpdate(ShareActivity.this.getString(R.string.twitter_tweet, artistTitle, getURLSong()));
						twitter.updateStatus(status);
											
						// Dialogs must be built on the UI thread, so the result hops back there.
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgress();
								showPostSuccessfullyDialog(R.string.twitter_successfully_title, R.string.twitter_successfully_msg );								
							}
						});
					} catch (TwitterException e) {
						e.printStackTrace();
						showPostFailed(R.string.twitter_successfully_title);
					}
				}
			}).start();
		}
	}

	/**
	 * Same shape as clickTwitter: post directly when signed in, otherwise authorize first and post
	 * from the success callback.
	 */
	private void clickFacebook() {
		FlurryAgent.logEvent("Share_Facebook_Button");
		if (app.hasFacebook()) {
			updateFacebookStatus();
		} else {
			authorizationFacebook();
		}
	}
	
	private void authorizationFacebook() {
		// A fresh client is built just for sign-in. Its token and expiry are copied into the
		// application, and updateFacebookStatus reads its client from there.
		final Facebook fbook = new Facebook(getString(R.string.facebook_app_id));
		String scopeNames = getResources().getString(R.string.facebook_permissions);
		// Permissions come from a comma-separated string resource, split into the array that
		// authorize expects.
		fbook.authorize(this, scopeNames.split(","), new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						app.updateFacebookSharedPreferences(fbook.getAccessToken(), fbook.getAccessExpires());
						updateFacebookStatus();
					}

					// Errors and cancel are only logged: no dialog shows and nothing is posted.
					@Override
					public void onFacebookError(FacebookError error) {
						Log.d("acmetones",
								"Connect error with facebook: code --> " + error.getErrorCode() + " --> " + error.getMessage());
					}

					@Override
					public void onError(DialogError e) {
						Log.d("acmetones", "Connect error with facebook: " + e.getMessage());
					}

					@Override
					public void onCancel() {
						Log.d("acmetones", "Cancel connect with facebook: ");
					}
		});
	}
	
	/**
	 * Posts a feed story to the signed-in user's wall asynchronously, and does nothing when the
	 * application has no client. The story links to the song page from getURLSong and carries a
	 * name, caption, description and one action link, plus a picture only when a song id is known.
	 */
	public void updateFacebookStatus() {
		Facebook facebook = app.getFacebook(); 
		if (facebook != null) {
			showProgress();
			
			Bundle params = new Bundle();
			params.putString("message", "");
			params.putString("link", getURLSong());
			// Builds a JSON array holding one action object by joining two string resources into
			// the text.
			String action = "[ { \"name\": \"" + getString(R.string.facebook_link_action) + "\", \"link\": \""  +  getString(R.string.facebook_link_action_link) + "\" } ]";
			params.putString("actions", action);
			params.putString("name", getString(R.string.facebook_name, songTitle, songArtist));
			
			// "&#8594;" is the HTML entity for a right arrow. With start 30 and duration 25, the
			// caption is formatSeconds(30), the arrow, then formatSeconds(55).
			String caption =  FormatUtils.formatSeconds(start) + "  &#8594; " + FormatUtils.formatSeconds(start + duration);
			params.putString("caption", caption);
			if (songId!=null){
				// The asset-path resource is a format string, filled here with the song id and 70.
				String url = String.format(getString(R.string.assetsPath), songId, 70);
				params.putString("picture", url);
			}
			params.putString("description", getString(R.string.facebook_description));

			// The runner performs the request off the UI thread. The success callback therefore
			// switches back with runOnUiThread, and the failure callbacks go through
			// showPostFailed, which does the same.
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
			mAsyncRunner.request("me/feed", params, "POST", new AsyncFacebookRunner.RequestListener() {
				public void onComplete(String response, Object state) {
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgress();
							showPostSuccessfullyDialog(R.string.facebook_successfully_title, R.string.facebook_successfully_msg );		
						}
					});
				}

				@Override
				public void onIOException(IOException e, Object state) {
					showPostFailed(R.string.facebook_successfully_title);
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					showPostFailed(R.string.facebook_successfully_title);
				}

				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					showPostFailed(R.string.facebook_successfully_title);
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					showPostFailed(R.string.facebook_successfully_title);
				}
			}, "");
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Twitter sign-in request is handled. It posts and follows whatever the
		// resultCode, and updateTwitterStatus does nothing if sign-in left no client.
		switch (requestCode) {
			case ACTIVITY_NEWUSER_TWITTER: {
				updateTwitterStatus(true);
				break;
			}
		}
	}
	
	/**
	 * Upgrade prompt. Buy logs the choice and opens the store URL from a string resource through
	 * ACTION_VIEW; the other button opens the rating prompt instead.
	 */
	private void showBuyDialog () {
		// Needed because inside the listeners, this refers to the listener, not the activity.
		final ShareActivity activity = this;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.upgrade_full_version_title)
        .setCancelable(true)
        .setMessage(R.string.upgrade_full_version_msg)
        .setNegativeButton(R.string.upgrade_full_version_no, new DialogInterface.OnClickListener() {
           
            public void onClick(DialogInterface dialog, int which) {
                showRateDialog();
            }
        })
        .setPositiveButton(R.string.upgrade_full_version_buy, new DialogInterface.OnClickListener() {
                        
            public void onClick(DialogInterface dialog, int which) {
            	FlurryAgent.logEvent("User_Chose_To_Upgrade");
                dialog.dismiss();
                
                String urlMarket = activity.getString(R.string.ringtone_creation_upgrade_market_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse(urlMarket));
        		activity.startActivity(intent);
            }
        });
			final AlertDialog modalDialog = builder.create();
			modalDialog.show();
	}
	
	/**
	 * Shown only while the application's remind flag is set. "No" and "rate now" clear the flag so
	 * it stops appearing; "later" sets it to true so the reminder comes back on a later visit.
	 */
	private void showRateDialog () {
		if(app.getRemindRate()){
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle(getString(R.string.rate_title, getString(R.string.app_name)));
	        alert.setCancelable(true);
	        alert.setMessage(getString(R.string.rate_msg, getString(R.string.app_name)));
	        
	        alert.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
	       
	        public void onClick(DialogInterface dialog, int which) {
	        	app.setRemindRate(false);
	        }
	        });
	        
	        alert.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
	        	  
	        	public void onClick(DialogInterface dialog, int which) {
	        		//hide dialog and remind again
	        		app.setRemindRate(true);
	        	}
	        	});
	        
	        final ShareActivity activity = this;
	        alert.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
	                        
	          public void onClick(DialogInterface dialog, int which) {
	        	  FlurryAgent.logEvent("User_Chose_To_Rate");
	          	app.setRemindRate(false);
	            dialog.dismiss();
	              
	            String urlMarket = activity.getString(R.string.ringtone_creation_rate_market_url);
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	      		intent.setData(Uri.parse(urlMarket));
	      		activity.startActivity(intent);
	          }
	      });
	  		final AlertDialog modalDialog = alert.create();
	  		modalDialog.show();
		}
  }
	
	
	
	
	/** From any thread: closes the progress dialog and tells that the post failed. */
	private void showPostFailed (final int title) {
		runOnUiThread(new Runnable() {
			public void run() {
				hideProgress();
				// Reuses the result dialog with the error message, under the title the caller
				// passed.
				showPostSuccessfullyDialog(title, R.string.share_post_error);
			}
		});
	}
	
	/**
	 * One OK-only dialog serves both success and failure; its OK listener does nothing beyond the
	 * dialog closing.
	 */
	private void showPostSuccessfullyDialog (int title, int msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(title)
        .setCancelable(true)
        .setMessage(msg)
        .setPositiveButton(R.string.twitter_successfully_ok, new DialogInterface.OnClickListener() {
                        
            public void onClick(DialogInterface dialog, int which) {
            return;
            }
        });
			final AlertDialog modalDialog = builder.create();
			modalDialog.show();
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back finishes with RESULT_BACK_FROM_SHARE rather than RESULT_OK, so the caller can tell it
	   // apart from "start over". Every other key gets its default handling.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
	 		   
		   setResult(Constants.RESULT_BACK_FROM_SHARE);
		   finish();
		   return true;
	   } else {
		   return super.onKeyDown(keyCode, event);
	   }
	}
	
	/**
	 * Starts the analytics session with the key from resources; onStop ends it, so each start is
	 * paired with an end.
	 */
	@Override
	protected void onStart()
	{
	   super.onStart();
	   FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_key));
	}
	 
	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
