// Stand-in for Media3's MediaMetadata: B is the empty value.
package u0;

public final class c0_2 {
    public static final c0_2 B = new c0_2();

    private c0_2() {}
}
