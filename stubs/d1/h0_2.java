// Stand-in for Media3's ExoPlayerImpl: a working player that sounds nothing. It loads the item
// through the builder's media source factory on its playback thread, reads the duration of RIFF/WAVE
// PCM data, and keeps state, position (by SystemClock) and listener events as Media3 does.
package d1;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import u0.Commands;
import u0.Timeline;
import u0.i0_2;
import u0.l0_2;
import u0.m0_2;
import u0.z_2;
import x0.n_2;

public final class h0_2 extends p0.b_2 implements r_2 {
    private static final long TIME_UNSET = -9_223_372_036_854_775_807L;
    private static final int COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM = 5;
    private static final int ERROR_CODE_IO_UNSPECIFIED = 2000;

    public final n_2<l0_2> m = new n_2<>();
    public final q0_2 l;
    public final Commands O = new Commands();
    /** Released. */
    public boolean Z;
    public u0.d_2 U;
    public i1_2 b0 = new i1_2(new Timeline(null), 1, null);
    /** Operations the playback thread has not acknowledged. */
    public int H;

    private final Handler appHandler = new Handler(Looper.myLooper());
    private final k1.p_2 mediaSourceFactory;
    private final Runnable endOfItem = this::reachEnd;
    private volatile z_2 mediaItem;
    private boolean playWhenReady;
    private boolean playing;
    private long positionMs;
    private long playingSinceMs;
    private long durationMs = TIME_UNSET;
    private long bufferedMs;

    public h0_2(p_2 builder) {
        mediaSourceFactory = (k1.p_2) builder.d.get();
        l = new q0_2(this);
    }

    /** Verifies that the player is used on its application thread. */
    public void E() {
        if (Looper.myLooper() != appHandler.getLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    public void B(int changeReason, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        C(b0, 0, false, 5, TIME_UNSET, -1);
    }

    /** Sends a message to the renderers of a track type; this player has none. */
    public void y(int trackType, int messageType, Object payload) {}

    public static i1_2 u(i1_2 info, int state) {
        return new i1_2(info.a, state, info.error);
    }

    /** Installs the playback info and tells the listeners what changed. */
    public void C(i1_2 info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionMs, int mediaItemTransitionReason) {
        i1_2 old = b0;
        b0 = info;
        if (info.error != null && info.error != old.error) m.c(10, listener -> listener.d(info.error));
        if (info.e != old.e) m.c(4, listener -> listener.u(info.e));
        boolean nowPlaying = playWhenReady && info.e == 3 && info.error == null;
        if (nowPlaying != playing) {
            positionMs = l();
            playingSinceMs = SystemClock.elapsedRealtime();
            playing = nowPlaying;
            m.c(7, listener -> listener.C(nowPlaying));
        }
        scheduleEnd();
        m.b();
    }

    @Override
    public boolean a() {
        return playing;
    }

    @Override
    public void b(long seekPositionMs) {
        m0_2 oldPosition = new m0_2(l());
        positionMs = Math.max(0, seekPositionMs);
        playingSinceMs = SystemClock.elapsedRealtime();
        m0_2 newPosition = new m0_2(positionMs);
        m.c(11, listener -> listener.f(1, oldPosition, newPosition));
        C(b0.e == 4 ? u(b0, 3) : b0, 0, true, 1, positionMs, -1);
    }

    @Override
    public void c(z_2 mediaItem, long startPositionMs) {
        this.mediaItem = mediaItem;
        positionMs = startPositionMs;
        b0 = new i1_2(new Timeline(mediaItem), b0.e, b0.error);
    }

    public void x() {
        Z = true;
        playing = false;
        appHandler.removeCallbacks(endOfItem);
        l.release();
        m.release();
    }

    public long l() {
        if (!playing) return positionMs;
        long position = positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long p() {
        return durationMs;
    }

    public long f() {
        return bufferedMs;
    }

    /** Runs on the playback thread: reads the whole item, then hands the outcome to the app thread. */
    void loadOnPlaybackThread() {
        try (InputStream stream = mediaSourceFactory.open(mediaItem)) {
            byte[] bytes = stream.readAllBytes();
            appHandler.post(() -> loaded(bytes));
        } catch (IOException error) {
            int code = error instanceof a1.o_2.HttpFailure
                ? ((a1.o_2.HttpFailure) error).errorCode
                : ERROR_CODE_IO_UNSPECIFIED;
            i0_2 failure = new i0_2(error.getMessage(), error, code);
            appHandler.post(() -> {
                if (!Z) C(u(b0, 1).f(failure), 0, false, 5, TIME_UNSET, -1);
            });
        }
    }

    private void loaded(byte[] bytes) {
        if (Z) return;
        H = Math.max(0, H - 1);
        durationMs = wavDurationMs(bytes);
        bufferedMs = durationMs == TIME_UNSET ? 0 : durationMs;
        O.a.a.put(COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, durationMs != TIME_UNSET);
        C(u(b0, 3), 0, false, 5, TIME_UNSET, -1);
    }

    private void scheduleEnd() {
        appHandler.removeCallbacks(endOfItem);
        if (playing && durationMs != TIME_UNSET) {
            appHandler.postDelayed(endOfItem, Math.max(0, durationMs - l()));
        }
    }

    private void reachEnd() {
        C(u(b0, 4), 0, false, 5, TIME_UNSET, -1);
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
