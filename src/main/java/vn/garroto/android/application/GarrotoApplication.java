/*
 * Sets up the Parse backend at process start and sends push notifications to SplashActivity. Ten
 * seconds later it stores this device's Android ID on the current Parse installation under the key
 * UniqueId, saving it in the background.
 */
package vn.garroto.android.application;

import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.parse.SaveCallback;

import vn.garroto.android.activity.SplashActivity;

public class GarrotoApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		PushService.setDefaultPushCallback(this, SplashActivity.class);

		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();

		// The ID is read once here and held in a final local, so the delayed runnable below can
		// capture it.
		final String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Hàm delay để lưu UniqueId sau 10s
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				installation.put("UniqueId", androidId);
				// The callback ignores the result, so a failed save is not reported or retried.
				installation.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
					}
				});
			}
		}, 10 * 1000);
	}

}
