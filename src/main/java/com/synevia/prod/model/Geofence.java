/*
 * Describes one geofence, its owning tracker, its coordinate list and its notification flags, and
 * lets Android pass it between components as a Parcelable. The Parcel constructor and
 * writeToParcel form a pair: each field is read back in the exact order it was written. CREATOR
 * calls that constructor when a geofence is unparcelled. The only constructor reads from a Parcel.
 */
package com.synevia.prod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Geofence implements Parcelable {

    private String id, coloocId, name;
    private boolean active;
    private boolean pushNotification, smsNotification;
    private Tracker colooc;
    private ArrayList<GeofenceCoordinate> coordinates;
    /**
     * Boxed so that an unknown inside state can be kept as null alongside true and false.
     */
    private Boolean insideGeoFence;
    private String createdDate, modifiedDate, geofenceType;
    private float zoomLevel;

    /**
     * Reads must follow writeToParcel field for field. Adding, removing or reordering a field on
     * one side only shifts every later read and corrupts the object.
     */
    protected Geofence(Parcel in) {
        id = in.readString();
        coloocId = in.readString();
        name = in.readString();
        // Booleans travel as single bytes, and any non-zero byte counts as true.
        active = in.readByte() != 0;
        pushNotification = in.readByte() != 0;
        smsNotification = in.readByte() != 0;
        createdDate = in.readString();
        modifiedDate = in.readString();
        zoomLevel = in.readFloat();
        // 0 = null, 1 = true, 2 = false
        byte tmpInsideGeoFence = in.readByte();
        insideGeoFence = tmpInsideGeoFence == 0 ? null : tmpInsideGeoFence == 1;
        // Tracker's class loader is passed so the nested Tracker can be resolved when it is read
        // back.
        colooc = in.readParcelable(Tracker.class.getClassLoader());
        geofenceType = in.readString();
        // A list that was written as null comes back as null here, not as an empty list.
        coordinates = in.createTypedArrayList(GeofenceCoordinate.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(coloocId);
        dest.writeString(name);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (pushNotification ? 1 : 0));
        dest.writeByte((byte) (smsNotification ? 1 : 0));
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeFloat(zoomLevel);
        // The null test comes first so a null Boolean is never unboxed; for example Boolean.FALSE
        // takes the second branch and is written as 2.
        dest.writeByte((byte) (insideGeoFence == null ? 0 : insideGeoFence ? 1 : 2));
        dest.writeParcelable(colooc, flags);
        dest.writeString(geofenceType);
        dest.writeTypedList(coordinates);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs special handling.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name when unparcelling; newArray supplies typed
     * arrays for Parcel array reads.
     */
    public static final Creator<Geofence> CREATOR = new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel in) {
            return new Geofence(in);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getColoocId() {
        return coloocId;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public Boolean getInsideGeoFence() {
        return insideGeoFence;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public Tracker getColooc() {
        return colooc;
    }

    public void setColooc(Tracker colooc) {
        this.colooc = colooc;
    }

    @Override
    public String toString() {
        // Prints only some fields: coordinates, colooc, smsNotification, zoomLevel, geofenceType
        // and insideGeoFence are left out. pushNotification is printed under the label
        // notification.
        return "Geofence{" +
                "id='" + id + '\'' +
                ", coloocId='" + coloocId + '\'' +
                ", name='" + name + '\'' +
                ", active=" + active +
                ", notification=" + pushNotification +
                ", createdDate='" + createdDate + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                '}';
    }


    public boolean isPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(boolean pushNotification) {
        this.pushNotification = pushNotification;
    }

    public boolean isSmsNotification() {
        return smsNotification;
    }

    public void setSmsNotification(boolean smsNotification) {
        this.smsNotification = smsNotification;
    }


    public String getGeofenceType() {
        return geofenceType;
    }

    public void setGeofenceType(String geofenceType) {
        this.geofenceType = geofenceType;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this geofence.
     */
    public ArrayList<GeofenceCoordinate> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(ArrayList<GeofenceCoordinate> coordinates) {
        this.coordinates = coordinates;
    }
}
