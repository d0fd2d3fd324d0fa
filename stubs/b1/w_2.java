// Stand-in for Media3's SimpleCache: one file per key in its folder. g(key) lists the key's cached
// spans; k() releases the cache.
package b1;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class w_2 {
    private final File directory;
    private boolean released;

    public w_2(File directory, t_2 evictor, z0.b_2 databaseProvider) {
        this.directory = directory;
        directory.mkdirs();
    }

    public synchronized File fileFor(String key) {
        if (released) throw new IllegalStateException("Cache released");
        return new File(directory, URLEncoder.encode(key, StandardCharsets.UTF_8) + ".exo");
    }

    public List<j_2> g(String key) {
        File file = fileFor(key);
        return file.isFile() ? List.of(new j_2(file.length())) : List.of();
    }

    public synchronized void k() {
        released = true;
    }
}
