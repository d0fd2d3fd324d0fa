// Stand-in for Media3's PlaybackInfo: a timeline, the playback state (1 idle, 2 buffering, 3 ready,
// 4 ended), and the playback error, if any.
package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Timeline;

/**
 * Only three fields; Media3's also holds playWhenReady, positions and loading state.
 */
public final class PlaybackInfo {
    public final Timeline timeline;
    public final int playbackState;
    public final PlaybackException playbackError;

    public PlaybackInfo(Timeline timeline, int playbackState, PlaybackException playbackError) {
        this.timeline = timeline;
        this.playbackState = playbackState;
        this.playbackError = playbackError;
    }

    public PlaybackInfo copyWithPlaybackError(PlaybackException playbackError) {
        return new PlaybackInfo(timeline, playbackState, playbackError);
    }
}
