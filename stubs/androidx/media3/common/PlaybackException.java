// Stand-in for Media3's PlaybackException, with its error code.
package androidx.media3.common;

public final class PlaybackException extends Exception {
    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
