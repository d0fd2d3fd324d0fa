// Stand-in for Media3's ExoPlayerImplInternal: the playback thread, reached through j. Message 29
// prepares (loads the item); message 31 sets audio attributes, which a player that sounds nothing
// has no output for.
package d1;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import x0.c0_2;

public final class q0_2 implements Handler.Callback {
    private static final int MSG_PREPARE = 29;
    public final c0_2 j;
    private final HandlerThread thread = new HandlerThread("ExoPlayer:Playback");
    private final h0_2 player;

    q0_2(h0_2 player) {
        this.player = player;
        thread.start();
        j = new c0_2(new Handler(thread.getLooper(), this));
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_PREPARE) player.loadOnPlaybackThread();
        return true;
    }

    void release() {
        thread.quitSafely();
    }
}
