// Stand-in for Media3's FileDataSource.Factory.
package a1;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class s_2 implements DataSourceFactory {
    @Override
    public InputStream open(Uri uri, String cacheKey) throws IOException {
        return new FileInputStream(uri.getPath());
    }
}
