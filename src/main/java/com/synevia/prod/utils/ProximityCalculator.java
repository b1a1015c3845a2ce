/*
 * Turns a signal strength reading and a calibrated transmit power into a rough distance, then into
 * one of three proximity labels. getProximityString chains the two steps.
 */
package com.synevia.prod.utils;

public class ProximityCalculator {

    // Calculate the proximity based on strength of signal
    protected static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }
        // Both values are usually negative dBm, so rssi -65 and txPower -59 give a ratio of about
        // 1.10 and a result of about 1.99, which is near. A ratio of 0.9 gives 0.9^10, about 0.35.
        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }

    /**
     * The -1 returned for a zero reading is below 0.5, so it is labelled immediate.
     */
    protected static String calculateProximity(double accuracy) {
        String proxmityValue=null;
        if (accuracy < 0.5) {
            proxmityValue= BeaconProximity.PROXIMITY_PROXIMITY_IMMEDIATE.toString();
        }
        // 0.5 - 4.0 is "near"
        else if (accuracy <= 4.0) {
            proxmityValue= BeaconProximity.PROXIMITY_NEAR.toString();
        }
        // beyond 4.0 is "far"
        else {
            proxmityValue= BeaconProximity.PROXIMITY_FAR.toString();
        }
        return proxmityValue;
    }


    public static String getProximityString(int txPower,double rssi) {
        double accuracy = calculateAccuracy(txPower, rssi);
       String proximityValue=calculateProximity(accuracy);

       return proximityValue;
    }
}
