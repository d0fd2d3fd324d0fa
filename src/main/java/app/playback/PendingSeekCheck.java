package app.playback;

import com.zalvelio.app.ZalvelioNativePlayerPlugin;

import d1.h0_2;
import d1.r_2;

/**
 * Mode 1 runs shortly after a seek discontinuity: if that player and session are still current, a
 * seek is pending and the player is ready, the seek is completed.
 */
public final class PendingSeekCheck implements Runnable {
    public final int mode;
    public final Object listener;
    public final Object player;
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
                if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, (r_2) player, sessionId)
                        && ZalvelioNativePlayerPlugin.getPendingSeek(plugin) != null
                        && ((h0_2) player).b0.e == 3) {
                    ZalvelioNativePlayerPlugin.applyPendingSeek(plugin);
                }
                break;
        }
    }
}
