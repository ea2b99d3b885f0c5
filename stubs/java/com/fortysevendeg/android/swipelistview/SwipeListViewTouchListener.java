/*
 * Stand-in for the SwipeListView UI library (not served here): the touch listener of a
 * SwipeListView, which keeps the open rows and moves their fronts.
 */
package com.fortysevendeg.android.swipelistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListViewTouchListener implements View.OnTouchListener {

	private final SwipeListView list;
	int swipeMode = SwipeListView.SWIPE_MODE_BOTH;
	float offsetLeft;
	private final Set<Integer> opened = new HashSet<Integer>();
	private float downX, downY, dragStart;
	private int downPosition = AdapterView.INVALID_POSITION;
	private View draggedRow, draggedFront;

	SwipeListViewTouchListener(SwipeListView list) {
		this.list = list;
	}

	public void closeOpenedItems() {
		opened.clear();
		apply();
	}

	void open(int position) {
		opened.add(position);
		apply();
	}

	/** Puts each shown row's front where its open or closed state says, and wires its taps. */
	void apply() {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View front = row.findViewById(list.frontId);
			if (front == null || front == draggedFront)
				continue;
			front.setOnClickListener(list.frontClick);
			boolean open = opened.contains(list.getFirstVisiblePosition() + i - list.getHeaderViewsCount());
			front.setTranslationX(open ? -shift(row) : 0);
			View back = row.findViewById(list.backId);
			if (open && back != null)
				back.setVisibility(View.VISIBLE);
		}
	}

	/** How far an open row's front moves. */
	private float shift(View row) {
		return Math.max(row.getWidth() - offsetLeft, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			downPosition = list.pointToPosition((int) downX, (int) downY);
			draggedRow = draggedFront = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - downX;
			if (draggedFront == null) {
				// Only leftward swipes open a row in this stub, so in SWIPE_MODE_RIGHT no row
				// swipes at all, unlike the SwipeListView library, which opens rows to the right
				// in that mode.
				boolean leftSwipes = swipeMode == SwipeListView.SWIPE_MODE_BOTH || swipeMode == SwipeListView.SWIPE_MODE_LEFT;
				int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
				if (!leftSwipes || downPosition == AdapterView.INVALID_POSITION || Math.abs(dx) <= slop
						|| Math.abs(dx) <= Math.abs(e.getY() - downY))
					return false;
				draggedRow = list.getChildAt(downPosition - list.getFirstVisiblePosition());
				draggedFront = draggedRow == null ? null : draggedRow.findViewById(list.frontId);
				if (draggedFront == null)
					return false;
				dragStart = draggedFront.getTranslationX();
				if (list.getParent() != null)
					list.getParent().requestDisallowInterceptTouchEvent(true);
			}
			draggedFront.setTranslationX(Math.min(0, Math.max(-shift(draggedRow), dragStart + dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (draggedFront == null)
				return false;
			int position = downPosition - list.getHeaderViewsCount();
			if (e.getActionMasked() == MotionEvent.ACTION_UP) {
				if (draggedFront.getTranslationX() < -shift(draggedRow) / 2)
					opened.add(position);
				else
					opened.remove(position);
			}
			draggedRow = draggedFront = null;
			// The front snaps to its open or closed place with no animation here, unlike the
			// SwipeListView library, which animates it there on release.
			apply();
			return true;
		}
		return false;
	}
}
