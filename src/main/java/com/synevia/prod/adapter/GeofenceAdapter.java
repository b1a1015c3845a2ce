/*
 * Feeds a RecyclerView with geofence rows, each built as a GeofenceHolder from list_item_geofence.
 * The holder binds itself from the context, item, listener, position and the adapter's stored
 * lastCheckedPosition. The caller's list is changed in place by add and remove, which notify the
 * exact position touched. lastCheckedPosition starts at -1 and changes only through
 * setLastCheckedPosition.
 */
package com.synevia.prod.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synevia.prod.R;
import com.synevia.prod.adapter.viewholder.GeofenceHolder;
import com.synevia.prod.model.Geofence;

import java.util.ArrayList;

public class GeofenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this for every position, so onCreateViewHolder's switch only ever
     * meets this case.
     */
    private static final int VIEW_TYPE_GEOFENCE = 10;


    private final Context context;
    private final OnGeofenceAdapterInteractionListener mListener;
    private final ArrayList<Geofence> items;
    /**
     * Starts at -1, which matches no adapter position since positions start at 0.
     */
    private int lastCheckedPosition = -1;


    public GeofenceAdapter(Context context, OnGeofenceAdapterInteractionListener mListener, ArrayList<Geofence> items) {
        this.context = context;
        this.mListener = mListener;
        this.items = items;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView;
        switch (viewType) {

            case VIEW_TYPE_GEOFENCE:
                rowView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_geofence, parent, false);
                return new GeofenceHolder(rowView);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Geofence item = items.get(position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_GEOFENCE:
                ((GeofenceHolder) holder).bind(context, item, mListener, position, lastCheckedPosition);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Geofence item = items.get(position);
        return VIEW_TYPE_GEOFENCE;
    }

    public interface OnGeofenceAdapterInteractionListener {
        void GeofenceOnItemClickListener(Geofence geofenceItem, int position, boolean isChecked);

        void GeofenceOnItemClickListener(Geofence geofenceItem, boolean isChecked, int position);
    }

    /**
     * Position must be within 0..size-1, or ArrayList throws IndexOutOfBoundsException before any
     * notify.
     */
    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Position may be 0..size; passing size appends at the end.
     */
    public void add(Geofence geofenceItem, int position) {
        items.add(position, geofenceItem);
        notifyItemInserted(position);
    }

    /**
     * Only stores the value; rows already on screen keep their old state until rebound, so callers
     * must notify the adapter themselves.
     */
    public void setLastCheckedPosition(int lastCheckedPosition) {
        this.lastCheckedPosition = lastCheckedPosition;
    }



}
