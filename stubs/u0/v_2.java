// Stand-in for Media3's MediaItem.LiveConfiguration; the streams are not live.
package u0;

public final class v_2 {
    public v_2(u_2 builder) {}
}
