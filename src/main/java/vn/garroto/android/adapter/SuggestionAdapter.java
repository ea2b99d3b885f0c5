package vn.garroto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.garroto.android.R;

/**
 * Shows each suggested term, one row per list entry in list order.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

    public SuggestionAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvTerm;

        if(convertView == null) {
            // Rows always use list_item_suggestion. The resource passed to the constructor is only
            // handed to ArrayAdapter; one caller passes a view id there.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_suggestion, null);
            tvTerm = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(tvTerm);
        } else {
            tvTerm = (TextView) convertView.getTag();
        }

        tvTerm.setText(getItem(position));

        return convertView;
    }
}
