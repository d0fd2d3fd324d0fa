// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder, left at its defaults.
package r1;

public final class r_2 {}
