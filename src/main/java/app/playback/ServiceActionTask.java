/*
 * Runnable whose three constructors each fix a mode: start playback from a plugin call, prepare
 * from a plugin call, or hand a loaded artwork bitmap to the playback service. The generic fields
 * are reused per mode: target holds the plugin or service, data the call or bitmap, label the
 * stream or artwork URL, and code a start position in milliseconds or an artwork request id.
 */
package app.playback;

import android.graphics.Bitmap;

import com.getcapacitor.PluginCall;
import com.zalvelio.app.ZalvelioNativePlayerPlugin;
import com.zalvelio.app.ZalvelioPlaybackService;

public final class ServiceActionTask implements Runnable {
    /**
     * Set only by the constructors, so only 0, 1 and 2 occur.
     */
    public final int mode;
    public final Object target;
    public final Object data;
    public final String label;
    public final int code;

    /**
     * Mode 0 (play) is selected by putting url before call.
     */
    public ServiceActionTask(ZalvelioNativePlayerPlugin plugin, String url, PluginCall call, int positionMs) {
        this.mode = 0;
        this.target = plugin;
        this.label = url;
        this.data = call;
        this.code = positionMs;
    }

    /**
     * Mode 1 (prepare) is selected by putting call before url.
     */
    public ServiceActionTask(ZalvelioNativePlayerPlugin plugin, PluginCall call, String url, int positionMs) {
        this.mode = 1;
        this.target = plugin;
        this.data = call;
        this.label = url;
        this.code = positionMs;
    }

    /**
     * Mode 2 hands the artwork bitmap, with its request id and artwork URL, to applyLoadedArtwork.
     */
    public ServiceActionTask(ZalvelioPlaybackService service, int requestId, String artworkUrl, Bitmap artwork) {
        this.mode = 2;
        this.target = service;
        this.code = requestId;
        this.label = artworkUrl;
        this.data = artwork;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ZalvelioNativePlayerPlugin playerPlugin = (ZalvelioNativePlayerPlugin) this.target;
                PluginCall call = (PluginCall) this.data;
                ZalvelioNativePlayerPlugin.playFromCall(playerPlugin, call, this.label, this.code);
                break;
            }
            case 1: {
                ZalvelioNativePlayerPlugin playerPlugin = (ZalvelioNativePlayerPlugin) this.target;
                PluginCall call = (PluginCall) this.data;
                // Prepare receives the same call, URL and position as play and differs only in the
                // plugin method called.
                ZalvelioNativePlayerPlugin.prepareFromCall(playerPlugin, call, this.label, this.code);
                break;
            }
            case 2: {
                ZalvelioPlaybackService playbackService = (ZalvelioPlaybackService) this.target;
                Bitmap bitmap = (Bitmap) this.data;
                ZalvelioPlaybackService.applyLoadedArtwork(playbackService, this.code, this.label, bitmap);
                break;
            }
        }
    }
}
