package vn.garroto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.db.DatabaseManager;

/** Starts the app as Android does (launcher intent, splash, home) with the stand-ins in place. */
public final class AppHarness {

	public static StandInServer server;
	/** The splash screen of the last start. */
	public static Activity splash;

	/** The stand-in server on 127.0.0.1; the code's http:// hosts reach it through the JVM's proxy setting. */
	public static StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.port());
		}
		return server;
	}

	/** Places the sample expansion file where Google Play puts it. */
	public static File placeObb() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = Helpers.getExpansionAPKFileName(app, true, Integer.parseInt(app.getString(R.string.dict_ver)));
		File target = new File(Helpers.generateSaveFileName(app, name));
		target.getParentFile().mkdirs();
		Files.copy(new File("stubs/obb/" + name).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	/** Launcher intent, splash, its 1 s delay, then the home screen it starts. */
	public static HomePageActivity start(boolean withObb) throws Exception {
		server();
		reset();
		if (withObb) {
			placeObb();
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		splash = Robolectric.buildActivity(splashClass, launch).setup().get();
		if (withObb) {
			waitFor(() -> DatabaseHelper.isDictDbAvailable() && new File(app.getDatabasePath("pattern.sqlite").getPath()).length() > 0);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().visible().get();
		idle();
		return home;
	}

	/** Statics the app keeps for a whole process; a new test is a new process. */
	static void reset() throws Exception {
		setStatic(DatabaseManager.class, "instance", null);
		DatabaseHelper.setDictDbAvailability(false);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T child(FragmentActivity home, String tab) {
		Fragment container = home.getSupportFragmentManager().findFragmentByTag(tab);
		return (T) container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
	}
}
