/*
 * Fetches the authorization url on a worker thread and loads it in the WebView on the UI thread.
 * Sign-in then finishes by one of two routes: the WebView catches a redirect that carries
 * oauth_verifier, or the login button sends the typed PIN. Both routes hand a network step to
 * authorize, which runs it on its own thread and finishes with RESULT_OK. Any failure, including
 * fetching the first url, goes through failed, which ends with RESULT_CANCELED.
 */
package com.renlatia.maketones.android;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

/**
 * Twitter sign-in: shows Twitter's authorization page and takes the PIN it gives, or the
 * callback url's verifier, then finishes.
 */
public class AuthorizationTwitterActivity extends TrackedActivity {

	private Mobile17Application app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorization_twitter);
		app = (Mobile17Application) getApplication();

		final WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Urls without a verifier return false, so the WebView goes on loading Twitter's
				// pages itself.
				if (Uri.parse(url).getQueryParameter("oauth_verifier") == null) {
					return false;
				}
				authorize(new AuthorizationStep() {
					public void run() throws Exception {
						app.finalizeTwitterOAuthentication(Uri.parse(url));
					}
				});
				// Returning true stops the WebView from loading the callback url; the verifier is
				// passed on from here instead.
				return true;
			}
		});

		final EditText pin = (EditText) findViewById(R.id.edit_pin);
		((Button) findViewById(R.id.bt_loggin)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed so that spaces around a pasted PIN never reach the server.
				final String code = pin.getText().toString().trim();
				authorize(new AuthorizationStep() {
					public void run() throws Exception {
						app.finalizeTwitterOAuthenticationUsingPIN(code);
					}
				});
			}
		});

		new Thread(new Runnable() {
			public void run() {
				try {
					final String url = app.getAuthenticationTwitterURL();
					// The WebView may only be touched on the UI thread, so the load is posted back
					// to it.
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl(url);
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}).start();
	}

	/**
	 * Lets both finishing routes share authorize while still throwing checked exceptions.
	 */
	private interface AuthorizationStep {
		void run() throws Exception;
	}

	/** Runs the network step off the UI thread, then finishes; a failure shows the problem. */
	private void authorize(final AuthorizationStep step) {
		new Thread(new Runnable() {
			public void run() {
				try {
					step.run();
					runOnUiThread(new Runnable() {
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}).start();
	}

	/**
	 * Called from worker threads, so the toast, the result and finish are posted to the UI thread.
	 */
	private void failed(Exception e) {
		Log.e("AuthorizationTwitter", "Twitter authorization failed: " + e);
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AuthorizationTwitterActivity.this, R.string.problem_twitter_auth, Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
