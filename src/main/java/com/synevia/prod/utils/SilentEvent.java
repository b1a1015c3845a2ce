/*
 * Holds a request code and a new-data flag as a plain value object. The no-argument constructor
 * leaves the code at 0 and the flag false, and REFRESH_WITH_NEW_DATA is the only code constant it
 * defines.
 */
package com.synevia.prod.utils;

public class SilentEvent {

    private int requestCode;
    public static final int REFRESH_WITH_NEW_DATA = 10012;
    private boolean isNewDataAvailable;

    public SilentEvent() {
    }

    public SilentEvent(int requestCode, boolean isNewDataAvailable) {
        this.requestCode = requestCode;
        this.isNewDataAvailable = isNewDataAvailable;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isNewDataAvailable() {
        return isNewDataAvailable;
    }

    public void setNewDataAvailable(boolean newDataAvailable) {
        isNewDataAvailable = newDataAvailable;
    }
}
