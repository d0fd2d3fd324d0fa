/*
 * One object answers two callback interfaces, and mode decides which of them acts: onCommand acts
 * only in mode 21 and invoke only in mode 4. Every other pairing does nothing.
 */
package app.playback;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

import com.zalvelio.app.ZalvelioNativePlayerPlugin;
import com.zalvelio.app.ZalvelioPlaybackService;

/**
 * Mode 21 is the playback service's command listener and forwards each command to the plugin. Mode
 * 4 is the player-listener event that hands the audio attributes to a listener.
 */
public final class ListenerCallback implements ZalvelioPlaybackService.CommandListener, ListenerSet.Event {
    public final int mode;
    /**
     * Holds the plugin in mode 21 and the AudioAttributes to deliver in mode 4; a value of the
     * wrong type throws ClassCastException when the call arrives.
     */
    public final Object target;

    public ListenerCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCommand(String command) {
        switch (mode) {
            case 21:
                ZalvelioNativePlayerPlugin.accessHandleMediaCommand((ZalvelioNativePlayerPlugin) target, command);
                break;
        }
    }

    @Override
    public final void invoke(Object listener) {
        switch (mode) {
            case 4:
                ((Player.Listener) listener).onAudioAttributesChanged((AudioAttributes) target);
                break;
        }
    }
}
