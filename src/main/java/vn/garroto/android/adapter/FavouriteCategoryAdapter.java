/*
 * Lists favorite categories with a name, an edit button and a delete button on each row. It serves
 * two hosts: a FavouriteCategoryFragment, which enables renaming, or a FavouriteItemSelect
 * activity given as the context, where the edit button is hidden. A delete removes the category
 * from the database and from the shared list, then asks whichever host is present to rebuild its
 * list view. The category at position 0 cannot be deleted.
 */
package vn.garroto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.activity.FavouriteItemSelect;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.FavouriteCategoryFragment;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.util.Utils;

public class FavouriteCategoryAdapter extends ArrayAdapter<FavoriteCategory> {

	private static final String TAG = "FavouriteAdapter";
	/**
	 * Null when the context-only constructor is used. That null both hides the edit button and
	 * sends list refreshes to the context, cast to FavouriteItemSelect.
	 */
	private FavouriteCategoryFragment fragment = null;
	
	private List<FavoriteCategory> favouriteCategories;

	/**
	 * For use from FavouriteItemSelect: the context must be that activity, since a delete casts it
	 * in order to reset its list.
	 */
	public FavouriteCategoryAdapter(Context context,
			List<FavoriteCategory> objects) {
		super(context, R.layout.list_item_favorite_category, objects);

		favouriteCategories = objects;
	}

	public FavouriteCategoryAdapter(FavouriteCategoryFragment fragment, List<FavoriteCategory> objects) {
		super(fragment.getActivity(), R.layout.list_item_favorite_category, objects);		
		favouriteCategories = objects;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		FavouriteCategoryHolder holder;

		if (convertView == null) {

			// Inflates favourite_category_item_layout rather than the layout id given to the
			// superclass, and the row's views are looked up in this layout.
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.favourite_category_item_layout, null);

			holder = new FavouriteCategoryHolder();
			holder.nameFavourite = (TextView) convertView.findViewById(R.id.nameCategory);
			holder.btnEditName = (ImageButton) convertView.findViewById(R.id.btnEditNameCategoryFav);
			if (fragment == null) {
				// Set only when the holder is created; recycled rows keep that visibility, and
				// this matches because fragment is assigned only in a constructor.
				holder.btnEditName.setVisibility(View.INVISIBLE);
			}
			holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);

		} else {
			holder = (FavouriteCategoryHolder) convertView.getTag();
		}

		holder.nameFavourite.setText(favouriteCategories.get(position).getName());
		holder.btnEditName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (fragment != null) {
					// The fragment gets the row index and carries out the rename itself.
					fragment.createDialogReanameCategory(position);
				}
			}
		});
		
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the first category cannot be deleted
				if (position == 0) {
					Toast.makeText(getContext(), Utils.getStringFromResource(R.string.impossile_delete), Toast.LENGTH_SHORT).show();
				} else {
					// delete category
					DatabaseManager.getInstance(getContext().getApplicationContext()).deleteFavoriteCategory(favouriteCategories.get(position).getId());
					// The entry at the same position is removed after its database row is deleted.
					// The screen holding the list then rebuilds the list view.
					favouriteCategories.remove(position);
					if (fragment != null) {
						fragment.resetListView();
					} else {
						((FavouriteItemSelect) getContext()).resetListView();
					}
				}
			}
		});
		return convertView;
	}
	
	private class FavouriteCategoryHolder {

		TextView nameFavourite;
		ImageButton btnEditName;
		Button btnDelete;
	}

}
