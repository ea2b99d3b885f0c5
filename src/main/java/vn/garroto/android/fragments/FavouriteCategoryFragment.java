/*
 * Lists favourite categories in a swipeable list and reloads them from the database on every
 * resume. A tap on a row's front view passes that row's position and name to the host activity.
 * The add button starts FavouriteAddItemActivity. createDialogReanameCategory starts
 * FavouriteModifyItemActivity with the category name and position as extras. Screen size in dp is
 * measured in onCreateView and then used in loadList to set the swipe offset, so onCreateView must
 * run before the first onResume.
 */
package vn.garroto.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;

import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.activity.FavouriteAddItemActivity;
import vn.garroto.android.activity.FavouriteModifyItemActivity;
import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.adapter.FavouriteCategoryAdapter;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.util.Utils;

public class FavouriteCategoryFragment extends Fragment implements
		View.OnClickListener {
	
	/**
	 * Density-independent sizes, computed as pixels divided by density; for example, 1080 px at
	 * density 3.0 gives 360 dp.
	 */
	float dpHeight;float dpWidth;
	private SwipeListView swipeListView;
	private ImageButton btnAddNewCategory;
	private FavouriteCategoryAdapter adapterFavouriteCategory;

	public final static String EXTRA_MESSAGE_TEXT = "vn.garroto.android.fragments.EXTRA_MESSAGE_TEXT";
	public final static String EXTRA_MESSAGE_POSITION = "vn.garroto.android.fragments.EXTRA_MESSAGE_POSITION";
	/**
	 * Replaced on every loadList. Row positions from the list view and from
	 * createDialogReanameCategory are used as indexes into it.
	 */
	public List<FavoriteCategory> listCategory;
	OnFavouriteCategorySelected mCallback;

	public interface OnFavouriteCategorySelected {
		public void onFavouriteCategorySelected(int categoryPosition,
				String categoryName);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			// The host must be HomePageActivity itself; any other activity fails here with the
			// rethrown ClassCastException.
			mCallback = (HomePageActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFavouriteCategorySelected");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics displayMetrics = Utils.getDisplayMetrics();
		dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		View view = inflater.inflate(R.layout.fragment_favorite_layout,
				container, false);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		swipeListView = (SwipeListView) view.findViewById(R.id.listFavourite);
		btnAddNewCategory = (ImageButton) view
				.findViewById(R.id.btnAddNewCategory);
		btnAddNewCategory.setOnClickListener(this);
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// The position is passed on unchanged, so it must be a valid index into
				// listCategory.
				dispatchIntentToLaunchFavoriteActivity(position);
			}
		});
	}

	/**
	 * Closes any swiped-open rows and redraws them. The adapter is created in loadList, so this
	 * only works after the first onResume.
	 */
	public void resetListView() {
		swipeListView.clearOpened();
		adapterFavouriteCategory.notifyDataSetChanged();
	}
	
	private void loadList() {
		// The database is read again on each call, so changes made in the add or modify activities
		// show up once this fragment resumes.
		listCategory = DatabaseManager.getInstance(
				getActivity().getApplicationContext())
				.getAllFavouriteCategory();
		// A new adapter is created on each reload, with this fragment passed in instead of a
		// Context.
		adapterFavouriteCategory = new FavouriteCategoryAdapter(this,listCategory);
		swipeListView.setAdapter(adapterFavouriteCategory);
		// The offset is the screen width minus 70 dp, converted to pixels; a 360 dp wide screen
		// gives 290 dp.
		swipeListView.setOffsetLeft(Utils.convertDpToPixel(dpWidth-70));
	}

	@Override
	public void onResume() {
		super.onResume();
		loadList();
	}
	
	@Override
	public void onClick(View v) {
		// btnAddNewCategory is the only view that registers this listener.
		if (v == btnAddNewCategory) {
			createDialogAddNewCategory();
		}
	}

	public void createDialogAddNewCategory() {
		startActivity(new Intent(Utils.getContext(),FavouriteAddItemActivity.class));
	}

	static class DialogAddNewCategoryHolder {
		protected Button btnCancel;
		protected Button btnAddNew;
		protected EditText tfNameCategory;
	}

	public void createDialogReanameCategory(final int position) {
		final FavoriteCategory category = listCategory.get(position);
		Intent intent =new Intent(Utils.getContext(),FavouriteModifyItemActivity.class);
		// The extras are the name and the position, where the position is the index into
		// listCategory at the time of the call.
		intent.putExtra(EXTRA_MESSAGE_TEXT,
				category.getName());
		intent.putExtra(
				EXTRA_MESSAGE_POSITION,
				position);
		startActivity(intent);
	}

	static class RenameDialogHolder {
		protected Button btnCancel;
		protected Button btnSave;
		protected EditText tfNameCategory;
	}

	public void dispatchIntentToLaunchFavoriteActivity(final int position) {
		mCallback.onFavouriteCategorySelected(position,listCategory.get(position).getName());
	}
}
