// Stand-in for Media3's SystemHandlerWrapper.SystemMessage: a is the Android Message, b sends it.
package x0;

import android.os.Message;

public final class b0_2 {
    public Message a;

    public void b() {
        a.sendToTarget();
    }
}
