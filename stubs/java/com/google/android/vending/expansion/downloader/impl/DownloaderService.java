/*
 * Stand-in for Google Play's APK-expansion downloader library (not served here): the download
 * service. It stands in for Google Play's licensing and download servers, and as a licence server
 * it always refuses: once started it reports STATE_FAILED_UNLICENSED to its clients and downloads
 * nothing. It runs in this process (start() is its start), and its state goes to each client's
 * messenger on the main thread.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DownloaderService extends Service {

	private static final List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
	private static volatile int state;
	private static Messenger serviceMessenger;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** Starts a download: its licence check is refused. */
	public static void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = IDownloaderClient.STATE_FAILED_UNLICENSED;
				for (Messenger client : clients)
					send(client);
			}
		});
	}

	/** The messenger a connected client talks to; a client update registers the client and sends it the state. */
	public static synchronized Messenger getServiceMessenger() {
		if (serviceMessenger == null) {
			serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
						clients.add(msg.replyTo);
						if (state != 0)
							send(msg.replyTo);
					}
				}
			});
		}
		return serviceMessenger;
	}

	public static void removeClient(Messenger client) {
		clients.remove(client);
	}

	private static void send(Messenger client) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getServiceMessenger().getBinder();
	}
}
