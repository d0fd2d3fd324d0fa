// Stand-in for Media3's CacheSpan: e is its length in bytes.
package b1;

public final class j_2 {
    public final long e;

    public j_2(long e) {
        this.e = e;
    }
}
