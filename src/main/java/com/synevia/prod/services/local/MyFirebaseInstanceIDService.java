package com.synevia.prod.services.local;

import com.synevia.prod.ColoocApplication;
import com.synevia.prod.utils.FCMService;

/**
 * Sends the push token to the backend again when it may have changed.
 */
public class MyFirebaseInstanceIDService {

    public void onTokenRefresh() {
        new FCMService(ColoocApplication.get()).fcmTokenRequest();
    }
}
