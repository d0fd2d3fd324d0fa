// Stand-in for Media3's MediaItem: the parts the plugin builds; the player reads localConfiguration.
package androidx.media3.common;

import android.net.Uri;

import java.util.List;

public final class MediaItem {
    public final LocalConfiguration localConfiguration;

    public MediaItem(String mediaId, ClippingProperties clippingConfiguration, LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration, MediaMetadata mediaMetadata, RequestMetadata requestMetadata) {
        this.localConfiguration = localConfiguration;
    }

    /** Where the item is loaded from, and its cache key. */
    public static final class LocalConfiguration {
        public final Uri uri;
        public final String customCacheKey;

        public LocalConfiguration(Uri uri, String mimeType, Object drmConfiguration, List<?> streamKeys, String customCacheKey, List<?> subtitleConfigurations, long imageDurationMs) {
            this.uri = uri;
            this.customCacheKey = customCacheKey;
        }
    }

    /** The plugin never clips. */
    public static final class ClippingConfiguration {
        /** Left at its defaults. */
        public static final class Builder {}
    }

    public static final class ClippingProperties {
        public ClippingProperties(ClippingConfiguration.Builder builder) {}
    }

    /** The streams are not live. */
    public static final class LiveConfiguration {
        public LiveConfiguration(Builder builder) {}

        /** Left at its defaults. */
        public static final class Builder {}
    }

    public static final class RequestMetadata {
        public static final RequestMetadata EMPTY = new RequestMetadata();

        private RequestMetadata() {}
    }
}
