package com.facebook;

/**
 * Stand-in for Facebook's login SDK (a sign-in service): a failed login.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
