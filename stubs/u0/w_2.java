// Stand-in for Media3's MediaItem.LocalConfiguration: where the item is loaded from, and its cache key.
package u0;

import android.net.Uri;

import java.util.List;

public final class w_2 {
    public final Uri uri;
    public final String customCacheKey;

    public w_2(Uri uri, String mimeType, Object drmConfiguration, List<?> streamKeys, String customCacheKey, List<?> subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.customCacheKey = customCacheKey;
    }
}
