// Stand-in for two Media3 classes under one name: HttpDataSource.RequestProperties (c the headers,
// d their snapshot) and DefaultDataSource.Factory(context, upstream), which opens through upstream.
package a1;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class l_2 implements DataSourceFactory {
    public final Map<String, String> c = new HashMap<>();
    public Map<String, String> d;
    private final DataSourceFactory upstream;

    public l_2() {
        this(null, null);
    }

    public l_2(Context context, DataSourceFactory upstream) {
        this.upstream = upstream;
    }

    public synchronized Map<String, String> snapshot() {
        if (d == null) d = Collections.unmodifiableMap(new HashMap<>(c));
        return d;
    }

    @Override
    public InputStream open(Uri uri, String cacheKey) throws IOException {
        return upstream.open(uri, cacheKey);
    }
}
