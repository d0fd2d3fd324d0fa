// Stand-in for Media3's SimpleCache: one file per key in its folder. g(key) lists the key's cached
// spans; k() releases the cache. Each file read or added is reported to the evictor.
package b1;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class w_2 {
    private final File directory;
    private final t_2 evictor;
    private boolean released;

    public w_2(File directory, t_2 evictor, z0.b_2 databaseProvider) {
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

    public List<j_2> g(String key) {
        File file = fileFor(key);
        return file.isFile() ? List.of(new j_2(file.length())) : List.of();
    }

    public synchronized void k() {
        released = true;
    }
}
