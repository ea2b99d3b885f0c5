/*
 * Shows a numbered list of sentence categories read from a read-only SQLite database and reports
 * the user's choice to the host activity. onCreateView inflates the layout and wires the
 * listeners. onActivityCreated then opens the database if needed, fills the category list and
 * binds the adapter, so rows appear only after that step. Tapping a row reports the category id
 * and its numbered name through the host callback. Submitting a search reports id -1 with the
 * typed term instead. The database handle is kept in a field and closed in onDestroy.
 */
package vn.garroto.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.adapter.CommonSentenceCategoryAdapter;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.model.CommonSentenceCategory;
import vn.garroto.android.util.Utils;
import vn.garroto.android.widgets.ClearableEditText;

public class CategoryCommonSentencesFragment extends Fragment implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private ListView lvCategories;
	private ImageButton btnFacebook;
	private CommonSentenceCategoryAdapter adapter;
	/**
	 * Backs the adapter and is indexed by ListView position in onItemClick, so its order must stay
	 * the same as the rows on screen.
	 */
	private List<CommonSentenceCategory> categories;
	private ClearableEditText tfSearch;

	/**
	 * Set in onAttach; every row tap and search submission goes through it, so it must be non-null
	 * before either can happen.
	 */
	OnCatgorySelectedListener mCallback;

	/**
	 * A categoryId of -1 means categoryName carries a search term rather than a category name.
	 */
	public interface OnCatgorySelectedListener {
		public void onCatgorySelected(int categoryId, String categoryName);
	}

	/**
	 * Null until onActivityCreated opens it, and that happens only when the dictionary database is
	 * available; closed in onDestroy.
	 */
	SQLiteDatabase patternDb; // pattern.sqlite

	public CategoryCommonSentencesFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_sentences,
				container, false);
		findViews(view);
		// Without FTS4 the search box is hidden, so the search path in onEditorAction cannot be
		// triggered from it on such devices.
		if (!DatabaseHelper.hasFTS4()) {
			tfSearch.setVisibility(View.GONE);
		}
		return view;
	}

	private void findViews(View view) {
		btnFacebook = (ImageButton) view.findViewById(R.id.btnFacebook);
		lvCategories = (ListView) view.findViewById(R.id.lvCategories);
		tfSearch = (ClearableEditText) view.findViewById(R.id.tfTerm);
		btnFacebook.setOnClickListener(this);
		lvCategories.setOnItemClickListener(this);
		tfSearch.addTextChangedListener(this);
		tfSearch.setOnEditorActionListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A new list on each call keeps a repeated onActivityCreated from adding rows twice; if
		// the database is unavailable it stays empty and an empty adapter is still bound below.
		categories = new ArrayList<CommonSentenceCategory>();

		if (!DatabaseHelper.isDictDbAvailable()) {
			Toast.makeText(getActivity(),
					getString(R.string.dict_db_not_available), Toast.LENGTH_LONG).show();
		} else {
			// Reuses an existing handle and reopens only when none exists or it was closed.
			if (patternDb == null || (!patternDb.isOpen())) {
				patternDb = SQLiteDatabase.openDatabase(
						Utils.getDBPath() + "pattern.sqlite", null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			try {
				Cursor cursor = patternDb
						.rawQuery(
								"SELECT id, name, sequence FROM pattern_category ORDER BY name_ansi",
								null);
				// Numbering starts at 1, so the first row in name_ansi order is shown as "1.
				// name".
				int i = 1;
				while (cursor.moveToNext()) {
					int categoryId = cursor.getInt(0);
					String categoryName = cursor.getString(1);
					// The number prefix becomes part of the stored name, so the callback receives
					// the prefixed text, for example "3. name".
					categoryName = i + ". " + categoryName;
					int sequence = cursor.getInt(2);
					CommonSentenceCategory item = new CommonSentenceCategory(
							categoryId, categoryName, sequence);
					categories.add(item);
					i++;
				}
				cursor.close();
			} catch (SQLiteException e) {
				// A failure during the query or while reading rows shows a short toast; rows added
				// before the failure stay in the list.
				Toast.makeText(Utils.getContext(),
						Utils.getStringFromResource(R.string.sqlite_fts4_unavailable),
						Toast.LENGTH_SHORT).show();
			}
		}


		// Reached in every branch, so the ListView gets an adapter even when nothing was loaded.
		adapter = new CommonSentenceCategoryAdapter(getActivity(), R.layout.list_item_category, categories);
		lvCategories.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The null check covers the case where the dictionary database was missing and patternDb
		// was never opened.
		if (patternDb != null) {
			patternDb.close();
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			// An incompatible host fails at attach time, with a message naming the required
			// interface.
			mCallback = (OnCatgorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCatgorySelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		// Only btnFacebook registers this listener, so every click here opens the page.
		Intent openfb = getOpenFacebookIntent(getActivity());
		startActivity(openfb);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes categories directly because the adapter was built on that same list.
		mCallback.onCatgorySelected(categories.get(position).getId(), categories.get(position).getName());
	}

	public Intent getOpenFacebookIntent(Context context) {
		Intent intent = null;
		try {
			// getPackageInfo throws if the package is not installed; the catch then builds a web
			// URL intent instead, so a usable intent is returned either way.
			context.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://page/000000000000000"));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/example.page"));

		}
		return intent;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Updates the clear button after every edit of the search text.
		tfSearch.toggleClearButton();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; returning false for any other action leaves it to
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String term = tfSearch.getText().toString();
			Utils.hideSoftKeyboard(getActivity());
			// -1 marks a search, with the raw term in place of a category name.
			mCallback.onCatgorySelected(-1, term);
			return true;
		}
		return false;
	}
}
