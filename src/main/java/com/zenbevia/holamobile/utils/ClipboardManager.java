/*
 * Puts text on the device clipboard through one call on any API level. newInstance first stores
 * the application in a shared static field. It then returns the older text clipboard below
 * Honeycomb, or the content clipboard from Honeycomb up. Each subclass constructor reads that
 * field to get the clipboard service, so the field must be set first, as newInstance does.
 */
package com.zenbevia.holamobile.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

/**
 * A cross-API wrapper for our own clipboard manager.
 */
@SuppressWarnings("deprecation")
public abstract class ClipboardManager {

	protected static Application theApp;

	/**
	 * Factory method for getting an instance of our clip-board manager.
	 */
	public static ClipboardManager newInstance(Application app) {
		theApp = app;
		// Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison.
		return Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB ? new OldClipboardManager()
				: new HoneycombClipboardManager();
	}

	/**
	 * Sets our clipboard with the text provided.
	 */
	public abstract void setText(CharSequence text);

	@SuppressLint("NewApi")
	private static class HoneycombClipboardManager extends ClipboardManager {

		/**
		 * Static, so each new instance replaces the service reference that all instances of this
		 * class share.
		 */
		private static android.content.ClipboardManager clippy = null;
		private static ClipData clipData = null;

		public HoneycombClipboardManager() {
			clippy = (android.content.ClipboardManager) theApp
					.getSystemService(Context.CLIPBOARD_SERVICE);
		}

		@Override
		public void setText(CharSequence text) {
			clipData = ClipData.newPlainText("text/plain", text);
			clippy.setPrimaryClip(clipData);
		}
	}

	private static class OldClipboardManager extends ClipboardManager {

		private static android.text.ClipboardManager clippy = null;

		public OldClipboardManager() {
			clippy = (android.text.ClipboardManager) theApp
					.getSystemService(Context.CLIPBOARD_SERVICE);
		}

		@Override
		public void setText(CharSequence text) {
			clippy.setText(text);
		}
	}
}
