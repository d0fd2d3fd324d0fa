/*
 * Runs one of two jobs chosen by mode, so a single Runnable type serves both the command handoff
 * and the heartbeat.
 */
package app.playback;

import android.util.Log;

import com.zalvelio.app.ZalvelioNativePlayerPlugin;
import com.zalvelio.app.ZalvelioPlaybackService;

import java.io.IOException;

/**
 * Mode 22 hands a media command to the plugin on the UI thread. Mode 23 sends one presence
 * heartbeat: an empty POST to the URL, its response read and closed.
 */
public final class CommandOrHeartbeatTask implements Runnable {
    public final int mode;
    /**
     * owner is cast to the plugin only in mode 22. value is the command in mode 22 and the
     * heartbeat URL in mode 23.
     */
    public final Object owner;
    public final String value;

    public CommandOrHeartbeatTask(Object owner, String value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 22:
                ZalvelioNativePlayerPlugin.accessSendMediaCommand((ZalvelioNativePlayerPlugin) owner, value);
                break;
            case 23:
                try {
                    ZalvelioPlaybackService.fetch("POST", value);
                } catch (IOException error) {
                    // Only the exception's class name is logged, never the URL or message, and a
                    // failed beat is not retried here.
                    Log.w("ZalvelioPlayback", "Presence heartbeat failed: " + error.getClass().getSimpleName());
                }
                break;
        }
    }
}
