/*
 * Three beacon distance levels, each carrying a display label.
 */
package com.synevia.prod.utils;

public enum BeaconProximity {
    PROXIMITY_FAR("Far"), PROXIMITY_NEAR("Near"), PROXIMITY_PROXIMITY_IMMEDIATE("Immediate") ;
    private final String text;

    BeaconProximity(String text) {
        this.text = text;
    }

    /**
     * Returns the label, so "" + PROXIMITY_NEAR gives "Near".
     */
    @Override
    public String toString() {
        return text;
    }
}
