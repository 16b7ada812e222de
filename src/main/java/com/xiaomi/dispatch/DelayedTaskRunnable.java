package com.xiaomi.dispatch;

/** Hands a task to the dispatcher's queue once its delay has passed. */
final class DelayedTaskRunnable implements Runnable {
	private final Dispatcher dispatcher;
	private final Dispatcher.Task task;

	DelayedTaskRunnable(Dispatcher dispatcher, Dispatcher.Task task) {
		this.dispatcher = dispatcher;
		this.task = task;
	}

	@Override
	public void run() {
		dispatcher.enqueue(task);
	}
}
