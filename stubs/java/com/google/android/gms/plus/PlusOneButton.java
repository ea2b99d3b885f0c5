/*
 * Stand-in for the Google+ "+1" button of Google Play services (not served here): the type only;
 * the app declares a field of it and calls nothing on it.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
