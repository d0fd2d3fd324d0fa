// Stand-in for Media3's ExoPlayerImpl: a working player that sounds nothing. It loads the item
// through the builder's media source factory on its playback thread, reads the duration of RIFF/WAVE
// PCM data, and keeps state, position (by SystemClock) and listener events as Media3 does.
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.BasePlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ExoPlayerImpl extends BasePlayer implements ExoPlayer {
    private static final long TIME_UNSET = -9_223_372_036_854_775_807L;
    private static final int COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM = 5;
    private static final int ERROR_CODE_IO_UNSPECIFIED = 2000;

    public final ListenerSet<Player.Listener> listeners = new ListenerSet<>();
    public final ExoPlayerImplInternal internalPlayer;
    public final Player.Commands availableCommands = new Player.Commands();
    public boolean playerReleased;
    public AudioAttributes audioAttributes;
    public PlaybackInfo playbackInfo = new PlaybackInfo(new Timeline(null), 1, null);
    /** Operations the playback thread has not acknowledged. */
    public int pendingOperationAcks;

    private final Handler appHandler = new Handler(Looper.myLooper());
    private final DefaultMediaSourceFactory mediaSourceFactory;
    private final Runnable endOfItem = this::reachEnd;
    private volatile MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean playing;
    private long positionMs;
    private long playingSinceMs;
    private long durationMs = TIME_UNSET;
    private long bufferedMs;

    public ExoPlayerImpl(ExoPlayer.Builder builder) {
        mediaSourceFactory = (DefaultMediaSourceFactory) builder.mediaSourceFactorySupplier.get();
        internalPlayer = new ExoPlayerImplInternal(this);
    }

    public void verifyApplicationThread() {
        if (Looper.myLooper() != appHandler.getLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    public void updatePlayWhenReady(int changeReason, boolean playWhenReady) {
        // Sends no onPlayWhenReadyChanged event and ignores changeReason; Media3 reports the
        // change with its reason.
        this.playWhenReady = playWhenReady;
        updatePlaybackInfo(playbackInfo, 0, false, 5, TIME_UNSET, -1);
    }

    /** Sends a message to the renderers of a track type; this player has none. */
    public void sendRendererMessage(int trackType, int messageType, Object payload) {}

    public static PlaybackInfo maskPlaybackState(PlaybackInfo info, int state) {
        return new PlaybackInfo(info.timeline, state, info.playbackError);
    }

    /** Installs the playback info and tells the listeners what changed. */
    public void updatePlaybackInfo(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionMs, int mediaItemTransitionReason) {
        // Only error, state and isPlaying events are raised here; the change reasons and
        // discontinuity arguments are ignored, whereas Media3 uses them to report timeline,
        // position and item-transition changes.
        PlaybackInfo old = playbackInfo;
        playbackInfo = info;
        if (info.playbackError != null && info.playbackError != old.playbackError) listeners.queueEvent(10, listener -> listener.onPlayerError(info.playbackError));
        if (info.playbackState != old.playbackState) listeners.queueEvent(4, listener -> listener.onPlaybackStateChanged(info.playbackState));
        boolean nowPlaying = playWhenReady && info.playbackState == 3 && info.playbackError == null;
        if (nowPlaying != playing) {
            positionMs = getCurrentPosition();
            playingSinceMs = SystemClock.elapsedRealtime();
            playing = nowPlaying;
            listeners.queueEvent(7, listener -> listener.onIsPlayingChanged(nowPlaying));
        }
        scheduleEnd();
        listeners.flushEvents();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long seekPositionMs) {
        Player.PositionInfo oldPosition = new Player.PositionInfo(getCurrentPosition());
        positionMs = Math.max(0, seekPositionMs);
        playingSinceMs = SystemClock.elapsedRealtime();
        Player.PositionInfo newPosition = new Player.PositionInfo(positionMs);
        listeners.queueEvent(11, listener -> listener.onPositionDiscontinuity(1, oldPosition, newPosition));
        // A seek after the end goes straight back to ready (3); Media3 masks a seek in any
        // non-idle state as buffering (2) first.
        updatePlaybackInfo(playbackInfo.playbackState == 4 ? maskPlaybackState(playbackInfo, 3) : playbackInfo, 0, true, 1, positionMs, -1);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        this.mediaItem = mediaItem;
        positionMs = startPositionMs;
        // No event is sent for the new item; Media3 reports a timeline change and a media item
        // transition.
        playbackInfo = new PlaybackInfo(new Timeline(mediaItem), playbackInfo.playbackState, playbackInfo.playbackError);
    }

    public void release() {
        playerReleased = true;
        playing = false;
        appHandler.removeCallbacks(endOfItem);
        // Returns without waiting for the playback thread to stop, unlike Media3, whose release
        // blocks for it.
        internalPlayer.release();
        listeners.release();
    }

    public long getCurrentPosition() {
        if (!playing) return positionMs;
        long position = positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public long getBufferedPosition() {
        return bufferedMs;
    }

    /** Runs on the playback thread: reads the whole item, then hands the outcome to the app thread. */
    void loadOnPlaybackThread() {
        try (InputStream stream = mediaSourceFactory.open(mediaItem)) {
            byte[] bytes = stream.readAllBytes();
            appHandler.post(() -> loaded(bytes));
        } catch (IOException error) {
            int code = error instanceof DefaultHttpDataSource.HttpFailure
                ? ((DefaultHttpDataSource.HttpFailure) error).errorCode
                : ERROR_CODE_IO_UNSPECIFIED;
            PlaybackException failure = new PlaybackException(error.getMessage(), error, code);
            appHandler.post(() -> {
                if (!playerReleased) updatePlaybackInfo(maskPlaybackState(playbackInfo, 1).copyWithPlaybackError(failure), 0, false, 5, TIME_UNSET, -1);
            });
        }
    }

    private void loaded(byte[] bytes) {
        if (playerReleased) return;
        pendingOperationAcks = Math.max(0, pendingOperationAcks - 1);
        durationMs = wavDurationMs(bytes);
        bufferedMs = durationMs == TIME_UNSET ? 0 : durationMs;
        availableCommands.flags.flags.put(COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, durationMs != TIME_UNSET);
        // Ready only once the whole item is read, with no buffering state on the way; Media3
        // streams and can fall back to buffering.
        updatePlaybackInfo(maskPlaybackState(playbackInfo, 3), 0, false, 5, TIME_UNSET, -1);
    }

    private void scheduleEnd() {
        appHandler.removeCallbacks(endOfItem);
        if (playing && durationMs != TIME_UNSET) {
            appHandler.postDelayed(endOfItem, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void reachEnd() {
        updatePlaybackInfo(maskPlaybackState(playbackInfo, 4), 0, false, 5, TIME_UNSET, -1);
    }

    /** Data bytes divided by the byte rate, for RIFF/WAVE PCM; anything else has no known duration. */
    private static long wavDurationMs(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !chunkId(bytes, 0).equals("RIFF") || !chunkId(bytes, 8).equals("WAVE")) {
            return TIME_UNSET;
        }
        int format = 0;
        long byteRate = 0;
        for (long at = 12; at + 8 <= bytes.length; ) {
            String id = chunkId(bytes, (int) at);
            long size = buffer.getInt((int) at + 4) & 0xFFFFFFFFL;
            if (id.equals("fmt ") && at + 20 <= bytes.length) {
                format = buffer.getShort((int) at + 8);
                byteRate = buffer.getInt((int) at + 16) & 0xFFFFFFFFL;
            } else if (id.equals("data")) {
                long dataBytes = Math.min(size, bytes.length - at - 8);
                return format == 1 && byteRate > 0 ? dataBytes * 1000 / byteRate : TIME_UNSET;
            }
            at += 8 + size + (size & 1);
        }
        return TIME_UNSET;
    }

    private static String chunkId(byte[] bytes, int at) {
        return new String(bytes, at, 4, StandardCharsets.US_ASCII);
    }
}
