/*
 * Runs each submitted task at once on its own new thread, with no pooling or queueing.
 */
package com.artifex.mupdflib;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
	public void execute(Runnable r) {
		new Thread(r).start();
	};
}
