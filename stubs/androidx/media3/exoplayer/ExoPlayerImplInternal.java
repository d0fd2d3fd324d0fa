// Stand-in for Media3's ExoPlayerImplInternal: the playback thread, reached through handler. Message 29
// prepares (loads the item); message 31 sets audio attributes, which a player that sounds nothing
// has no output for.
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.media3.common.util.SystemHandlerWrapper;

public final class ExoPlayerImplInternal implements Handler.Callback {
    private static final int MSG_PREPARE = 29;
    public final SystemHandlerWrapper handler;
    private final HandlerThread thread = new HandlerThread("ExoPlayer:Playback");
    private final ExoPlayerImpl player;

    ExoPlayerImplInternal(ExoPlayerImpl player) {
        this.player = player;
        thread.start();
        handler = new SystemHandlerWrapper(new Handler(thread.getLooper(), this));
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only prepare acts; other messages, 31 too, are dropped, unlike Media3.
        if (message.what == MSG_PREPARE) player.loadOnPlaybackThread();
        return true;
    }

    void release() {
        thread.quitSafely();
    }
}
