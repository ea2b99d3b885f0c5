/*
 * Drives the Query tab of the home screen the way a user does, under Robolectric: it types a term,
 * starts a lookup and then works the result rows' actions (favourite, report, read, copy) and the
 * screen for adding a new sentence. The static helpers build on each other: field fills the term
 * box, search fires the keyboard action and waits through awaitLookup, and openRow and choose
 * reveal a row's buttons and pick from the popup they open. Results are checked in the views, in
 * DatabaseManager and in the form posts the harness server records. Tests that stop that server
 * clear the harness's server field in a finally block.
 */
package vn.garroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import vn.garroto.android.activity.AddNewSentenceActivity;
import vn.garroto.android.activity.FavouriteItemSelect;
import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.base.Constants;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.QueryFragment;
import vn.garroto.android.fragments.ReportWrongSentencesFragment;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.model.History;
import vn.garroto.android.model.Sentence;

@RunWith(RobolectricTestRunner.class)
public class QueryTabTest {

	/** Waits for the lookup the user just started: its loading dialog goes once the answer is shown. */
	static void awaitLookup() throws Exception {
		// Takes the newest dialog at once, so this must run straight after the action that starts
		// the lookup; if no dialog was shown, or the lookup already closed it, the assertion fails
		// instead of waiting.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		// The dialog is held in a local, so the condition keeps polling that same dialog even if
		// later ones appear.
		AppHarness.waitFor(() -> !loading.isShowing());
	}

	/**
	 * Searches inside whatever fragment AppHarness.child returns for the Query tab, so once the
	 * report form replaces the query screen the same call finds the form's views.
	 */
	static View view(HomePageActivity home, int id) {
		return AppHarness.child(home, Constants.TAB_QUERY).getView().findViewById(id);
	}

	/**
	 * Only sets the text; each caller picks how the lookup is started (editor action, Enter key,
	 * query button or the suggestion header).
	 */
	static EditText field(HomePageActivity home, String word) {
		EditText field = (EditText) view(home, R.id.tfTerm);
		field.setText(word);
		return field;
	}

	/** Types the word and presses the keyboard's search action. */
	static ListView search(HomePageActivity home, String word) throws Exception {
		// The lookup starts from the editor action itself, so awaitLookup can find its loading
		// dialog right away.
		field(home, word).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitLookup();
		return (ListView) view(home, R.id.listViewResult);
	}

	/**
	 * The row is a child index among the laid-out rows, not an adapter position.
	 */
	static String line(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps a result row: its front moves aside and the action buttons behind it show. */
	static View openRow(ListView list, int row) {
		View v = list.getChildAt(row);
		// The tap on the front view reveals the row; AppHarness.idle lets its slide run before the
		// offset and the back view are checked.
		v.findViewById(R.id.front).performClick();
		AppHarness.idle();
		// A negative translationX means the front has slid left, uncovering the back layout.
		assertTrue(v.findViewById(R.id.front).getTranslationX() < 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.back).getVisibility());
		return v;
	}

	/** Taps an action of the row, then the popup's choice. */
	static void choose(ListView list, int row, int action, int choice) {
		// The action opens a PopupWindow, fetched from the application's shadow as the latest one
		// shown.
		openRow(list, row).findViewById(action).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView().findViewById(R.id.layoutButtons)).getChildAt(choice).performClick();
		// Picking a choice must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void searchKeyShowsHighlightedSentencesAndStoresHistory() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		ListView list = search(home, "go");
		assertEquals(3, list.getChildCount());
		Spanned top = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.sentence_textview1)).getText();
		assertEquals("I go to school every day.", top.toString());
		StyleSpan bold = top.getSpans(0, top.length(), StyleSpan.class)[0];
		assertEquals("go", top.subSequence(top.getSpanStart(bold), top.getSpanEnd(bold)).toString());
		// A colour span is applied as well; only its exact ARGB value is pinned, not its range.
		assertEquals(0xff0d7acb, top.getSpans(0, top.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals("Tôi đi học mỗi ngày.", line(list, 0, R.id.sentence_textview2));

		// The lookup is saved as history: the newest entry, index 0, keeps the term and a cache of
		// all three result sentences.
		History stored = DatabaseManager.getInstance(home).getAllQueryHistory().get(0);
		assertEquals("go", stored.getSentence());
		assertEquals(3, stored.getCaches().size());
		((TabHost) home.findViewById(R.id.tabhostRoot)).setCurrentTabByTag(Constants.TAB_HISTORY);
		// Switching tabs only schedules the fragment change, so the looper runs before the History
		// list is read.
		AppHarness.idle();
		ListView history = (ListView) home.getSupportFragmentManager().findFragmentByTag(Constants.TAB_HISTORY)
				.getView().findViewById(R.id.listHistory);
		// Row 0 is taken by the day's section header, so the term is expected in row 1.
		assertEquals("go", ((TextView) history.getChildAt(1).findViewById(R.id.tvContent)).getText().toString());
	}

	/** Enter, the query button and the list header's button; the query's language picks code and top line. */
	@Test
	public void queryLanguageDecidesCodeAndTopLine() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		EditText field = field(home, "con mèo");
		// Only the key-down is sent before waiting, so the lookup has to start on Enter's down
		// event; the up event is delivered after the lookup ends.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitLookup();
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ListView list = (ListView) view(home, R.id.listViewResult);
		assertEquals(3, list.getChildCount());
		// For a Vietnamese query the Vietnamese text is the top line and the English the second,
		// the reverse of the "go" results.
		assertEquals("Con mèo đang ngủ.", line(list, 0, R.id.sentence_textview1));
		assertEquals("The cat is sleeping.", line(list, 0, R.id.sentence_textview2));

		// Vietnamese typed without its marks is sent as vi_ascii and still finds the sentences.
		field(home, "con meo");
		view(home, R.id.btnQuery).performClick();
		awaitLookup();
		assertEquals(3, list.getAdapter().getCount());
		// Though the query had no marks, the bold tags still wrap the accented words in the stored
		// sentence.
		assertEquals("<b>Con mèo</b> đang ngủ.", ((Sentence) list.getAdapter().getItem(0)).getInVietnamese());

		// A question mark is part of the word, not the start of a URL query.
		field(home, "How much is this?");
		view(home, R.id.btnQuery).performClick();
		awaitLookup();
		// Exactly one sentence matches the whole question.
		assertEquals(1, list.getAdapter().getCount());

		// No lookup starts here; the text only has to be in the field when the suggestion header's
		// button is pressed.
		field(home, "xyzzy");
		ListView suggestions = (ListView) view(home, R.id.listSuggestion);
		// getView(0, null, ...) asks the suggestion adapter for a fresh row 0 instead of reading a
		// laid-out child, and the button in it starts the lookup awaited next.
		suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.btnHeader).performClick();
		awaitLookup();
		// A term with no matches shows the empty view and hides the result list rather than
		// leaving an empty list visible.
		assertEquals(View.VISIBLE, view(home, R.id.emptyView).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	/**
	 * Robolectric records started activities without launching them, so the choose-category screen
	 * is built from the recorded intent and brought up to visible by hand.
	 */
	static FavouriteItemSelect chooseCategory(HomePageActivity home, ListView list) {
		openRow(list, 0).findViewById(R.id.btn_add_favourite).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FavouriteItemSelect.class.getName(), intent.getComponent().getClassName());
		FavouriteItemSelect select = Robolectric.buildActivity(FavouriteItemSelect.class, intent).setup().visible().get();
		AppHarness.idle();
		return select;
	}

	@Test
	public void favouriteSavesOnceInTheChosenCategory() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		ListView list = search(home, "go");
		// The first result's id is what the saved favourite must point to.
		String id = ((Sentence) list.getAdapter().getItem(0)).get_id();
		FavouriteItemSelect select = chooseCategory(home, list);
		ListView categories = (ListView) select.findViewById(R.id.listFavourite);
		// Tapping a category's front saves the favourite into it and closes the screen.
		categories.getChildAt(0).findViewById(R.id.front).performClick();
		assertTrue(select.isFinishing());
		assertEquals(id, DatabaseManager.getInstance(home).getAllFavouriteCategory().get(0).getFavorites().iterator().next().getSentenceId());

		// Choosing the same sentence for the same category again is refused with a toast, and the
		// screen stays open.
		select = chooseCategory(home, list);
		((ListView) select.findViewById(R.id.listFavourite)).getChildAt(0).findViewById(R.id.front).performClick();
		assertEquals(select.getString(R.string.favorite_is_exists), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
	}

	@Test
	public void chooseCategoryScreenDeletesASwipedCategory() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		// A second category is added straight in the database before the screen opens, so the list
		// shows two rows.
		DatabaseManager.getInstance(home).createFavoriteCategory(new FavoriteCategory("Travel"));
		FavouriteItemSelect select = chooseCategory(home, search(home, "go"));
		ListView categories = (ListView) select.findViewById(R.id.listFavourite);
		assertEquals(2, categories.getChildCount());
		// Row 1 is the new category; swiping it left exposes its Delete button, and after the tap
		// both the database and the list drop to one, leaving the default General.
		AppHarness.swipeLeft(categories, 1);
		View delete = categories.getChildAt(1).findViewById(R.id.btnDelete);
		assertTrue(delete.isShown());
		delete.performClick();
		AppHarness.idle();
		assertEquals(1, DatabaseManager.getInstance(home).getAllFavouriteCategory().size());
		assertEquals(1, categories.getChildCount());
		assertEquals("General", ((TextView) categories.getChildAt(0).findViewById(R.id.nameCategory)).getText().toString());
	}

	/**
	 * The share button of an opened row replaces the Query tab's content with the report form,
	 * which is what the returned fragment is expected to be.
	 */
	static ReportWrongSentencesFragment report(HomePageActivity home, ListView list, int row) {
		openRow(list, row).findViewById(R.id.btn_share).performClick();
		AppHarness.idle();
		return AppHarness.child(home, Constants.TAB_QUERY);
	}

	@Test
	public void reportPostsTheFormAndGoesBack() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		ListView list = search(home, "go");
		// The form is prefilled with the row's English and Vietnamese lines.
		View form = report(home, list, 0).getView();
		assertEquals("I go to school every day.", ((TextView) form.findViewById(R.id.tvTermSen)).getText().toString());
		assertEquals("Tôi đi học mỗi ngày.", ((TextView) form.findViewById(R.id.tvResultSen)).getText().toString());
		((Spinner) form.findViewById(R.id.spTypeOfBug)).setSelection(2); // Wrong translation
		((EditText) form.findViewById(R.id.tfExplainMore)).setText("school, not work");
		// The number of posts so far is read first, so the new post is found by index whatever was
		// posted earlier in the test.
		int posts = AppHarness.server().posts().size();
		form.findViewById(R.id.btnSubmit).performClick();
		// Submitting sends the form in the background; the tab showing the query screen again
		// marks that the submission has finished.
		AppHarness.waitFor(() -> AppHarness.child(home, Constants.TAB_QUERY) instanceof QueryFragment);
		assertEquals(home.getString(R.string.toast_response_report_success), ShadowToast.getTextOfLatestToast());
		// Fields arrive under entry.N keys: the two sentence lines, the bug type as entry.2.group,
		// where spinner position 2 gives "Translation", and the free text as entry.3.single.
		Map<String, String> post = AppHarness.server().posts().get(posts);
		assertEquals("I go to school every day.", post.get("entry.0.single"));
		assertEquals("Tôi đi học mỗi ngày.", post.get("entry.1.single"));
		assertEquals("Translation", post.get("entry.2.group"));
		assertEquals("school, not work", post.get("entry.3.single"));

		// The second report, for row 1, goes out with the server stopped, so the send fails and
		// the form still returns to the query screen, now with the failure toast.
		form = report(home, resultsShownAgain(home), 1).getView();
		AppHarness.server().stop();
		try {
			form.findViewById(R.id.btnSubmit).performClick();
			AppHarness.waitFor(() -> AppHarness.child(home, Constants.TAB_QUERY) instanceof QueryFragment);
			assertEquals(home.getString(R.string.toast_response_report_failed), ShadowToast.getTextOfLatestToast());

			// A short reply without a page body is no success either.
			HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// The handler reads the request body fully before replying with status 200 and a
			// two-byte body.
			plain.createContext("/", x -> {
				x.getRequestBody().readAllBytes();
				x.sendResponseHeaders(200, 2);
				x.getResponseBody().write("OK".getBytes());
				x.close();
			});
			plain.start();
			// Binding port 0 let the system choose a free port; http.proxyPort is set to it, so
			// the next report is expected to reach this server and get its short reply.
			System.setProperty("http.proxyPort", "" + plain.getAddress().getPort());
			form = report(home, resultsShownAgain(home), 1).getView();
			form.findViewById(R.id.btnSubmit).performClick();
			AppHarness.waitFor(() -> AppHarness.child(home, Constants.TAB_QUERY) instanceof QueryFragment);
			plain.stop(0);
			assertEquals(home.getString(R.string.toast_response_report_failed), ShadowToast.getTextOfLatestToast());
		} finally {
			// Run in finally so the stopped server is dropped from the harness field even if an
			// assertion above fails.
			AppHarness.server = null;
		}
		// A report form is opened once more and left with the back key, which must also bring the
		// results back.
		report(home, resultsShownAgain(home), 0);
		TabsTest.back(home);
		resultsShownAgain(home);
	}

	/** Back on the Query tab from the report form: the list reported from shows its rows again. */
	static ListView resultsShownAgain(HomePageActivity home) {
		// The rows are read as laid-out children, so the looper runs first to lay them out.
		TabsTest.settle();
		ListView list = (ListView) view(home, R.id.listViewResult);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, view(home, R.id.listSuggestion).getVisibility());
		assertEquals(3, list.getChildCount());
		// Row 1's text is checked besides the count, so a list refilled with other results fails.
		assertEquals("Let's go home.", line(list, 1, R.id.sentence_textview1));
		return list;
	}

	@Test
	public void readSpeaksOfflineAfterTheDataCheckAndOnline() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		ListView list = search(home, "go");
		// Choice 0 of the read popup reads offline: the voice data check must pass first, and the
		// text it hands over is compared with the sentence.
		choose(list, 0, R.id.btn_read, 0);
		assertEquals("I go to school every day.", AppHarness.passVoiceCheck(home));
		// The sentence read is also shown as a toast.
		assertEquals("I go to school every day.", ShadowToast.getTextOfLatestToast());

		// Choice 1 reads row 1 online: a progress dialog carries the sentence as its message and
		// is gone once the looper has run.
		choose(list, 1, R.id.btn_read, 1);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Let's go home.", shadowOf(loading).getMessage().toString());
		AppHarness.idle();
		assertFalse(loading.isShowing());
	}

	@Test
	public void copyPutsTheChosenTextOnTheClipboard() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		ListView list = search(home, "go");
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		// Choices 0 to 2 of the others popup copy both lines joined by a newline, then the English
		// line, then the Vietnamese one.
		String[] expected = { "I go to school every day.\nTôi đi học mỗi ngày.", "I go to school every day.", "Tôi đi học mỗi ngày." };
		for (int choice = 0; choice < 3; choice++) {
			// Each round opens the row anew, since choosing closes the popup.
			choose(list, 0, R.id.btn_others, choice);
			assertEquals(expected[choice], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			assertEquals(home.getString(R.string.toast_copy_to_clipboard), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void addNewSentenceChecksFieldsKeepsTextOnFailureAndPosts() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		// Built directly from an intent, without going through a row or menu.
		AddNewSentenceActivity add = Robolectric.buildActivity(AddNewSentenceActivity.class,
				new Intent(home, AddNewSentenceActivity.class)).setup().get();
		EditText english = (EditText) add.findViewById(R.id.tfEnglishSentence);
		// With both fields empty, the English check is the one reported.
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals(add.getString(R.string.toast_bug_english_not_fill), ShadowToast.getTextOfLatestToast());
		english.setText("I like tea.");
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals(add.getString(R.string.toast_bug_vietnamese_not_fill), ShadowToast.getTextOfLatestToast());
		assertNull(add.progressBar); // nothing was sent
		((EditText) add.findViewById(R.id.tfVietnameseSentence)).setText("Tôi thích trà.");
		((EditText) add.findViewById(R.id.tfExplainMore)).setText("common");

		// With the server stopped the submission fails, and the activity must stay open with the
		// typed text kept for a retry.
		AppHarness.server().stop();
		try {
			add.findViewById(R.id.btnSubmit).performClick();
			AppHarness.waitFor(() -> add.getString(R.string.toast_response_add_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(add.isFinishing());
			assertEquals("I like tea.", english.getText().toString());
		} finally {
			AppHarness.server = null;
		}
		AppHarness.server(); // the network is back: the user submits again
		add.findViewById(R.id.btnSubmit).performClick();
		AppHarness.waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.toast_response_add_success), ShadowToast.getTextOfLatestToast());
		// Index 0: this is the first post the current server has recorded; the _path key holds the
		// request path.
		Map<String, String> post = AppHarness.server().posts().get(0);
		assertEquals("/add-new/", post.get("_path"));
		assertEquals("I like tea.", post.get("entry.0.single"));
		assertEquals("Tôi thích trà.", post.get("entry.1.single"));
		assertEquals("common", post.get("entry.2.single"));
	}
}
