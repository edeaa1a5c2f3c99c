/*
 * Polls the legacy text clipboard on a background thread, for platforms without the primary-clip
 * callback. The thread starts in the constructor and checks every five seconds. It reports text
 * only when it differs from the last value seen. shutdown clears the run flag and interrupts the
 * sleep so the loop ends. Callbacks arrive on that background thread, not on the main thread.
 */
package ru.dortaria.engster.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

@Deprecated
public class ClipboardMonitorPreHoneycomb extends ClipboardMonitor {
	
	private static final String TAG = "ClipboardMonitorPreHoneycomb";
	/**
	 * Poll interval in milliseconds.
	 */
	private static final int DEF_MONITOR_INTERVAL = 5000;

	private android.text.ClipboardManager clipboardManager;
    private MonitorTask monitorTask = new MonitorTask();
	
	public ClipboardMonitorPreHoneycomb(Context context,
			ClipboardChangedListener clipboardListener) {
		
		super(clipboardListener);
		clipboardManager = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Polling begins as soon as the object is built, and the thread lives until shutdown is
		// called.
		monitorTask.start();
	}

	@Override
	public void shutdown() {
		monitorTask.cancel();
	}
	
    private class MonitorTask extends Thread {
    	
        /**
         * volatile so that cancel, called from another thread, is seen by the loop.
         */
        private volatile boolean mKeepRunning = false;
        private String mOldClip = null;

        public MonitorTask() {
            super("ClipboardMonitor");
        }

        public void cancel() {
        	mKeepRunning = false;
            interrupt(); // wake up the thread so that it exits immediately
        }

        @Override
        public void run() {
        	mKeepRunning = true;

            // do-while runs one check right away, before the first sleep.
            do {
            	doTask();

                try {
                    Thread.sleep(DEF_MONITOR_INTERVAL);
                } catch (InterruptedException ex) {
                    // ignored, either quitting or going to retrieve data
                }
            } while (mKeepRunning);
        }

        private void doTask() {
            if (clipboardManager.hasText()) {
	            String newClip = clipboardManager.getText().toString();
	            // Unlike the Honeycomb monitor, the raw untrimmed text is compared here, so a
	            // whitespace-only change is still reported, even though the base class trims it
	            // before delivery.
	            if (!newClip.equals(mOldClip)) {
	                mOldClip = newClip;
	                ClipboardMonitorPreHoneycomb.this.clipboardContentChanged(newClip);
	            }
            } 
        }
    }
}
