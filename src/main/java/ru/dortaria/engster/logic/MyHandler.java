/*
 * Runs MyHandlerTask callbacks on the looper of the thread that first calls defaultHandler. Each
 * task travels as the obj of a message with what 0, and handleMessage calls performTask on it.
 */
package ru.dortaria.engster.logic;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler {
	
	protected static MyHandler instance = null;

	public static interface MyHandlerTask {
		void performTask();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message sent here must carry a MyHandlerTask as obj, or this cast fails.
		MyHandlerTask task = (MyHandlerTask) msg.obj;
		task.performTask();
	}
	
	public Message obtainMessage(MyHandlerTask task) {
		return super.obtainMessage(0, task);
	}
	
	public void sendTaskMessage(MyHandlerTask task) {
		Message msg = obtainMessage(task);
		sendMessage(msg);
	}
	
	public static MyHandler defaultHandler() {
		if (instance == null) {
			instance = new MyHandler();
		}
		return instance;
	}
	
}
