/*
 * Reacts to one player's events by updating the player plugin's state, emitting state events and
 * settling one pending plugin call. Every callback first checks that this listener's player and
 * session id are still the plugin's current ones, so events from a replaced player are dropped.
 * The ready, error and seek paths share the plugin's pending seek. The ready and error paths also
 * share callSettled, so whichever of them runs first settles the call.
 */
package app.playback;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.zalvelio.app.ZalvelioNativePlayerPlugin;

public final class PlayerEventListener implements Player.Listener {
    public final ZalvelioNativePlayerPlugin plugin;
    public final ExoPlayer player;
    public final long sessionId;
    public final boolean playWhenReady;
    /**
     * One-element array passed in by reference; element 0 becomes true once the call is resolved
     * or rejected, and later ready or error events then leave the call alone.
     */
    public final boolean[] callSettled;
    public final PluginCall call;

    public PlayerEventListener(ZalvelioNativePlayerPlugin plugin, ExoPlayer player, long sessionId, boolean playWhenReady, boolean[] callSettled, PluginCall call) {
        this.plugin = plugin;
        this.player = player;
        this.sessionId = sessionId;
        this.playWhenReady = playWhenReady;
        this.callSettled = callSettled;
        this.call = call;
    }

    @Override
    public final void onIsPlayingChanged(boolean playing) {
        if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, this.player, this.sessionId)) {
            if (playing) {
                ZalvelioNativePlayerPlugin.setPlaybackState(plugin, "playing");
                ZalvelioNativePlayerPlugin.emitStateEvent(plugin, "playing", "", "", 0);
                ZalvelioNativePlayerPlugin.startProgress(plugin);
                return;
            }
            // Only report a pause when playback is not already finished or stopped
            if (ZalvelioNativePlayerPlugin.hasActiveTrack(plugin)
                    && !"ended".equals(ZalvelioNativePlayerPlugin.getPlaybackState(plugin))
                    && !"idle".equals(ZalvelioNativePlayerPlugin.getPlaybackState(plugin))
                    && !"stopped".equals(ZalvelioNativePlayerPlugin.getPlaybackState(plugin))) {
                ZalvelioNativePlayerPlugin.setPlaybackState(plugin, "paused");
                ZalvelioNativePlayerPlugin.stopProgress(plugin);
                ZalvelioNativePlayerPlugin.emitStateEvent(plugin, "paused", "", "", 0);
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, this.player, this.sessionId)) {
            // A pending seek means the failure happened while seeking
            String code;
            if (ZalvelioNativePlayerPlugin.getPendingSeek(plugin) != null) {
                code = "NF_NATIVE_SEEK_FAILED";
            } else {
                code = "NF_NATIVE_PLAYER_ERROR";
            }
            // An error with code N and a non-blank message becomes "Android ExoPlayer error N:
            // <redacted detail>"; a blank detail leaves only the prefix.
            String message = "Android ExoPlayer error " + error.errorCode;
            // The redactor returns an empty string for null or blank messages, which the isEmpty
            // check below relies on.
            String detail = UrlRedactor.redact(error.getMessage());
            if (!detail.isEmpty()) {
                message = message + ": " + detail;
            }
            ZalvelioNativePlayerPlugin.logPlaybackError(plugin, code, message);
            ZalvelioNativePlayerPlugin.emitStateEvent(plugin, "failed", code, message, error.errorCode);
            // The player is released before the call is rejected; the rejection joins code and
            // message, e.g. "NF_NATIVE_SEEK_FAILED: Android ExoPlayer error N: ...".
            ZalvelioNativePlayerPlugin.releaseAfterFailure(plugin);
            if (!callSettled[0]) {
                callSettled[0] = true;
                String rejection = code + ": " + message;
                this.call.reject(rejection, null, null);
            }
        }
    }

    @Override
    public final void onPositionDiscontinuity(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
        // Re-check a pending seek shortly after a seek discontinuity
        if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, player, sessionId) && reason == 1
                && ZalvelioNativePlayerPlugin.getPendingSeek(plugin) != null) {
            // The check runs 250 ms later on the main handler, through a new PendingSeekCheck
            // bound to this listener, player and session.
            ZalvelioNativePlayerPlugin.getMainHandler(plugin).postDelayed(new PendingSeekCheck(this, player, sessionId, 1), 250L);
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (ZalvelioNativePlayerPlugin.isCurrentSession(plugin, this.player, this.sessionId)) {
            // Media3 state 2 is buffering, 3 is ready and 4 is ended; idle (1) is not handled.
            if (playbackState == 2) {
                ZalvelioNativePlayerPlugin.setPlaybackState(plugin, "buffering");
                ZalvelioNativePlayerPlugin.emitStateEvent(plugin, "buffering", "", "", 0);
                return;
            }
            if (playbackState == 3) {
                ZalvelioNativePlayerPlugin.markReady(plugin);
                boolean playingNow = ZalvelioNativePlayerPlugin.isPlaying(plugin);
                String eventState = "paused";
                // Stored state is playing if the player already plays, otherwise paused when play
                // was requested and prepared when it was not; e.g. playWhenReady false and not
                // playing gives prepared.
                ZalvelioNativePlayerPlugin.setPlaybackState(plugin, playingNow ? "playing" : playWhenReady ? "paused" : "prepared");
                ZalvelioNativePlayerPlugin.updatePlaybackService(plugin);
                // The event state reads isPlaying again after updatePlaybackService instead of
                // reusing playingNow.
                if (ZalvelioNativePlayerPlugin.isPlaying(plugin)) {
                    eventState = "playing";
                } else if (!playWhenReady) {
                    eventState = "prepared";
                }
                ZalvelioNativePlayerPlugin.emitStateEvent(plugin, eventState, "", "", 0);
                // A seek requested before the player was ready is applied only once it is ready.
                if (ZalvelioNativePlayerPlugin.getPendingSeek(plugin) != null) {
                    ZalvelioNativePlayerPlugin.applyPendingSeek(plugin);
                }
                if (!callSettled[0]) {
                    callSettled[0] = true;
                    // The resolved state follows the requested playWhenReady, not whether the
                    // player is actually playing yet.
                    JSObject result = ZalvelioNativePlayerPlugin.buildStateResult(plugin, playWhenReady ? "playing" : "prepared");
                    this.call.resolve(result);
                }
                // Progress ticks start only when playing; a paused or prepared ready state leaves
                // them off.
                if (ZalvelioNativePlayerPlugin.isPlaying(plugin)) {
                    ZalvelioNativePlayerPlugin.startProgress(plugin);
                    return;
                }
            } else if (playbackState == 4) {
                ZalvelioNativePlayerPlugin.stopProgress(plugin);
                ZalvelioNativePlayerPlugin.setPlaybackState(plugin, "ended");
                ZalvelioNativePlayerPlugin.acquireEndTransitionWakeLock(plugin);
                ZalvelioNativePlayerPlugin.logLoopCacheReady(plugin);
                ZalvelioNativePlayerPlugin.emitStateEvent(plugin, "ended", "", "", 0);
            }
        }
    }
}
