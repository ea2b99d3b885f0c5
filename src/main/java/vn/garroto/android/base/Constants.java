package vn.garroto.android.base;

/**
 * Tags of the five home tabs. FragmentTabHost also uses them as the tags of the tab fragments.
 */
public class Constants {
	public static final String TAB_QUERY = "tab_query";
	public static final String TAB_FAVOURITE = "tab_favourite";
	public static final String TAB_COMMON_SENTENCES = "tab_common_sentences";
	public static final String TAB_HISTORY = "tab_history";
	public static final String TAB_HELP = "tab_help";
}
