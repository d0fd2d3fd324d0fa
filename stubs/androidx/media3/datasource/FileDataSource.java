// Stand-in for Media3's FileDataSource.Factory.
package androidx.media3.datasource;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource {
    public static final class Factory implements DataSourceFactory {
        @Override
        public InputStream open(Uri uri, String cacheKey) throws IOException {
            // A missing file gives a plain FileNotFoundException, without Media3's file-not-found
            // error code.
            return new FileInputStream(uri.getPath());
        }
    }
}
