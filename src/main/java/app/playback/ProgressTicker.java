/*
 * Emits a progress state event once a second for one player session by reposting itself on the
 * main handler.
 */
package app.playback;

import androidx.media3.exoplayer.ExoPlayer;

import com.zalvelio.app.ZalvelioNativePlayerPlugin;

public final class ProgressTicker implements Runnable {
    public final ZalvelioNativePlayerPlugin plugin;
    public final ExoPlayer player;
    public final long sessionId;

    public ProgressTicker(ZalvelioNativePlayerPlugin plugin, ExoPlayer player, long sessionId) {
        this.plugin = plugin;
        this.player = player;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        // Reschedules itself every second while the session is current and playing
        if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, this.player, this.sessionId)
                && ZalvelioNativePlayerPlugin.isPlaying(plugin)) {
            // When the session changes or playback stops, the chain ends without reposting, so
            // ticking resumes only if a ticker is posted again.
            ZalvelioNativePlayerPlugin.emitStateEvent(plugin, "progress", "", "", 0);
            ZalvelioNativePlayerPlugin.getMainHandler(plugin).postDelayed(this, 1000L);
        }
    }
}
