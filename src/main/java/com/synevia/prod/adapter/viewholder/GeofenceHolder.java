/*
 * Binds one geofence row of a RecyclerView. The constructor looks up the row's views once, and
 * bind fills them for a given Geofence and adapter position. The notification label's text and
 * colour follow the push and SMS flags. The switch is on only for the row whose position equals
 * the passed checked index. Row taps and switch changes are forwarded to the adapter's listener.
 */
package com.synevia.prod.adapter.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.synevia.prod.R;
import com.synevia.prod.adapter.GeofenceAdapter;
import com.synevia.prod.model.Geofence;

public class GeofenceHolder extends RecyclerView.ViewHolder {
    private final TextView geofenceNameTextVIew;
    private final Switch swDefault;
    private final RelativeLayout adavanceSettigns;
    private final TextView notifiactionTextView;

    /**
     * Views are found once here and kept in final fields, so each rebind only updates them rather
     * than searching the layout again.
     */
    public GeofenceHolder(View itemView) {
        super(itemView);

        geofenceNameTextVIew =
                (TextView) itemView.findViewById(R.id.geofenceNameTextVIew);
        swDefault = (Switch) itemView.findViewById(R.id.swDefault);

        notifiactionTextView =
                (TextView) itemView.findViewById(R.id.notifiactionTextView);
        adavanceSettigns =
                (RelativeLayout) itemView.findViewById(R.id.adavanceSettigns);

    }

    /**
     * Holders are reused across positions, so every view state and both listeners are set again on
     * each call rather than relying on what an earlier binding left.
     */
    public void bind(final Context mContext, final Geofence geofence,
                     final GeofenceAdapter.OnGeofenceAdapterInteractionListener mListener,
                     final int position, int checked) {

        geofenceNameTextVIew.setText(geofence.getName());

        String off = mContext.getString(R.string.off);
        notifiactionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        String alertText;
        // There are four cases by the two flags: both on, push only, SMS only, or neither. Any
        // enabled channel gets the on colour, and neither falls back to the secondary colour; for
        // example, push true and SMS false gives the push label in the on colour.
        if (geofence.isPushNotification() && geofence.isSmsNotification()) {
            alertText = mContext.getString(R.string.both_notification);
            notifiactionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.notification_on_color));

        } else if (geofence.isPushNotification() && !geofence.isSmsNotification()) {
            alertText = mContext.getString(R.string.push_notification);
            notifiactionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.notification_on_color));

        } else if (!geofence.isPushNotification() && geofence.isSmsNotification()) {
            alertText = mContext.getString(R.string.sms_notification);
            notifiactionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.notification_on_color));


        } else {
            alertText = mContext.getString(R.string.no_notification);
            notifiactionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));


        }

        notifiactionTextView.setText(alertText);


        // At most one row matches: with checked equal to 2, row 2 shows the switch on and every
        // other row shows it off. A negative checked value matches no row, since positions start
        // at zero. The previous binding's listener is dropped first, so this is no toggle.
        swDefault.setOnCheckedChangeListener(null);
        if (position == checked)
            swDefault.setChecked(true);
        else
            swDefault.setChecked(false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The switch state and the row's position are read when the click happens, not
                // captured at bind time.
                mListener.GeofenceOnItemClickListener(geofence, swDefault.isChecked(), getAdapterPosition());

            }
        });


        swDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This calls a different overload, with position before the new checked state, so
                // the listener can tell a switch toggle from a row tap.
                mListener.GeofenceOnItemClickListener(geofence, getAdapterPosition(), isChecked);
            }
        });


    }


}
