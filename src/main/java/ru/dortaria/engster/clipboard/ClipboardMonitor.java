/*
 * Base for clipboard watchers. Subclasses detect a change in their own way and call
 * clipboardContentChanged, which trims the text before handing it to the one listener given at
 * construction. shutdown must stop whatever detection the subclass started.
 */
package ru.dortaria.engster.clipboard;

public abstract class ClipboardMonitor {	
	
	private final ClipboardChangedListener listener;
	
	public ClipboardMonitor(ClipboardChangedListener clipboardListener) {
		listener = clipboardListener;
	}
	
	public void clipboardContentChanged(String text) {
		// Trims leading and trailing whitespace, so listeners never receive surrounding spaces or
		// newlines.
		listener.clipboardContentChanged(text.trim());
	}

	public abstract void shutdown();
	
	public interface ClipboardChangedListener {
	
		public void clipboardContentChanged(String text);
	}
}
