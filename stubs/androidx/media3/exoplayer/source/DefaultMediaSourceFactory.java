// Stand-in for Media3's DefaultMediaSourceFactory: opens a media item through its data source factory.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultMediaSourceFactory {
    private final DataSourceFactory dataSourceFactory;

    public DefaultMediaSourceFactory(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public InputStream open(MediaItem mediaItem) throws IOException {
        return dataSourceFactory.open(mediaItem.localConfiguration.uri, mediaItem.localConfiguration.customCacheKey);
    }
}
