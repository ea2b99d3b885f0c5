/*
 * Stand-in for Google Play's APK-expansion downloader library (not served here): the progress of
 * a download, in bytes. The stand-in service downloads nothing, so none is ever reported.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

	public long mOverallTotal;
	public long mOverallProgress;
}
