/*
 * Binds ListItem objects to rows that show an icon and a name, reusing inflated rows through a
 * ViewHolder kept in each row's tag.
 */
package com.synevia.prod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevia.prod.R;
import com.synevia.prod.utils.ListItem;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<ListItem> {
    private List<ListItem> items;
    private Context context;

    public CustomListAdapter(Context context, int resource, List<ListItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItem item = items.get(position);
        // A fresh holder is made on every call but replaced by the tagged one when convertView is
        // reused, so the fields are always read from the holder attached to that row.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_list_item, null);

            holder.imgRow = (ImageView) convertView.findViewById(R.id.ivRowItem);
            holder.tvRowString = (TextView) convertView.findViewById(R.id.tvRowName);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        // getImageId must return a drawable resource id; getImageName supplies the row label.
        holder.imgRow.setImageResource(item.getImageId());
        holder.tvRowString.setText(item.getImageName());
        return convertView;
    }

    private class ViewHolder {
        TextView tvRowString;
        ImageView imgRow;
    }
}
