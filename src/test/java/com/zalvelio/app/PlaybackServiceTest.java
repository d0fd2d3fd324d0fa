/*
 * Runs the real service under Robolectric through a PlayerHost built on a temporary media folder.
 * The tests check what the plugin's calls leave in the notification, its buttons, the artwork and
 * the heartbeat requests. Each test starts a fresh host and closes it afterwards.
 */
package com.zalvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playback service the plugin drives, as Android delivers it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * Has the form the validator accepts, so play calls are not refused.
     */
    private static final String TRACK = "https://stream-host.example/audio-stream?id=7&exp=1&playback_key=k&sig=s";

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private PlayerHost host;

    @Before
    public void startHost() throws Exception {
        // The two images differ in size, 3x2 and 5x4, so a test can tell which one the
        // notification shows.
        PlayerHost.writeWav(new File(media.getRoot(), "7.wav"), 30_000);
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(media.getRoot(), "a.png"));
        ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", new File(media.getRoot(), "b.png"));
        host = new PlayerHost(media.getRoot());
    }

    @After
    public void stopHost() {
        host.close();
    }

    private void play(String extra) throws Exception {
        // extra is spliced in as further JSON fields: ",\"title\":\"Song\"" gives
        // {"url":"...","title":"Song"}, and "" gives the url alone.
        PlayerHost.Answer answer = host.call("play", "{\"url\":\"" + TRACK + "\"" + extra + "}");
        assertTrue(host.await(answer::done));
    }

    private Notification shown() {
        return shadowOf(host.service.get()).getLastForegroundNotification();
    }

    private void press(int button) throws Exception {
        // Buttons are picked by index in the service's order: 0 Previous, 1 Play or Pause, 2 Next,
        // 3 Stop.
        shown().actions[button].actionIntent.send();
        host.advance(100);
    }

    private boolean requested(String method, String path, int times) {
        // True only for exactly that many matching requests, not for at least that many.
        return host.streamHost.requests.stream().filter(r -> r.method.equals(method) && r.path.equals(path)).count() == times;
    }

    @Test
    public void updateShowsTheNotificationAndStopRemovesIt() throws Exception {
        play(",\"title\":\"Song\",\"artist\":\"Singer\",\"album\":\"Record\"");
        Notification notification = shown();
        assertEquals("Song", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Singer", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Record", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("Pause", notification.actions[1].title);
        assertEquals(1, shadowOf(host.activity.getSystemService(NotificationManager.class)).size());

        // stop must both drop the service and remove the notification, leaving none posted.
        assertTrue(host.await(host.call("stop", "{}")::done));
        assertNull(host.service);
        assertEquals(0, shadowOf(host.activity.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void buttonsReachThePluginUnlessControlsAreLocked() throws Exception {
        play("");
        // Index 1 is Pause while playing. Index 2 is Next, which reaches the plugin as a command
        // event.
        press(1);
        assertFalse(isPlaying());
        assertEquals("paused", host.eventNames().get(host.eventNames().size() - 1));
        press(2);
        assertEquals("next", host.events.get(host.events.size() - 1).getString("command"));

        // With controlsLocked, the same presses must add no events and leave playback running.
        play(",\"controlsLocked\":true");
        int seen = host.events.size();
        press(1);
        press(2);
        assertEquals(seen, host.events.size());
        assertTrue(isPlaying());
    }

    private boolean isPlaying() throws Exception {
        PlayerHost.Answer answer = host.call("isPlaying", "{}");
        return answer.resolved.getBoolean("isPlaying");
    }

    @Test
    public void theLatestArtworkIsShownAndAStaleLoadDropped() throws Exception {
        play(",\"artworkUrl\":\"https://stream-host.example/a.png\"");
        assertTrue(host.await(() -> shown().getLargeIcon() != null));
        Bitmap artwork = shown().getLargeIcon().getBitmap();
        assertEquals(3, artwork.getWidth());
        assertEquals(2, artwork.getHeight());

        // b.png loads, but a later track's missing artwork replaced that request before it landed.
        host.call("play", "{\"url\":\"" + TRACK + "\",\"artworkUrl\":\"https://stream-host.example/b.png\"}");
        // The b.png call above is not awaited, so its load (id 2) is still out when this call
        // takes id 3. Its result is then stale and missing.png fails, so no icon is left.
        play(",\"artworkUrl\":\"https://stream-host.example/missing.png\"");
        assertTrue(host.await(() -> requested("GET", "/b.png", 1) && requested("GET", "/missing.png", 1)));
        // Lets any posted artwork result run before the icon is read.
        host.advance(100);
        assertNull(shown().getLargeIcon());
    }

    @Test
    public void heartbeatsReachTheServerEvery45Seconds() throws Exception {
        play(",\"radioStationKey\":\"night-fm\",\"radioStateUrl\":\"https://stream-host.example/radio/state\""
            + ",\"presenceHeartbeatUrl\":\"https://stream-host.example/presence\"");
        // The first radio poll and presence beat go out with the update itself, and after 45 s
        // exactly one more of each is expected.
        assertTrue(host.await(() -> requested("GET", "/radio/state", 1) && requested("POST", "/presence", 1)));
        assertEquals("station_key=night-fm", host.streamHost.requests.stream()
            .filter(r -> r.path.equals("/radio/state")).findFirst().get().query);
        host.advance(45_000);
        assertTrue(host.await(() -> requested("GET", "/radio/state", 2) && requested("POST", "/presence", 2)));
    }

    @Test
    public void loadRegistersTheCommandListenerAndDestroyClearsIt() throws Exception {
        play("");
        ZalvelioPlaybackService.sendCommand(host.service.get(), "next");
        host.advance(100);
        assertEquals("command", host.eventNames().get(host.eventNames().size() - 1));

        // After the plugin's destroy hook, the service is gone and a command sent with no service
        // reaches no listener, so no event is added and nothing plays.
        host.plugin.handleOnDestroy();
        host.deliverServiceChanges();
        assertNull(host.service);
        int seen = host.events.size();
        ZalvelioPlaybackService.sendCommand(null, "next");
        host.advance(100);
        assertEquals(seen, host.events.size());
        assertFalse(isPlaying());
    }
}
