package vn.garroto.android.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of favourite categories. Each Favorite row points to its category through
 * favoriteCategory_id.
 */
@DatabaseTable
public class FavoriteCategory {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Unique, so creating or renaming to a name that exists fails and the DAO call throws.
	 */
	@DatabaseField(unique = true)
	private String name;

	@ForeignCollectionField(eager = true)
	private ForeignCollection<Favorite> favorites;

	/**
	 * No-argument constructor used by ORMLite when it builds objects from rows.
	 */
	FavoriteCategory() {
	}

	public FavoriteCategory(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ForeignCollection<Favorite> getFavorites() {
		return favorites;
	}
}
