/*
 * Holds the user's names, contact details and tracker count as fields with getters only. Within
 * this package the simple name Object means this class rather than java.lang.Object, as UserInfo's
 * field of that type shows.
 */
package com.synevia.prod.model;

/**
 * The user in the getUser answer.
 */
public class Object {

    private String firstName;
    private String lastName;
    private String username;
    private String phoneNumber;
    private Integer coloocCount;
    private String signUpEmail;
    private String signUpPhone;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getColoocCount() {
        return coloocCount;
    }

    public String getSignUpEmail() {
        return signUpEmail;
    }

    public String getSignUpPhone() {
        return signUpPhone;
    }
}
