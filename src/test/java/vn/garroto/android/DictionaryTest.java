/*
 * Drives the dictionary screen end to end through AppHarness: extraction of the expansion file on
 * start, suggestions typed into the query field, entry pages in the WebView, verb conjugation
 * pages, back and next through history, and the first-letter routing of index files. Each test
 * starts the app afresh, with or without the sample expansion file. The helpers at the end type
 * text, read the suggestion list, tap rows, follow page links and read the last page loaded, each
 * idling the main looper so that posted work has run before the checks.
 */
package vn.garroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.activity.SplashActivity;
import vn.garroto.android.base.Constants;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.QueryFragment;
import vn.garroto.android.model.History;
import vn.garroto.android.model.OfflineDictItem;
import vn.garroto.android.services.DownloaderClient;
import vn.garroto.android.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	@Test
	public void startWithFileExtractsDictionary() throws Exception {
		// With the file in place, start waits until the dictionary database is available and
		// pattern.sqlite is non-empty.
		HomePageActivity home = AppHarness.start(true);
		TextView status = (TextView) AppHarness.splash.findViewById(R.id.tvDownloading);
		assertEquals(View.VISIBLE, status.getVisibility());
		// The splash shows the extraction message while it works.
		assertEquals(home.getString(R.string.extract_dict), status.getText().toString());
		assertTrue(DownloaderClient.checkDictUnzipped() && DatabaseHelper.isDictDbAvailable());
		// waitFor runs the main looper for up to 15 s until the toast has shown.
		AppHarness.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.download_installed)));
		assertTrue(AppHarness.splash.isFinishing());
	}

	@Test
	public void startWithoutFileRefusesDownload() throws Exception {
		HomePageActivity home = AppHarness.start(false);
		// With no expansion file, both the in-progress and the failure toasts appear and the
		// dictionary stays unavailable.
		AppHarness.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.download_fail)));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.download_in_progess)));
		assertFalse(DatabaseHelper.isDictDbAvailable());
		QueryFragment q = query(home);
		type(q, "go");
		// No dictionary means no suggestions, yet an online lookup still returns results.
		assertTrue(suggestions(q).isEmpty());
		lookupOnline(q, "good");
		((FragmentTabHost) home.findViewById(R.id.tabhostRoot)).setCurrentTabByTag(Constants.TAB_COMMON_SENTENCES);
		AppHarness.idle();
		// Opening the common-sentences tab without the database only shows a toast.
		assertEquals(home.getString(R.string.dict_db_not_available), ShadowToast.getTextOfLatestToast());
		// The refused download ends the client's wait; the next start extracts the file that arrived.
		AppHarness.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().equals(DownloaderClient.class.getName()) && f.getMethodName().equals("run"))));
		// The file is placed only after the downloader thread has ended, so the new splash does
		// the extraction.
		AppHarness.placeObb();
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppHarness.waitFor(() -> DownloaderClient.checkDictUnzipped() && DatabaseHelper.isDictDbAvailable()
				&& ShadowToast.showedToast(home.getString(R.string.download_installed)));
	}

	@Test
	public void suggestionsComeFromTheFirstLetterFile() throws Exception {
		QueryFragment q = query(AppHarness.start(true));
		type(q, "go");
		// Suggestions come in index-file order, not sorted.
		assertEquals(Arrays.asList("go", "good", "goal"), suggestions(q));
		assertEquals("go", ((TextView) list(q).findViewById(R.id.tvTerm)).getText().toString());
		type(q, "Đ");
		// A capital letter finds the same entries as its lowercase form.
		assertEquals(Arrays.asList("đi"), suggestions(q));
		type(q, "a\u0306");
		// A plus a combining breve finds the entries of the precomposed letter.
		assertEquals(Arrays.asList("ăn"), suggestions(q));
		// A tap on the header row outside its buttons is no item click.
		ListView lv = list(q);
		View header = lv.getChildAt(0);
		assertTrue(header.getTop() == 0 && header.getHeight() > 5);
		long t = SystemClock.uptimeMillis();
		// The tap point (5, 5) lies inside the header row, which starts at the top and is taller
		// than 5 px.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second of looper time the list is still shown, so the tap opened no entry.
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void entryPageLinksSpeakerAndQuickReference() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		QueryFragment q = query(home);
		type(q, "go");
		tapRow(list(q), "good");
		String page = page(q);
		assertTrue(page.contains("<div class=\"title\">English - Vietnamese</div><div class=\"term\">good</div>"));
		// English entries carry the speaker link.
		assertTrue(page.contains("jscall:speech"));
		History last = newestHistory(home);
		assertEquals("good", last.getSentence());
		// An offline entry is stored in history with type 1.
		assertEquals(1, last.getStype().intValue());
		assertEquals("good", speak(home, q));

		link(q, "w://goal");
		assertTrue(page(q).contains("<div class=\"term\">goal</div>"));

		// The screen is recreated (e.g. turned): the entry and its suggestion data are kept.
		home.recreate();
		AppHarness.idle();
		// After recreation the newest activity is the one Utils holds.
		home = (HomePageActivity) Utils.getContext();
		q = query(home);
		assertTrue(page(q).contains("<div class=\"term\">goal</div>"));
		Bundle saved = new Bundle();
		q.onSaveInstanceState(saved);
		// The saved state keeps the current entry as the first item of offlineDictItemData.
		assertEquals("goal", ((OfflineDictItem) saved.getParcelableArrayList("offlineDictItemData").get(0)).getTerm());

		// A word tapped in the page: its quick reference lists the matching terms; one opens its entry.
		Object bridge = shadowOf(web(q)).getJavascriptInterface("cpjs");
		Method touched = bridge.getClass().getMethod("touchedText", String.class);
		touched.setAccessible(true);
		// The trailing comma is dropped: the popup header shows the bare word.
		touched.invoke(bridge, "đi,");
		AppHarness.idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("[ đi ]", ((TextView) popup.findViewById(R.id.tvHeader)).getText().toString());
		tapRow((ListView) popup.findViewById(R.id.listSuggestion), "đi");
		// Picking a row closes the popup and opens that entry.
		assertFalse(popup.isShowing());
		assertTrue(page(q).contains("<div class=\"term\">đi</div>"));
		// A link to a term that no index file holds keeps the page.
		link(q, "w://%C3%BCber");
		// The page still shows đi after the link.
		assertTrue(page(q).contains("<div class=\"term\">đi</div>"));
	}

	@Test
	public void verbConjugationMoods() throws Exception {
		QueryFragment q = query(AppHarness.start(true));
		// The spaces around the word do not stop the verb row from showing.
		type(q, " go "); // a keyboard leaves spaces around a picked word
		View verbRow = list(q).findViewById(R.id.headerVerbConjunction);
		assertEquals(View.VISIBLE, verbRow.getVisibility());
		list(q).findViewById(R.id.btnHeaderVerbConjuction).performClick();
		AppHarness.idle();
		// The conjugation opens on the Indicative mood.
		assertTrue(page(q).contains("<div class=\"conj-page\"><div class=\"title\">Indicative</div>"));
		assertTrue(page(q).contains("he/she/it goes"));
		// Indicative comes last to check that the first mood can be reached again.
		int[] buttons = { R.id.verbConjSubjunctive, R.id.verbConjConditional, R.id.verbConjOther, R.id.verbConjIndicative };
		String[] titles = { "Subjunctive", "Conditional", "Other forms", "Indicative" };
		for (int i = 0; i < buttons.length; i++) {
			q.getView().findViewById(buttons[i]).performClick();
			AppHarness.idle();
			assertTrue(titles[i], page(q).contains("<div class=\"conj-page\"><div class=\"title\">" + titles[i] + "</div>"));
		}
	}

	@Test
	public void backAndNextStepThroughHistory() throws Exception {
		HomePageActivity home = AppHarness.start(true);
		QueryFragment q = query(home);
		View back = q.getView().findViewById(R.id.btnBack);
		View next = q.getView().findViewById(R.id.btnNext);
		ListView result = (ListView) q.getView().findViewById(R.id.listViewResult);
		// History starts with an online result list, followed by two offline entries.
		lookupOnline(q, "school");
		type(q, "go");
		tapRow(list(q), "go");
		// A link on the page moves to the linked entry; Back returns to the page of the link.
		link(q, "w://goal");
		assertEquals(View.VISIBLE, back.getVisibility());
		// At the newest entry only Back is shown.
		assertEquals(View.GONE, next.getVisibility());
		back.performClick();
		AppHarness.idle();
		assertTrue(page(q).contains("<div class=\"term\">go</div>"));
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		AppHarness.idle();
		assertTrue(page(q).contains("<div class=\"term\">goal</div>"));
		assertEquals(View.GONE, next.getVisibility());
		lookupOnline(q, "good");
		assertEquals(View.VISIBLE, back.getVisibility());
		// A new lookup after stepping back clears the forward steps, so Next hides.
		assertEquals(View.GONE, next.getVisibility());

		back.performClick();
		AppHarness.idle();
		assertTrue(page(q).contains("<div class=\"term\">goal</div>"));
		assertEquals("goal", speak(home, q));
		// Going back to an offline entry hides the result list.
		assertEquals(View.GONE, result.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		back.performClick();
		// Two more steps back reach the first lookup's cached single result, and Back hides at the
		// oldest step.
		back.performClick();
		AppHarness.idle();
		assertEquals(home.getString(R.string.viewing_cached_result), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(1, result.getAdapter().getCount());
		assertEquals(View.GONE, back.getVisibility());
		next.performClick();
		next.performClick();
		// Three steps forward pass go and goal and reach the four results of "good".
		next.performClick();
		AppHarness.idle();
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(4, result.getAdapter().getCount());
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	/** Rule: the first letter picks the index file; accented Vietnamese letters go to their base letter's. */
	@Test
	public void firstLetterRouting() throws Exception {
		QueryFragment q = query(AppHarness.start(true));
		for (char c = 'a'; c <= 'z'; c++) {
			assertEquals("" + c, q.getDictDbNameWithPrefix(c));
		}
		for (char c : "0123456789".toCharArray()) {
			assertEquals("num", q.getDictDbNameWithPrefix(c));
		}
		for (char c : "-.$\"'([".toCharArray()) {
			assertEquals("sym", q.getDictDbNameWithPrefix(c));
		}
		String vi = "àáảãạăằắẳẵặâầấẩẫậèéẻẽẹêềếểễệìíỉĩịòóỏõọôồốổỗộơờớởỡợùúủũụưừứửữựỳýỷỹỵ";
		for (char c : vi.toCharArray()) {
			// NFD splits a letter into its base and marks, so the first char is the expected file:
			// 'ế' gives "e".
			assertEquals("" + c, Normalizer.normalize("" + c, Normalizer.Form.NFD).substring(0, 1), q.getDictDbNameWithPrefix(c));
		}
		assertEquals("d", q.getDictDbNameWithPrefix('đ'));
		// Only lowercase input is routed; capitals and letters outside the table give null.
		assertNull(q.getDictDbNameWithPrefix('G'));
		assertNull(q.getDictDbNameWithPrefix('ß'));
	}

	/** Rule: index rows are "term|v|position|size" for English verbs and "term|position|size" otherwise. */
	@Test
	public void indexRowFormatsAndEntryMarkers() throws Exception {
		QueryFragment q = query(AppHarness.start(true));
		for (String term : new String[] { "go", "good" }) {
			type(q, term);
			// The verb row shows only for "go", the one index row in verb form.
			assertEquals(term, term.equals("go") ? View.VISIBLE : View.GONE,
					list(q).findViewById(R.id.headerVerbConjunction).getVisibility());
			tapRow(list(q), term);
			assertTrue(page(q).contains("<div class=\"term\">" + term + "</div>"));
			// A direct query renders the same page as tapping the row.
			q.queryDictItem(term);
			assertTrue(page(q).contains("<div class=\"term\">" + term + "</div>"));
			assertEquals(term.equals("go"), q.queryQuickRef(term).getDictItems().get(0).isEnglishVerb());
		}
		// ^ev gives the English-Vietnamese title and the speaker; ^ve the Vietnamese-English title only.
		q.queryDictItem("đi");
		String page = page(q);
		assertTrue(page.contains("<div class=\"title\">Vietnamese - English</div><div class=\"term\">đi</div>"));
		// The ^ev and ^ve markers never reach the page.
		assertFalse(page.contains("^ve") || page.contains("^ev") || page.contains("jscall:speech"));
	}

	// --- helpers ---

	static QueryFragment query(HomePageActivity home) {
		// The query screen is the child fragment inside the query tab's container.
		return AppHarness.child(home, Constants.TAB_QUERY);
	}

	static ListView list(QueryFragment q) {
		return (ListView) q.getView().findViewById(R.id.listSuggestion);
	}

	static WebView web(QueryFragment q) {
		return (WebView) q.getView().findViewById(R.id.wvContent);
	}

	/** Clears the field, as its clear button does, then types. */
	static void type(QueryFragment q, String text) {
		((EditText) q.getView().findViewById(R.id.tfTerm)).setText("");
		((EditText) q.getView().findViewById(R.id.tfTerm)).setText(text);
		AppHarness.idle();
	}

	static List<String> suggestions(QueryFragment q) {
		ListView lv = list(q);
		List<String> out = new ArrayList<>();
		// Header rows come first in the adapter, so they are skipped.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			out.add((String) lv.getItemAtPosition(i));
		}
		return out;
	}

	static void tapRow(ListView lv, String text) {
		AppHarness.idle();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (text.equals(lv.getItemAtPosition(i))) {
				// Child views are numbered from the first visible row, so the row must be on
				// screen.
				lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, lv.getItemIdAtPosition(i));
				AppHarness.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static String page(QueryFragment q) {
		// Only pages loaded through loadDataWithBaseURL are seen.
		return shadowOf(web(q)).getLastLoadDataWithBaseURL().data;
	}

	static void link(QueryFragment q, String url) {
		WebView wv = web(q);
		// The client must handle the link itself, returning true.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
		AppHarness.idle();
	}

	/** Taps the page's speaker; when the activity checks the platform's voice data first, the check passes. */
	static String speak(HomePageActivity home, QueryFragment q) {
		link(q, "jscall:speech");
		// Peeking leaves the request in place so passVoiceCheck can take it.
		ShadowActivity.IntentForResult check = shadowOf(home).peekNextStartedActivityForResult();
		if (check != null && TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(check.intent.getAction())) {
			return AppHarness.passVoiceCheck(home);
		}
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	static void lookupOnline(QueryFragment q, String word) throws Exception {
		type(q, word);
		((EditText) q.getView().findViewById(R.id.tfTerm)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView result = (ListView) q.getView().findViewById(R.id.listViewResult);
		AppHarness.waitFor(() -> result.getVisibility() == View.VISIBLE && result.getAdapter().getCount() > 0);
	}

	static History newestHistory(HomePageActivity home) {
		DatabaseManager db = DatabaseManager.getInstance(home);
		// The one row with an id above max − 1 is the row holding the largest id.
		return db.getHistoryWithIdGreaterThan(db.getMaxHistoryId() - 1);
	}
}
