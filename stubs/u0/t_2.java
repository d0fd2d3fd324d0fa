// Stand-in for Media3's MediaItem.ClippingConfiguration; the plugin never clips.
package u0;

public final class t_2 {
    public t_2(r1.r_2 builder) {}
}
