/*
 * Lets a seek for a plugin call be posted as a Runnable; the fields are held until run and passed
 * on unchanged.
 */
package app.playback;

import com.getcapacitor.PluginCall;
import com.zalvelio.app.ZalvelioNativePlayerPlugin;

/**
 * Mode 3 seeks the plugin's player for a call, on the UI thread.
 */
public final class SeekTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object call;
    public final int value;

    public SeekTask(Object target, Object call, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.call = call;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 3:
                // target must be the plugin and call a PluginCall, or the casts throw when the
                // task runs.
                ZalvelioNativePlayerPlugin.accessSeekFromCall((ZalvelioNativePlayerPlugin) target, (PluginCall) call, value);
                break;
        }
    }
}
