// Stand-in for Media3's AudioAttributes: only the value the plugin builds it from.
package androidx.media3.common;

public final class AudioAttributes {
    public final int usage;

    public AudioAttributes(int usage) {
        this.usage = usage;
    }
}
