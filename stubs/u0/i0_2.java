// Stand-in for Media3's PlaybackException: c is the error code.
package u0;

public final class i0_2 extends Exception {
    public final int c;

    public i0_2(String message, Throwable cause, int c) {
        super(message, cause);
        this.c = c;
    }
}
