/*
 * Stand-in for Google Play's APK-expansion downloader library (not served here): starts the
 * download service when no main expansion file is present, and makes the client's stub. All of it
 * runs in this process; messages reach the client on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return startIfRequired(context);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return startIfRequired(context);
	}

	private static int startIfRequired(Context context) {
		String suffix = "." + context.getPackageName() + ".obb";
		String[] names = new java.io.File(Helpers.getSaveFilePath(context)).list();
		if (names != null) {
			for (String name : names) {
				if (name.startsWith("main.") && name.endsWith(suffix))
					return NO_DOWNLOAD_REQUIRED;
			}
		}
		// A download needs the licence check first; the service makes it.
		DownloaderService.start();
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		final Handler main = new Handler(Looper.getMainLooper());
		return new IStub() {
			private volatile boolean connected;
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (connected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});

			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				connected = true;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (connected)
							client.onServiceConnected(DownloaderService.getServiceMessenger());
					}
				});
			}

			@Override
			public void disconnect(Context c) {
				connected = false;
				DownloaderService.removeClient(messenger);
			}
		};
	}
}
