// Stand-in for Media3's MediaItem.LiveConfiguration.Builder, left at its defaults.
package u0;

public final class u_2 {}
