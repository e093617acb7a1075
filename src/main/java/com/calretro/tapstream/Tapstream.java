/*
 * Sends named events to a server through a native request call, running each as a job on a single
 * background thread with growing retry delays. The static create builds one shared instance, and
 * both static fireEvent calls go through it; if the native library failed to load, all three do
 * nothing. fireEventInner cleans the name and screens one-time events against a stored list and an
 * in-progress set. It then schedules a job that calls request and, on failure, raises the delay
 * and reschedules with the same uid. Shared state is guarded by the instance's monitor, which
 * fireEventInner and each job both take.
 */
package com.calretro.tapstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Tapstream {
	private static final String TAG = "TapstreamSDK";
	private static final String PREFERENCES_NAME = "TapstreamSDKFiredEvents";
	private static final int MAX_THREADS = 1;
	
	protected static boolean loadedLib = false;
	static {
		try {
			System.loadLibrary("tapstream");
			loadedLib = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "The native part of the Tapstream sdk could not be loaded.  No events will be fired.  Please contact Calretro support.");
		}
	}
	
    protected static Tapstream instance = null;
    
    // Note on create() not a function that you should plan to call
    // on unsupported platforms.
    public static synchronized void create(Context context, String accountName, String developerSecret) {
    	// Only the first call with the library loaded builds the instance; later calls are ignored
    	// along with their arguments.
    	if (loadedLib && instance == null)
    		instance = new Tapstream(context, accountName, developerSecret);
    }
    
    public static void fireEvent(String eventName) {
    	// Without the library this returns silently; with it, calling before create throws.
    	if (loadedLib) {
        	if (instance == null) {
    			throw new RuntimeException("Must call Tapstream.create first!");
    		}
    		// Each call takes a fresh uid; retries reuse it so the backoff can tell which job
    		// started it.
    		instance.fireEventInner(eventName, false, instance.getNextUid());
    	}
    }
    
    public static void fireEvent(String eventName, boolean oneTimeOnly) {
    	if (loadedLib) {
        	if (instance == null) {
    			throw new RuntimeException("Must call Tapstream.create first!");
    		}
    		instance.fireEventInner(eventName, oneTimeOnly, instance.getNextUid());
    	}
    }
    
	private Context context;
	private String accountName;
	private String developerSecret;
	/**
	 * Seconds to wait before the next scheduled job runs; reset to 0 by any success and grown by
	 * increaseDelay on failure.
	 */
	protected int delay;
	private int nextUid;
	/**
	 * Uid of the job whose failure started the current backoff; only that job's later failures
	 * grow the delay further.
	 */
	private int failingJob;
	/**
	 * Cleaned names of one-time events queued or being retried, so a second call cannot queue a
	 * duplicate before the first is recorded as fired.
	 */
	private Set<String> inProgress;
	private ScheduledThreadPoolExecutor executor;
	
    protected Tapstream(Context context, String accountName, String developerSecret) {
        this.context = context;
        this.accountName = accountName;
        this.developerSecret = developerSecret;
        delay = 0;
        nextUid = 0;
        failingJob = 0;
        inProgress = new HashSet<String>();

        // One core thread, so scheduled jobs run one at a time.
        executor = new ScheduledThreadPoolExecutor(MAX_THREADS, new WorkerThreadFactory());
        executor.prestartAllCoreThreads();
    }
    
    private final synchronized int getNextUid() {
    	return nextUid++;
    }
    
    private String clean(String s) {
    	// Lowercases, then percent-encodes, so "Level Up" becomes "level%20up"; the one-time
    	// checks and the request both use this form.
    	return Uri.encode(s.toLowerCase());
    }
    
    protected final synchronized void fireEventInner(String eventName, final boolean oneTimeOnly, final int uid)
    {
    	final String name = clean(eventName);
    	
    	if (oneTimeOnly) {
    		if (!shouldFireEvent(name)) {
    			Log.i(TAG, String.format("Tapstream ignoring event named \"%s\" because it is a one-time-only event that has already been fired", name));
    			onIgnore();
    			return;
    		}
    		
    		if (inProgress.contains(name)) {
    			Log.i(TAG, String.format("Tapstream ignoring event named \"%s\" because it is a one-time-only event that is already in progress", name));
    			onIgnore();
    			return;
    		}
    		
    		inProgress.add(name);
    	}
    	
    	final Tapstream tapstream = this;
    	Runnable job = new Runnable() {
    		public void run() {
    			Pair<Integer, String> result = tapstream.request(name);
    			if (result == null) {
    				// Encryption threw an error
    				synchronized (tapstream) {
    					// A null result drops the name from the in-progress set and is not
    					// retried, so a later call may try the event again.
    					if (tapstream.inProgress.contains(name))
            				tapstream.inProgress.remove(name);
            		}
    				Log.e(TAG, "Crypto error, event could not be fired.  Please contact Calretro support.");
    			} else {
        			// result.first is an HTTP status, and only 2xx counts as success; a negative
        			// value means result.second holds an error text instead.
        			boolean success = (result.first >= 200 && result.first < 300);
        			synchronized (tapstream) {
        				// Removed before the retry below, which adds it back through
        				// fireEventInner.
        				if (oneTimeOnly)
        					tapstream.inProgress.remove(name);

        				if (success) {
        					if (oneTimeOnly)
        						tapstream.markAsFired(name);
        					tapstream.delay = 0;
        				} else {
        					// Example: job 3 fails with delay 0, so failingJob becomes 3 and delay
        					// 2; job 4 failing then reschedules at 2 seconds without growing it,
        					// while job 3 failing again raises it to 4.
        					if (tapstream.delay == 0) {
        						failingJob = uid;
        						tapstream.increaseDelay();
        					} else if (failingJob == uid) {
        						tapstream.increaseDelay();
        					}
        				}
        			}
        			
        			if (!success) {
        				if (result.first < 0)
        					Log.d(TAG, String.format("Tapstream Error: Failed to fire event, error=%s", result.second));
        				else
        					Log.d(TAG, String.format("Tapstream Error: Failed to fire event, http code %d", result.first));
        				
        				tapstream.onFail(uid);
        				// The retry keeps the uid, is scheduled at the current delay, and for a
        				// one-time event checks the stored list again first.
        				tapstream.retry(name, oneTimeOnly, uid);
        			} else {
        				Log.i(TAG, String.format("Tapstream fired event named \"%s\"", name));
        				tapstream.onSuccess();
        			}
    			}
    		}
    	};
    	
    	// The delay is read under the lock, so every job scheduled during a backoff waits the
    	// current delay.
    	executor.schedule(job, getDelay(), TimeUnit.SECONDS);
    }
    
    protected boolean shouldFireEvent(String eventName) {
    	// Any stored key, whatever its value, marks the event as already fired.
    	return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(eventName, null) == null;
    }
    
    protected void markAsFired(String eventName) {
    	SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(eventName, "");
    	// commit writes synchronously on the worker thread before the hook runs.
    	editor.commit();
    	onBlacklistSaved();
    }
    
    protected void retry(String eventName, boolean oneTimeOnly, final int uid) {
    	fireEventInner(eventName, oneTimeOnly, uid);
    }
    
    protected Pair<Integer, String> request(String eventName) {
    	return doRequestNative(accountName, developerSecret, eventName);
    }
            
    protected void increaseDelay() {
    	if (delay == 0) {
			delay = 2;
		} else {
			// Rounds delay to the nearest power of two and doubles it: 2, 4, 8, 16, 32, then 64 is
			// capped to 60; 60 rounds to 64, doubles to 128 and is capped back to 60.
			int newDelay = (int) Math.pow(2, Math.round(Math.log(delay) / Math.log(2)) + 1);
			if (newDelay > 60)
				newDelay = 60;
			delay = newDelay;
		}
    }

    protected int getDelay() {
    	return delay;
    }
    
    /**
     * Empty hooks for subclasses; onFail receives the failing job's uid.
     */
    protected void onFail(int uid) { }
    protected void onSuccess() { }
    protected void onIgnore() { }
    protected void onBlacklistSaved() { }
    
    private final native Pair<Integer, String> doRequestNative(String account, String secret, String event);
}
