// Stand-in for Media3's DataSource.Factory and DataSource, folded into one call: open a URI (with
// the item's cache key) for reading.
package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSourceFactory {
    InputStream open(Uri uri, String cacheKey) throws IOException;
}
