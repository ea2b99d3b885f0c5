/*
 * Builds and immediately shows a full-screen, focusable popup with a title, a description, one
 * button per label and a cancel button. The content view passed in must contain tvTitle, tvDesc,
 * layoutButtons and btnCancel. Each label button reports its list index to the listener and then
 * dismisses. Cancel dismisses without calling the listener.
 */
package vn.garroto.android.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import vn.garroto.android.R;

public class FlatPopupWindow extends PopupWindow {
	private Context mContext;
	private View mContentView;
	private FlatPopupWindowClickListener callback;
	private String mTitle;
	private String mDesc;
	private TextView tvTitle;
	private TextView tvDesc;
	private LinearLayout layoutButtons;
	private Button btnCancel;

	public interface FlatPopupWindowClickListener {
		public void onClick(int position);
	}

	public FlatPopupWindow(Context context, View contentView, View parent,
			String title, String description, List<String> buttons,
			FlatPopupWindowClickListener listener) {
		// True makes the popup focusable, so it takes key input and the back key.
		super(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mContext = context;
		mContentView = contentView;
		callback = listener;
		mTitle = title;
		mDesc = description;
		tvTitle = (TextView) mContentView.findViewById(R.id.tvTitle);
		tvDesc = (TextView) mContentView.findViewById(R.id.tvDesc);
		tvTitle.setText(mTitle);
		tvDesc.setText(mDesc);

		layoutButtons = (LinearLayout) mContentView
				.findViewById(R.id.layoutButtons);
		btnCancel = (Button) mContentView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		createButtons(buttons);
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// PopupWindow needs a non-null background before touches outside it and the back key can
		// dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		// Shown from the constructor at the top-left of the parent's window, so no separate show
		// call is needed.
		this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}

	private void createButtons(List<String> buttons) {
		for (int i = 0; i < buttons.size(); i++) {
			// Gives each click handler a final copy of the loop index. For ["Edit","Delete"],
			// tapping Delete calls onClick(1).
			final int index = i;
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.layout_button, null);
			Button button = (Button) layout.findViewById(R.id.button);
			button.setText(buttons.get(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onClick(index);
					dismiss();
				}
			});
			// Buttons are added in list order. An empty list leaves only the cancel button.
			layoutButtons.addView(layout);
		}
	}
}
