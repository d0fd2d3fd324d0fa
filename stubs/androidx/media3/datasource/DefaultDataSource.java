// Stand-in for Media3's DefaultDataSource.Factory(context, upstream): opens through upstream.
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource {
    public static final class Factory implements DataSourceFactory {
        private final DataSourceFactory upstream;

        public Factory(Context context, DataSourceFactory upstream) {
            this.upstream = upstream;
        }

        @Override
        public InputStream open(Uri uri, String cacheKey) throws IOException {
            // Every scheme goes upstream; Media3 reads local URIs itself.
            return upstream.open(uri, cacheKey);
        }
    }
}
