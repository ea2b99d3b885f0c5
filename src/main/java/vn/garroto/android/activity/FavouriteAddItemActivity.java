/*
 * Screen for creating a new favourite category from a name the user types. onCreate fills the text
 * field from the EXTRA_MESSAGE_TEXT extra, loads all categories and takes the one at the
 * EXTRA_MESSAGE_POSITION extra, then opens the soft keyboard. done takes a View as a click handler
 * does. It trims the text, refuses an empty name and asks DatabaseManager to create the category.
 * It toasts either success or an existing name, then finishes. goBack hides the keyboard and
 * finishes, and the ad banner follows the activity lifecycle.
 */
package vn.garroto.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.FavouriteCategoryFragment;
import vn.garroto.android.model.FavoriteCategory;
import vn.garroto.android.util.Utils;

public class FavouriteAddItemActivity extends BaseActivity {

    EditText editText = null;
    FavoriteCategory category = null;
    /**
     * A snapshot of the categories as stored when onCreate ran.
     */
    public List<FavoriteCategory> listCategory = null;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        String message = intent
                .getStringExtra(FavouriteCategoryFragment.EXTRA_MESSAGE_TEXT);

        setContentView(R.layout.activity_favourite_add_item);

        // Setup Ad-banner
        adView = (AdView) findViewById(R.id.adView);
        Utils.loadAdBanner(adView);

        // EditText
        editText = (EditText) findViewById(R.id.editText);
        editText.setText(message);
        DatabaseManager.getInstance(Utils.getContext())
                .getAllFavouriteCategory();

        // The position defaults to 0; with no category at that position, category stays null.
        int position = intent.getIntExtra(
                FavouriteCategoryFragment.EXTRA_MESSAGE_POSITION, 0);
        listCategory = DatabaseManager.getInstance(Utils.getContext())
                .getAllFavouriteCategory();

        // With two categories, position 1 picks the second and position 2 leaves category null.
        category = position < listCategory.size() ? listCategory.get(position) : null;
        Utils.showSoftKeyboard(editText);
    }

    public void done(View view) {
        // Trimming makes a name of only spaces count as empty, and stops " Work " and "Work" from
        // being stored as different names.
        String message = editText.getText().toString().trim();
        Context context = Utils.getContext();

        if (message.length() == 0) {

            Toast.makeText(context,
                    Utils.getStringFromResource(R.string.favorite_category_cannot_empty), Toast.LENGTH_SHORT)
                    .show();
            // Returning here keeps the screen open, so the user can type a name.
            return;
        }

        FavoriteCategory newCategory = new FavoriteCategory(message);
        // Create new and check duplicate categories
        if (DatabaseManager.getInstance(context)
                .createFavoriteCategory(newCategory)) {
            // hide keyboard
            Utils.hideSoftKeyboard(context, editText.getWindowToken());
            // Confirm create new successful
            Toast.makeText(
                    context,
                    Utils.getStringFromResource(R.string.favorite_category_created_successfully),
                    Toast.LENGTH_SHORT).show();

        } else {
            // A false result from createFavoriteCategory is reported as a name that already
            // exists. The screen still closes below.
            Toast.makeText(context,
                    Utils.getStringFromResource(R.string.favorite_category_existed),
                    Toast.LENGTH_SHORT).show();
        }

        // Finish this activity and return to caller
        finish();
    }

    public void goBack(View view) {

        // The no-token overload is used here; done passes the text field's window token instead.
        Utils.hideSoftKeyboard(this);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Returning true lets the options menu be displayed even though it is left empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added
        return true;
    }

}
