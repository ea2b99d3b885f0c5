/*
 * A dialog that shows the suggestion list for a word in a popup anchored at a touched screen
 * point, with a triangle pointing at that point. newInstance passes in the adapter, the word and
 * the point, and the point is rebuilt from the arguments in onCreate. onCreateDialog makes a
 * full-screen, untitled dialog. onCreateView picks a layout above or below the touch and fills it
 * in. PopupPlacement then sets margins once, just before the first draw. Screen rotation is locked
 * from onCreateView until onStop, and a list tap is reported to the activity before the dialog
 * closes.
 */
package vn.garroto.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.garroto.android.R;
import vn.garroto.android.adapter.SuggestionAdapter;
import vn.garroto.android.util.Utils;

public class QuickRefFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	// we use this TAG when log cat
	static final String TAG = "QuickRefFragment";
	// we use this parameter to get value 1st time
	int mNum;

	TextView tvHeader;
	// set data for header
	String word;
	ListView lvOfflineDictItems;
	SuggestionAdapter sa;
	ImageView triangleUpper, triangleLower;
	RelativeLayout popup;
	/**
	 * The screen point the popup is anchored to, in the same pixel space as the display metrics
	 * used for placement.
	 */
	PointF touchedPt;

	OnQuickRefItemSelectedListener mCallback;
	// The container Activity must implement this interface so the frag can
	// deliver messages
	public interface OnQuickRefItemSelectedListener {
		/** Called when a list item is selected */
		public void onQuickRefItemClicked(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnQuickRefItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnQuickRefItemSelectedListener");
		}
	}
   
	/**
	 * Create a new instance of QuickRefFragment, providing "num" as an argument.
	 */
	static QuickRefFragment newInstance(int num, SuggestionAdapter sa,
			String word, PointF touchedPt) {
		// The adapter and the word are set only as fields, while num and the touch coordinates
		// also go into the argument bundle.
		QuickRefFragment f = new QuickRefFragment();
		Log.i(TAG, "newInstance: " + touchedPt);
		f.sa = sa;
		f.word = word;
		f.touchedPt = touchedPt;
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putFloat("touchPosX", touchedPt.x);
		args.putFloat("touchPosY", touchedPt.y);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments().getInt("num");
		float posX = getArguments().getFloat("touchPosX");
		float posY = getArguments().getFloat("touchPosY");
		// The point is rebuilt from the arguments, so onCreateView and PopupPlacement read the
		// bundled coordinates.
		touchedPt = new PointF(posX, posY);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.i(TAG, "onCreateDialog");

		// A full-screen root lets the popup be positioned absolutely by margins measured from the
		// window's top-left corner.
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.background_button_clear));
		dialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Orientation stays fixed while the popup is shown, so the stored touch point keeps
		// matching the screen layout; onStop hands control back to the sensor.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		Log.i(TAG, "onCreateView");
		if(touchedPt == null){
			Log.i(TAG, "touchedPt is null");
		}
		
		View view;
		// A touch in the lower half in portrait uses the layout whose popup sits above the point.
		// All other cases use the second layout.
		if(touchedPt.y > Utils.getDisplayMetrics().heightPixels/2 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			view = inflater.inflate(R.layout.fragment_quickref_layout, container, false);
		else
			view = inflater.inflate(R.layout.fragment_quickref_layout_2, container, false);

		lvOfflineDictItems = (ListView) view.findViewById(R.id.listSuggestion);
		lvOfflineDictItems.setOnItemClickListener(this);
		lvOfflineDictItems.setAdapter(sa);

		tvHeader = (TextView) view.findViewById(R.id.tvHeader);
		tvHeader.setText("[ " + word + " ]");

		triangleUpper = (ImageView) view.findViewById(R.id.triangle_upper);
		triangleLower = (ImageView) view.findViewById(R.id.triangle_lower);
		Window window = getDialog().getWindow();
		
		popup = (RelativeLayout) view.findViewById(R.id.popup);
		// Positioning waits until just before the first draw, when the triangle views have real
		// widths.
		popup.getViewTreeObserver().addOnPreDrawListener(new PopupPlacement());
		
		// Top-left gravity makes the margins set by PopupPlacement count from the screen corner.
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		window.setBackgroundDrawable( 
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// A tap anywhere on the root view outside the list is handled by onClick below, which
		// backs out.
		view.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Sets the popup and triangle margins from touchedPt, clamping the popup to the screen width.
	 * It reads the popup size from its layout params, not from its measured size.
	 */
	private class PopupPlacement implements ViewTreeObserver.OnPreDrawListener {

		@Override
		public boolean onPreDraw() {
			 int maxWidth = Utils.getDisplayMetrics().widthPixels;
			
			 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				 if(touchedPt.y > Utils.getDisplayMetrics().heightPixels/2)
				 {
					 MarginLayoutParams params = (MarginLayoutParams) popup.getLayoutParams();
					// The popup's bottom edge sits at the touch point.
					int x,y = (int) touchedPt.y - params.height;
					 
					// Example with a screen 1080 wide and a popup 600 wide: a touch at x 100 gives
					// x 0; at x 900 it gives 1080 minus 600, which is 480; at x 540 it gives 240.
					if((int) touchedPt.x - params.width/2 < 0)
						x = 0;
					else if((int) touchedPt.x + params.width/2 > maxWidth)
						x = Utils.getDisplayMetrics().widthPixels - params.width;
					else
						x = (int) touchedPt.x - params.width/2;
					 params.setMargins(x, y, 0, 0);
					 Log.i(TAG, "popup's width: " + params.width);
						// The lower triangle follows the touch inside a clamped popup. In the
						// examples above its margin is 100, and for the touch at 900 it is 900
						// minus 480, which is 420; an unclamped popup centres it.
						if(touchedPt.x - params.width/2 < 0)
						{
							MarginLayoutParams triLower = (MarginLayoutParams) triangleLower.getLayoutParams();
							triLower.setMargins((int) touchedPt.x, 0, 0, 0);
						}
						else if(touchedPt.x + params.width/2 > maxWidth)
						{
							MarginLayoutParams triLower = (MarginLayoutParams) triangleLower.getLayoutParams();
							triLower.setMargins((int) touchedPt.x - (maxWidth - params.width), 0, 0, 0);
						}else{
							MarginLayoutParams triLower = (MarginLayoutParams) triangleLower.getLayoutParams();
							triLower.setMargins(popup.getLayoutParams().width/2 - triangleLower.getWidth()/2, 0, 0, 0);
						}
					 
				 }
				 else 
				 {
					 MarginLayoutParams params = (MarginLayoutParams) popup.getLayoutParams();
					 Log.i(TAG, "popup's width: " + params.width);
					 
					 // Upper-half branch: the popup's top edge sits at the touch point, and the
					 // same three-way clamp applies horizontally.
					 if(touchedPt.x - params.width/2 < 0)
					 {
						 params.setMargins(0, (int) touchedPt.y, 0, 0);
						 MarginLayoutParams triUpper = (MarginLayoutParams) triangleUpper.getLayoutParams();
						 triUpper.setMargins((int) touchedPt.x, 0, 0, 0);
					 }
					 else if(touchedPt.x + params.width/2 < Utils.getDisplayMetrics().widthPixels)
					 {
						 params.setMargins((int) touchedPt.x - params.width/2, (int) touchedPt.y, 0, 0);
						 MarginLayoutParams triUpper = (MarginLayoutParams) triangleUpper.getLayoutParams();
						 triUpper.setMargins(popup.getLayoutParams().width/2 - triangleUpper.getWidth()/2, 0, 0, 0);
					 }
					 else
					 {
						 params.setMargins(maxWidth - params.width, (int) touchedPt.y, 0, 0);
						 // Near the right edge, the triangle is pinned to the popup's right end
						 // rather than running past the screen edge.
						 if(touchedPt.x + triangleUpper.getWidth()/2 < Utils.getDisplayMetrics().widthPixels)
						 {
							 MarginLayoutParams triUpper = (MarginLayoutParams) triangleUpper.getLayoutParams();
							 triUpper.setMargins((int) touchedPt.x - (maxWidth - params.width), 0, 0, 0);
						 }
						 else
						 {
							 MarginLayoutParams triUpper = (MarginLayoutParams) triangleUpper.getLayoutParams();
							 triUpper.setMargins(params.width - triangleUpper.getWidth(), 0, 0, 0);
						 }
					 }
				 }
			 }
			 else
			 {
				 MarginLayoutParams params = (MarginLayoutParams) popup.getLayoutParams();
				 // In landscape, the margins are reset and the layout's own placement is kept.
				 params.setMargins(0, 0, 0, 0);
			 }
			 
			 // Removing the listener makes placement run once; returning true lets this first draw
			 // go ahead.
			 popup.getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
		
	}
	
	 @Override
		public void onStop() {
		 // Restores sensor-driven rotation, undoing the lock set in onCreateView.
		 getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		 super.onStop();
		}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from the suggestion list reach the activity, which receives the row position
		// before the dialog closes.
		if (parent == lvOfflineDictItems) {
			mCallback.onQuickRefItemClicked(position);
			dismiss();
		}
	}

	@Override
	public void onClick(View view) {
        // Goes back through the activity's back handling rather than calling dismiss directly.
        this.getActivity().onBackPressed();
	}

}
