/*
 * A delayed Runnable that completes a stored seek only if nothing has moved on since it was
 * scheduled; mode 1 is its only job.
 */
package app.playback;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoPlayerImpl;

import com.zalvelio.app.ZalvelioNativePlayerPlugin;

/**
 * Mode 1 runs shortly after a seek discontinuity: if that player and session are still current, a
 * seek is pending and the player is ready, the seek is completed.
 */
public final class PendingSeekCheck implements Runnable {
    public final int mode;
    public final Object listener;
    public final Object player;
    /**
     * The session the seek belonged to; once a newer session is current, the check fails and the
     * task does nothing.
     */
    public final long sessionId;

    public PendingSeekCheck(Object listener, Object player, long sessionId, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.player = player;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                ZalvelioNativePlayerPlugin plugin = ((PlayerEventListener) listener).plugin;
                // The conditions are checked in order and stop at the first false one, so a stale
                // player or session never reaches the pending-seek lookup or the state read. A
                // player not yet ready leaves the seek pending.
                if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, (ExoPlayer) player, sessionId)
                        && ZalvelioNativePlayerPlugin.getPendingSeek(plugin) != null
                        && ((ExoPlayerImpl) player).playbackInfo.playbackState == 3) {
                    ZalvelioNativePlayerPlugin.applyPendingSeek(plugin);
                }
                break;
        }
    }
}
