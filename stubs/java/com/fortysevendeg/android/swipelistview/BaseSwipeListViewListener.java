/*
 * Stand-in for the SwipeListView UI library (not served here): the listener of a SwipeListView.
 * Callers override what they need.
 */
package com.fortysevendeg.android.swipelistview;

public class BaseSwipeListViewListener {

	/** A tap on the front view of the row at this adapter position. */
	public void onClickFrontView(int position) {
	}
}
