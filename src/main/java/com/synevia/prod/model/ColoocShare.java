package com.synevia.prod.model;

/**
 * A tracker offered by another user through a shared link, kept until the offer is answered.
 */
public class ColoocShare {

    private String userId;
    private String firstName;
    private String colooc;
    private String trackerName;

    public ColoocShare(String userId, String firstName, String colooc, String trackerName) {
        this.userId = userId;
        this.firstName = firstName;
        this.colooc = colooc;
        this.trackerName = trackerName;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getColooc() {
        return colooc;
    }

    public String getTrackerName() {
        return trackerName;
    }
}
