// Stand-in for Media3's SystemHandlerWrapper: handler is the Android Handler, obtainMessage(what)
// obtains a message, and SystemMessage wraps one Android Message.
package androidx.media3.common.util;

import android.os.Handler;
import android.os.Message;

/**
 * Always a new object here; Media3 takes it from a shared pool, returned after sending.
 */
public final class SystemHandlerWrapper {
    public final Handler handler;

    public SystemHandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public SystemMessage obtainMessage(int what) {
        SystemMessage message = obtainSystemMessage();
        message.message = handler.obtainMessage(what);
        return message;
    }

    /** An empty message, for the caller to fill. */
    public static SystemMessage obtainSystemMessage() {
        return new SystemMessage();
    }

    public static final class SystemMessage {
        public Message message;

        public void sendToTarget() {
            message.sendToTarget();
        }
    }
}
