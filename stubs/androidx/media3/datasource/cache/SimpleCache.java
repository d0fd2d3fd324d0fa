// Stand-in for Media3's SimpleCache: one file per key in its folder. Each file read or added is
// reported to the evictor.
package androidx.media3.datasource.cache;

import androidx.media3.database.StandaloneDatabaseProvider;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class SimpleCache {
    private final File directory;
    private final LeastRecentlyUsedCacheEvictor evictor;
    private boolean released;

    public SimpleCache(File directory, LeastRecentlyUsedCacheEvictor evictor, StandaloneDatabaseProvider databaseProvider) {
        // The database provider is ignored and the folder is not locked; Media3 keeps its index
        // there and allows one instance per folder.
        this.directory = directory;
        this.evictor = evictor;
        directory.mkdirs();
    }

    public synchronized File fileFor(String key) {
        if (released) throw new IllegalStateException("Cache released");
        return new File(directory, URLEncoder.encode(key, StandardCharsets.UTF_8) + ".exo");
    }

    void used(File file) {
        evictor.onFileUsed(directory, file);
    }

    public List<CacheSpan> getCachedSpans(String key) {
        File file = fileFor(key);
        return file.isFile() ? List.of(new CacheSpan(file.length())) : List.of();
    }

    public synchronized void release() {
        released = true;
    }
}
