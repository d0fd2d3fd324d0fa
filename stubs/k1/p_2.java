// Stand-in for Media3's DefaultMediaSourceFactory: opens a media item through its data source factory.
package k1;

import a1.DataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

import u0.z_2;

public final class p_2 {
    private final DataSourceFactory dataSourceFactory;

    public p_2(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public InputStream open(z_2 mediaItem) throws IOException {
        return dataSourceFactory.open(mediaItem.localConfiguration.uri, mediaItem.localConfiguration.customCacheKey);
    }
}
