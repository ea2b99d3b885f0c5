/*
 * Exercises the Favourite, Common sentences, History and Help tabs and the back key through the
 * views a user touches, with Robolectric supplying the looper, toasts, dialogs and started
 * intents. Helpers at the top select tabs, settle the main looper, swipe rows and turn a recorded
 * started intent into a built screen, so each test reads as a sequence of taps. Data is either
 * made through the UI or written straight through DatabaseManager, after which returnTo pauses and
 * resumes the home screen so its fragments show the change. History rows are compared by adapter
 * item, where date section headers appear as the strings Utils.getDateString gives for DAY0 to
 * DAY2.
 */
package vn.garroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.garroto.android.activity.FavouriteAddItemActivity;
import vn.garroto.android.activity.FavouriteModifyItemActivity;
import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.base.Constants;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.CategoryCommonSentencesFragment;
import vn.garroto.android.fragments.FavouriteCategoryFragment;
import vn.garroto.android.fragments.FavouriteDetailFragment;
import vn.garroto.android.fragments.QueryFragment;
import vn.garroto.android.fragments.ReportWrongSentencesFragment;
import vn.garroto.android.fragments.TopicSentencesFragment;
import vn.garroto.android.model.Favorite;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.model.History;
import vn.garroto.android.model.Sentence;
import vn.garroto.android.util.Utils;

/** The Favourite, Common sentences, History and Help tabs and the back key, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Selecting the tab only schedules the fragment transaction; settle runs it, so the fragment
	 * found by tag has a view.
	 */
	static View tab(HomePageActivity home, String tag) {
		((FragmentTabHost) home.findViewById(R.id.tabhostRoot)).setCurrentTabByTag(tag);
		settle();
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Runs the main looper a few frames, so lists lay out their rows. */
	static void settle() {
		// Advances the paused main looper's clock by 100 ms, running each task due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The back key as the device sends it (down, then up) through the focused view to the activity. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The home screen was covered by another screen and is shown again. */
	static void returnTo(Activity a) {
		// Pause then resume through the instrumentation, as if another activity had covered the
		// home screen and closed; the tests rely on the resume to show what they changed in the
		// database.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		settle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts the list's rows show. */
	static List<String> rows(ListView list, int textId) {
		// The looper runs first because only laid-out children are read; rows outside the laid-out
		// range are left out.
		settle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), textId));
		}
		return out;
	}

	/** Adapter items as text (sentences in English). */
	static List<String> items(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			out.add(o instanceof Sentence ? ((Sentence) o).getInEnglish() : o.toString());
		}
		return out;
	}

	/** Swipes a row left with a finger and taps the Delete its back shows. */
	static void swipeAndDelete(ListView list, int position) {
		settle();
		// The position is an adapter position; subtracting the first visible position turns it
		// into the child index the row view and the swipe need.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		AppHarness.swipeLeft(list, position - list.getFirstVisiblePosition());
		// The swipe must leave the back layout visible before its Delete is tapped.
		assertEquals(View.VISIBLE, row.findViewById(R.id.back).getVisibility());
		row.findViewById(R.id.btnDelete).performClick();
		settle();
	}

	static Activity screen(Activity from, Class<? extends Activity> type) {
		// The screen comes from the next recorded intent, so the click that started it must come
		// just before; the intent is checked to name the wanted class, then the activity is built
		// through setup.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static void typeAndConfirm(Activity screen, String name, int button) {
		((TextView) screen.findViewById(R.id.editText)).setText(name);
		// Toasts are cleared before the click, so the latest toast and the shown count afterwards
		// belong to this confirmation alone.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
	}

	static void assertToast(Activity a, int id) {
		assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteTab() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		View view = tab(home, Constants.TAB_FAVOURITE);
		ListView list = (ListView) view.findViewById(R.id.listFavourite);
		assertEquals(asList("General"), rows(list, R.id.nameCategory));

		// The new category is made on a separate screen; the toast is read on the home screen, and
		// the list only updates after returnTo.
		view.findViewById(R.id.btnAddNewCategory).performClick();
		Activity add = screen(home, FavouriteAddItemActivity.class);
		typeAndConfirm(add, "Travel", R.id.btnCreate);
		assertToast(home, R.string.favorite_category_created_successfully);
		assertTrue(add.isFinishing());
		returnTo(home);
		assertEquals(asList("General", "Travel"), rows(list, R.id.nameCategory));

		// Row 1's edit button opens the rename screen prefilled with the current name.
		list.getChildAt(1).findViewById(R.id.btnEditNameCategoryFav).performClick();
		Activity rename = screen(home, FavouriteModifyItemActivity.class);
		assertEquals("Travel", ((TextView) rename.findViewById(R.id.editText)).getText().toString());
		typeAndConfirm(rename, "Trips", R.id.btnSave);
		assertToast(home, R.string.favorite_category_renamed_successfully);
		returnTo(home);
		assertEquals(asList("General", "Trips"), rows(list, R.id.nameCategory));

		// Favourites as the Query tab's choose-category screen saves them.
		DatabaseManager db = DatabaseManager.getInstance(home);
		List<FavoriteCategory> cats = db.getAllFavouriteCategory();
		// One favourite goes into each category; the one in category 1 is expected to vanish with
		// it.
		db.createFavorite(new Favorite("1", "The <b>cat</b> is sleeping.", "Con mèo đang ngủ.", cats.get(0)));
		db.createFavorite(new Favorite("5", "Let's go home.", "Chúng ta về nhà thôi.", cats.get(1)));
		// Deleting the second category also removes favourite "5" from the database, and the list
		// keeps only General before and after a resume.
		swipeAndDelete(list, 1);
		assertEquals(asList("General"), rows(list, R.id.nameCategory));
		returnTo(home);
		assertEquals(asList("General"), rows(list, R.id.nameCategory));
		assertFalse(db.isFavoriteExisted("5"));

		// Tapping General's front opens its detail screen in the same tab, titled with the
		// category name.
		list.getChildAt(0).findViewById(R.id.front).performClick();
		settle();
		View detail = AppHarness.child(home, Constants.TAB_FAVOURITE).getView();
		assertEquals("General", text(detail, R.id.tvTitle));
		ListView favourites = (ListView) detail.findViewById(R.id.listFavorites);
		// The row shows the stored favourite's text without its bold tags.
		assertEquals(asList("The cat is sleeping."), rows(favourites, R.id.sentence_textview1));
		swipeAndDelete(favourites, 0);
		assertEquals(0, favourites.getAdapter().getCount());
		assertFalse(db.isFavoriteExisted("1"));

		// Cancel returns the tab to the category list.
		detail.findViewById(R.id.btnCancel).performClick();
		settle();
		assertTrue(AppHarness.child(home, Constants.TAB_FAVOURITE) instanceof FavouriteCategoryFragment);
	}

	@Test
	public void favouriteCategoryNamesAndDeleteGuard() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		View view = tab(home, Constants.TAB_FAVOURITE);
		// Work is added through the database and shown after returnTo, so the list holds General
		// and Work.
		DatabaseManager.getInstance(home).createFavoriteCategory(new FavoriteCategory("Work"));
		returnTo(home);

		// An empty name and one of only spaces are both refused with the same toast, and the add
		// screen stays open.
		for (String bad : new String[] { "", "   " }) {
			view.findViewById(R.id.btnAddNewCategory).performClick();
			Activity add = screen(home, FavouriteAddItemActivity.class);
			typeAndConfirm(add, bad, R.id.btnCreate);
			assertToast(home, R.string.favorite_category_cannot_empty);
			assertFalse(add.isFinishing());
		}
		view.findViewById(R.id.btnAddNewCategory).performClick();
		// A name that already exists is refused as well.
		typeAndConfirm(screen(home, FavouriteAddItemActivity.class), "Work", R.id.btnCreate);
		assertToast(home, R.string.favorite_category_existed);

		ListView list = (ListView) view.findViewById(R.id.listFavourite);
		settle();
		list.getChildAt(1).findViewById(R.id.btnEditNameCategoryFav).performClick();
		Activity rename = screen(home, FavouriteModifyItemActivity.class);
		// Saving a category under its own name finishes without any toast, while renaming it to
		// another existing name, General, is refused.
		typeAndConfirm(rename, "Work", R.id.btnSave);
		assertTrue(rename.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		list.getChildAt(1).findViewById(R.id.btnEditNameCategoryFav).performClick();
		typeAndConfirm(screen(home, FavouriteModifyItemActivity.class), "General", R.id.btnSave);
		assertToast(home, R.string.favorite_category_existed);
		returnTo(home);

		// General, row 0, cannot be deleted: the swipe's Delete shows a toast and the list, even
		// after a resume, still holds both categories.
		ShadowToast.reset();
		swipeAndDelete(list, 0);
		assertToast(home, R.string.impossile_delete);
		assertEquals(asList("General", "Work"), rows(list, R.id.nameCategory));
		returnTo(home);
		assertEquals(asList("General", "Work"), rows(list, R.id.nameCategory));
	}

	@Test
	public void commonSentencesTab() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		View view = tab(home, Constants.TAB_COMMON_SENTENCES);
		ListView categories = (ListView) view.findViewById(R.id.lvCategories);
		assertEquals(asList("1. Ăn uống", "2. Chào hỏi", "3. Đi lại"), rows(categories, R.id.tvName));
		// The page button only starts an ACTION_VIEW intent for the page address.
		view.findViewById(R.id.btnFacebook).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/example.page", page.getDataString());

		// Item clicks take the child view, position and id; position 1 opens the second category's
		// topic screen in the same tab.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		settle();
		View topic = AppHarness.child(home, Constants.TAB_COMMON_SENTENCES).getView();
		assertEquals("2. Chào hỏi", text(topic, R.id.tvTitle));
		assertEquals(asList("Hello.", "Good morning.", "How are you?", "Nice to meet you."),
				items((ListView) topic.findViewById(R.id.lv_sentences)));
		// Cancel leads back to the category list, where the term field must be showing.
		topic.findViewById(R.id.btnCancel).performClick();
		settle();

		TextView search = (TextView) home.findViewById(R.id.tfTerm);
		assertTrue(search.isShown());
		search.setText("go");
		// A search from this tab opens a topic screen listing only the sentences containing the
		// term, with the term wrapped in bold tags.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		topic = AppHarness.child(home, Constants.TAB_COMMON_SENTENCES).getView();
		ListView sentences = (ListView) topic.findViewById(R.id.lv_sentences);
		assertEquals(asList("I want to <b>go</b> to Hanoi.", "Where does this bus <b>go</b>?"), items(sentences));

		settle();
		// Tapping a sentence opens a popup window; the newest window view is taken as that popup.
		sentences.performItemClick(sentences.getChildAt(0), 0, 0);
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		View popup = windows.get(windows.size() - 1);
		ViewGroup buttons = (ViewGroup) popup.findViewById(R.id.layoutButtons);
		// Button 1 is the online reading; button 0 reads offline and, after the voice check,
		// speaks the sentence without its tags.
		assertEquals(home.getString(R.string.label_button_pronounce_online_mode),
				text(buttons.getChildAt(1), R.id.button));
		buttons.getChildAt(0).findViewById(R.id.button).performClick();
		assertEquals("I want to go to Hanoi.", AppHarness.passVoiceCheck(home));

		topic.findViewById(R.id.btnCancel).performClick();
		settle();
		assertTrue(AppHarness.child(home, Constants.TAB_COMMON_SENTENCES) instanceof CategoryCommonSentencesFragment);
	}

	/** 11:07 UTC on 1 to 3 January 2026: a minute either side stays on that day in every time zone. */
	static Date date(int day) {
		// Each step of day adds 86400000 ms, one whole day, so date(0), date(1) and date(2) fall
		// on three consecutive days.
		return new Date(1767265620000L + day * 86400000L);
	}

	/**
	 * The date header texts the History list is expected to show for each day.
	 */
	static final String DAY0 = Utils.getDateString(date(0)), DAY1 = Utils.getDateString(date(1)), DAY2 = Utils.getDateString(date(2));

	/** History as the Query tab writes it: online lookups (stype 0) with their sentences, dictionary entries (stype 1). */
	static void history(Activity home, String term, int stype, Date when, Sentence... cached) {
		// stype is passed through as given; the cached sentences become the lookup's stored
		// results, an empty list when none are given.
		History h = new History(term, stype);
		h.setDatetime(when);
		DatabaseManager.getInstance(home).createHistory(h, new ArrayList<Sentence>(asList(cached)));
	}

	static ListView historyList(HomePageActivity home) {
		return (ListView) tab(home, Constants.TAB_HISTORY).findViewById(R.id.listHistory);
	}

	/** The list shows these rows (once its filter, which runs on a thread of its own, has answered). */
	static void assertItems(ListView list, String... expected) throws Exception {
		// The wait polls until the adapter matches; if it gives up with an AssertionError, the
		// plain assertEquals runs once more so the failure shows the expected and actual lists.
		try {
			AppHarness.waitFor(() -> items(list).equals(asList(expected)));
		} catch (AssertionError e) {
			assertEquals(asList(expected), items(list));
		}
	}

	static void tapHistory(HomePageActivity home, String term) {
		ListView list = historyList(home);
		// indexOf works on adapter items, date headers included, so the term's position is turned
		// into a child index for the click; a term that is absent gives -1 and fails.
		int i = items(list).indexOf(term);
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		settle();
	}

	@Test
	public void historyTab() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		// Entries span two days; on day 2, "goal" is a minute older than "good".
		history(home, "go", 0, date(1), new Sentence("5", "Let's <b>go</b> home.", "Chúng ta về nhà thôi."));
		history(home, "goal", 1, new Date(date(2).getTime() - 60000));
		history(home, "good", 0, date(2), new Sentence("8", "This is a <b>good</b> book.", "Đây là một quyển sách hay."));
		ListView list = historyList(home);
		// Newest day first, each headed by its date, and newer entries first within a day.
		assertItems(list, DAY2, "good", "goal", DAY1, "go");
		tapHistory(home, "good");
		// Tapping an online lookup opens a dialog asking for cached or fresh data; the offline
		// choice shows the one cached sentence.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOfflineData).performClick();
		settle();
		assertToast(home, R.string.viewing_cached_result);
		ListView results = (ListView) home.findViewById(R.id.listViewResult);
		assertEquals(asList("This is a <b>good</b> book."), items(results));

		tapHistory(home, "good");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOnlineData).performClick();
		// The online choice replaces the cached row with a fresh result of four sentences.
		AppHarness.waitFor(() -> results.getAdapter().getCount() == 4);

		// A dictionary entry (stype 1) goes straight to the Query tab with the term filled and its
		// content view shown.
		tapHistory(home, "goal");
		View query = AppHarness.child(home, Constants.TAB_QUERY).getView();
		assertEquals("goal", text(query, R.id.tfTerm));
		assertEquals(View.VISIBLE, query.findViewById(R.id.wvContentWrapper).getVisibility());

		list = historyList(home);
		home.findViewById(R.id.btnClearHistory).performClick();
		// No keeps all three entries; Yes empties both the list and the database.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
		assertEquals(3, DatabaseManager.getInstance(home).getAllQueryHistory().size());
		home.findViewById(R.id.btnClearHistory).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DatabaseManager.getInstance(home).getAllQueryHistory().size());
		// The shadow's record is reset so an old dialog is not found: with nothing left to clear,
		// the button shows no dialog at all.
		ShadowDialog.reset();
		home.findViewById(R.id.btnClearHistory).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The search box keeps the entries that start with the text, and only the sections that keep one. */
	@Test
	public void historyFilterKeepsOnlySectionsWithMatches() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		// The times put eat on day 0, go on day 1, and good then cat a minute later on day 2.
		history(home, "eat", 1, date(0));
		history(home, "go", 0, date(1));
		history(home, "good", 1, date(2));
		history(home, "cat", 0, new Date(date(2).getTime() + 60000));
		ListView list = historyList(home);
		assertItems(list, DAY2, "cat", "good", DAY1, "go", DAY0, "eat");
		TextView search = (TextView) home.findViewById(R.id.searchHistory);
		// Matching is on the start of the term and ignores case: "e" keeps only eat and its day,
		// "CA" keeps cat, "x" empties the list, and empty text restores all.
		search.setText("e");
		assertItems(list, DAY0, "eat");
		search.setText("CA");
		assertItems(list, DAY2, "cat");
		search.setText("x");
		assertItems(list);
		search.setText("");
		assertItems(list, DAY2, "cat", "good", DAY1, "go", DAY0, "eat");
	}

	/** An installed app with an activity that takes text/plain shares. */
	static void install(Activity home, String pkg, String activity) throws Exception {
		// The component is registered first, then given a filter for ACTION_SEND with the default
		// category and text/plain, so share queries resolve to it.
		ComponentName c = new ComponentName(pkg, activity);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("text/plain");
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	/** The chooser's first target, then its other targets (package or link). */
	static List<String> chooser(Activity home) {
		// The chooser's main intent is EXTRA_INTENT and the rest come from EXTRA_INITIAL_INTENTS;
		// each is named by its package, or by its data string when it has none, as a store link
		// does.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		List<Intent> all = new ArrayList<Intent>();
		all.add((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			all.add((Intent) p);
		}
		List<String> out = new ArrayList<String>();
		for (Intent i : all) {
			out.add(i.getPackage() != null ? i.getPackage() : i.getDataString());
		}
		return out;
	}

	@Test
	public void helpTab() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		View help = tab(home, Constants.TAB_HELP);
		// With no share targets installed, rating shows a toast and starts nothing.
		help.findViewById(R.id.btnRate).performClick();
		assertToast(home, R.string.no_intent_found);
		assertNull(shadowOf(home).getNextStartedActivity());

		// With only a share app that is not a mail app, the email button shows a dialog instead;
		// cancelling it starts nothing.
		install(home, "com.twitter.android", "com.twitter.composer.ComposerActivity");
		help.findViewById(R.id.btnSendEmail).performClick();
		Dialog noMailApp = ShadowDialog.getLatestDialog();
		assertTrue(noMailApp.isShowing());
		noMailApp.findViewById(R.id.btnCancel).performClick();
		assertFalse(noMailApp.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());

		// Once a mail app is present, email becomes an ACTION_VIEW of a mailto address with a
		// subject.
		install(home, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		help.findViewById(R.id.btnSendEmail).performClick();
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:feedback@dictionary.example?subject=Feedback", mail.getDataString());

		// Rating offers the installed share apps in install order; a store link joins them only
		// after an account is registered.
		help.findViewById(R.id.btnRate).performClick();
		assertEquals(asList("com.twitter.android", "com.google.android.gm"), chooser(home));
		shadowOf(AccountManager.get(home)).addAccount(new Account("user@example.com", "com.google"));
		help.findViewById(R.id.btnRate).performClick();
		assertEquals(asList("com.twitter.android", "com.google.android.gm", "market://details?id=vn.garroto.android"), chooser(home));

		// Downloading the full version offers only a store link for another package.
		help.findViewById(R.id.btnDownloadFull).performClick();
		assertEquals(asList("market://details?id=vn.garroto.dict"), chooser(home));
	}

	@Test
	public void backKeyPopsNestedScreensThenLeaves() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		ListView categories = (ListView) tab(home, Constants.TAB_COMMON_SENTENCES).findViewById(R.id.lvCategories);
		// Each nested screen in a tab is popped by back, returning that tab to its list.
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		settle();
		assertTrue(AppHarness.child(home, Constants.TAB_COMMON_SENTENCES) instanceof TopicSentencesFragment);
		back(home);
		assertTrue(AppHarness.child(home, Constants.TAB_COMMON_SENTENCES) instanceof CategoryCommonSentencesFragment);

		ListView favourites = (ListView) tab(home, Constants.TAB_FAVOURITE).findViewById(R.id.listFavourite);
		favourites.getChildAt(0).findViewById(R.id.front).performClick();
		settle();
		assertTrue(AppHarness.child(home, Constants.TAB_FAVOURITE) instanceof FavouriteDetailFragment);
		back(home);
		assertTrue(AppHarness.child(home, Constants.TAB_FAVOURITE) instanceof FavouriteCategoryFragment);

		View query = tab(home, Constants.TAB_QUERY);
		((TextView) query.findViewById(R.id.tfTerm)).setText("good");
		query.findViewById(R.id.btnQuery).performClick();
		ListView results = (ListView) query.findViewById(R.id.listViewResult);
		AppHarness.waitFor(() -> results.getAdapter().getCount() > 0);
		settle();
		// The front click opens the row, and the share button behind it opens the report form.
		results.getChildAt(0).findViewById(R.id.front).performClick();
		results.getChildAt(0).findViewById(R.id.btn_share).performClick();
		settle();
		assertTrue(AppHarness.child(home, Constants.TAB_QUERY) instanceof ReportWrongSentencesFragment);
		// Back from the report form returns to the query screen without closing the activity.
		back(home);
		assertTrue(AppHarness.child(home, Constants.TAB_QUERY) instanceof QueryFragment);
		assertFalse(home.isFinishing());

		View field = AppHarness.child(home, Constants.TAB_QUERY).getView().findViewById(R.id.tfTerm);
		// With the term field focused and no nested screen left, back finishes the activity.
		assertTrue(field.requestFocus());
		back(home);
		assertTrue(home.isFinishing());
	}
}
