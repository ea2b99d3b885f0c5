/*
 * Runs the network calls of GarroToAPI against the local server that AppHarness starts, with the
 * app launched without an expansion file. One test checks that lookups return the expected
 * sentences with the match in bold; the other checks the fields a bug report posts.
 */
package vn.garroto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import vn.garroto.android.model.Sentence;
import vn.garroto.android.network.GarroToAPI;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/** An English word is asked as "en"; Vietnamese syllables without marks, in any case, as "vi_ascii". */
	@Test
	public void lookupAsksInTheWordsLanguageAndMarksMatchesBold() throws Throwable {
		AppHarness.start(false);
		List<Sentence> good = GarroToAPI.lookup("good");
		// "good" yields four sentences; the bold tags keep the text's own capital, and the id
		// comes back as a string.
		assertEquals(4, good.size());
		assertEquals("<b>Good</b> morning, teacher.", good.get(0).getInEnglish());
		assertEquals("7", good.get(0).get_id());
		// Mixed case without tone marks still matches the lowercase marked phrase.
		List<Sentence> unmarked = GarroToAPI.lookup("Con Meo");
		assertEquals(3, unmarked.size());
		assertEquals("Con chó đang đuổi <b>con mèo</b>.", unmarked.get(2).getInVietnamese());
	}

	@Test
	public void reportFormPostsEachFieldUnderItsName() throws Exception {
		AppHarness.start(false);
		// The count is taken before posting, so the index picks this test's request even when
		// earlier tests posted too.
		int posts = AppHarness.server().posts().size();
		String page = GarroToAPI.submitReportBug("I am hungry.", "Tôi đói.", "Grammar", "tense", "11");
		// The reply page is returned as text.
		assertTrue(page.contains("Your response has been recorded"));
		Map<String, String> post = AppHarness.server().posts().get(posts);
		assertEquals("/report", post.get("_path"));
		assertEquals("I am hungry.", post.get("entry.0.single"));
		assertEquals("Tôi đói.", post.get("entry.1.single"));
		assertEquals("Grammar", post.get("entry.2.group"));
		assertEquals("tense", post.get("entry.3.single"));
		assertEquals("11", post.get("entry.4.single"));
		assertEquals("Submit", post.get("submit"));
	}
}
