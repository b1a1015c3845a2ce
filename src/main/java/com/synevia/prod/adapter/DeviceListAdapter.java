/*
 * Lists Bluetooth devices by hardware address, each row with an activate button that hands its
 * device to the hosting context through ActivationListener. The adapter shares the list passed in,
 * and addDevice, getDevice and clear all work directly on that list.
 */
package com.synevia.prod.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.synevia.prod.R;

import java.util.ArrayList;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {
    private Context context;
    private ArrayList<BluetoothDevice> mLeDevices;
    private ActivationListener mListener;

    public DeviceListAdapter(Context context, ArrayList<BluetoothDevice> items) {
        super(context, android.R.layout.activity_list_item, items);
        this.context = context;
        this.mLeDevices = items;
        // The context must implement ActivationListener; otherwise this cast throws
        // ClassCastException when the adapter is built.
        mListener = (ActivationListener) this.context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.device_list_item, null);
            holder.tvDeviceName = (TextView) rowView.findViewById(R.id.tvDeviceName);
            holder.btnActivate = (Button) rowView.findViewById(R.id.btnActivate);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row keeps its holder in the tag, so only the text and the click listener
            // are rebound.
            rowView = convertView;
        }
        final BluetoothDevice device = mLeDevices.get(position);
        holder.tvDeviceName.setText("" + device.getAddress());
        // The listener is replaced on every bind, so a recycled button always reports the device
        // now at this position.
        holder.btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onActivateButtonClick(device);
            }
        });
        return rowView;
    }

    public void addDevice(BluetoothDevice device) {
        // Skips a device already in the list, compared by equals, so repeated scan results for one
        // device give a single row.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

    @Override
    public void clear() {
        // Neither this nor addDevice calls notifyDataSetChanged, so the list view updates only
        // when the caller triggers it.
        mLeDevices.clear();
    }


    //on activate listener interface for button click listener
    public interface ActivationListener{
        /**
         * On click acivate button
         */
        public void onActivateButtonClick(BluetoothDevice device);
    }

    private class ViewHolder {
        TextView tvDeviceName;
        Button btnActivate;
    }
}
