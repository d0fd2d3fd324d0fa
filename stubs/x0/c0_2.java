// Stand-in for Media3's HandlerWrapper: a is the Android Handler, a(what) obtains a message.
package x0;

import android.os.Handler;

public final class c0_2 {
    public final Handler a;

    public c0_2(Handler a) {
        this.a = a;
    }

    public b0_2 a(int what) {
        b0_2 message = c();
        message.a = a.obtainMessage(what);
        return message;
    }

    /** An empty message, for the caller to fill. */
    public static b0_2 c() {
        return new b0_2();
    }
}
