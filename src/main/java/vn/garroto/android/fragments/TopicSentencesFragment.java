/*
 * Lists sentence pairs from a local read-only SQLite pattern database: either all sentences of one
 * category, or full-text matches for a search phrase. onCreateView opens the database if it is not
 * open and binds the list view to a SentenceAdapter over the shared sentences list. It then calls
 * queryCommonSentences with the category id and name, taken from the arguments or restored in
 * onCreate. Tapping an item opens a FlatPopupWindow, and the voice chosen there is passed to
 * HomePageActivity to read the English sentence aloud. onDestroy closes the database.
 */
package vn.garroto.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.adapter.SentenceAdapter;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.model.Sentence;
import vn.garroto.android.util.UnicodeConverter;
import vn.garroto.android.util.Utils;
import vn.garroto.android.widgets.FlatPopupWindow;

public class TopicSentencesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final String TAG = "TopicSentencesFragment";
    private ListView lvSentences;
    private SentenceAdapter mAdapter;
    /**
     * This same list instance is shared with mAdapter; queries clear and refill it rather than
     * replacing it.
     */
    private List<Sentence> sentences;
    private TextView tvTitle;
    
    /**
     * These keys are used for both the fragment arguments and the saved state.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";

    /**
     * Sqlite database for querying that store all English patterns (phrases)
     */
    private SQLiteDatabase patternDb;
    /**
     * A value of -1 selects search mode, where categoryName is the text to search for.
     */
    private int categoryId;
    private String categoryName;
    
    ImageView ivBtnCancel;

    private void findViews(View v) {
        tvTitle       = (TextView)  v.findViewById(R.id.tvTitle); 
        lvSentences   = (ListView)  v.findViewById(R.id.lv_sentences);
        ivBtnCancel   = (ImageView) v.findViewById(R.id.btnCancel);
        ivBtnCancel.setOnClickListener(this);
    }
    
    /**
     * A voiceType of 1 is passed as true and any other value as false. The host activity must be a
     * HomePageActivity for the cast to work.
     */
    public void readSentence(String phrase, int voiceType) {
	    ((HomePageActivity) getActivity()).readEnglishSentence(phrase, voiceType == 1);
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
	    List<String> menuItems = new ArrayList<String>();
        menuItems.add(getString(R.string.label_button_pronounce_offline_mode));
        menuItems.add(getString(R.string.label_button_pronounce_online_mode));
        Context ctx = Utils.getContext();
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.layout_popup_window, null, false);
        
        new FlatPopupWindow(ctx, contentView, view, getString(R.string.title_pronounce_english), getString(R.string.desc_pronounce_enlighh), 
				menuItems, new FlatPopupWindow.FlatPopupWindowClickListener() {
                    @Override
                    public void onClick(int voiceType) {
                        // The row is looked up when an option is clicked, so it reads the list as
                        // it is at that moment.
                        String phrase = sentences.get(position).getInEnglish();
                        // Strips the highlight tags added by queryCommonSentences before the
                        // sentence is spoken.
                        phrase = phrase.replaceAll("<b>", "").replaceAll("</b>", "");
                        readSentence(phrase, voiceType);
                    }
		});
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_common_sentences, container, false);
        
        findViews(v);
        
        // Opened read-only once per fragment instance. If opening fails, patternDb stays as it
        // was and only a toast is shown.
        if (patternDb == null || !patternDb.isOpen()) {
            // If opening fails, patternDb keeps its previous value and only a toast is shown.
            String pathToDatabase = Utils.getDBPath() + "pattern.sqlite";
            try {
                patternDb = SQLiteDatabase.openDatabase(pathToDatabase, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException sqle) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.sqlite_cant_open_database, Toast.LENGTH_LONG).show();
            }
        }
        sentences = new ArrayList<Sentence>();
        mAdapter = new SentenceAdapter(getActivity(), sentences);
        mAdapter.setQuery(false);
        lvSentences.setAdapter(mAdapter);
        lvSentences.setOnItemClickListener(this);
        
        // This branch relies on onCreate having already restored categoryId and categoryName.
        if(savedInstanceState != null){
            // get from saved bundle
            tvTitle.setText(categoryName);
            queryCommonSentences(categoryId, categoryName);
            
        }else{
            // get from getArguments()
            Bundle arg = getArguments();
            // A missing CATEGORY_ID gives -1, which means searching by the name.
            categoryId = arg.getInt(CATEGORY_ID, -1);
            categoryName = arg.getString(CATEGORY_NAME);
            
            tvTitle.setText(categoryName);
            queryCommonSentences(categoryId, categoryName);
        }
        
        return v;
    }
    
	public void queryCommonSentences(int catID, String catName) {
		// On failure the method returns early with a toast and the list keeps its current
		// contents.
		if (!DatabaseHelper.isDictDbAvailable()) {
			Toast.makeText(Utils.getContext(), getString(R.string.dict_db_not_available), Toast.LENGTH_LONG).show();
			return;
		}
		String sql = "";
		String[] words = {};
		if (catID == -1) {
			String strSearch = UnicodeConverter.apply(catName);
			// Anything but letters, marks, digits and _ becomes a space. For example, "good
			// morning!" gives "good morning ", which splits into ["good", "morning"]. A leading
			// space would give an empty first element.
			strSearch = strSearch.replaceAll("[^\\p{L}\\p{M}\\d_]", " ");
			// The words are split from the text before Utils.decode runs, and they are used only
			// for highlighting.
			words = strSearch.split(" +");
			for (String str : words) {
				Log.i(TAG, str + " " + str.length());
			}
			strSearch = Utils.decode(strSearch);
			// The same string fills both column filters of the full-text MATCH expression, and at
			// most 100 rows come back.
			sql = "SELECT id, sentence_vi, sentence_en FROM pattern WHERE pattern MATCH 'sentence_en:%s OR sentence_vi:%s ' LIMIT 100";
			sql = String.format(sql, strSearch, strSearch);
		} else {
			// The category path leaves words empty, so nothing is highlighted.
			sql = "SELECT id, sentence_vi, sentence_en FROM pattern WHERE category_id=";
			sql = sql + catID;
		}
		Cursor c = patternDb.rawQuery(sql, null);
		sentences.clear();

		while (c.moveToNext()) {
			// Indexes 1 and 2 follow the SELECT order: sentence_vi, then sentence_en. Utils.decode
			// is called on each blob without using its return value. The arrays are then turned
			// into strings with the platform default charset.
			byte[] b1 = c.getBlob(1);
			byte[] b2 = c.getBlob(2);

			Utils.decode(b1);
			Utils.decode(b2);

			String vSentence = new String(b1);
			String eSentence = new String(b2);
			Sentence sentence = new Sentence();
			for (String word : words) {
				if (word.length() == 0) {
					continue;
				}
				// Wraps each case-insensitive match in bold tags; for example, the word "good"
				// turns "Good day" into "<b>Good</b> day".
				eSentence = eSentence.replaceAll("(?i)(" + word + ")", "<b>$1</b>");
				vSentence = vSentence.replaceAll("(?i)(" + word + ")", "<b>$1</b>");
			}
			sentence.setInEnglish(eSentence);
			sentence.setInVietnamese(vSentence);

			sentences.add(sentence);

		}
		c.close();
		// Tells the adapter that the shared list has been refilled.
		mAdapter.notifyDataSetChanged();
	}
    
    @Override
    public void onClick(View v) {
	if (v == ivBtnCancel) {
	    getActivity().onBackPressed();
	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores these fields before onCreateView uses them in its saved-state branch.
        if(savedInstanceState != null){
            //result keys
            categoryId = savedInstanceState.getInt(CATEGORY_ID, -1);
            categoryName = savedInstanceState.getString(CATEGORY_NAME); 
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CATEGORY_ID, categoryId);
        outState.putString(CATEGORY_NAME, categoryName);
    }

    @Override
    public void onDestroy() {
        // Closes the database that onCreateView opened.
        if (patternDb != null) {
            patternDb.close();
        }
        super.onDestroy();
    }
}
