/*
 * Runnable that carries a plugin call to one of six player plugin actions, chosen by the mode
 * fixed at construction.
 */
package app.playback;

import com.getcapacitor.PluginCall;
import com.zalvelio.app.ZalvelioNativePlayerPlugin;

public final class PluginActionTask implements Runnable {
    public final int mode;
    public final ZalvelioNativePlayerPlugin plugin;
    public final PluginCall call;

    public PluginActionTask(ZalvelioNativePlayerPlugin plugin, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        // Modes 0 to 4 map to pause, playing query, duration, resume and position; any other
        // value, negatives included, falls through to reporting the full state.
        switch (mode) {
            case 0:
                ZalvelioNativePlayerPlugin.pausePlayback(plugin, call);
                return;
            case 1:
                ZalvelioNativePlayerPlugin.reportPlaying(plugin, call);
                return;
            case 2:
                ZalvelioNativePlayerPlugin.reportDuration(plugin, call);
                return;
            case 3:
                ZalvelioNativePlayerPlugin.resumePlayback(plugin, call);
                return;
            case 4:
                ZalvelioNativePlayerPlugin.reportPosition(plugin, call);
                return;
            default:
                ZalvelioNativePlayerPlugin.reportState(plugin, call);
                return;
        }
    }
}
