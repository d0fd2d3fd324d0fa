package com.zalvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.webkit.CookieManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** The plugin's calls through the player, its data path and the loop cache. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String TRACK = "https://stream-host.example/audio-stream?id=7&exp=1&playback_key=k&sig=s3cret";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private PlayerHost host;

    @Before
    public void startHost() throws Exception {
        PlayerHost.writeWav(new File(media.getRoot(), "7.wav"), 3000);
        host = new PlayerHost(media.getRoot());
    }

    @After
    public void stopHost() {
        host.close();
    }

    private PlayerHost.Answer answered(String method, String json) throws Exception {
        PlayerHost.Answer answer = host.call(method, json);
        assertTrue(method + " was not answered", host.await(answer::done));
        return answer;
    }

    private PlayerHost.Answer play(String extra) throws Exception {
        return answered("play", "{\"url\":\"" + TRACK + "\"" + extra + "}");
    }

    @Test
    public void prepareLoadsTheSignedStreamWithTheAppHeaders() throws Exception {
        CookieManager.getInstance().setCookie("https://stream-host.example", "session=abc");
        PlayerHost.Answer answer = answered("prepare", "{\"url\":\"" + TRACK + "\"}");
        assertEquals("prepared", answer.resolved.getString("state"));
        assertEquals(3000, answer.resolved.getInt("durationMs"));
        assertFalse(answer.resolved.getBoolean("isPlaying"));
        Map<String, String> headers = host.streamHost.requests.get(0).headers;
        assertTrue(headers.get("user-agent").endsWith("ZalvelioApp/0.1.13"));
        assertEquals("0.1.13", headers.get("x-zalvelio-app-version"));
        assertEquals("session=abc", headers.get("cookie"));
        assertEquals("NF_NATIVE_URL_EMPTY", answered("prepare", "{\"url\":\" \"}").rejected);
        assertTrue(answered("prepare", "{\"url\":\"http://stream-host.example/audio-stream?id=7&exp=1&playback_key=k&sig=s\"}")
            .rejected.startsWith("NF_NATIVE_URL_REJECTED"));
    }

    @Test
    public void playSendsProgressEachSecondThenEnds() throws Exception {
        assertEquals("NF_NATIVE_PLAYER_NOT_READY", answered("play", "{}").rejected);
        assertEquals("playing", play("").resolved.getString("state"));
        host.advance(2500);
        assertEquals(2, host.eventNames().stream().filter("progress"::equals).count());
        assertFalse(host.eventNames().contains("ended"));
        host.advance(1000);
        assertTrue(host.eventNames().contains("ended"));
        assertEquals("ended", answered("getState", "{}").resolved.getString("status"));
    }

    @Test
    public void pauseResumeStopAndTheReadings() throws Exception {
        play("");
        host.advance(1000);
        assertEquals("paused", answered("pause", "{}").resolved.getString("state"));
        host.advance(1000);
        assertEquals(1000, answered("getPosition", "{}").resolved.getInt("positionMs"));
        assertFalse(answered("isPlaying", "{}").resolved.getBoolean("isPlaying"));
        assertEquals(3000, answered("duration", "{}").resolved.getInt("durationMs"));
        assertEquals("playing", answered("resume", "{}").resolved.getString("state"));
        host.advance(500);
        assertTrue(answered("isPlaying", "{}").resolved.getBoolean("isPlaying"));
        assertEquals(1500, answered("getState", "{}").resolved.getInt("positionMs"));
        assertEquals("stopped", answered("stop", "{}").resolved.getString("state"));
        assertEquals("stopped", answered("getState", "{}").resolved.getString("status"));
        assertNull(host.service);
    }

    @Test
    public void seekLandsOnlyWhereTheDurationIsKnown() throws Exception {
        play("");
        PlayerHost.Answer seek = host.call("seekTo", "{\"positionMs\":2000}");
        host.advance(300);
        assertEquals("seeked", seek.resolved.getString("state"));
        // The seek lands 250 ms after the jump, while playing on from 2,000 ms.
        assertEquals(2250, seek.resolved.getInt("positionMs"));
        assertTrue(host.eventNames().contains("seeked"));

        Files.write(new File(media.getRoot(), "8.wav").toPath(), new byte[] {1, 2, 3, 4});
        answered("play", "{\"url\":\"" + TRACK.replace("id=7", "id=8") + "\"}");
        assertTrue(answered("seekTo", "{\"positionMs\":1000}").rejected.startsWith("NF_NATIVE_SEEK_UNAVAILABLE"));
    }

    @Test
    public void lockedControlsRefusePauseResumeAndSeek() throws Exception {
        play(",\"controlsLocked\":true");
        assertEquals("NF_NATIVE_CONTROLS_LOCKED", answered("pause", "{}").rejected);
        assertEquals("NF_NATIVE_CONTROLS_LOCKED", answered("resume", "{}").rejected);
        assertEquals("NF_NATIVE_CONTROLS_LOCKED", answered("seekTo", "{\"positionMs\":10}").rejected);
        assertFalse(answered("setControlsLocked", "{\"controlsLocked\":false}").resolved.getBoolean("controlsLocked"));
        assertEquals("paused", answered("pause", "{}").resolved.getString("state"));
    }

    @Test
    public void continuationKeepsTheDeviceAwakeAfterTheEnd() throws Exception {
        play(",\"continuationExpected\":true");
        host.advance(3100);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        answered("setContinuationExpected", "{\"continuationExpected\":false}");
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void aMissingStreamRejectsWithoutTheSignedUrl() throws Exception {
        String rejection = answered("play", "{\"url\":\"" + TRACK.replace("id=7", "id=404") + "\"}").rejected;
        assertTrue(rejection, rejection.startsWith("NF_NATIVE_PLAYER_ERROR: Android ExoPlayer error 2004"));
        assertFalse(rejection, rejection.contains("s3cret"));
        assertTrue(host.eventNames().contains("failed"));
    }

    @Test
    public void aLoopCachedTrackIsReplayedFromTheCache() throws Exception {
        String loop = ",\"loopCacheAllowed\":true,\"loopCacheKey\":\"zalvelio-track-7-v1\"";
        play(loop);
        play(loop);
        assertEquals(1, host.streamHost.requests.size());
        PlayerHost.Answer state = answered("getState", "{}");
        assertTrue(state.resolved.getBoolean("loopCacheEnabled"));
        assertEquals(new File(media.getRoot(), "7.wav").length(), state.resolved.getLong("loopCacheBytes"));
        File cacheDirectory = new File(host.activity.getCacheDir(), "zalvelio-loop-audio-v1");
        File earlier = cacheDirectory.listFiles()[0];

        // With the earlier track at the 256 MiB limit, caching another track evicts it.
        try (RandomAccessFile file = new RandomAccessFile(earlier, "rw")) {
            file.setLength(256L * 1024L * 1024L);
        }
        PlayerHost.writeWav(new File(media.getRoot(), "8.wav"), 1000);
        answered("play", "{\"url\":\"" + TRACK.replace("id=7", "id=8") + "\"" + loop.replace("7-v1", "8-v1") + "}");
        assertFalse(earlier.exists());
        assertEquals(1, cacheDirectory.list().length);
    }
}
