package com.xiaomi.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Gets the dispatcher's start and finish messages on the main looper; a finish calls onFinish. */
final class TaskHandler extends Handler {

	TaskHandler(Dispatcher dispatcher, Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Dispatcher.MSG_TASK_FINISH) {
			((Dispatcher.Task) msg.obj).onFinish();
		}
	}
}
