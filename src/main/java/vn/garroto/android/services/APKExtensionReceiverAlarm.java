/*
 * Receives alarm broadcasts and passes the intent to the expansion downloader library, which
 * restarts DictDownloaderService if the download still needs to run. DictDownloaderService names
 * this class as its alarm receiver, and a NameNotFoundException is only printed.
 */
package vn.garroto.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class APKExtensionReceiverAlarm extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DictDownloaderService.class);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }
}
