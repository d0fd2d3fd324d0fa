// Stand-in for Media3's CacheDataSource.Factory, with its flags (2 = ignore the cache on error),
// cache, cache-read factory and upstream factory. A key the cache holds whole is read from the cache;
// otherwise upstream is read and its bytes are written into the cache under the key as they pass.
package androidx.media3.datasource.cache;

import android.net.Uri;

import androidx.media3.datasource.DataSourceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheDataSource {
    public static final class Factory implements DataSourceFactory {
        private static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;
        public int flags;
        public SimpleCache cache;
        public DataSourceFactory cacheReadDataSourceFactory;
        public DataSourceFactory upstreamDataSourceFactory;

        @Override
        public InputStream open(Uri uri, String cacheKey) throws IOException {
            String key = cacheKey != null ? cacheKey : uri.toString();
            File cached = cache.fileFor(key);
            if (cached.isFile()) {
                cache.used(cached);
                try {
                    return cacheReadDataSourceFactory.open(Uri.fromFile(cached), key);
                } catch (IOException cacheFault) {
                    if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw cacheFault;
                    return upstreamDataSourceFactory.open(uri, cacheKey);
                }
            }
            // A key is read from the cache only when it is held whole; Media3 also reads partly
            // cached spans and fetches just the missing bytes upstream.
            return new CacheWriter(upstreamDataSourceFactory.open(uri, cacheKey), cached);
        }

        private final class CacheWriter extends FilterInputStream {
            private final File complete;
            private final File partial;
            private OutputStream out;

            CacheWriter(InputStream upstream, File complete) throws IOException {
                super(upstream);
                this.complete = complete;
                this.partial = new File(complete.getPath() + ".part");
                try {
                    out = new FileOutputStream(partial);
                } catch (IOException cacheFault) {
                    if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw cacheFault;
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = super.read(buffer, offset, length);
                if (out == null) return count;
                try {
                    if (count >= 0) {
                        out.write(buffer, offset, count);
                    } else {
                        out.close();
                        out = null;
                        if (!partial.renameTo(complete)) throw new IOException("Cache write failed: " + complete);
                        cache.used(complete);
                    }
                } catch (IOException cacheFault) {
                    out = null;
                    partial.delete();
                    if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw cacheFault;
                }
                return count;
            }

            @Override
            public void close() throws IOException {
                super.close();
                if (out != null) {
                    out.close();
                    out = null;
                    // A stream closed before its end leaves nothing cached; Media3 keeps the bytes
                    // written so far as cached spans.
                    partial.delete();
                }
            }
        }
    }
}
