/* Stand-in for firebase-dynamic-links. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * A built link. With no link server, the short link is the long one.
 */
public class ShortDynamicLink {

    public interface Suffix {
        int UNGUESSABLE = 1;
    }

    private final Uri link;

    ShortDynamicLink(Uri link) {
        this.link = link;
    }

    public Uri getShortLink() {
        return link;
    }

    /**
     * The link that shows the preview page instead of opening the app.
     */
    public Uri getPreviewLink() {
        return link.buildUpon().appendQueryParameter("d", "1").build();
    }
}
