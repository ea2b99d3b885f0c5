/*
 * Shows a clear icon as the right-hand compound drawable while the field holds text, and empties
 * the field when a finger lifts over that icon. The touch listener set up in init checks that the
 * icon is present, then hit-tests the release point against the right edge minus padding and icon
 * width. The icon appears or disappears only when showOrHideClearButton or toggleClearButton runs.
 */
package vn.garroto.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import vn.garroto.android.R;

public class ClearableEditText extends EditText {

	/**
	 * Field initializers run after the EditText constructor returns but before init(), so the
	 * drawable already exists when init() sizes it.
	 */
	private Drawable clearButton = getResources().getDrawable(
			R.drawable.background_button_clear);

	public ClearableEditText(Context context) {
		super(context);
		init();
		// Assigned after init(); the listener only reads editText when a touch arrives, by which
		// time it is set.
		editText = this;
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		editText = this;
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		editText = this;
	}

	private void init() {
		// Compound drawables need explicit bounds to be drawn.
		clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(),
				clearButton.getIntrinsicHeight());
		showOrHideClearButton();
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				requestFocusFromTouch();
				// Slot 2 is the right drawable; with no icon shown, touches are left alone.
				if (editText.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Touch landed on the clear button at the right edge
				if (event.getX() > editText.getWidth() - editText.getPaddingRight()
						- clearButton.getIntrinsicWidth()) {
					editText.setText("");
					editText.showOrHideClearButton();
				}
				// Returning false lets EditText still handle the touch normally.
				return false;
			}
		});
	}

	public ClearableEditText editText;

	public void showOrHideClearButton() {
		if (getText().toString().equals("")) {
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
		} else {
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], clearButton,
					getCompoundDrawables()[3]);
		}
	}

	/**
	 * Uses the same empty-text test as showOrHideClearButton.
	 */
	public void toggleClearButton() {
		if (getText().toString().equals("")) {
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
		} else {
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], clearButton,
					getCompoundDrawables()[3]);
		}
	}

}
