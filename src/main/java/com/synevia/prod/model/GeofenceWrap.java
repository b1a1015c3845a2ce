/*
 * Pairs a status string with a Geofence list. With no setters and no constructor, both fields stay
 * null unless set by reflection.
 */
package com.synevia.prod.model;

import java.util.List;

public class GeofenceWrap {

    private String status;
    private List<Geofence> resultList;

    public String getStatus() {
        return status;
    }

    public List<Geofence> getResultList() {
        return resultList;
    }
}
