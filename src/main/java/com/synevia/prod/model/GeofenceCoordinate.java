/*
 * Carries one geofence point between screens as a Parcel. writeToParcel writes latitude,
 * longitude, radius and order number, and the Parcel constructor reads them back in that order,
 * which must stay the same on both sides.
 */
package com.synevia.prod.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a geofence: the centre of a circle (with its radius in metres) or a polygon corner
 * (with its place in the outline).
 */
public class GeofenceCoordinate implements Parcelable {

    private double latitude, longitude;
    private int radius, orderNumber;

    /**
     * This is the only constructor and it reads from a Parcel. Reading a field out of turn would
     * shift every later value, for instance putting the radius into orderNumber.
     */
    protected GeofenceCoordinate(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
        orderNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        dest.writeInt(orderNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GeofenceCoordinate> CREATOR = new Creator<GeofenceCoordinate>() {
        @Override
        public GeofenceCoordinate createFromParcel(Parcel in) {
            return new GeofenceCoordinate(in);
        }

        @Override
        public GeofenceCoordinate[] newArray(int size) {
            return new GeofenceCoordinate[size];
        }
    };

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getOrderNumber() {
        return orderNumber;
    }
}
