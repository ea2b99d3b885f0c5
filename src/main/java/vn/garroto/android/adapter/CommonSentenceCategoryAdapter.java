/*
 * Binds a list of sentence categories to rows that show only each category's name. Recycled row
 * views are reused through a holder attached as the view's tag, so each row's text view is looked
 * up only once.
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
import vn.garroto.android.model.CommonSentenceCategory;

public class CommonSentenceCategoryAdapter extends ArrayAdapter<CommonSentenceCategory> {

    /**
     * The same list handed to the superclass, kept so getView can index it directly by row
     * position.
     */
    private List<CommonSentenceCategory> categories;

    public CommonSentenceCategoryAdapter(Context context, int resource,
                                         List<CommonSentenceCategory> objects) {
        super(context, resource, objects);

        categories = objects;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        CategoryHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_category, null);

            holder = new CategoryHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

            convertView.setTag(holder);

        } else {
            // A recycled row already carries the holder made when it was first inflated, so no
            // lookup by id is repeated.
            holder = (CategoryHolder) convertView.getTag();
        }

        holder.tvName.setText(categories.get(position).getName());

        return convertView;
    }

    private static class CategoryHolder {

        public TextView tvName;
    }
}
