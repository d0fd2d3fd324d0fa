// Stand-in for Media3's CacheSpan: its length in bytes.
package androidx.media3.datasource.cache;

/**
 * Only the length here; Media3's span also carries its key, position and file.
 */
public final class CacheSpan {
    public final long length;

    public CacheSpan(long length) {
        this.length = length;
    }
}
