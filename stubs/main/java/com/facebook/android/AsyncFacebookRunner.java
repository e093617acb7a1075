/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner, a sign-in service: a request
 * with a valid session is kept in posts and answered with a new post id on a worker thread; one
 * without is answered with a FacebookError. Written for this project from its callers.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	/** Every request answered, as graph path and parameters (the parameters hold "method"). */
	public static final List<Bundle> posts = new CopyOnWriteArrayList<Bundle>();

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used", 2500), state);
					return;
				}
				Bundle post = new Bundle(parameters);
				post.putString("graph_path", graphPath);
				post.putString("method", httpMethod);
				posts.add(post);
				listener.onComplete("{\"id\":\"" + UUID.randomUUID() + "\"}", state);
			}
		}).start();
	}
}
