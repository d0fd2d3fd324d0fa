/*
 * Runnable that defers one of four actions: three player plugin operations that take a boolean and
 * a plugin call, or applying a system-bar style. The plugin and call fields are loosely typed so
 * one class can carry both shapes, and each branch casts them back to what its constructor stored.
 */
package app.playback;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.plugin.SystemBars;
import com.zalvelio.app.ZalvelioNativePlayerPlugin;

public final class PluginCallTask implements Runnable {
    public final int mode;
    public final Plugin plugin;
    public final boolean enabled;
    public final Object call;

    /**
     * Always mode 3, so run takes the default branch; here call holds the style string rather than
     * a plugin call.
     */
    public PluginCallTask(SystemBars plugin, String call, boolean isDarkMode) {
        this.mode = 3;
        this.plugin = plugin;
        this.call = call;
        this.enabled = isDarkMode;
    }

    /**
     * Mode must be 0, 1 or 2; any other value reaches the default branch, which casts these fields
     * to the system-bar types.
     */
    public PluginCallTask(ZalvelioNativePlayerPlugin plugin, boolean enabled, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.enabled = enabled;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ZalvelioNativePlayerPlugin playerPlugin = (ZalvelioNativePlayerPlugin) this.plugin;
                PluginCall call = (PluginCall) this.call;
                ZalvelioNativePlayerPlugin.setControlsLockedResult(playerPlugin, enabled, call);
                break;
            }
            case 1: {
                ZalvelioNativePlayerPlugin playerPlugin = (ZalvelioNativePlayerPlugin) this.plugin;
                PluginCall call = (PluginCall) this.call;
                ZalvelioNativePlayerPlugin.setContinuationResult(playerPlugin, enabled, call);
                break;
            }
            case 2: {
                ZalvelioNativePlayerPlugin playerPlugin = (ZalvelioNativePlayerPlugin) this.plugin;
                PluginCall call = (PluginCall) this.call;
                ZalvelioNativePlayerPlugin.stopPlayback(playerPlugin, enabled, call);
                break;
            }
            default: {
                SystemBars.applyStyle((SystemBars) this.plugin, (String) this.call, enabled);
                break;
            }
        }
    }
}
