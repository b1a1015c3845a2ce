package com.synevia.prod.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevia.prod.R;
import com.synevia.prod.model.ResultList;

import java.util.List;

/**
 * Lists trackers, showing a category icon over a circle coloured by status severity.
 */
public class ColoocListAdapter extends ArrayAdapter<ResultList> {

    private TypedArray categoryArray;
    private List<ResultList> items;
    private Context context;
    private int[] colorsArray;

    public ColoocListAdapter(Context context, int resource, List<ResultList> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        colorsArray = context.getResources().getIntArray(R.array.color_id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResultList item = items.get(position);
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.colooc_list_item, null);
            holder.imgCatIcon = (ImageView) rowView.findViewById(R.id.ivCatIcon);
            holder.ivMove = (ImageView) rowView.findViewById(R.id.ivMove);
            holder.ivLocation = (ImageView) rowView.findViewById(R.id.ivLocation);
            holder.tvColoocName = (TextView) rowView.findViewById(R.id.tvColooc);
            holder.tvColoocAddress = (TextView) rowView.findViewById(R.id.tvUserAddress);
            holder.tvExtraInfo = (TextView) rowView.findViewById(R.id.tvExtraInfo);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * set icon
         */
        int categoryId = 7;// default is other
        try {
            categoryId = Integer.parseInt(item.getColoocCategory());
            /**
             * if categoryId equal 0 wee set it equals to 7 (other)
             * because index start from 0 but t the server category id start from 1
             */
        } catch (NumberFormatException ex) {
            // keep the default category
        }
        if (categoryId == 0)
            categoryId = 7;

        /////////////////////////////////
        // Set category icon
        ////////////////////////////////
        if (item.getTrackerType() != null) {
            if (item.getTrackerType().equals("spara")) {
                // A new TypedArray is obtained on every bind and recycled after use below.
                categoryArray = context.getResources().obtainTypedArray(R.array.category_id);
            } else {
                categoryArray = context.getResources().obtainTypedArray(R.array.category_id_cpod);
            }

            int index;
            if (item.getTrackerType().equals("spara")) {
                // "spara" ids start at 1, so category 1 maps to index 0. Other tracker types start
                // at 12, so category 12 maps to index 0. An index outside the array (such as the
                // default 7 gives for other types) is kept from getResourceId, which would throw,
                // and gives resource 0, no icon.
                index = categoryId - 1;
            } else {
                index = categoryId - 12;
            }
            holder.imgCatIcon.setImageResource(index >= 0 && index < categoryArray.length() ? categoryArray.getResourceId(index, 0) : 0);
            categoryArray.recycle();
        }

        // getUserType must be non-null or this throws. The shared-owner text is set but stays
        // hidden in both branches.
        if (item.getUserType().equals("SHARED")) {
            holder.tvExtraInfo.setText(context.getResources().getString(R.string.delas_av) + " " + item.getOwnerFirstName() + " " + item.getOwnerLastName());
            holder.tvExtraInfo.setVisibility(View.GONE);
        } else {
            holder.tvExtraInfo.setVisibility(View.GONE);
        }

        ////////////////////////////
        // set Address
        ////////////////////////////
        holder.tvColoocAddress.setText(item.getAddress());

        ////////////////////////
        // set tracker name
        ///////////////////////
        holder.tvColoocName.setText(item.getColoocName());

        //circle color based on tracker status severity update/ok/pending/disable/ala
        int color;
        if (item != null && item.getTrackerStatusSeverity() != null) {
            if (item.getTrackerStatusSeverity().equals("update") || (item.getTrackerStatusSeverity().equals("pending"))) {
                color = ContextCompat.getColor(getContext(), R.color.tracker_status_pending_update);
            } else if (item.getTrackerStatusSeverity().equals("alarm")) {
                color = ContextCompat.getColor(getContext(), R.color.tracker_status_alaram); // alarm
            } else if (item.getTrackerStatusSeverity().equals("ok")) {
                color = ContextCompat.getColor(getContext(), R.color.tracker_status_ok); //ok
            } else if (item.getTrackerStatusSeverity().equals("disabled")) {
                color = ContextCompat.getColor(getContext(), R.color.tracker_status_alaram_off); // alarnm off
            } else {
                color = ContextCompat.getColor(getContext(), R.color.petrolium);
            }
        } else {
            color = ContextCompat.getColor(getContext(), R.color.petrolium);
        }

        // mutate so each row gets its own drawable state
        Drawable statusDrawable = ContextCompat.getDrawable(context, R.drawable.round_active).mutate();
        if (statusDrawable instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) statusDrawable;
            shapeDrawable.getPaint().setColor(color);

        } else if (statusDrawable instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) statusDrawable;
            gradientDrawable.setColor(color);
        } else if (statusDrawable instanceof ColorDrawable) {
            // alpha value may need to be set again after this call
            ColorDrawable colorDrawable = (ColorDrawable) statusDrawable;
            colorDrawable.setColor(color);
        }
        //set to icon
        holder.imgCatIcon.setBackground(statusDrawable);
        return rowView;
    }

    private class ViewHolder {
        TextView tvColoocName, tvColoocAddress, tvExtraInfo;
        ImageView imgCatIcon, ivMove, ivLocation;
    }
}
