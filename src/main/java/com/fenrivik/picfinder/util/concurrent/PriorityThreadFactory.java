/*
 * Thread factory that names each thread from a base name plus a counter (name-0, name-1, and so
 * on) and gives each one the same Android thread priority.
 */
package com.fenrivik.picfinder.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
	
	private final String mName;
	private final int mPriority;
	private final AtomicInteger mNumber = new AtomicInteger();
	
	
	public PriorityThreadFactory(String name, int priority) {
		mName = name;
		mPriority = priority;
	}
	
	
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, mName + "-" + mNumber.getAndIncrement()) {
		    @Override
		    public void run() {
		        // The priority is set inside run because setThreadPriority acts on the calling
		        // thread.
		        android.os.Process.setThreadPriority(mPriority);
		        super.run();
		    }
		};
	}
}
