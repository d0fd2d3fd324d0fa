// Stand-in for Media3's LeastRecentlyUsedCacheEvictor: each time a cached file is read or added,
// the least recently used files are deleted until the folder holds at most maxBytes.
package androidx.media3.datasource.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    // A file's last use is its modification time; the file just used goes last whatever its time.
    synchronized void onFileUsed(File directory, File used) {
        used.setLastModified(System.currentTimeMillis());
        // The whole folder is scanned on every use; Media3 tracks spans in memory and also evicts
        // before new data is written.
        File[] files = directory.listFiles((folder, name) -> name.endsWith(".exo"));
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        List<File> order = new ArrayList<>(Arrays.asList(files));
        order.remove(used);
        order.add(used);
        long bytes = order.stream().mapToLong(File::length).sum();
        while (bytes > maxBytes && !order.isEmpty()) {
            File oldest = order.remove(0);
            bytes -= oldest.length();
            oldest.delete();
        }
    }
}
