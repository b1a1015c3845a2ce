package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for firebase-dynamic-links: a link that opens the app on a deep link. Built without a
 * server, it is the long form: the domain prefix with the deep link in its "link" parameter.
 */
public class DynamicLink {

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private IosParameters iosParameters;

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
            this.iosParameters = iosParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (iosParameters != null) {
                uri.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            return Tasks.forResult(new ShortDynamicLink(uri.build()));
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
     * Opens the link in the app with this bundle id on iOS.
     */
    public static final class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
