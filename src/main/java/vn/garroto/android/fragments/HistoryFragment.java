/*
 * Shows the saved query history as a list grouped under date headers, with a search box and a
 * clear-all button. onCreateView loads every History from DatabaseManager into mHistories, then
 * updateHistoryList turns it into section and entry rows behind a fresh GroupedHistoryListAdapter.
 * Tapping an entry sends it back to the home page activity, either directly or through an
 * offline/online choice dialog. Clearing empties both the database and mHistories and then
 * rebuilds the list, and typed text filters whichever adapter is current.
 */
package vn.garroto.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.garroto.android.R;
import vn.garroto.android.adapter.GroupedHistoryListAdapter;
import vn.garroto.android.adapter.GroupedListItem;
import vn.garroto.android.base.BaseFragment;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.model.History;
import vn.garroto.android.util.Utils;
import vn.garroto.android.widgets.ClearableEditText;

public class HistoryFragment extends BaseFragment {

    private ImageButton mBtnClearHistory;
    private ListView mListHistory;
    /**
     * Replaced on every updateHistoryList call, so the search watcher always filters the adapter
     * that is currently on screen.
     */
    private GroupedHistoryListAdapter mHistoryAdapter;
    /**
     * In-memory copy of the stored history; its order sets both the group order and the row order
     * within each group.
     */
    private List<History> mHistories;
    private ClearableEditText tfSearch;


    public HistoryFragment() {}

    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_history_layout, container, false);
        findViews(contentView);

        // Loaded once per view creation, so entries saved while this view exists do not appear
        // until the view is created again.
        mHistories = DatabaseManager.getInstance(getActivity().getApplicationContext()).getAllQueryHistory();
        updateHistoryList();

        mListHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
            	// The click can arrive after the fragment has detached or while the activity is
            	// finishing, and the dialog below needs a live activity.
            	if(getActivity() == null) return;
            	if(getActivity().isFinishing()) return;
                GroupedListItem item = (GroupedListItem) parent.getAdapter().getItem(position);
                // Date header rows share the adapter with entries but carry no History, so the
                // cast below is only reached for entries.
                if (item.isSection()) {
                    return;
                }
                final History history = ((GroupedListItem.HistoryEntryItem)item).getHistory();
                
            	Log.i("History", "Stype: " + history.getStype());
            	// A null or zero stype opens a dialog asking for an offline or online lookup. Any
            	// other value skips the dialog and looks up the sentence as a dictionary item.
            	if(history.getStype() == null || history.getStype().intValue() == 0){
            		
            		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                	final View popup = inflater.inflate(R.layout.dialog_view_history, null);
                	
                	final AlertDialog alert = builder.create();
        			alert.setView( popup, 0, 0, 0, 0);
        			    			
        			Button btnOfflineData = (Button)popup.findViewById(R.id.btnOfflineData);
        			Button btnOnlineData = (Button)popup.findViewById(R.id.btnOnlineData);
        			Button btnCancel = (Button)popup.findViewById(R.id.btnCancel);
        			
        			btnOfflineData.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.hideSoftKeyboard(getActivity());
							// The offline path receives the whole History object, while the online
							// path receives only its sentence.
							getHomePageActivity().queryOffline(history);
							// Exceptions from dismiss are swallowed, so a failed dismiss cannot
							// crash the app after the query has already been sent.
							try {
								alert.dismiss();
							} catch (Exception e) {
							}
						}
					});
        			
        			btnOnlineData.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
    						Utils.hideSoftKeyboard(getActivity());
							getHomePageActivity().queryOnline(history.getSentence());
							try {
								alert.dismiss();
							} catch (Exception e) {
							}
						}
					});
        			
        			btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.hideSoftKeyboard(getActivity());
							try {
								alert.dismiss();
							} catch (Exception e) {
							}
						}
					});
        			
        			alert.show();
            	} else{
            		getHomePageActivity().queryDictItem(history.getSentence());
            	}
            }
        });

        return contentView;
    }

    private void findViews(View view) {
        mListHistory = (ListView) view.findViewById(R.id.listHistory);
        mBtnClearHistory = (ImageButton) view.findViewById(R.id.btnClearHistory);
        tfSearch = (ClearableEditText) view.findViewById(R.id.searchHistory);

        mBtnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing stored there is nothing to confirm, so no dialog is shown.
                if (mHistories.size() == 0) {
                    return;
                }
                LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popup = inflater.inflate(R.layout.dialog_confirm_history_clearance, null);

                Button btnYes = (Button) popup.findViewById(R.id.btnYes);
                Button btnNo = (Button) popup.findViewById(R.id.btnNo);
                final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                alert.setView(popup, 0, 0, 0, 0);

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database is cleared first, then the in-memory list, and the list is
                        // rebuilt from that empty list, which leaves no rows and no headers.
                        DatabaseManager.getInstance(getActivity().getApplicationContext()).clearHistory();
                        mHistories.clear();
                        updateHistoryList();
                        alert.dismiss();
                    }
                });


                alert.show();
            }
        });

        tfSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tfSearch.showOrHideClearButton();
                // The filter runs on the adapter built by the most recent updateHistoryList;
                // emptying the box passes an empty sequence.
                mHistoryAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateHistoryList() {
        // Example: entries dated A, B, A produce the keys A then B, giving the rows header A,
        // entry, entry, header B, entry.
        Map<String, List<History>> historyMap = groupByDate(mHistories);

        ArrayList<GroupedListItem> rows = new ArrayList<GroupedListItem>();

        for (Map.Entry<String, List<History>> entry : historyMap.entrySet()) {
            rows.add(new GroupedListItem.SectionItem(entry.getKey()));

            for (History history : entry.getValue()) {
                rows.add(new GroupedListItem.HistoryEntryItem(history));
            }
        }
        // A new adapter is built each time rather than the old one being updated, which drops any
        // filter text applied to the previous adapter.
        mHistoryAdapter = new GroupedHistoryListAdapter(Utils.getContext(), rows);
        mListHistory.setAdapter(mHistoryAdapter);
    }

    private Map<String, List<History>> groupByDate(List<History> histories) {
        // LinkedHashMap keeps the groups in order of each date's first appearance in the list.
        Map<String, List<History>> historyMap = new LinkedHashMap<String, List<History>>();

        for (History history : histories) {
            // Entries whose datetime formats to the same string fall into the same group.
            String groupKey = Utils.getDateString(history.getDatetime());

            Log.i("HISTORY", "ID: " + history.getId() + " -> Group: " + groupKey);
            if (!historyMap.containsKey(groupKey)) {
                historyMap.put(groupKey, new ArrayList<History>());
            }

            List<History> group = historyMap.get(groupKey);
            group.add(history);
        }

        return historyMap;
    }

	/**
	 * Nothing to supply here, because onCreateView builds the whole view itself.
	 */
	@Override
	protected void setViewContent() {
	}
}
