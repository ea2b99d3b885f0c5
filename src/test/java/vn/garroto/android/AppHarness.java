package vn.garroto.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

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

	/** Answers the activity's voice-data check with a pass; the platform engine then reports it is ready. */
	public static String passVoiceCheck(Activity activity) {
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		return tts.getLastSpokenText();
	}

	/** Swipes a list row left with a finger. */
	public static void swipeLeft(ListView list, int row) {
		View v = list.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		float[] xs = { v.getWidth() - 10, v.getWidth() - 60, 10 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, xs[1], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[2], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, xs[2], y, 0));
		idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T child(FragmentActivity home, String tab) {
		Fragment container = home.getSupportFragmentManager().findFragmentByTag(tab);
		return (T) container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
	}
}
