/* Stand-in for firebase-dynamic-links. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * The deep link that a launch carried.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
