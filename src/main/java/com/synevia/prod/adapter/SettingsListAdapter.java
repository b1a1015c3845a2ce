/*
 * Shows one string per row in settin_item's tvSetting view, reusing recycled rows through a
 * ViewHolder kept in the view's tag.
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

import java.util.List;

public class SettingsListAdapter extends ArrayAdapter<String>{

private Context context;
private List<String> items;


public SettingsListAdapter(Context context, int textViewResourceId,
                     List<String> objects) {
    super(context, textViewResourceId, objects);
    this.context = context;
    this.items = objects;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    String strRow = "";
    strRow = items.get(position);
    View view = convertView;
    // A fresh holder is made on every call, but a recycled row replaces it with its cached one;
    // only a newly inflated row keeps it.
    ViewHolder holder = new ViewHolder();

    if (view == null) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.settin_item, null);
        holder.imgRow = (ImageView) view.findViewById(R.id.ivRightArrow);
        holder.tvRowString = (TextView) view.findViewById(R.id.tvSetting);
        view.setTag(holder);
    } else {
        holder = (ViewHolder) view.getTag();
    }

    // The text is the only state set per row, so a recycled row needs no other reset.
    holder.tvRowString.setText(strRow);

    return view;
}

private class ViewHolder {
    TextView tvRowString;
    ImageView imgRow;
}
}
