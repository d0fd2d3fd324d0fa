// Stand-in for Media3's MediaMetadata: only the empty value.
package androidx.media3.common;

public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new MediaMetadata();

    private MediaMetadata() {}
}
