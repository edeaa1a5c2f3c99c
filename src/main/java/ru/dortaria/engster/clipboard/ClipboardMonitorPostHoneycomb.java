/*
 * Watches the clipboard through the framework's primary-clip callback, available since Honeycomb.
 * The listener is registered in the constructor and stays registered until shutdown is called.
 * Each callback reads only the first clip item's text and reports it only when its trimmed value
 * differs from the last one reported.
 */
package ru.dortaria.engster.clipboard;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardMonitorPostHoneycomb extends ClipboardMonitor implements ClipboardManager.OnPrimaryClipChangedListener {
	
	private String lastClipboardData = null;
	private final Context context;
	
	@SuppressWarnings("deprecation")
	private final android.content.ClipboardManager clipboardManager;
	
	@SuppressWarnings("deprecation")
	public ClipboardMonitorPostHoneycomb(Context context,
			ClipboardChangedListener clipboardListener) {
		super(clipboardListener);
		this.context = context;
		
		clipboardManager = (android.content.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Registration happens here, so the instance keeps receiving callbacks until shutdown
		// removes it.
		clipboardManager.addPrimaryClipChangedListener(this);
	}

	@Override
	public void onPrimaryClipChanged() {

		ClipData clipData = clipboardManager.getPrimaryClip();
		
		// A null clip counts as zero items, so an empty clipboard reports nothing.
		int clipDataItemsCount = clipData == null ? 0 : clipData.getItemCount();
		if (clipDataItemsCount > 0) {
			ClipData.Item item = clipData.getItemAt(0);
			
			if (item == null) {
				return;
			}
			
			if (item.getText() != null) {
				String text = item.getText().toString();
				// Compares trimmed text, so copying the same word with different surrounding
				// whitespace does not fire again.
				if (lastClipboardData == null || !lastClipboardData.equals(text.trim())) {
					
					lastClipboardData = text.trim();
					clipboardContentChanged(lastClipboardData);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void shutdown() {
		
		clipboardManager.removePrimaryClipChangedListener(this);
	}
}
