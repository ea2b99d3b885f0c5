/*
 * Stand-in for the SwipeListView UI library (not served here), written from the app's callers: a
 * ListView whose rows hold a front view over a back view (ids R.id.front and R.id.back, or the
 * swipeFrontView/swipeBackView attributes). A tap on a front reports onClickFrontView(position);
 * an open row has its front moved left so that offsetLeft pixels of it stay in view and the back
 * shows; a swipe to the left opens a row (swipe modes both and left), a swipe back closes it. A
 * change of the adapter's data closes every row.
 */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import vn.garroto.android.R;

public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	int frontId = R.id.front;
	int backId = R.id.back;
	private BaseSwipeListViewListener listener;
	private final SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(this);
	private ListAdapter observedAdapter;

	final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v) - getHeaderViewsCount();
			if (listener != null && position >= 0)
				listener.onClickFrontView(position);
		}
	};

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			touchListener.closeOpenedItems();
		}

		@Override
		public void onInvalidated() {
			touchListener.closeOpenedItems();
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		frontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, frontId);
		backId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, backId);
		touchListener.swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		touchListener.offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		a.recycle();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		touchListener.swipeMode = swipeMode;
	}

	/** How many pixels of an open row's front stay in view. */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.offsetLeft = offsetLeft;
		touchListener.apply();
	}

	public void openAnimate(int position) {
		touchListener.open(position);
	}

	public void clearOpened() {
		touchListener.closeOpenedItems();
	}

	public SwipeListViewTouchListener getTouchListener() {
		return touchListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null)
			observedAdapter.unregisterDataSetObserver(dataObserver);
		observedAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		super.setAdapter(adapter);
		touchListener.closeOpenedItems();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		touchListener.apply();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchListener.onTouch(this, ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchListener.onTouch(this, ev))
			return super.onTouchEvent(ev);
		// The row swipe owns this gesture: the list neither scrolls nor clicks.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
