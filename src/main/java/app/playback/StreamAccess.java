/*
 * Immutable yes-or-no result of stream URL validation.
 */
package app.playback;

public final class StreamAccess {
    public final boolean allowed;

    public StreamAccess(boolean allowed) {
        this.allowed = allowed;
    }

    public static StreamAccess denied() {
        return new StreamAccess(false);
    }
}
