/*
 * Stand-in for Google Play's APK-expansion downloader library (not served here): the client's end
 * of the connection to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
