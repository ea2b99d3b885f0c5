/*
 * Stand-in for Google Play's APK-expansion downloader library (not served here): the service side
 * of a download, as a client calls it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

	/** Registers the client's messenger with the service, which answers with its current state. */
	void onClientUpdated(Messenger clientMessenger);
}
