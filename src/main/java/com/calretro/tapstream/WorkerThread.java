/*
 * Each worker thread carries its own HTTP client, created when the thread is built.
 */
package com.calretro.tapstream;

import org.apache.http.impl.client.DefaultHttpClient;

public class WorkerThread extends Thread {
	public DefaultHttpClient client;
	
	public WorkerThread(Runnable r) {
		super(r);
		client = new DefaultHttpClient();
	}
}
