// Stand-in for Media3's BasePlayer: a isPlaying, b seekTo, c setMediaItem with a start position.
package p0;

import u0.z_2;

public abstract class b_2 {
    public abstract boolean a();

    public abstract void b(long positionMs);

    public abstract void c(z_2 mediaItem, long startPositionMs);
}
