/*
 * Wraps a tracker id so it can travel in a Parcel alongside a geofence. writeToParcel and the
 * Parcel constructor write and read that single int, and CREATOR rebuilds instances and arrays.
 */
package com.synevia.prod.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracker that a geofence belongs to.
 */
public class Tracker implements Parcelable {

    private int id;

    protected Tracker(Parcel in) {
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tracker> CREATOR = new Creator<Tracker>() {
        @Override
        public Tracker createFromParcel(Parcel in) {
            return new Tracker(in);
        }

        @Override
        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };

    public int getId() {
        return id;
    }
}
