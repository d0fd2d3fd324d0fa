/*
 * Drives the plugin from a plain text script inside Robolectric and prints what each step leaves
 * behind. run turns each script line into one action on the PlayerHost: a plugin call, a clock
 * advance, a cookie, a permission answer, a notification button, a system-bars style or an
 * activity teardown. After every action it prints the stream host's new requests, the foreground
 * notification and the loop cache size. pressButton and notification both read the service's last
 * foreground notification, so they see only what the latest redraw put there.
 */
package com.zalvelio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;

import app.playback.PluginCallTask;

import com.getcapacitor.plugin.SystemBars;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import streamhost.StreamHost;

/**
 * The start: does Capacitor's and Android's part for the plugin and runs the calls file given by
 * -Dcalls on the media folder given by -Dmedia (7.wav, 3 s, and art.png are written there when
 * missing). Run it as the README says; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHostExample {
    @Test
    public void run() throws Exception {
        File media = new File(System.getProperty("media", "target/example-media"));
        media.mkdirs();
        if (!new File(media, "7.wav").exists()) PlayerHost.writeWav(new File(media, "7.wav"), 3000);
        if (!new File(media, "art.png").exists()) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(media, "art.png"));
        }
        List<String> lines = Files.readAllLines(new File(System.getProperty("calls", "examples/calls.txt")).toPath());
        try (PlayerHost host = new PlayerHost(media)) {
            host.trace = System.out::println;
            // Each plugin event prints as one line. optString gives an empty string for a missing
            // key, so command and code are printed back to back and whichever is absent adds
            // nothing; optInt gives 0 for a missing position.
            host.plugin.addEventListener("zalvelioNativePlayerEvent", event -> System.out.println(
                "event " + event.optString("event") + " " + event.optString("command") + event.optString("code")
                    + " at " + event.optInt("positionMs") + " ms"
            ));
            // Counts the stream host requests already printed, so each step prints only those that
            // arrived during it.
            int requestsShown = 0;
            for (String line : lines) {
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // Splits into at most two parts, the command word and the rest: "play {\"url\":
                // \"...\"}" gives "play" and the JSON with its inner spaces kept, while "stop"
                // gives "stop" and an empty rest.
                String[] words = line.trim().split("\\s+", 2);
                String rest = words.length > 1 ? words[1] : "";
                switch (words[0]) {
                    case "wait":
                        host.advance(Long.parseLong(rest));
                        break;
                    case "cookie":
                        CookieManager.getInstance().setCookie("https://stream-host.example", rest);
                        break;
                    case "grant":
                    case "deny":
                        host.answerPermissionRequest(words[0].equals("grant"));
                        break;
                    case "button":
                        pressButton(host, rest);
                        break;
                    case "systembars":
                        // Expects the style, then true or false: "systembars dark true" gives
                        // "dark" and true. With one word, style[1] is out of bounds, and
                        // parseBoolean reads anything other than "true" in any letter case as
                        // false.
                        String[] style = rest.split("\\s+");
                        SystemBars bars = new SystemBars();
                        bars.setActivity(host.activity);
                        host.activity.runOnUiThread(new PluginCallTask(bars, style[0], Boolean.parseBoolean(style[1])));
                        int appearance = host.activity.getWindow().getInsetsController().getSystemBarsAppearance();
                        boolean light = (appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
                        System.out.println("system bars: " + (light ? "light" : "dark") + " appearance");
                        break;
                    case "destroy":
                        // The activity is taken through pause, stop and destroy in that order
                        // before the plugin's own destroy hook is called.
                        host.activityController.pause().stop().destroy();
                        host.plugin.handleOnDestroy();
                        break;
                    default:
                        // Any other word is taken as a plugin method name, with the rest as its
                        // JSON options or {} when there is none, so "stop" becomes a call to stop
                        // with {}.
                        PlayerHost.Answer answer = host.call(words[0], rest.isEmpty() ? "{}" : rest);
                        host.await(answer::done, 2000);
                }
                host.deliverServiceChanges();
                // Works on a copy, so the printed slice and the new count come from the same list:
                // with 2 requests shown and 5 now held, requests 3 to 5 are printed and the count
                // becomes 5.
                List<StreamHost.Request> requests = new ArrayList<>(host.streamHost.requests);
                for (StreamHost.Request request : requests.subList(requestsShown, requests.size())) {
                    System.out.println("stream host got " + request.method + " " + request.path + " " + request.headers);
                }
                requestsShown = requests.size();
                System.out.println(notification(host));
                System.out.println("loop cache: " + cacheBytes(new File(host.activity.getCacheDir(), "zalvelio-loop-audio-v1")) + " bytes");
            }
        }
    }

    /**
     * Matches a notification action title in any letter case, so "button pause" presses "Pause".
     * The first match's intent is sent and the clock is advanced by 100 before returning.
     */
    private static void pressButton(PlayerHost host, String name) throws Exception {
        if (host.service != null) {
            for (Notification.Action action : shadowOf(host.service.get()).getLastForegroundNotification().actions) {
                if (action.title.toString().equalsIgnoreCase(name)) {
                    action.actionIntent.send();
                    host.advance(100);
                    return;
                }
            }
        }
        System.out.println("no " + name + " button is shown");
    }

    /**
     * A missing service and a service with no foreground notification yet both give "notification:
     * none". Otherwise the line holds title, text and sub text, then the button titles in order
     * and the artwork as width x height, for example "notification: Song / Singer / Record buttons
     * [Previous, Pause, Next, Stop] artwork none".
     */
    private static String notification(PlayerHost host) {
        if (host.service == null) return "notification: none";
        Notification shown = shadowOf(host.service.get()).getLastForegroundNotification();
        if (shown == null) return "notification: none";
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : shown.actions) buttons.add(action.title.toString());
        Icon artwork = shown.getLargeIcon();
        return "notification: " + shown.extras.getString(Notification.EXTRA_TITLE)
            + " / " + shown.extras.getString(Notification.EXTRA_TEXT)
            + " / " + shown.extras.getString(Notification.EXTRA_SUB_TEXT)
            + " buttons " + buttons
            + " artwork " + (artwork == null ? "none" : artwork.getBitmap().getWidth() + "x" + artwork.getBitmap().getHeight());
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, which counts as 0
     * bytes; only the direct entries are summed, and subfolders are not entered.
     */
    private static long cacheBytes(File folder) {
        long bytes = 0;
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) bytes += file.length();
        return bytes;
    }
}
