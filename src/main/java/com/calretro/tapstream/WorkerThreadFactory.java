/*
 * Makes every thread the event executor starts a WorkerThread.
 */
package com.calretro.tapstream;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory {
	public Thread newThread(Runnable r) {
		return new WorkerThread(r);
	}
}
