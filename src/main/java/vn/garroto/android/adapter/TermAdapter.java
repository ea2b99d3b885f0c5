/*
 * Binds Term items to rows that show the term and its description, keeping the looked-up text
 * views in a holder on each row.
 */
package vn.garroto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.model.Term;

public class TermAdapter extends ArrayAdapter<Term> {

    public TermAdapter(Context context, int resource, List<Term> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TermHolder holder;

        if(convertView == null) {
            // Always inflates list_item_term; the resource id given to the constructor only goes
            // to the superclass.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_term, null);
            holder = new TermHolder();

            holder.tvTerm = (TextView) convertView.findViewById(R.id.tvTerm);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);

            convertView.setTag(holder);
        } else {
            holder = (TermHolder) convertView.getTag();
        }

        // Read from the superclass through getItem, since this adapter keeps no list of its own.
        Term term = getItem(position);

        holder.tvTerm.setText(term.term);
        holder.tvDesc.setText(term.desc);

        return convertView;
    }

    public static class TermHolder {

        public TextView tvTerm;
        public TextView tvDesc;
    }
}
