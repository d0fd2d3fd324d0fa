// Stand-in for Media3's ExoPlayer interface.
package d1;

public interface r_2 {}
