/* Stand-in for firebase-iid (not served here). */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The push token of this app instance is a random id made once per process, as no Firebase server
 * can issue one.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
