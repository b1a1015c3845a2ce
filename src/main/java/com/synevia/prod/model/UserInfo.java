package com.synevia.prod.model;

/**
 * The getUser answer: a status ("0" when found) and the user.
 */
public class UserInfo {

    private String status;
    private Object object;

    public String getStatus() {
        return status;
    }

    public Object getObject() {
        return object;
    }
}
