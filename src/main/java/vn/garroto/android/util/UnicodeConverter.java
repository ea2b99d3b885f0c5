package vn.garroto.android.util;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Turns Vietnamese text typed with combining marks into precomposed letters, e.g. "e" U+0302
 * U+0301 or "ê" U+0301 into "ế". Other characters pass unchanged.
 */
public class UnicodeConverter {
	// Combining tone marks: grave, acute, tilde, hook above, dot below
	private static final String TONES = "\u0300\u0301\u0303\u0309\u0323";
	// Vowels, and for each the vowel with the five tones in TONES order
	private static final String VOWELS = "aăâeêioôơuưy";
	private static final String[] TONED = { "àáãảạ", "ằắẵẳặ", "ầấẫẩậ", "èéẽẻẹ", "ềếễểệ", "ìíĩỉị",
			"òóõỏọ", "ồốỗổộ", "ờớỡởợ", "ùúũủụ", "ừứữửự", "ỳýỹỷỵ" };
	// Letters with a breve, circumflex or horn, and how they are made from a plain letter
	private static final String MARKED = "ăâêôơư";
	private static final String[] MARKED_PARTS = { "a\u0306", "a\u0302", "e\u0302", "o\u0302",
			"o\u031B", "u\u031B" };

	private static final TreeMap<UnicodeChar, Character> map = new TreeMap<UnicodeChar, Character>();

	static {
		for (int i = 0; i < MARKED.length(); i++) {
			put(MARKED_PARTS[i], MARKED.charAt(i));
		}
		for (int i = 0; i < VOWELS.length(); i++) {
			char vowel = VOWELS.charAt(i);
			int marked = MARKED.indexOf(vowel);
			for (int t = 0; t < TONES.length(); t++) {
				char tone = TONES.charAt(t);
				char toned = TONED[i].charAt(t);
				put("" + vowel + tone, toned);
				if (marked >= 0) {
					// Plain letter, then the two marks in either order
					String parts = MARKED_PARTS[marked];
					put(parts + tone, toned);
					put("" + parts.charAt(0) + tone + parts.charAt(1), toned);
				}
			}
		}
	}

	private static void put(String sequence, char letter) {
		map.put(new UnicodeChar(sequence.toCharArray()), letter);
		map.put(new UnicodeChar(sequence.toUpperCase(Locale.ROOT).toCharArray()), Character.toUpperCase(letter));
	}

	public static String apply(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			Character letter = null;
			int length = 3;
			// The longest sequence wins: three characters, then two
			for (; length > 1; length--) {
				if (i + length <= text.length()) {
					letter = map.get(new UnicodeChar(text.substring(i, i + length).toCharArray()));
					if (letter != null)
						break;
				}
			}
			if (letter != null) {
				sb.append(letter.charValue());
				i += length;
			} else {
				sb.append(text.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
}
