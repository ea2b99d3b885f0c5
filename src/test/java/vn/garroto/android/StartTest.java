/*
 * Starts the home screen as from the launcher and checks what the first run leaves: the dictionary
 * database files in Utils.getDBPath(), a default "General" favourite category and the five tabs.
 * It prints a report of the tab titles and a recursive dump of the Query screen's visible views,
 * then selects each tab in TABS order to check that its fragment reaches the resumed state.
 */
package vn.garroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.base.Constants;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Tab tags, in the order their indicators are reported and selected.
	 */
	static final String[] TABS = { Constants.TAB_QUERY, Constants.TAB_FAVOURITE, Constants.TAB_COMMON_SENTENCES,
			Constants.TAB_HISTORY, Constants.TAB_HELP };

	@Test
	public void startsFromTheLauncher() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		assertTrue(DatabaseHelper.isDictDbAvailable());
		assertTrue(new File(Utils.getDBPath(), "g.idx").exists());
		assertTrue(new File(Utils.getDBPath(), "pattern.sqlite").exists());
		assertEquals("General", DatabaseManager.getInstance(home).getAllFavouriteCategory().get(0).getName());

		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tabhostRoot);
		StringBuilder report = new StringBuilder("Home screen tabs:");
		for (String tag : TABS) {
			// A missing spec gives a null indicator, which the next assertion reports with the tag
			// as its message; otherwise the indicator view is read from the spec's shadow.
			View indicator = shadowOf(tabs).getSpecByTag(tag) == null ? null
					: org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(
							shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
			assertNotNull(tag, indicator);
			report.append(" [").append(((TextView) indicator.findViewById(R.id.tvTitle)).getText()).append("]");
		}
		assertEquals(Constants.TAB_QUERY, tabs.getCurrentTabTag());
		report.append("\nQuery screen views:");
		describe(AppHarness.child(home, Constants.TAB_QUERY).getView(), report, "  ");
		System.out.println(report);
		for (String tag : TABS) {
			tabs.setCurrentTabByTag(tag);
			AppHarness.idle();
			assertTrue(tag, home.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
		}
	}

	/**
	 * Depth-first: a view that is not VISIBLE is skipped with its whole subtree, ids above 0 are
	 * shown by resource entry name, non-empty TextView text is quoted, and each level adds two
	 * spaces of indent.
	 */
	static void describe(View v, StringBuilder out, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append('\n').append(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) {
			out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out, indent + "  ");
			}
		}
	}
}
