/*
 * Gets the dictionary expansion file in place, unpacks it once, and copies the bundled patterns
 * database. On a worker thread, run checks the file and its size; if either is wrong, it starts
 * the download service and polls. fetchDictExpansion builds the notification intent and connects a
 * client stub on the UI thread. The service then reports back through onServiceConnected,
 * onDownloadStateChanged and onDownloadProgress. The volatile downloadFailed flag links those
 * callbacks to the polling loop. A flag file in the database folder records a finished extraction,
 * and DatabaseHelper's availability switch tells the rest of the app whether the dictionary
 * database can be used.
 */
package vn.garroto.android.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import vn.garroto.android.R;
import vn.garroto.android.activity.SplashActivity;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.util.Utils;

/**
 * Meant to run on a background thread. It waits for the main expansion file, unzips it once into
 * the database folder, then recopies pattern.sqlite from assets. A failed download ends it.
 */
public class DownloaderClient implements IDownloaderClient, Runnable  {
  /**
   * Only the existence of this file is checked. It is written after every zip entry has been
   * unpacked, so it marks a complete extraction.
   */
  private static final String FLAGFILE_DICT_FILENAME = "dict-2014-04-24.flag";

  private static String LOG_TAG = "DownloaderClient";
  /**
   * Set on the UI thread inside fetchDictExpansion when the service reports that a download is
   * needed. run disconnects it once waiting ends.
   */
  private IStub mDownloaderClientStub;
  String mainFileName;
  /**
   * Full local path where the downloader stores the main expansion file. actualExtractDictData
   * opens the zip from here.
   */
  String saveFileName;
  File flagFile = null;
  Activity activity;
  Resources resources;
  Context appContext;
  AssetManager am;
  private IDownloaderService mRemoteService;
  /**
   * volatile because download-state callbacks write it while the polling loop in run reads it on
   * another thread.
   */
  private volatile boolean downloadFailed = false;

  public DownloaderClient(Activity activity) {
    this.activity = activity;
    resources = activity.getResources();
    appContext = activity.getApplicationContext();

    // The true argument selects the main expansion file, and the version code comes from the
    // dict_ver string resource. A value that is not an integer throws NumberFormatException here.
    mainFileName = Helpers.getExpansionAPKFileName(activity, true,
        Integer.parseInt(activity.getString(R.string.dict_ver)));

    saveFileName = Helpers.generateSaveFileName(activity, mainFileName);
    am = activity.getAssets();
    flagFile = new File(Utils.getDBPath(), FLAGFILE_DICT_FILENAME);
  }
  
  /**
   * Static, so callers can test for extraction before building a client. It looks only at the flag
   * file, not at the database files.
   */
  public static boolean checkDictUnzipped() {
    File flagFile = new File(Utils.getDBPath(), FLAGFILE_DICT_FILENAME);
    return flagFile.exists();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    try {
      if (!isAPKExtensionDownloaded()) {
        // run executes off the main thread, so the toast is posted to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(appContext, resources.getString(R.string.download_in_progess), Toast.LENGTH_LONG).show();
          }
        });
        fetchDictExpansion();
        // Keeps the dictionary database marked unusable while the download is pending.
        DatabaseHelper.setDictDbAvailability(false);

        Log.i(LOG_TAG, "Waiting for DownloaderClient to finish");
        // Polls every 3 s until the file has the expected size. A failed download or an
        // interrupt ends the wait, and without the file nothing is extracted.
        while (!isAPKExtensionDownloaded() && !downloadFailed) {
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e) {
            e.printStackTrace();
            break;
          }
        }
        mDownloaderClientStub.disconnect(activity);
        // If the file is still absent or the wrong size, because the download failed or the wait
        // was interrupted, run stops here and skips the pattern copy too.
        if (!isAPKExtensionDownloaded()) {
          return;
        }

      } // !isAPKExtensionDownloaded()

      // Extraction runs on its own thread, so run goes on to copy the patterns without waiting for
      // it. An already extracted database is just marked available.
      if (!checkDictUnzipped()) {
        extractDictData();
      }
      else {
        DatabaseHelper.setDictDbAvailability(true);
      }

      // Upgrade the patterns
      replacePatternSQLite();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Log.i(LOG_TAG, "DownloaderClient stopped");
  }

  @Override
  public void onServiceConnected(Messenger m) {
    Log.i(LOG_TAG, "onServiceConnected");
    // Wraps the service's messenger in a proxy and registers this client's messenger, so state and
    // progress updates reach this object.
    mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
    mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
  }

  @Override
  public void onDownloadStateChanged(int newState) {
    Log.i(LOG_TAG, "onDownloadStateChanged: " + newState);
    // States not listed, and those that only break, do nothing. Only STATE_COMPLETED triggers
    // extraction, STATE_FAILED_SDCARD_FULL gets its own message, and the other listed states clear
    // availability. Failures end the wait in run.
    switch (newState) {
    case STATE_IDLE:
    case STATE_FETCHING_URL:
    case STATE_CONNECTING:
    case STATE_DOWNLOADING:
    case STATE_PAUSED_NETWORK_UNAVAILABLE:
    case STATE_PAUSED_SDCARD_UNAVAILABLE:
    case STATE_PAUSED_WIFI_DISABLED:
    case STATE_PAUSED_NEED_WIFI:
    case STATE_PAUSED_NETWORK_SETUP_FAILURE:
      break;
    case STATE_COMPLETED:
      Toast.makeText(activity, activity.getString(R.string.download_success), Toast.LENGTH_SHORT).show();
      // The flag-file guard stops a second unpack when run has already found the file complete.
      if (!checkDictUnzipped())
        extractDictData();
      else {
        DatabaseHelper.setDictDbAvailability(true);
      }
      break;
    case STATE_PAUSED_BY_REQUEST:
    case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
    case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
    case STATE_PAUSED_ROAMING:
    case STATE_FAILED_UNLICENSED:
    case STATE_FAILED_FETCHING_URL:
    case STATE_FAILED_CANCELED:
    case STATE_FAILED:
      Toast.makeText(activity, activity.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
      DatabaseHelper.setDictDbAvailability(false);
      // From STATE_FAILED_UNLICENSED on the download has ended; the lower codes here are pauses.
      downloadFailed = newState >= STATE_FAILED_UNLICENSED;
      break;
    case STATE_FAILED_SDCARD_FULL:
      Toast.makeText(activity, activity.getString(R.string.download_fail_not_enough_space), Toast.LENGTH_LONG).show();
      DatabaseHelper.setDictDbAvailability(false);
      downloadFailed = true;
      break;
    }
  }

  /**
   * Unpacks every zip entry into the database folder, then writes the flag file and marks the
   * database available. Any exception skips the flag, so a later check still reports the
   * dictionary as not unzipped and extraction is tried again. The failure toast is the only other
   * effect.
   */
  private void actualExtractDictData() {
    String DB_PATH = Utils.getDBPath();
    File dir = new File(DB_PATH);
    // mkdir creates only the last directory level; missing parents are not created.
    if (!dir.exists())
      dir.mkdir();

    InputStream is = null;
    try {
      is = new FileInputStream(saveFileName);
      ZipInputStream zin = new ZipInputStream(is);
      ZipEntry ze = null;
      // The trailing separator keeps a sibling folder with the same prefix from passing the check
      // below. For example, with base /d/db/, the entry ../x resolves to /d/x and is skipped.
      String basePath = dir.getCanonicalPath() + File.separator;
      /* Import the dict database */
      while ((ze = zin.getNextEntry()) != null) {
        // Skip hidden and metadata entries
        if (ze.getName().startsWith(".") || ze.getName().startsWith("__"))
          continue;
        // The entry name is joined to DB_PATH by plain string concatenation, in the same way
        // replacePatternSQLite builds its path.
        File outFile = new File(DB_PATH + ze.getName());
        // Skip entries that would land outside the database folder
        if (!outFile.getCanonicalPath().startsWith(basePath))
          continue;
        Log.i("Decompress", "Unzipping: " +DB_PATH+ ze.getName());

        byte[] buf = new byte[2048];
        FileOutputStream bo = new FileOutputStream(outFile);
        int b;
        // Reads only the current entry's data and stops at its end, copying at most 2048 bytes per
        // pass.
        while ((b = zin.read(buf)) > 0) {
          bo.write(buf, 0, b);        
        }
        bo.flush();
        bo.close();
      }

      zin.close();
      is.close();
      // Written last, after both streams are closed, so the flag exists only when the whole
      // archive was unpacked without an exception.
      FileOutputStream fout = new FileOutputStream(flagFile);
      fout.write(1);
      fout.close();
      DatabaseHelper.setDictDbAvailability(true);

      ((Activity)Utils.getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(appContext, resources.getString(R.string.download_installed), Toast.LENGTH_LONG).show();          
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(appContext, resources.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
        }
      });
    }
  }

  private void extractDictData() {
    // A SplashActivity is first asked, on the UI thread, to refresh its download status. Both
    // branches then unpack and copy the patterns on a new thread, so the caller, whether run or a
    // download callback, returns at once.
    if (activity != null && activity instanceof SplashActivity) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ((SplashActivity) activity).updateDownloadStatus();
        }
      });
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          actualExtractDictData();
          // Upgrade the patterns
          replacePatternSQLite();
        }
      });
      thread.start();
    }
    else {
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          actualExtractDictData();
          replacePatternSQLite();
        }
      });
      thread.start();
    }
  }

  /**
   * Overwrites the database folder's pattern.sqlite with the asset copy on each call. If the asset
   * cannot be opened, the output is never created and the existing file is left as it is.
   * IOExceptions are dropped without a log.
   */
  void replacePatternSQLite() {
    try {
      Log.i(LOG_TAG, "replacePatternSQLite()");
      // Upgrade the patterns
      InputStream myInput = am.open("pattern.sqlite");
      OutputStream myOutput = new FileOutputStream(Utils.getDBPath() + "pattern.sqlite");
      byte[] buffer = new byte[1024];
      int length;
      while ((length = myInput.read(buffer)) > 0) {
        myOutput.write(buffer, 0, length);
      }
      myOutput.flush();
      myOutput.close();
      myInput.close();
    } catch (IOException e) {
    }
  }

  @Override
  public void onDownloadProgress(DownloadProgressInfo progress) {
    // Multiplying before dividing keeps integer precision. For example, 30 of 120 bytes gives 3000
    // / 120 = 25, shown as "25%".
    String percentText = Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%";
    Log.i(LOG_TAG, "onDownloadProgress: " + percentText);
  }

  void fetchDictExpansion() throws PackageManager.NameNotFoundException {
    // Build an Intent to start this activity from the Notification
    Intent notifierIntent = activity.getIntent();
    // Rebuilds an intent for the current activity class with the launching intent's action and
    // categories. The downloader's notification can then reopen it, and CLEAR_TOP brings an
    // existing instance forward.
    Intent intent = new Intent(activity, activity.getClass());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction(notifierIntent.getAction());

    Set<String> categories = notifierIntent.getCategories();
    if (categories != null) {
      Iterator<String> iter = categories.iterator();
      while (iter.hasNext()) {
        intent.addCategory(iter.next());
      }
    }

    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Start the download service (if required)
    try {
      int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(appContext, pendingIntent,
          DictDownloaderService.class);
      // The stub is created in a UI-thread runnable, so mDownloaderClientStub may still be unset
      // when this method returns.
      if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(DownloaderClient.this, DictDownloaderService.class);
            mDownloaderClientStub.connect(appContext);
          }
        });
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("apk-expansion-files", "NameNotFoundException occurred. " + e.getMessage(), e);
    }
  }

  /**
   * Checks whether the main APK expansion file is present and has the
   * expected size.
   * 
   * @return true if it is present.
   */
  boolean isAPKExtensionDownloaded() {
    String expansionAPKFileName = Helpers.getExpansionAPKFileName(appContext, true,
        Integer.parseInt(resources.getString(R.string.dict_ver)));
    Log.i(LOG_TAG, "Check expansion file: " + expansionAPKFileName);

    // Compares the file against the byte count in the dict_size resource, so a partly downloaded
    // file counts as not downloaded.
    return Helpers.doesFileExist(appContext, expansionAPKFileName,
        Long.parseLong(resources.getString(R.string.dict_size)), true);
  }
}
