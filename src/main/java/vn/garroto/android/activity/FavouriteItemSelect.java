/*
 * Screen that lists favourite categories so the user can file a sentence under one of them. The
 * sentence arrives in the "sentenceObj" parcelable extra. onCreate reads the screen size in dp,
 * fetches the categories and installs a left-swipe list listener. onResume calls loadList each
 * time, which reloads the categories, sets a fresh FavouriteCategoryAdapter and limits the swipe
 * offset based on the screen width. Tapping a row's front view saves a Favorite with the
 * sentence's id, both texts and the tapped category, then closes. If a favourite with that id
 * already exists, a toast is shown and the screen stays open.
 */
package vn.garroto.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;

import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.adapter.FavouriteCategoryAdapter;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.model.Favorite;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.model.Sentence;
import vn.garroto.android.util.Utils;

public class FavouriteItemSelect extends BaseActivity {

    /**
     * Pixels divided by density give dp, for example 1080 px at density 3.0 gives 360 dp.
     */
    float dpHeight;

    float dpWidth;

    private final String TAG = "FavouriteItemSelect";

    private Context context = null;

    private SwipeListView swipeListView = null;

    /**
     * loadList replaces this list. The click listener reads the field at click time, so positions
     * index the same list the current adapter shows.
     */
    private List<FavoriteCategory> listCategory = null;

    private DatabaseManager dbManager;

    private Sentence sentence = null;

    public FavouriteItemSelect() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_item_select);
        // get screen width and height in dp
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        dpHeight = displaymetrics.heightPixels / displaymetrics.density;
        dpWidth = displaymetrics.widthPixels / displaymetrics.density;

        context = Utils.getContext();
        dbManager = DatabaseManager.getInstance(context);

        // Get list of categories
        listCategory = dbManager.getAllFavouriteCategory();

        // The intent must carry extras holding a "sentenceObj" entry, because the click listener
        // dereferences sentence.
        Bundle bundle = getIntent().getExtras();

        // Get sentence intent
        sentence = bundle.getParcelable("sentenceObj");

        // Setup listview
        swipeListView = (SwipeListView) findViewById(R.id.listFavourite);
        // Rows open only on a swipe to the left.
        swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);

                FavoriteCategory item = listCategory.get(position);

                // The check is given only the sentence id, not the tapped category.
                if (dbManager.isFavoriteExisted(sentence.get_id()) == false) {

                    Favorite favorite = new Favorite(sentence.get_id(),
                            sentence.getInEnglish(),
                            sentence.getInVietnamese(), item);
                    dbManager.createFavorite(favorite);
                    // The screen closes only after a favourite was saved.
                    finish();
                } else {
                    Toast.makeText(
                            context,
                            getString(R.string.favorite_is_exists),
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    public void resetListView() {
        // Opened rows are closed before the refresh. This must run after loadList has set the
        // adapter, because the cast adapter is then used directly.
        swipeListView.clearOpened();
        ((FavouriteCategoryAdapter) swipeListView.getAdapter()).notifyDataSetChanged();
    }

    private void loadList() {

        listCategory = DatabaseManager.getInstance(context)
                .getAllFavouriteCategory();
        // A new adapter is built on every resume, so categories added or renamed on other screens
        // appear.
        FavouriteCategoryAdapter adapter = new FavouriteCategoryAdapter(this,
                listCategory);

        swipeListView.setAdapter(adapter);

        // limit the swipe offset
        int right = Utils.convertDpToPixel(dpWidth - 70f);
        // The offset is the screen width minus 70 dp, converted to pixels. On a 360 dp wide screen
        // that is 290 dp.
        swipeListView.setOffsetLeft(right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt each time the screen returns to the foreground, not only on first
        // creation.
        loadList();
    }

    public void goBack(View view) {

        finish();
    }

}
