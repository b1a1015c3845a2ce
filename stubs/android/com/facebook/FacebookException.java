/* Stand-in for Facebook's login SDK (a sign-in service). */
package com.facebook;

/**
 * A failed login.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
