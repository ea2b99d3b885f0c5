/*
 * Defines the row kinds for the grouped list. isSection tells headers from entries, and adapters
 * check it before casting an item to the matching nested class. toString gives the text a row
 * displays.
 */
package vn.garroto.android.adapter;

import vn.garroto.android.model.History;

public interface GroupedListItem {

	public boolean isSection();

	public static class StringEntryItem implements GroupedListItem {

		private final String mContent;

		public StringEntryItem(String content) {
			mContent = content;
		}

		@Override
		public String toString() {
			return mContent;
		}

		@Override
		public boolean isSection() {
			return false;
		}
	}

	public static class HistoryEntryItem implements GroupedListItem {

		private final History mHistory;

		public HistoryEntryItem(History history) {
			mHistory = history;
		}

		@Override
		public String toString() {
			// The filter in GroupedHistoryListAdapter matches against this same sentence.
			return mHistory.getSentence();
		}

		@Override
		public boolean isSection() {
			return false;
		}

		public History getHistory() {
			return mHistory;
		}
	}

	public static class SectionItem implements GroupedListItem {

		private final String mContent;

		public SectionItem(String content) {
			mContent = content;
		}

		@Override
		public String toString() {
			return mContent;
		}

		/**
		 * Equality goes by header text, so two SectionItems built from equal strings are equal.
		 */
		@Override
		public boolean equals(Object o) {
			return (o != null && o instanceof SectionItem)
					&& mContent.equals(((SectionItem) o).mContent);
		}

		@Override
		public boolean isSection() {
			return true;
		}
	}
}
