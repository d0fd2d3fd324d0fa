// Stand-in for Media3's Timeline: one item, or none.
package androidx.media3.common;

public final class Timeline {
    public final MediaItem item;

    public Timeline(MediaItem item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }
}
