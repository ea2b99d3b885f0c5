/*
 * Shows saved favorite sentence pairs, English above Vietnamese, each rendered from HTML, with a
 * delete button on every row. A delete removes the row from the database through DatabaseManager,
 * then from the shared list. It then asks the owning FavouriteDetailFragment to rebuild its list
 * view. The fragment's activity supplies the application context used both for inflating and for
 * database access.
 */
package vn.garroto.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.FavouriteDetailFragment;
import vn.garroto.android.model.Favorite;

public class FavoriteAdapter extends ArrayAdapter<Favorite> {

	private FavouriteDetailFragment fragment;
	private List<Favorite> favorites;
	
	public FavoriteAdapter(FavouriteDetailFragment fragment, Context context, List<Favorite> objects) {
		// The context argument is not used; the application context of the fragment's activity is
		// passed instead, so the fragment must already be attached to an activity.
		super(fragment.getActivity().getApplicationContext(), R.layout.layout_favorite_item, objects);
		this.favorites = objects;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		FavoriteHolder holder;
		if (convertView == null) {
			
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_favorite_item, null);
			
			holder = new FavoriteHolder();
			holder.sentence1 = (TextView) convertView.findViewById(R.id.sentence_textview1);
			holder.sentence2 = (TextView) convertView.findViewById(R.id.sentence_textview2);
			holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
		} else {
			holder = (FavoriteHolder) convertView.getTag();
		}
		
		holder.sentence1.setText(Html.fromHtml(favorites.get(position).getSentenceEn()));
		holder.sentence2.setText(Html.fromHtml(favorites.get(position).getSentenceVi()));
		// A new listener is set on every bind, so a recycled button acts on the position it shows
		// now.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseManager.getInstance(fragment.getActivity().getApplicationContext()).deleteFavorite(favorites.get(position).getId());
				// The entry is removed by the same index right after its database row, keeping
				// list and database in step before the fragment redraws.
				favorites.remove(position);
				fragment.resetListView();
			}
		});
		return convertView;
	}
	
	public class FavoriteHolder {

		TextView sentence1;
		TextView sentence2;
		Button btnDelete;
	}

}
