// Stand-in for Firebase Dynamic Links' DynamicLink (its server is not here): the builder does the
// server's work of making the long link and a short link under the domain prefix.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private final Map<String, String> parameters = new LinkedHashMap<>();

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.parameters);
            return this;
        }

        /**
         * This stub builds both links on the device with no network call; Firebase asks its server
         * for the short link and completes the task later.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri prefix = domainUriPrefix == null ? null : Uri.parse(domainUriPrefix);
            if (link == null || !("http".equals(link.getScheme()) || "https".equals(link.getScheme())) || link.getHost() == null
                    || prefix == null || !"https".equals(prefix.getScheme()) || prefix.getHost() == null) {
                return Tasks.forException(new FirebaseException("Invalid link " + link + " or domain prefix " + domainUriPrefix));
            }
            Uri.Builder longLinkBuilder = prefix.buildUpon().appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                longLinkBuilder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            String longLink = longLinkBuilder.build().toString();
            // The path is the first eight characters of a random UUID, kept only in this install's
            // SharedPreferences, so only getDynamicLink in the same install can resolve it;
            // Firebase keeps short links on its server so any device can open them.
            Uri shortLink = prefix.buildUpon().appendPath(UUID.randomUUID().toString().substring(0, 8)).build();
            FirebaseDynamicLinks.shortLinks().edit().putString(shortLink.toString(), longLink).apply();
            Log.i("FirebaseDynamicLinks", shortLink + " -> " + longLink);
            return Tasks.forResult(new ShortDynamicLink(shortLink, shortLink.buildUpon().appendQueryParameter("d", "1").build()));
        }
    }

    /** The long link's query parameters that a platform's builder sets. */
    static class Parameters {
        final Map<String, String> parameters = new LinkedHashMap<>();

        void put(String key, Object value) {
            if (value != null) {
                parameters.put(key, value.toString());
            }
        }
    }

    public static class AndroidParameters extends Parameters {
        public static class Builder {
            private final AndroidParameters built = new AndroidParameters();

            public Builder(String packageName) {
                built.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                built.put("amv", minimumVersion);
                return this;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                built.put("afl", fallbackUrl);
                return this;
            }

            public AndroidParameters build() {
                return built;
            }
        }
    }

    public static class IosParameters extends Parameters {
        public static class Builder {
            private final IosParameters built = new IosParameters();

            public Builder(String bundleId) {
                built.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                built.put("isi", appStoreId);
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                built.put("imv", minimumVersion);
                return this;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                built.put("ifl", fallbackUrl);
                return this;
            }

            public Builder setCustomScheme(String customScheme) {
                built.put("ius", customScheme);
                return this;
            }

            public IosParameters build() {
                return built;
            }
        }
    }
}
