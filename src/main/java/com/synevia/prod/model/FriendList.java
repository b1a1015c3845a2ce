package com.synevia.prod.model;

import java.io.Serializable;

/**
 * One row of a tracker's share list: a user it is shared with (receiverType 2, with a permission)
 * or an SMS alert receiver (receiverType 1, with a name and mobile number).
 */
public class FriendList implements Serializable {

    private Integer id;
    private String firstName;
    private String lastName;
    private String name;
    private String mobile;
    private String userPermission;
    private int receiverType;
    private int shared;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(String userPermission) {
        this.userPermission = userPermission;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }
}
