/*
 * Shows history as a flat list that mixes section headers with history entries, inflating each row
 * from a layout chosen by the item's kind. Its filter keeps entries whose sentence starts with the
 * typed text, ignoring case, and keeps a header only while at least one entry follows it. The
 * first filter run takes a snapshot of the full list into mOriginalItems, and every later run
 * works from that snapshot. publishResults then swaps mItems for the result and redraws.
 */
package vn.garroto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.garroto.android.R;

public class GroupedHistoryListAdapter extends ArrayAdapter<GroupedListItem> {

    private LayoutInflater mLayoutInflater;

    private ArrayList<GroupedListItem> mItems;

    /**
     * Null until the first filter run, then a shallow copy of the full list; empty filter text
     * brings this copy back.
     */
    private ArrayList<GroupedListItem> mOriginalItems;

    public GroupedHistoryListAdapter(Context context, ArrayList<GroupedListItem> items) {
        super(context, 0, items);
        mItems = items;

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts mItems, which after filtering is the filtered list and not the list held by the
        // superclass.
        if (mItems != null)
            return mItems.size();
        else
            return 0;
    }

    @Override
    public GroupedListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupedListItem item = mItems.get(position);
        // convertView is never reused, because a new view is inflated for every row and section
        // and entry rows use different layouts; for a null item the recycled view is returned
        // unchanged.
        View view = convertView;
        if (item != null) {
            if (item.isSection()) {
                GroupedListItem.SectionItem si = (GroupedListItem.SectionItem) item;
                view = mLayoutInflater.inflate(R.layout.list_item_section, null);

                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);

                TextView sectionView = (TextView) view.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.toString());

            } else {
                GroupedListItem.HistoryEntryItem ei = (GroupedListItem.HistoryEntryItem) item;
                view = mLayoutInflater.inflate(R.layout.history_item_layout, null, false);

                TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
                tvContent.setText(ei.toString());
            }
        }
        return view;
    }

    // Filter class
    @Override
    @SuppressWarnings("unchecked")
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mItems = (ArrayList<GroupedListItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                if (mOriginalItems == null) {
                    // The snapshot is taken once, before any filtered list has replaced mItems, so
                    // it holds the unfiltered items.
                    mOriginalItems = (ArrayList<GroupedListItem>) mItems.clone();
                }

                if (prefix == null || prefix.length() == 0) {
                    results.count = mOriginalItems.size();
                    results.values = mOriginalItems;
                } else {
                    // Lowercased once here; each entry's sentence is lowercased too, so the match
                    // ignores case.
                    prefix = prefix.toString().toLowerCase();
                    ArrayList<GroupedListItem> filteredItems = new ArrayList<GroupedListItem>();
                    int count = mOriginalItems.size();
                    for (int i = 0; i < count; i++) {
                        GroupedListItem item = mOriginalItems.get(i);
                        if (item.isSection()) {
                            // drop a previous section that ended up with no entries
                            if (filteredItems.size() > 0) {
                                if (filteredItems.get(filteredItems.size() - 1).isSection()) {
                                    filteredItems.remove(filteredItems.size() - 1);
                                }
                            }
                            filteredItems.add(item);
                        } else {
                            GroupedListItem.HistoryEntryItem entryItem = (GroupedListItem.HistoryEntryItem) item;
                            String content = entryItem.getHistory().getSentence().toLowerCase();
                            if (content.startsWith(prefix.toString())) {
                                filteredItems.add(item);
                            }
                        }
                    }

                    if (filteredItems.size() > 0) {
                        // A trailing header with no matching entry after it is dropped here,
                        // because the loop checks only when the next header arrives.
                        if (filteredItems.get(filteredItems.size() - 1).isSection()) {
                            filteredItems.remove(filteredItems.size() - 1);
                        }
                    }

                    results.count = filteredItems.size();
                    results.values = filteredItems;
                }
                return results;
            }
        };
    }

}
