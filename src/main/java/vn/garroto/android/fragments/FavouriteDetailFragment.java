/*
 * Shows the favourites of one category, whose title and list index come from saved state or from
 * the fragment's arguments. onCreateView loads all favourite categories, takes the one at that
 * index and copies its favourites into the list that backs a left-swipe list view. The back button
 * hands control to the activity's back handling.
 */
package vn.garroto.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.adapter.FavoriteAdapter;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.model.Favorite;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.util.Utils;

public class FavouriteDetailFragment extends Fragment implements
		View.OnClickListener {

	float dpHeight;
	float dpWidth;
	private SwipeListView listView;
	private TextView tvTitle;
	ImageButton btnGoBack;
	private String title;
	private int idCategory;
	private List<Favorite> favorites;
	private FavoriteAdapter adapter;
	private List<FavoriteCategory> categories;

	public FavouriteDetailFragment() {

	}

	/**
	 * Saving both keys lets a recreated fragment restore the same category without relying on its
	 * arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("title", title);
		savedInstanceState.putInt("_id", idCategory);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_favourite_layout, container, false);
		// Saved state takes priority over arguments, so the fragment must be created with
		// arguments holding "title" and "_id" when there is no saved state.
		if (savedInstanceState == null) {
			savedInstanceState = this.getArguments();
		}

		// Extract information for the title
		title = savedInstanceState.getString("title");

		// Position of the category in the favourite category list
		idCategory = savedInstanceState.getInt("_id", -1);

		DisplayMetrics displayMetrics = Utils.getDisplayMetrics();
		dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		dpWidth = displayMetrics.widthPixels / displayMetrics.density;

		categories = DatabaseManager.getInstance(
				getActivity()).getAllFavouriteCategory();
		// A mutable copy of the read-only view from getFavorites is what the adapter gets.
		favorites = new ArrayList<Favorite>(getFavorites());
		findViews(view);

		return view;
	}

	/**
	 * idCategory is used as a position in the category list, not a database key, so it must be
	 * between 0 and categories.size() - 1.
	 */
	public Collection<Favorite> getFavorites() {
		return Collections.unmodifiableCollection(categories.get(idCategory)
				.getFavorites());
	}

	private void findViews(View view) {
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		listView = (SwipeListView) view.findViewById(R.id.listFavorites);
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		// Same offset rule as the category list: the screen width minus 70 dp, converted to
		// pixels.
		listView.setOffsetLeft(Utils.convertDpToPixel(dpWidth - 70f));
		tvTitle.setText(title);
		btnGoBack = (ImageButton) view.findViewById(R.id.btnCancel);
		btnGoBack.setOnClickListener(this);
		if (favorites != null) {
			adapter = new FavoriteAdapter(FavouriteDetailFragment.this,
					getActivity(), favorites);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requires the adapter, which findViews creates only when favorites is non-null.
	 */
	public void resetListView() {
		listView.clearOpened();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		if (v == btnGoBack) {
			getActivity().onBackPressed();
		}

	}
}
