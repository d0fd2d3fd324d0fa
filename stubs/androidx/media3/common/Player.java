// Stand-in for Media3's Player: its Listener, PositionInfo and Commands.
package androidx.media3.common;

public interface Player {
    interface Listener {
        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onPlayerError(PlaybackException error) {}

        default void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {}

        default void onPlaybackStateChanged(int playbackState) {}

        default void onAudioAttributesChanged(AudioAttributes audioAttributes) {}
    }

    final class PositionInfo {
        public final long positionMs;

        public PositionInfo(long positionMs) {
            this.positionMs = positionMs;
        }
    }

    /** The available commands (5 = seek in the current item). */
    final class Commands {
        public final FlagSet flags = new FlagSet();
    }
}
