// Stand-in for Media3's PlaybackInfo: a timeline, e state (1 idle, 2 buffering, 3 ready, 4 ended),
// and the playback error, if any.
package d1;

import u0.Timeline;
import u0.i0_2;

public final class i1_2 {
    public final Timeline a;
    public final int e;
    public final i0_2 error;

    public i1_2(Timeline a, int e, i0_2 error) {
        this.a = a;
        this.e = e;
        this.error = error;
    }

    /** A copy with the given error. */
    public i1_2 f(i0_2 error) {
        return new i1_2(a, e, error);
    }
}
