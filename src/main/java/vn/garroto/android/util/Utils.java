/*
 * Static helpers used across the app: resource strings, the databases folder and dp-to-pixel
 * sizes, inflating compressed dictionary chunks, reading a JSON reply over HTTP, language
 * detection of a term, the soft keyboard and ad loading. The context and display metrics are
 * process-wide static state, so getStringFromResource, getDBPath and convertDpToPixel work only
 * after setContext or setDisplayMetrics has been called. Both setters simply replace the value, so
 * the last caller wins. The network, keyboard and ad helpers take what they need as arguments.
 */
package vn.garroto.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import vn.garroto.android.common.ELang;
import vn.garroto.android.network.Transporter;
import vn.garroto.android.services.DownloaderClient;

/**
 * Shared helpers. The context is the activity created last (BaseActivity and HomePageActivity set
 * it), and the display metrics are those HomePageActivity found.
 */
public class Utils {
	public static DownloaderClient downloaderClient;

	/**
	 * Null until setContext runs; the methods that read it throw a NullPointerException before
	 * then.
	 */
	private static Context context;
	private static DisplayMetrics displayMetrics;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public static void setDisplayMetrics(DisplayMetrics metrics) {
		displayMetrics = metrics;
	}

	public static String getStringFromResource(int id) {
		return context.getString(id);
	}

	/**
	 * The app's databases folder, ending with a separator so file names can be appended.
	 */
	public static String getDBPath() {
		// Only the parent folder is taken from the path of pattern.sqlite, so the file need not
		// exist yet; a path ending in databases/pattern.sqlite gives the databases folder plus a
		// trailing separator.
		return context.getDatabasePath("pattern.sqlite").getParent() + File.separator;
	}

	public static int convertDpToPixel(float dp) {
		// The cast truncates toward zero: 10 dp at density 1.5 gives 15, while 3 dp gives 4.5 and
		// so 4.
		return (int) (dp * displayMetrics.density);
	}

	/**
	 * Inflates one zlib-compressed chunk of a .dz file.
	 */
	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// Four times the input is only a starting capacity; the stream grows when the inflated
		// data is larger.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[4096];
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			// All input is set at once, so a zero count while the inflater still wants input or a
			// preset dictionary means the data is cut short or needs a dictionary; without this
			// check the loop would spin forever.
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				throw new DataFormatException("Incomplete data");
			out.write(buffer, 0, count);
		}
		inflater.end();
		return out.toByteArray();
	}

	/**
	 * Decodes nothing: the data is returned unchanged.
	 */
	public static byte[] decode(byte[] data) {
		return data;
	}

	/**
	 * Decodes nothing: the text is returned unchanged.
	 */
	public static String decode(String text) {
		return text;
	}

	/**
	 * VI when the text holds any character outside ASCII, such as a Vietnamese letter; else EN.
	 */
	public static ELang getLanguageOfString(String text) {
		for (int i = 0; i < text.length(); i++) {
			// Any char above 127 counts: "café" gives VI, while "Con Meo" and the empty string
			// give EN.
			if (text.charAt(i) > 127)
				return ELang.VI;
		}
		return ELang.EN;
	}

	public static JSONObject getJSONfromRequest(URL url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Both limits come from Transporter, so a dead host fails with an IOException instead of
		// blocking the calling thread.
		conn.setConnectTimeout(Transporter.CONNECTION_TIMEOUT_MS);
		conn.setReadTimeout(Transporter.READ_TIMEOUT_MS);
		try {
			// The body is always read as UTF-8. readLine drops line breaks and the lines are
			// joined without them, which is harmless for JSON because raw newlines may only sit
			// between tokens. An error status makes getInputStream throw IOException, which
			// reaches the caller.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return new JSONObject(sb.toString());
		} finally {
			// Runs on success and on any read or parse failure.
			conn.disconnect();
		}
	}

	public static String getDateString(Date date) {
		// Default style and default locale, so the text differs by device language.
		return DateFormat.getDateInstance().format(date);
	}

	public static long getAppFirstInstallTime(Context ctx) {
		try {
			// Yields 0 when the package lookup fails.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void showSoftKeyboard(View view) {
		// Focus is taken first so the keyboard is shown for this view; SHOW_IMPLICIT lets the
		// system decline it.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(Context ctx, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Hides the keyboard from the activity's focused view, if there is one.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and then nothing is hidden.
		if (view != null)
			hideSoftKeyboard(activity, view.getWindowToken());
	}

	/**
	 * The banner stays hidden until an ad has loaded.
	 */
	public static void loadAdBanner(final AdView adView) {
		// The listener is set before loadAd so a fast load still makes the banner visible.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}

	public static void requestNewInterstitial(InterstitialAd interstitialAd) {
		// Each call starts a new load with a default request.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
