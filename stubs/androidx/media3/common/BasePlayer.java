// Stand-in for Media3's BasePlayer: the calls the plugin makes on it.
package androidx.media3.common;

public abstract class BasePlayer {
    public abstract boolean isPlaying();

    public abstract void seekTo(long positionMs);

    public abstract void setMediaItem(MediaItem mediaItem, long startPositionMs);
}
