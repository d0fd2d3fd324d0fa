// Stand-in for Media3's MediaItem.RequestMetadata: a is the empty value.
package u0;

public final class x {
    public static final x a = new x();

    private x() {}
}
