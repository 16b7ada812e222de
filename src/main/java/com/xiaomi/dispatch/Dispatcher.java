/*
 * Runs Tasks one at a time on a single background thread fed by a blocking queue, and sends
 * MSG_TASK_START and MSG_TASK_FINISH messages for each task to a Handler on the main looper.
 * enqueue starts the worker lazily. With a positive idleTimeout the worker exits after that many
 * idle seconds, and the next enqueue starts a fresh one. enqueueDelayed posts to the main handler,
 * wrapping the task in a DelayedTaskRunnable.
 */
package com.xiaomi.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.sdk.common.logger.ErrorLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Dispatcher {

	static final int MSG_TASK_START = 0;
	static final int MSG_TASK_FINISH = 1;

	private WorkerThread worker;
	Handler handler = null;
	/**
	 * Volatile because these fields are written and read from both the worker and the calling
	 * threads.
	 */
	volatile boolean stopped = false;
	volatile Task currentTask;
	/**
	 * Idle timeout in seconds; 0 keeps the worker alive forever, polling once per second.
	 */
	int idleTimeout = 0;
	private final boolean daemon;

	public static abstract class Task {
		public abstract void execute();

		public void onFinish() {

		}
	}

	private final class WorkerThread extends Thread {
		final LinkedBlockingQueue<Task> tasks = new LinkedBlockingQueue<Task>();

		public WorkerThread() {
			super("PackageProcessor");
		}

		@Override
		public final void run() {
			Task p;
			Message sm;
			int idle = idleTimeout > 0 ? idleTimeout : 1;
			while (!stopped) {
				try {
					currentTask = tasks.poll(idle, TimeUnit.SECONDS);
					if (currentTask != null) {
						sm = handler.obtainMessage(MSG_TASK_START, currentTask);
						handler.sendMessage(sm);
						currentTask.execute();
						sm = handler.obtainMessage(MSG_TASK_FINISH, currentTask);
						handler.sendMessage(sm);
					} else {
						if (idleTimeout > 0) {
							// Checking under the same lock as enqueue means no task can be added
							// to a worker that is being retired; a worker that has already been
							// replaced simply exits.
							synchronized (Dispatcher.this) {
								if (worker != this) {
									return;
								}
								if (tasks.isEmpty()) {
									resetWorker();
									return;
								}
							}
						}
					}
				} catch (Exception e) {
					// A task that throws is logged and gets no finish message, and the loop keeps
					// running.
					ErrorLogger.log(e);
				}
			}
		}
	}

	public final synchronized void enqueue(Task task) {
		if (worker == null) {
			worker = new WorkerThread();
			worker.setDaemon(daemon);
			// Cleared because resetWorker sets it to true when the previous worker retired.
			stopped = false;
			worker.start();
		}
		worker.tasks.add(task);
	}

	public Dispatcher() {
		this(false);
	}

	public Dispatcher(boolean daemon) {
		this(daemon, 0);
	}

	public Dispatcher(boolean daemon, int idleTimeout) {
		// Built on the main looper, so start and finish messages are handled on the UI thread.
		handler = new TaskHandler(this, Looper.getMainLooper());
		this.daemon = daemon;
		this.idleTimeout = idleTimeout;
	}

	final synchronized void resetWorker() {
		worker = null;
		stopped = true;
	}

	public final void enqueueDelayed(Task task, long delay) {

		handler.postDelayed(new DelayedTaskRunnable(this, task), delay);
	}

}
