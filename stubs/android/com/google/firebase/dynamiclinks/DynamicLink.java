/* Stand-in for firebase-dynamic-links. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A link that opens the app on a deep link. Built without a server, it is the long form: the domain
 * prefix with the deep link in its "link" parameter.
 */
public class DynamicLink {

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            Uri uri = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString()).build();
            return Tasks.forResult(new ShortDynamicLink(uri));
        }
    }

    /**
     * Opens the link in this app on Android.
     */
    public static final class AndroidParameters {
        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    /**
     * Opens the link in the app with this bundle id on iOS. The long form built here has no iOS part,
     * so the bundle id is dropped.
     */
    public static final class IosParameters {
        public static final class Builder {
            public Builder(String bundleId) {
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }
}
