// Stand-in for Media3's NoOpCacheEvictor: nothing is evicted.
package b1;

public final class t_2 {}
