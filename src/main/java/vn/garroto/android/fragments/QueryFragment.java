/*
 * Runs a dictionary lookup screen. Typing in tfSearch does a prefix search in a read-only SQLite
 * index file, picked by the term's first character, and fills lvOfflineDictItems. Picking an entry
 * reads a compressed block from the matching .dz file, wraps it in an HTML page with script, and
 * shows it in wvContent. A search action sends the field text to GarroToAPI through AsyncLookup
 * and lists the returned sentences in lvResult. Each lookup adds a History row that the back and
 * next buttons step through. The flags isViewingOfflineDictItem and isViewingVerbConj, plus the
 * cached page wvContent_data, are shared by the callbacks and saved in the instance bundle.
 */
package vn.garroto.android.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import vn.garroto.android.R;
import vn.garroto.android.activity.FavouriteItemSelect;
import vn.garroto.android.activity.HomePageActivity;
import vn.garroto.android.adapter.SentenceAdapter;
import vn.garroto.android.adapter.SuggestionAdapter;
import vn.garroto.android.base.BaseFragmentActivity;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.model.Cache;
import vn.garroto.android.model.DictMap;
import vn.garroto.android.model.History;
import vn.garroto.android.model.OfflineDictItem;
import vn.garroto.android.model.Sentence;
import vn.garroto.android.network.GarroToAPI;
import vn.garroto.android.util.UnicodeConverter;
import vn.garroto.android.util.UserTask;
import vn.garroto.android.util.Utils;
import vn.garroto.android.widgets.ClearableEditText;

/**
 * Fragment containing the query view with online and offline dictionary results.
 */
public class QueryFragment extends Fragment implements TextView.OnEditorActionListener,
        TextWatcher, AdapterView.OnItemClickListener, View.OnKeyListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    static final String TAG = "QueryFragment";
    // ArrayList contains all the results return from the server
    ArrayList<Sentence> resultSentences;
    // ClearableEditText for query text
    ClearableEditText tfSearch;
    // Swipe list view for the result sentences
    SwipeListView lvResult;
    // Using regular ListView as offline suggestion listview
    ListView lvOfflineDictItems;
    // Adapter for SwipeListView, use to display result sentences
    SentenceAdapter adapter;
    // Adapter for suggestion list view, use to display offline suggestion
    SuggestionAdapter adapterSuggestion;
    // Display information when no suggestion is found
    TextView emptyView;
    // Term of the current query
    public static String currentQuery = "";
    // number of online searches
    int countSearch = 0;
    // handler of UI thread
    Handler handler = new Handler();
    /**
     * Created and shown in AsyncLookup.onPreExecute, then dismissed and set back to null in
     * onPostExecute.
     */
    ProgressDialog loadingDialog;
    // ArrayList of offline dict item
    ArrayList<OfflineDictItem> listOfflineDictItem;
    // header view
    View headerView;
    // header view for verb conjunction
    View headerViewVerbConjunction;
    // header button
    Button btnHeader;
    // verb button
    Button btnVerbConjuction;
    // results for the quick reference popup
    public static DictMap dm;
    // header - typed term
    TextView tvTerm;
    // header - verb
    TextView tvVerbConjuction;
    // webview content
    WebView wvContent;
    // wrapper of webview
    LinearLayout wvContentWrapper;

    /**
     * Starts an online lookup of the field text through onClick, as btnHeader does.
     */
    ImageButton btnQuery;
    /**
     * Moves to a newer History row. resetNextBackButtonsVisibility shows it only while
     * curHistoryId is below lastHistoryId.
     */
    ImageButton btnNext;
    /**
     * Moves to an older History row. It is shown only while curHistoryId is above firstHistoryId.
     */
    ImageButton btnBack;

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The voice icon built in getOfflineDictItemHTML sets window.location to
            // "jscall:speech" 100 ms after a touch, which arrives here.
            if (url.startsWith("jscall:")) {
                // "jscall:speech" splits into ["jscall", "speech"]. The "garroto" call is consumed
                // without action.
                String data[] = url.split(":");
                if (data[1].equals("garroto")) {
                    return true;
                } else if (data[1].equals("speech")) {
                    Log.i(TAG, "Speech offline: " + currentQuery);
                    // Speaks currentQuery, which is the term last chosen or looked up, not text
                    // read from the page.
                    speechOffline(currentQuery);
                    return true;
                }
            } else if (url.contains("w://")) {
                String term = URLDecoder.decode(url).replace("w://", "");
                currentQuery = term;
                // Rebuilds listOfflineDictItem from the index for this term's first character, so
                // the loop below searches fresh rows. When the dictionary files are missing or the
                // filtered term is empty, it returns early and the old list stays.
                queryDictionaryItems(term);
                // Only an exact term match among the refreshed suggestions replaces the page
                // content. Otherwise, or with no suggestions, the previous wvContent_data is
                // reloaded.
                if (listOfflineDictItem != null) {
                    for (OfflineDictItem item : listOfflineDictItem) {
                        if (item.getTerm().equals(term)) {
                            wvContent_data = getOfflineDictItemHTML(item);
                            Log.i(TAG, term);
                            // Type 1 marks a dictionary lookup. onClick replays such rows with
                            // queryDictItem, while online lookups are stored with type 0.
                            DatabaseManager.getInstance(getActivity().getApplicationContext())
                                    .createHistory(new History(term, 1), null);
                            // The new row becomes both the newest id and the current id, so the
                            // next button hides.
                            lastHistoryId = DatabaseManager.getInstance(getActivity().getApplicationContext()).getMaxHistoryId();
                            curHistoryId = lastHistoryId;
                            break;
                        }
                    }
                }
                resetNextBackButtonsVisibility();
                // Relative names in the page, such as dict.css and zepto.js, resolve against the
                // asset folder given as base URL.
                view.loadDataWithBaseURL("file:///android_asset/",
                        wvContent_data, "text/html", "UTF-8", null);
                return true;
            }
            return true;
        }
    }

    /**
     * Sends the page's console messages to logcat with their line number and source.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, String.format("console.log: %s @ %d: %s",
                    consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
            return true;
        }
    }

    /**
     * Shows back only when an older row exists and next only when a newer one exists. For example,
     * with first 3, last 7 and current 7, back shows and next hides; with current 8 (set after
     * onCreateView), back also shows. When the newest id is zero or less, both buttons hide.
     */
    private void resetNextBackButtonsVisibility() {
        // The oldest id is read again: the history may have been empty when the view was made.
        firstHistoryId = DatabaseManager.getInstance(getActivity().getApplicationContext()).getMinHistoryId();
        if (lastHistoryId <= 0) {
            btnBack.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            return;
        }
        if (curHistoryId > firstHistoryId) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }
        if (curHistoryId < lastHistoryId) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    /**
     * Registered as window.cpjs in findViews. The page's getElementAtPoint calls touchedText with
     * the inner HTML of the tapped span, or with "" when the tap hits no span.
     */
    final class IJavascriptHandler {
        @JavascriptInterface
        public void touchedText(final String text) {
            // The "" sent for a tap that hit no word ends here without a popup.
            if (text.isEmpty()) {
                return;
            }
            Log.i(TAG, "touchedText");
            // Anything but letters, marks, digits and _ is dropped, so e.g. "word," becomes "word"
            // before the lookup.
            final String word = text.replaceAll("[^\\p{L}\\p{M}\\d_]", "");
            Configuration c = getResources().getConfiguration();
            // In landscape the tap is ignored and no quick-reference popup opens.
            if (c.orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            // The bridge calls in on its own thread; the lookup and the popup run on the UI thread,
            // where dictDb is opened and closed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any popup already shown under the "dialog" tag is removed in the same
                    // transaction, so only one shows at a time.
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    final Fragment prev = getFragmentManager().findFragmentByTag(
                            "dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // queryQuickRef can switch dictDb and currentDictDbName to the word's file. A
                    // later getOfflineDictItemHTML then reads the .dz file for that prefix.
                    dm = queryQuickRef(word);
                    SuggestionAdapter adapter = new SuggestionAdapter(Utils.getContext(),
                            R.id.listSuggestion, dm.getTerms());
                    // The touch point is in web-view pixels. Moving it down by the action bar
                    // height places the popup where the finger was in the fragment.
                    PointF curTouchPos = wvTouchListener.getTouchPos();
                    curTouchPos.offset(0,vActionBar.getHeight());
                    QuickRefFragment.newInstance(0, adapter, word, curTouchPos).show(ft, "dialog");
                }
            });
        }
    }

    /* webview touch handler */
    class MyWebViewTouchListener implements View.OnTouchListener {
        /**
         * Set once the finger drifts more than 5 px from the down point. It turns the gesture into
         * a scroll instead of a tap, and ACTION_UP clears it.
         */
        private boolean mMoveOccured;
        /**
         * Down-point coordinates, kept for tap detection and for placing the popup.
         */
        private float mTouchedX;
        private float mTouchedY;

        /**
         * Returns a new PointF each time, so the caller's offset does not change the stored
         * coordinates.
         */
        public PointF getTouchPos() {
            return new PointF(mTouchedX, mTouchedY);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Only a tap without movement asks the page for the word. For example, a tap
                    // at (120.0, 300.0) in a 720x1000 view runs "getElementAtPoint(120.0, 300.0,
                    // 720, 1000)". The trailing void(0) keeps the URL's result from replacing the
                    // page.
                    if (!mMoveOccured) {
                        String call = "javascript:getElementAtPoint("
                                + mTouchedX
                                + ", "
                                + mTouchedY
                                + ", "
                                + wvContent.getWidth()
                                + ", "
                                + wvContent.getHeight() + ");void(0)";
                        Log.i(TAG, "Single tapped webview. Call: " + call);
                        wvContent.loadUrl(call);
                    }
                    mMoveOccured = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchedX = event.getX();
                    mTouchedY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement beyond 5 px on either axis counts as a drag.
                    if (Math.abs(event.getX() - mTouchedX) > 5
                            || Math.abs(event.getY() - mTouchedY) > 5) {
                        mMoveOccured = true;
                    }
                    break;
                default:
                    break;
            }
            // Passes every event on to the web view, so scrolling and links still work; its result
            // decides whether the event is consumed.
            return view.onTouchEvent(event);
        }
    }

    // Returns the distinct items of input that start with the given pattern
    public List<String> getSuggestion(List<String> input, String term) {
        List<String> output = new ArrayList<>();
        Iterator<String> it = input.iterator();
        while (it.hasNext()) {
            String temp = it.next();
            if (temp.matches(term + "(.*)")) {
                if (!output.contains(temp)) {
                    output.add(temp);
                }
            }
        }
        return output;
    }

    /**
     * The one open index database, shared by queryDictionaryItems, queryQuickRef and
     * queryDictItem. It is closed and reopened only when a term needs a different file path.
     */
    SQLiteDatabase dictDb;
    /**
     * The entry last shown by showWebviewOfflineResult.
     */
    OfflineDictItem currentOfflineItem;
    /**
     * Name of the file set in use, such as "h", "num" or "sym". getOfflineDictItemHTML reads
     * "<name>.dz" with it, so it must still name the file the item came from.
     */
    String currentDictDbName;

    /**
     * Suggestion terms in the same order as listOfflineDictItem, since both are filled in one
     * loop. onItemClick relies on this to map a clicked row to its item.
     */
    ArrayList<String> offlineDictItemTerms = new ArrayList<>();
    /**
     * Filled by showVerbConj with four HTML blocks per verb row, indexed by tense_mode 0 to 3 in
     * onCheckedChanged.
     */
    ArrayList<String> verbConjData;
    /**
     * Template read once from the assets. Its "^content" marker is replaced by one tense block.
     */
    String verbConjHTML;
    
    /* webview load locally fetched dictionary result? */
    boolean isViewingOfflineDictItem;
    /* webview load locally fetched verb conjunction result? */
    boolean isViewingVerbConj = false;

    /* Cache of offline webview content
     * (cache so we dont have to re-read data on every onResume() call).
     * Used only when (isViewingOfflineDictItem || isViewingVerbConj) is true.
     */
    String wvContent_data = "";
    /**
     * Its height offsets the popup position in touchedText.
     */
    View vActionBar;
    /**
     * Tapping the container hides the soft keyboard.
     */
    View containerView;
    // Verb conjunction choice buttons
    SegmentedGroup verbConjSegmentedButtons;
    /**
     * Set by onCreateView when restoring, so that the text-change event caused by restoring the
     * field is swallowed once.
     */
    boolean resumingSavedInstanceState = false;
    /**
     * While true, the next onCheckedChanged only reloads the page and leaves the restored view
     * visibilities alone.
     */
    boolean resuming_onCheckedChanged = true;
    /**
     * Maps the first character of a term to the name of the dictionary database holding it.
     * @return the database name, or null for an unknown prefix
     */
    public String getDictDbNameWithPrefix(char prefix) {
        if ("abcdefghijklmnopqrstuvwxyz".contains("" + prefix)) {
            return "" + prefix;
        } else if (Character.isDigit(prefix)) {
            return "num";
        } else if ("-.$\"'([".contains("" + prefix)) {
            return "sym";
        } else if (viMapA.contains("" + prefix)) {
            return "a";
        } else if (viMapD.contains("" + prefix)) {
            return "d";
        } else if (viMapE.contains("" + prefix)) {
            return "e";
        } else if (viMapI.contains("" + prefix)) {
            return "i";
        } else if (viMapO.contains("" + prefix)) {
            return "o";
        } else if (viMapU.contains("" + prefix)) {
            return "u";
        } else if (viMapY.contains("" + prefix)) {
            return "y";
        } else { // unknown prefix
            return null;
        }
    }

    /**
     * Accented letters, read from string resources in onCreate. Each set sends its letters to the
     * file of the base letter, such as "a" or "d".
     */
    String viMapA;
    String viMapD;
    String viMapI;
    String viMapO;
    String viMapE;
    String viMapU;
    String viMapY;

    /**
     * True only when an item from the latest suggestion query has exactly this term and is marked
     * as an English verb. Callers must refresh listOfflineDictItem first.
     */
    private boolean isVerb(String term) {
        if (DatabaseHelper.isDictDbAvailable() && listOfflineDictItem != null) {
            for (OfflineDictItem item : listOfflineDictItem) {
                if (item.isEnglishVerb() && item.getTerm().equals(term)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Shows the verb conjugation header if the term is an English verb
     * in the current offline results.
     */
    private void checkVerbConjunctionHeaderView(String query) {
        // Showing the header also reveals the web view wrapper, and the header's term text is set
        // to the query.
        if (isVerb(query)) {
            headerViewVerbConjunction.setVisibility(View.VISIBLE);
            wvContentWrapper.setVisibility(View.VISIBLE);
            wvContent.setVisibility(View.VISIBLE);
            tvVerbConjuction.setText(query);
        } else {
            headerViewVerbConjunction.setVisibility(View.GONE);
        }
    }
    /**
     * TextWatcher callback
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(TAG, "onTextChanged: " + s);
        // Updates the clear button for the new text before any of the early returns below.
        tfSearch.toggleClearButton();
        // onStop sets this flag and onResume clears it; a text change in between comes from
        // restoring the field and must not start a new suggestion query.
        if (stopped) {
            Log.i(TAG, "onTextChanged.Activity resumed");
            stopped = false;
            return;
        }

        if (resumingSavedInstanceState) {
            Log.i(TAG, "onTextChanged.resumingSavedInstanceState");
            resumingSavedInstanceState = false;
            return;
        }

        // The header shows the raw text, before lowercasing and trimming.
        tvTerm.setText(s);
        // onItemClick sets this flag before calling setText, so the echo of that setText comes
        // here. The else branch clears the flag, and showWebviewOfflineResult sets it again.
        if (!isViewingOfflineDictItem) {
            // Lowercases and trims the text. If the result is empty, queryDictionaryItems returns
            // before clearing anything, so the previous suggestions stay listed.
            String query = ("" + s).toLowerCase().trim();
                queryDictionaryItems(query);
                // Can be null after a restore from a bundle that lacked the list.
                if (offlineDictItemTerms == null)
                    return;
                if (DatabaseHelper.isDictDbAvailable())
                    checkVerbConjunctionHeaderView(query);
                // A new adapter is needed because queryDictionaryItems replaces
                // offlineDictItemTerms with a new list object, which the old adapter does not
                // hold.
                adapterSuggestion = new SuggestionAdapter(getActivity(),
                        R.layout.list_item_suggestion, offlineDictItemTerms);
                
                lvOfflineDictItems.setAdapter(adapterSuggestion);
                lvResult.setVisibility(View.GONE);
                lvOfflineDictItems.setVisibility(View.VISIBLE);
                wvContentWrapper.setVisibility(View.GONE);
                
                emptyView.setVisibility(View.GONE);
        } else {
            isViewingOfflineDictItem = false;
            lvResult.setVisibility(View.GONE);
            lvOfflineDictItems.setVisibility(View.VISIBLE);
            wvContentWrapper.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /** 
     * Queries offline database for suggestions
     */
    public void queryDictionaryItems(String query) {
        // Lowercases and strips every character outside the allowed set. For example, "Hello,
        // world!" becomes "hello world".
        query = query.toLowerCase().trim();
        // only allow word characters, -, ., $, backslash, space, (, [
        query = query.replaceAll("[^\\p{L}\\p{M}\\d_\\-\\.\\$\\\\ \\(\\[]", "");
        // Before populating dictDb, check if terms database is available on device
        if (!DatabaseHelper.isDictDbAvailable() || TextUtils.isEmpty(query)) {
            return;
        }
        // Clearing happens before the prefix check, so a first character with no file leaves an
        // empty list and a null listOfflineDictItem.
        offlineDictItemTerms.clear();
        adapterSuggestion.notifyDataSetInvalidated(); 
        listOfflineDictItem = null;
        // The first character picks the file. For example, "hello" opens "h.idx" under
        // Utils.getDBPath().
        currentDictDbName = getDictDbNameWithPrefix(query.charAt(0));
        if (currentDictDbName == null) {
            return;
        }
        String truepath = Utils.getDBPath() + currentDictDbName + ".idx";
        Log.i(TAG, query + " -> " + truepath);
        // Reuses the open database when the path is unchanged, and closes the old one before
        // opening another.
        if (dictDb == null || !truepath.equals(dictDb.getPath())) {
            if (dictDb != null && dictDb.isOpen()) {
                Log.i(TAG, "Closing " + dictDb.getPath());
                dictDb.close();
            }
            Log.i(TAG, "Opening " + truepath);
            dictDb = SQLiteDatabase.openDatabase(truepath, null, SQLiteDatabase.OPEN_READONLY);
        }
        String sql;
        // The symbol file uses a LIKE prefix test; the "%%" gives two wildcards, which match the
        // same as one. The other files use an FTS MATCH with "^" to anchor at the start and "*"
        // for a prefix. In both cases single quotes are doubled, and results are capped at 100
        // rows.
        if (currentDictDbName.equals("sym")) {
            sql = "SELECT term from terms WHERE term LIKE '"
                        + query.replace("'", "''") + "%%' LIMIT 100";
        } else {
            sql = "SELECT term from terms WHERE terms MATCH '\"^"
                    + UnicodeConverter.apply(query).replace("'", "''") + "*\"' LIMIT 100";
        }
        Log.i(TAG, "query -> " + sql);
        // Replaces both lists with new objects. adapterSuggestion still holds the old list, so
        // callers that show these rows build a new adapter, as onTextChanged does.
        offlineDictItemTerms = new ArrayList<>();
        listOfflineDictItem = new ArrayList<>();
        Cursor c = dictDb.rawQuery(sql, null);
        while (c.moveToNext()) {
            // Rows with three fields are "term|position|size". Longer rows mark an English verb
            // and take position and size from the third and fourth fields. For example,
            // "cat|5000|120" gives position 5000 and size 120. A field that is not a number throws
            // NumberFormatException.
            String[] info = c.getString(0).split("\\|");
            offlineDictItemTerms.add(info[0]);
            OfflineDictItem instance = new OfflineDictItem();
            if (info.length == 3) {
                instance.setTerm(info[0]);
                instance.setEnglishVerb(false);
                instance.setPosition(Integer.parseInt(info[1]));
                instance.setCompressedSize(Integer.parseInt(info[2]));
            } else {
                instance.setTerm(info[0]);
                instance.setEnglishVerb(true);
                instance.setPosition(Integer.parseInt(info[2]));
                instance.setCompressedSize(Integer.parseInt(info[3]));
            }
            listOfflineDictItem.add(instance);
        }
        c.close();
        adapterSuggestion.notifyDataSetChanged();
    }

    /** 
     * Quick reference dictionary lookup
     */
    public DictMap queryQuickRef(String query) {
        // Filters and picks the file the same way as queryDictionaryItems, but returns the rows in
        // a new DictMap and leaves the suggestion lists alone. It still updates dictDb and
        // currentDictDbName.
        DictMap dm = new DictMap();
        query = query.toLowerCase().trim();
        // only allow word characters, -, ., $, backslash, space, (, [
        query = query.replaceAll("[^\\p{L}\\p{M}\\d_\\-\\.\\$\\\\ \\(\\[]", "");
        // Before populating dictDb, check if terms database is available on device
        if (!DatabaseHelper.isDictDbAvailable() || TextUtils.isEmpty(query)) {
            // Missing dictionary files, empty input or an unknown prefix give an empty DictMap
            // rather than null.
            return dm;
        }
        currentDictDbName = getDictDbNameWithPrefix(query.charAt(0));
        if (currentDictDbName == null) {
            return dm;
        }
        String truepath = Utils.getDBPath() + currentDictDbName + ".idx";
        Log.i(TAG, query + " -> " + truepath);
        if (dictDb == null || !truepath.equals(dictDb.getPath())) {
            if (dictDb != null && dictDb.isOpen()) {
                Log.i(TAG, "Closing " + dictDb.getPath());
                dictDb.close();
            }
            Log.i(TAG, "Opening " + truepath);
            dictDb = SQLiteDatabase.openDatabase(truepath, null, SQLiteDatabase.OPEN_READONLY);
        }
        String sql;
        if (currentDictDbName.equals("sym")) {
            sql = "SELECT term from terms WHERE term LIKE '"
                    + query.replace("'", "''") + "%%' LIMIT 100";
        } else {
            sql = "SELECT term from terms WHERE terms MATCH '\"^"
                    + UnicodeConverter.apply(query).replace("'", "''") + "*\"' LIMIT 100";
        }
        Log.i(TAG, "query -> " + sql);
        Cursor c = dictDb.rawQuery(sql, null);
        while (c.moveToNext()) {
            String[] info = c.getString(0).split("\\|");
            String term = info[0];
            // Uses the same row layout as queryDictionaryItems, with fields 2 and 3 holding
            // position and size for verb rows.
            OfflineDictItem item = (info.length == 3) ? new OfflineDictItem(
                    term, false, Integer.parseInt(info[1]),
                    Integer.parseInt(info[2])) : new OfflineDictItem(term,
                    true, Integer.parseInt(info[2]),
                    Integer.parseInt(info[3]));
            dm.add(term, item);
        }
        c.close();
        return dm;
    }
    /**
     * Uncompress a dictionary result from db
     *
     * @return The dictionary result
     */
    public String getOfflineDictItemHTML(OfflineDictItem dictItem) {
        // Reads compressedSize bytes at the item's offset in "<currentDictDbName>.dz",
        // decompresses them with Utils.decompress, decodes UTF-8 and wraps the result in a full
        // HTML page. Any exception along the way is logged and "" is returned.
        try {
            // Read data from file
            RandomAccessFile raf = new RandomAccessFile(Utils.getDBPath()
                    + currentDictDbName + ".dz", "r");
            raf.seek(dictItem.getPosition());
            byte[] buffer = new byte[dictItem.getCompressedSize()];
            raf.read(buffer);
            raf.close();

            buffer = Utils.decompress(buffer);
            String htmlData = new String(buffer, "UTF-8");
            List<String> keywords = new ArrayList<>();
            String term = dictItem.getTerm();
            String sub = term.substring(0, Math.min(term.length(), 20));
            if (!sub.equals(term)) {
                sub += "...";
            }
            htmlData = htmlData.replace("::", "");
            // Replacing the "^ev" marker makes the text longer only when the marker is present, so
            // the length comparison detects it. When found, the marker becomes a section title,
            // and a voice button is put in front that sends "jscall:speech".
            if ((htmlData.replace("^ev", "<div id=\"English - Vietnamese Dict\" class=\"breakline\"></div><div class=\"title\">"
                    + getString(R.string.en_vi_dict) + "</div>")).length() > htmlData
                    .length()) {
                htmlData = "<div id='voice-div' ontouchstart=\"javascript:{setTimeout(function(){window.location = 'jscall:speech';},100);document.getElementById('voice').src='voice2.png';return false;}\" ontouchend=\"javascript:{setTimeout(function(){document.getElementById('voice').src='voice.png'},100);}\"><img src='voice.png' id='voice' style='width:28px; height: 28px'></div>"
                        + (htmlData.replace("^ev", "<div id=\"English - Vietnamese Dict\" class=\"breakline\"></div><div class=\"title\">"
                        + getString(R.string.en_vi_dict) + "</div>"));
                keywords.add(getString(R.string.en_vi_dict));
            }

            // Same length test for the "^ve" marker; this section gets a title but no voice
            // button.
            if ((htmlData.replace("^ve", "<div id=\"Vietnamese - English Dict\" class=\"breakline\"></div><div class=\"title\">"
                    + getString(R.string.vi_en_dict) + "</div>")).length() > htmlData
                    .length()) {
                htmlData = htmlData.replace("^ve", "<div id=\"Vietnamese - English Dict\" class=\"breakline\"></div><div class=\"title\">"
                        + getString(R.string.vi_en_dict) + "</div>");
                keywords.add(getString(R.string.vi_en_dict));
            }
            keywords.add(getString(R.string.google_image));
            // Appends an image section whose loader.gif placeholder is replaced by the page script
            // once an image URL arrives.
            htmlData += "<div id=\""
                    + getString(R.string.google_image)
                    + "\" class=\"title\">"
                    + getString(R.string.wikipedia_iamges)
                    + "</div>"
                    + "<div style=\"text-align:center;font-size:small\"><gy>[source: Wikipedia Images]</gy></div>"
                    + "<br>"
                    + "<div class='bounding-box'><img id='fetched_image' src='loader.gif' style='display: block;margin: 0 auto;height:20;width:20'></div>"
                    + "<br>";

            // Puts a backslash before each single quote so the term fits in the script's quoted
            // string. For example, "o'clock" becomes "o\'clock".
            String escapedTerm = term.replaceAll("\\'", "\\\\'");
            Log.i(TAG, "Escaped term: [" + escapedTerm + "]");

            // The script splits each non-blank text run into one span per word, so
            // getElementAtPoint can return the tapped word. It then asks Wikipedia's API for the
            // term's page image and sizes .bounding-box to fit it. getElementAtPoint scales view
            // pixels to page pixels; with a view 1080 wide and innerWidth 360, x 540 becomes 180.
            return "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'>"
                    + "<link href='dict.css' media='all' rel='stylesheet' type='text/css' />"
                    + "<style type='text/css'>body,table{ font-size:fontSize;}</style>"
                    + "<script src='zepto.js' type='text/javascript'></script>"
                    + "<script type='text/javascript'>"

    + "$(document).ready(function() {(function () {'use strict';(function wrap(el) {$(el).filter(':not(script) :not(a)').contents().each(function () {if (this.nodeType === Node.ELEMENT_NODE && this.tagName != 'SPAN') {wrap(this);} else if (this.nodeType === Node.TEXT_NODE && !this.nodeValue.match(/^\\s+$/)) {$(this).replaceWith($.map(this.nodeValue.split(/(\\S+)/), function (w) {return w.match(/^\\s*$/) ? document.createTextNode(w) : $('<span>', {text: w}).get();}));}});}('body'));}());var query = '" + escapedTerm + "';"
    + "var requestUrl = 'https://en.wikipedia.org/w/api.php?action=query&titles='+query+'&prop=pageimages&format=json&pithumbsize=200'; $.getJSON(requestUrl, null, function(data) {var imageUrl; for (var page in data.query.pages){imageUrl = data.query.pages[page].thumbnail.source.replace(/thumb\\//,'').replace(/\\/\\d+\\px-.+$/,'');;break;};var bgImg = $('#fetched_image');bgImg.bind('error', function() {$(this).hide();});bgImg.bind('load', function() {var height = $(this).height();var width = $(this).width();var screen_width = $(window).width() - 15;var ratio = screen_width / width;$('.bounding-box').width(screen_width);$('.bounding-box').height(height * ratio + 15);$('.bounding-box').css('background-image', 'url(' + imageUrl + ')');$(this).hide();});$('#fetched_image').attr('src', imageUrl);})});"
            + "if (window.innerWidth > 320) {$('.admob').height(150);}else {$('.admob').height(60);}"
    + "function getElementAtPoint(x,y,width,height) {x *= (window.innerWidth / width);y *= (window.innerHeight / height);var element = document.elementFromPoint(x, y);if (element && element.nodeName && element.nodeName.toLowerCase() == 'span') window.cpjs.touchedText(element.innerHTML); else window.cpjs.touchedText('');};"
    + "function scroll2Dict(e) {var target = document.getElementById(e);document.body.scrollTop = target.offsetTop;}"
    + "function test(x,y){window.cpjs.touchedText(\"I am being sent to Android.\" + 'x: ' + x + ', y:' + y);}"
    + "</script></head>" + "<body>" + htmlData + "</body></html>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the web view then gets an empty page.
        return "";
    }

    /**
     * Hands the term to the host activity, which must be a BaseFragmentActivity. Nothing happens
     * while the fragment is detached.
     */
    public void speechOffline(String term) {
        BaseFragmentActivity a = (BaseFragmentActivity) getActivity();
        if (a != null) {
            a.speechOffline(term);
        }
    }

    /**
     * Same delegation as speechOffline, passing whether online speech may be used.
     */
    public void readEnglishSentence(String term, boolean allowSpeechOnline) {
        BaseFragmentActivity a = (BaseFragmentActivity) getActivity();
        if (a != null) {
            a.readEnglishSentence(term, allowSpeechOnline);
        }
    }

    private boolean stopped = false;

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        // Asks the latest online lookup to cancel. Earlier tasks are no longer referenced.
        if (threadLookup != null) {
            threadLookup.cancel(true);
        }
        super.onStop();
        Log.i(TAG, "onStop()");
        // Lets onTextChanged ignore the next text event, which comes from restoring the field.
        stopped = true;
    }

    /**
     * Reassigned on each queryOnline, so it refers to the newest lookup only.
     */
    AsyncLookup threadLookup = null;

    /**
     * The arguments passed to execute are not read; the term comes from tfSearch in onPreExecute.
     * Results are collected in queryResultSentences and copied into resultSentences only in
     * onPostExecute.
     */
    private class AsyncLookup extends UserTask<String, Void, Integer> {
        String term;
        ArrayList<Sentence> queryResultSentences;

        @Override
        public void onPreExecute() {
            // queryOnline has already put the lowercased, trimmed query into the field, so this
            // matches the requested term.
            term = tfSearch.getText().toString();

            String msg = Utils.getStringFromResource(R.string.message_querying_dialog)
                    + "...<br/><em>" + term + "</em>";
            loadingDialog = new ProgressDialog(Utils.getContext());
            loadingDialog.setMessage(Html.fromHtml(msg));
            // The dialog shows only while the fragment is visible and the activity is not
            // finishing. A BadTokenException is swallowed and the lookup goes on without a dialog.
            if (QueryFragment.this != null) {
                if (isVisible()) {
                    if (!getActivity().isFinishing()) {
                        try {
                            loadingDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                        }
                    }
                }
            }
            // A new list per run keeps results from an earlier run out of this one.
            queryResultSentences = new ArrayList<>();
        }

        @Override
        public Integer doInBackground(String... params) {
            // Counts every attempt, including failed ones.
            countSearch++;
            try {
                queryResultSentences.addAll(GarroToAPI.lookup(term));
                publishProgress();
            } catch (Throwable e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            // Each finished online lookup counts toward the interstitial pacing in
            // tryInterstitialAd.
            tryInterstitialAd();
            // Changes resultSentences in place, because SentenceAdapter was built on this list
            // object.
            resultSentences.clear();
            resultSentences.addAll(queryResultSentences);
            lvOfflineDictItems.setVisibility(View.GONE);
            wvContentWrapper.setVisibility(View.GONE);
            // With no results the view flags are left as they were and only the empty view shows.
            if (resultSentences.size() > 0) {
                lvResult.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                isViewingOfflineDictItem = false;
                isViewingVerbConj = false;
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();

            // Errors while dismissing, such as a window already gone, are ignored.
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                } catch (Exception e) {
                }
            }

            // History is written only while the fragment is visible. Type 0 stores the returned
            // sentences, which queryOffline later rebuilds from the row's caches.
            if (QueryFragment.this != null && isVisible()) {
                FragmentActivity act = getActivity();
                if (act != null) {
                    DatabaseManager.getInstance(act.getApplicationContext()).createHistory(
                            new History(term, 0), queryResultSentences);
                }
                lastHistoryId = DatabaseManager.getInstance(getActivity().getApplicationContext())
                        .getMaxHistoryId();
                // The new row becomes current, so the next button hides and back points to older
                // rows.
                curHistoryId = lastHistoryId;
                resetNextBackButtonsVisibility();
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Looks up the views of the layout and sets up the web view.
     */
    private void findViews(View view) {
        // Looks up views from the fragment layout, except the header widgets, which come from a
        // separately inflated header layout.
        vActionBar = view.findViewById(R.id.actionBar);
        containerView = view.findViewById(R.id.container_1);
        tfSearch = (ClearableEditText) view.findViewById(R.id.tfTerm);
        lvResult = (SwipeListView) view.findViewById(R.id.listViewResult);
        lvOfflineDictItems = (ListView) view.findViewById(R.id.listSuggestion);
        emptyView = (TextView) view.findViewById(R.id.emptyView);

        btnQuery = (ImageButton) view.findViewById(R.id.btnQuery);

        wvContent = (WebView) view.findViewById(R.id.wvContent);
        // From API 17 on, lets script in the page loaded from the asset folder make the
        // cross-origin JSON request for the image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wvContent.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        wvContent.setWebViewClient(new MyWebViewClient());
        // Add javascript support for webview
        wvContent.addJavascriptInterface(new IJavascriptHandler(), "cpjs");
        // Also stores the listener in wvTouchListener, which touchedText reads for the popup
        // position.
        wvContent.setOnTouchListener(wvTouchListener = new MyWebViewTouchListener());
        wvContent.setWebChromeClient(new MyWebChromeClient());
        wvContentWrapper = (LinearLayout) view.findViewById(R.id.wvContentWrapper);
        // Init header view
        verbConjSegmentedButtons = (SegmentedGroup) view.findViewById(R.id.verbConjSegmentedButtons);
        verbConjSegmentedButtons.setOnCheckedChangeListener(this);
        // Inflated without a parent and added to lvOfflineDictItems as a header in onCreateView,
        // which moves every item position up by one.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_view, null);
        headerViewVerbConjunction = headerView.findViewById(R.id.headerVerbConjunction);
        tvTerm = (TextView) headerView.findViewById(R.id.tvTerm);
        btnHeader = (Button) headerView.findViewById(R.id.btnHeader);
        tvVerbConjuction = (TextView) headerView.findViewById(R.id.tvVerbConjunction);
        btnVerbConjuction = (Button) headerView.findViewById(R.id.btnHeaderVerbConjuction);
        btnNext = (ImageButton) view.findViewById(R.id.btnNext);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
    }

    /**
     * Static, so the keyboard opens automatically only on the first onCreateView in the process.
     */
    private static boolean firstRun = true;

    /*
     * OnConfigurationChange callback
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        stopped = false;
        // Brings back the tense buttons after the fragment returns to the front.
        if (isViewingVerbConj) {
            verbConjSegmentedButtons.setVisibility(View.VISIBLE);
        }
        // Reloads the cached page instead of reading the .dz file again. The user agent and
        // JavaScript settings are applied again, as showWebviewOfflineResult does.
        if (isViewingOfflineDictItem || isViewingVerbConj) {
            wvContent.getSettings().setUserAgentString(
                    "Mozilla/5.0 (Linux; U;Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, likeGecko) Version/4.0 Mobile Safari/530.17");
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.loadDataWithBaseURL("file:///android_asset/",
                    wvContent_data, "text/html", "UTF-8", null);
            wvContentWrapper.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Saves the query state and the visibility of the views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // View visibilities are worked out from the flags, not read from the views. For example,
        // with an entry shown and no sentences, lvResult is saved INVISIBLE and
        // lvOfflineDictItems, the wrapper and wvContent VISIBLE.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isViewingOfflineDictItem", isViewingOfflineDictItem);
        outState.putBoolean("isViewingVerbConj", isViewingVerbConj);
        outState.putStringArrayList("verbConjData", verbConjData);
        outState.putParcelableArrayList("sentences", resultSentences);
        outState.putString("current_term", currentQuery);
        outState.putStringArrayList("offlineDictItemTerms", offlineDictItemTerms);
        outState.putParcelableArrayList("offlineDictItemData", listOfflineDictItem);
        outState.putString("verbConjHTML", verbConjHTML);
        outState.putString("wvContent_data", wvContent_data);
        outState.putInt("lvResult.visibility", resultSentences.size() != 0 ? View.VISIBLE : View.INVISIBLE);
        outState.putInt("lvOfflineDictItems.visibility", isViewingOfflineDictItem ? View.VISIBLE : View.INVISIBLE);
        outState.putInt("wvContentWrapper.visibility", (!isViewingOfflineDictItem && !isViewingVerbConj) ? View.INVISIBLE  : View.VISIBLE);
        outState.putInt("wvContent.visibility", (!isViewingOfflineDictItem && !isViewingVerbConj) ? View.INVISIBLE : View.VISIBLE);
        outState.putInt("emptyView.visibility", (resultSentences.size() == 0 && !isViewingOfflineDictItem && !isViewingVerbConj) ? View.VISIBLE : View.INVISIBLE);
        outState.putInt("verbConjSegmentedButtons.visibility", isViewingVerbConj ? View.VISIBLE : View.INVISIBLE);
        // Saving nQuery and lastAdDisplayed keeps ad pacing across recreation.
        outState.putInt("nQuery", nQuery);
        outState.putLong("lastAdDisplayed", lastAdDisplayed);
        Log.i(TAG, "onSaveInstanceState");
    }
    
    /*
     * Restores the saved state, creates the suggestion adapter and
     * sets up the interstitial ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores model state from the bundle here, while onCreateView restores view
        // visibilities.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Default empty list. A bundle value can replace it with null, which onTextChanged checks
        // for.
        offlineDictItemTerms = new ArrayList<String>();
        if (savedInstanceState != null) {
            isViewingOfflineDictItem = savedInstanceState.getBoolean("isViewingOfflineDictItem");
            isViewingVerbConj = savedInstanceState.getBoolean("isViewingVerbConj");
            wvContent_data = savedInstanceState.getString("wvContent_data");
            verbConjData = savedInstanceState.getStringArrayList("verbConjData");
            offlineDictItemTerms = savedInstanceState.getStringArrayList("offlineDictItemTerms");
            listOfflineDictItem = savedInstanceState
                    .getParcelableArrayList("offlineDictItemData");
            verbConjHTML = savedInstanceState.getString("verbConjHTML");
            resultSentences = savedInstanceState.getParcelableArrayList("sentences");
            currentQuery = savedInstanceState.getString("current_term");
            nQuery = savedInstanceState.getInt("nQuery");
        }
        // Built here because queryDictionaryItems calls notify methods on it, so it must exist
        // before the first text change.
        adapterSuggestion = new SuggestionAdapter(getActivity(), R.layout.list_item_suggestion,
                offlineDictItemTerms);
        // SentenceAdapter and later code need a non-null list.
        if (resultSentences == null) {
            resultSentences = new ArrayList<Sentence>();
        }
        Log.i(TAG, "onCreate: resultSentences(" + resultSentences.size() + ")");
        // The static field can receive null from a bundle that lacked the key.
        if (currentQuery == null) {
            currentQuery = "";
        }
        // Loaded before any lookup, because getDictDbNameWithPrefix reads these sets.
        viMapA = getString(R.string.vi_map_a);
        viMapD = getString(R.string.vi_map_d);
        viMapI = getString(R.string.vi_map_i);
        viMapO = getString(R.string.vi_map_o);
        viMapE = getString(R.string.vi_map_e);
        viMapU = getString(R.string.vi_map_u);
        viMapY = getString(R.string.vi_map_y);

        // A new ad is requested once now and again each time one closes, so a loaded ad can be
        // ready for tryInterstitialAd.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Utils.requestNewInterstitial(mInterstitialAd);
            }
        });
        Utils.requestNewInterstitial(mInterstitialAd);
    }

    /*
     * OnCreateView() is called to initialize the UI component. initializes the
     * Adapter and sets it on the ListView.
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_query_layout, container, false);
        findViews(v);
        // Both header buttons go to onClick: one starts an online lookup, the other shows the verb
        // tables.
        btnHeader.setOnClickListener(this);
        btnVerbConjuction.setOnClickListener(this);
        // Add the header view for lvOfflineDictItems
        lvOfflineDictItems.addHeaderView(headerView);
        // Setting list view listener
        lvResult.setChoiceMode(SwipeListView.CHOICE_MODE_SINGLE);
        // Tapping a row's front view closes any opened row, then opens the tapped one, but only
        // while the list is on screen.
        lvResult.setSwipeListViewListener(new BaseSwipeListViewListener() {
            // Toggle item when click
            @Override
            public void onClickFrontView(int position) {
                if (lvResult.isShown()) {
                    lvResult.getTouchListener().closeOpenedItems();
                    lvResult.openAnimate(position);
                }
            }
        });
        // Setup listener
        tfSearch.setOnEditorActionListener(this);
        tfSearch.setOnKeyListener(this);
        lvOfflineDictItems.setOnItemClickListener(this);
        tfSearch.addTextChangedListener(this);
        btnQuery.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
            }
        });

        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
            }
        });

        // Opens the keyboard on the search field only on the first view created in this process.
        if (firstRun) {
            Utils.showSoftKeyboard(tfSearch);
            firstRun = false;
        }

        // curHistoryId starts one past the newest id to mean no row is selected. For example, with
        // last 7, cur is 8, so back asks for a row below 8 and next stays hidden.
        lastHistoryId = DatabaseManager.getInstance(getActivity().getApplicationContext())
                .getMaxHistoryId();
        firstHistoryId = DatabaseManager.getInstance(getActivity().getApplicationContext())
                .getMinHistoryId();
        curHistoryId = lastHistoryId + 1;
        resetNextBackButtonsVisibility();
        // Both flags are armed only on restore, so restoring the text and the tense selection
        // neither starts a query nor changes the restored visibilities.
        resumingSavedInstanceState = false;
        resuming_onCheckedChanged = false;
        if (savedInstanceState != null) {
            resumingSavedInstanceState = true;
            resuming_onCheckedChanged = true;
            lvResult.setVisibility(savedInstanceState.getInt("lvResult.visibility"));  
            lvOfflineDictItems.setVisibility(savedInstanceState.getInt("lvOfflineDictItems.visibility"));
            wvContentWrapper.setVisibility(savedInstanceState.getInt("wvContentWrapper.visibility"));
            wvContent.setVisibility(savedInstanceState.getInt("wvContent.visibility"));
            wvContent_data = savedInstanceState.getString("wvContent_data");
            emptyView.setVisibility(savedInstanceState.getInt("emptyView.visibility"));
            verbConjSegmentedButtons.setVisibility(savedInstanceState.getInt("verbConjSegmentedButtons.visibility"));
            // Replaces the list set in onCreate. The adapter is created below, so it wraps this
            // object.
            resultSentences = savedInstanceState.getParcelableArrayList("sentences");
            lastAdDisplayed = savedInstanceState.getLong("lastAdDisplayed");
        } else {
            emptyView.setVisibility(View.GONE);
            // Coming back from a screen that replaced this one (e.g. the report form), the kept
            // results are shown again.
            if (resultSentences.size() > 0 && !isViewingOfflineDictItem) {
                lvResult.setVisibility(View.VISIBLE);
                lvOfflineDictItems.setVisibility(View.GONE);
            }
        }
        Log.i(TAG, "onCreateView: lvResult.visibility(" + verbConjSegmentedButtons.getVisibility() + ")");
        
        // Later code changes resultSentences in place (clear, add), so this list object has to
        // stay the one the adapter holds.
        adapter = new SentenceAdapter(this, Utils.getContext(), resultSentences);
        adapter.notifyDataSetChanged();
        // The host activity must be a HomePageActivity; any other host makes this cast throw.
        adapter.setReportErrorListerner((HomePageActivity) getActivity());

        lvResult.setAdapter(adapter);
    return v;
    }

    /** CALLBACKS **/
    /*
     * EditText callback to handle actions that result from the input method
     * editor's enter key
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts an online lookup; other actions return false
        // and get the default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                queryOnline(tfSearch.getText().toString());
                return true;
            default:
                return false;
        }
    }

    /*
     * ListView callback
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent == lvOfflineDictItems) {
            resultSentences.clear();
            adapter.notifyDataSetChanged();
            Utils.hideSoftKeyboard(getActivity());
            // Because of the HeaderView, position value from the OnClick listener is 1 number
            // bigger than position of the collection data. Thus position - 1.
            isViewingOfflineDictItem = true;
            // Terms and items share indexes, so position - 1 picks the same entry from both lists.
            currentQuery = offlineDictItemTerms.get(position - 1);
            // setText fires onTextChanged. Because the flag was set just above, that event only
            // resets the flag and shows the list, instead of running a new suggestion query.
            tfSearch.setText(offlineDictItemTerms.get(position - 1));
            tfSearch.setSelection(tfSearch.getText().toString().length());
            // Builds and shows the entry's page, and sets the viewing flag again.
            showOfflineResult(position - 1);
            DatabaseManager.getInstance(getActivity().getApplicationContext()).createHistory(
                    new History(currentQuery, 1), null);
            
            lastHistoryId = DatabaseManager.getInstance(getActivity().getApplicationContext()).getMaxHistoryId();
            curHistoryId = lastHistoryId;
            resetNextBackButtonsVisibility();
        } else {
            // Stores the tapped row in the static field and redraws the list.
            posSelectedItem = position;
            adapter.notifyDataSetChanged();
        }
        // Any item click ends the verb table view.
        isViewingVerbConj = false;
    }

    /*
     * EditView callback
     * 
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press starts one lookup.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            // When enter or search button on keyboard is pushed
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
                String query = tfSearch.getText().toString();
                if (query != null && query.length() > 0) {
                    queryOnline(query);
                }
                // Enter and search are consumed even when the field is empty.
                return true;
        }
        return false;
    }

    public void queryOnline(String query) {
        // Lowercases and trims first. For example, "  Hello " becomes "hello", and a blank query
        // does nothing.
        query = query.toLowerCase().trim();
        if (query.length() == 0) {
            return;
        }
        currentQuery = query;
        // Text is set only when it differs, because setText fires onTextChanged, which runs a
        // suggestion query and shows the list.
        if (!tfSearch.getText().toString().equals(query)) {
            tfSearch.setText(query);
            tfSearch.setSelection(tfSearch.getText().toString().length());
        }
        Utils.hideSoftKeyboard(getActivity());
        if (query != null && query.length() > 0) {
            threadLookup = new AsyncLookup();
            // Starts a new task without stopping an earlier one. threadLookup then holds only this
            // one, which is the task onStop cancels.
            threadLookup.execute(query);
        }
    }

    /**
     * pos must be a valid index into listOfflineDictItem. With no items the empty view is shown
     * instead.
     */
    void showOfflineResult(int pos) {
        if (listOfflineDictItem != null && !listOfflineDictItem.isEmpty()) {
            showWebviewOfflineResult(listOfflineDictItem.get(pos));
        } else {
            lvResult.setVisibility(View.GONE);
            lvOfflineDictItems.setVisibility(View.GONE);
            wvContentWrapper.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // Interstitial ad shown now and then after lookups
    private InterstitialAd mInterstitialAd;
    /**
     * Counts lookups for ad pacing. It is saved and restored with the instance state.
     */
    int nQuery = 0;
    /**
     * Time in milliseconds of the last entry page shown.
     */
    long lastOfflineResultShown = 0;

    /**
     * Sets the flags and caches the page in wvContent_data before loading it, so onResume and
     * onSaveInstanceState can reuse it. currentDictDbName must still name the item's file at this
     * point.
     */
    public void showWebviewOfflineResult(OfflineDictItem item) {
        tryInterstitialAd();
        lastOfflineResultShown = System.currentTimeMillis();
        isViewingOfflineDictItem = true;
        isViewingVerbConj = false;
        currentOfflineItem = item;
        wvContent_data = getOfflineDictItemHTML(item);
        wvContent.setVisibility(View.VISIBLE);
        wvContent.getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; U;Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, likeGecko) Version/4.0 Mobile Safari/530.17");
        // JavaScript must be on for the page's word spans, image fetch and tap handling.
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.loadDataWithBaseURL("file:///android_asset/",
                wvContent_data, "text/html", "UTF-8", null);
        lvResult.setVisibility(View.GONE);
        lvOfflineDictItems.setVisibility(View.GONE);
        wvContentWrapper.setVisibility(View.VISIBLE);
        verbConjSegmentedButtons.setVisibility(View.GONE);
    }

    private long lastAdDisplayed = 0;
    /**
     * True when more than maxInterval minutes have passed since the last ad. For 10 that is
     * 600,000 ms. Since lastAdDisplayed starts at 0, the first check passes.
     */
    private boolean checkAdsMinute(int maxInterval) {
        return System.currentTimeMillis() - lastAdDisplayed > maxInterval * 60 * 1000;
    }
    /**
     * True when more than maxInterval days have passed since first install. The product is int
     * arithmetic, so it stays correct only up to 24 days; with 3 it is 259,200,000 ms.
     */
    private boolean checkDays(int maxInterval) {
        return System.currentTimeMillis() - Utils.getAppFirstInstallTime(getActivity()) 
                > maxInterval * 24 * 60 * 60 * 1000;
    }
    void tryInterstitialAd() {
        Log.i(TAG, "tryInterstitialAd(" + nQuery + ")");
        // Counts up before the test, so calls 1, 11, 21 and so on qualify, provided 10 minutes
        // have passed since the last ad and 3 days since install.
        nQuery++;
        if ((nQuery % 10 == 1) && checkAdsMinute(10)
                && checkDays(3)) {
            // A Handler made here posts to this thread's looper, so the ad is shown after the
            // current callback finishes.
            Handler mAdsHandler = new Handler();
            mAdsHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If no ad is loaded, another is requested and this qualifying
                                // count passes without an ad.
                                if (mInterstitialAd.isLoaded()) {
                                    lastAdDisplayed = System.currentTimeMillis();
                                    mInterstitialAd.show();
                                } else {
                                    Utils.requestNewInterstitial(mInterstitialAd);
                                    Log.d(TAG, "mInterstitialAd not loaded");
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    /**
     * Replays an online lookup from its stored caches without network access. It also runs
     * queryDictionaryItems, so isVerb sees fresh items when the verb header is chosen.
     */
    public void queryOffline(History history) {
        String query = history.getSentence();
        Log.d("QueryFragmentQuery offline", "history : " + query);
        // setText fires onTextChanged, which shows the suggestion list. The visibility changes
        // below hide it again.
        tfSearch.setText(query);
        tfSearch.setSelection(tfSearch.getText().toString().length());
        currentQuery = query;
        resultSentences.clear();
        for (Cache cache : history.getCaches()) {
            resultSentences.add(new Sentence(cache.getSentenceId(),
                    cache.getSentenceEn(), cache.getSentenceVi()));
        }
        adapter.setList(resultSentences);
        adapter.notifyDataSetChanged();
        // Scrolls to the first row after any header.
        lvResult.setSelectionAfterHeaderView();
        Toast.makeText(Utils.getContext(),
                getString(R.string.viewing_cached_result), Toast.LENGTH_SHORT)
                .show();
        queryDictionaryItems(query);
        checkVerbConjunctionHeaderView(query);
        lvOfflineDictItems.setVisibility(View.GONE);
        wvContentWrapper.setVisibility(View.GONE);
        // An entry with no cached sentences shows the empty view.
        if (resultSentences.size() > 0) {
            lvResult.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Opens the screen for choosing a favourite category for the sentence.
     */
    public void createDialogChooseFavCategory(Sentence s) {
        // Passes the sentence as the "sentenceObj" extra to the category selection screen.
        Intent intent = new Intent(getActivity(),
                FavouriteItemSelect.class);
        intent.putExtra("sentenceObj", s);
        startActivity(intent);
    }

    /**
     * Button click handler
     */
    @Override
    public void onClick(View v) {
        String term = tfSearch.getText().toString();
        // The header button and the query button both run an online lookup of the raw field text;
        // queryOnline normalizes it.
        if (v == btnHeader || v == btnQuery) {
            queryOnline(term);
        } else if (v == btnVerbConjuction) {
            showVerbConj(term.toLowerCase().trim());
        }  else if (v == btnBack || v == btnNext) {
            History t;
            if (v == btnBack) {
                t = DatabaseManager.getInstance(getActivity().getApplicationContext())
                        .getHistoryWithIdLessThan(curHistoryId);
            } else  {
                t = DatabaseManager.getInstance(getActivity().getApplicationContext())
                        .getHistoryWithIdGreaterThan(curHistoryId);
            }
            // With no row in that direction, curHistoryId and the screen stay unchanged.
            if (t == null) {
                return;
            }
            // curHistoryId is updated before the buttons are reset, so their visibility matches
            // the new row.
            curHistoryId = t.getId();
            resetNextBackButtonsVisibility();
            Utils.hideSoftKeyboard(getActivity());
            // Rows with a nonzero type replay a dictionary entry; type 0 or null replays cached
            // sentences.
            if (t.getStype() != null && t.getStype().intValue() != 0) {
                queryDictItem(t.getSentence());
            } else {
                queryOffline(t);
            }
        }
    }

    /**
     * term must be non-empty after trimming, and its first character should map to a file in
     * getDictDbNameWithPrefix. Only the first matching row is shown; with no match, an unfilled
     * OfflineDictItem goes to showWebviewOfflineResult.
     */
    public void queryDictItem(String term) {
        term = term.toLowerCase().trim();
        currentQuery = term;
        // setText fires onTextChanged, which runs a suggestion query before the entry is shown.
        tfSearch.setText(term);
        tfSearch.setSelection(tfSearch.getText().toString().length());
        currentDictDbName = getDictDbNameWithPrefix(term.charAt(0));
        String truepath = Utils.getDBPath() + currentDictDbName + ".idx";
        if (dictDb == null || !truepath.equals(dictDb.getPath())) {
            if (dictDb != null && dictDb.isOpen()) {
                Log.i(TAG, "Closing " + dictDb.getPath());
                dictDb.close();
            }
            Log.i(TAG, "Opening " + truepath);
            dictDb = SQLiteDatabase.openDatabase(truepath, null, SQLiteDatabase.OPEN_READONLY);
        }
        // Only the first matching row is used, and the term goes in without the UnicodeConverter
        // step that queryDictionaryItems applies. The symbol file is matched with LIKE, as there.
        String sql = "SELECT term from terms WHERE term MATCH '\"^"
                + term.replace("'", "''") + "*\"' LIMIT 2";
        // For the symbol file the prefix is passed as a bound argument. For example, "(a" becomes
        // "(a%".
        String[] args = null;
        if (currentDictDbName.equals("sym")) {
            sql = "SELECT term from terms WHERE term LIKE ? LIMIT 2";
            args = new String[] { term + "%" };
        }
        Cursor c = dictDb.rawQuery(sql, args);
        OfflineDictItem item = new OfflineDictItem();
        if (c.moveToNext()) {
            String[] info = c.getString(0).split("\\|");
            if (info.length == 3) {
                item.setTerm(info[0]);
                item.setEnglishVerb(false);
                item.setPosition(Integer.parseInt(info[1]));
                item.setCompressedSize(Integer.parseInt(info[2]));
            } else {
                item.setTerm(info[0]);
                item.setEnglishVerb(true);
                item.setPosition(Integer.parseInt(info[2]));
                item.setCompressedSize(Integer.parseInt(info[3]));
            }
        }
        c.close();
        showWebviewOfflineResult(item);
    }

    /**
     * Verb conjunction
     */
    private String readVerbConjData(RandomAccessFile raf, int index, int length)
            throws IOException, DataFormatException {
        byte[] buffer = new byte[length];
        raf.seek(index);
        raf.read(buffer);
        buffer = Utils.decompress(buffer);
        return new String(buffer, "UTF-8");
    }

    private void showVerbConj(String verb) {
        // Reuses the list and clears it, so blocks from the previous verb do not remain.
        if (verbConjData == null) {
            verbConjData = new ArrayList<String>();
        } else {
            verbConjData.clear();
        }
        // The verb index is opened for this call only and closed in the finally block.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Utils.getDBPath()
                + "verb.idx", null, SQLiteDatabase.OPEN_READONLY);
        // Each column holds "position,length" of the compressed data in verb.dz
        Cursor c = db.rawQuery("SELECT indicative, subjunctive, conditional, other FROM verbs WHERE verb='"
                        + verb.replace("'", "''") + "'", null);
        try {
            RandomAccessFile raf = new RandomAccessFile(Utils.getDBPath()
                    + "verb.dz", "r");
            while (c.moveToNext()) {
                // Each pair is offset and length. For example, "1024,300" reads 300 bytes starting
                // at byte 1024.
                String[] indicativePositionData = c.getString(0).split(",");
                String indicativeHtml = readVerbConjData(raf,
                        Integer.parseInt(indicativePositionData[0]),
                        Integer.parseInt(indicativePositionData[1]));

                String[] subjunctivePositionData = c.getString(1).split(",");
                String subjunctiveHtml = readVerbConjData(raf,
                        Integer.parseInt(subjunctivePositionData[0]),
                        Integer.parseInt(subjunctivePositionData[1]));

                String[] conditionalPositionData = c.getString(2).split(",");
                String conditionalHtml = readVerbConjData(raf,
                        Integer.parseInt(conditionalPositionData[0]),
                        Integer.parseInt(conditionalPositionData[1]));

                String[] otherPositionData = c.getString(3).split(",");
                String otherHtml = readVerbConjData(raf,
                        Integer.parseInt(otherPositionData[0]),
                        Integer.parseInt(otherPositionData[1]));

                // Added in the order indicative, subjunctive, conditional, other, matching
                // tense_mode 0 to 3. Extra matching rows are appended after these four.
                verbConjData.add(indicativeHtml);
                verbConjData.add(subjunctiveHtml);
                verbConjData.add(conditionalHtml);
                verbConjData.add(otherHtml);
            }
            c.close();
            raf.close();
        } catch (Exception e) {
            // After a failure, verbConjData holds whatever was added before it, and the size check
            // below decides whether anything is shown.
            e.printStackTrace();
        } finally {
            db.close();
        }

        // With no data for the verb, the screen stays as it was.
        if (verbConjData.size() > 0) {
            if (verbConjHTML == null) {
                try {
                    AssetManager am = getActivity().getAssets();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(
                            am.open("conjunction_template.html")));
                    String str = "";
                    verbConjHTML = "";
                    // readLine drops line breaks, so the template is joined into one line.
                    while ((str = bf.readLine()) != null) {
                        verbConjHTML = verbConjHTML + str;
                    }
                    bf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            verbConjSegmentedButtons.setVisibility(View.VISIBLE);
            // check fires onCheckedChanged only when the selection changes, and the flag is set
            // after this line. The direct call below renders the table with the flag set; id 0
            // falls through to tense 0.
            verbConjSegmentedButtons.check(R.id.verbConjIndicative);
            lvResult.setVisibility(View.GONE);
            lvOfflineDictItems.setVisibility(View.GONE);
            wvContentWrapper.setVisibility(View.VISIBLE);
            isViewingVerbConj = true;
            onCheckedChanged(null, 0);
            Utils.hideSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.i(TAG, "onCheckedChanged");
        // Ids that match no case, including the 0 passed by showVerbConj, give the indicative
        // tables.
        int tense_mode = 0;
        switch (checkedId) {
            case R.id.verbConjIndicative: {
                tense_mode = 0;
                break;
            }
            case R.id.verbConjSubjunctive: {
                tense_mode = 1;
                break;
            }
            case R.id.verbConjConditional: {
                tense_mode = 2;
                break;
            }
            case R.id.verbConjOther: {
                tense_mode = 3;
                break;
            }
        }
        // Only renders while the verb view is active and data exists. Otherwise a tense switch
        // does nothing.
        if (verbConjData != null && verbConjData.size() > 0 && isViewingVerbConj) {
            // Caches the page in wvContent_data, so onResume can reload it.
            wvContent_data = verbConjHTML.replace("^content", verbConjData.get(tense_mode));
            wvContent.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, likeGecko) Version/4.0 Mobile Safari/530.17");
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.loadDataWithBaseURL(
                    "file:///android_asset/", wvContent_data, "text/html", "UTF-8", null);
            // After a restore, the first call leaves the restored visibilities untouched and
            // clears the flag.
            if (resuming_onCheckedChanged) {
                resuming_onCheckedChanged = false;
            } else {
                lvResult.setVisibility(View.GONE);
                lvOfflineDictItems.setVisibility(View.GONE);
                wvContentWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Smallest history id, read again on every visibility reset.
     */
    long firstHistoryId;
    long lastHistoryId;
    /**
     * Id of the history row on screen. It can be one past lastHistoryId when no row is selected.
     */
    long curHistoryId;
    MyWebViewTouchListener wvTouchListener;
    /**
     * Static row index of the last tapped result, where -1 means none.
     */
    public static int posSelectedItem = -1;
    
    @Override
    public void afterTextChanged(Editable s) {
    }
}
