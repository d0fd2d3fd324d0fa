package com.zalvelio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import streamhost.StreamHost;

/**
 * Does the host's part for the plugin under Robolectric, as Capacitor and Android would: an activity
 * the plugin is attached to, calls made as the web layer makes them, the playback service's starts
 * and stops delivered, permission answers handed on, and the stream host stand-in started.
 */
public final class PlayerHost implements AutoCloseable {
    /** The answer to one call: its resolve or its reject. */
    public static final class Answer {
        public final String method;
        public volatile JSObject resolved;
        public volatile String rejected;

        Answer(String method) {
            this.method = method;
        }

        public boolean done() {
            return resolved != null || rejected != null;
        }
    }

    public final ActivityController<Activity> activityController = Robolectric.buildActivity(Activity.class).setup();
    public final Activity activity = activityController.get();
    public final ZalvelioNativePlayerPlugin plugin = new ZalvelioNativePlayerPlugin();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final StreamHost streamHost;
    public ServiceController<ZalvelioPlaybackService> service;
    /** Sees each answer as it comes. */
    public Consumer<String> trace = line -> {};
    private int startId;

    public PlayerHost(File mediaFolder) throws IOException, GeneralSecurityException {
        streamHost = new StreamHost(mediaFolder, new File("stubs/stream-host.p12"), "zalvelio");
        plugin.setActivity(activity);
        plugin.load();
        plugin.addEventListener("zalvelioNativePlayerEvent", events::add);
    }

    /** Calls the plugin method of that name with a JSON argument, as the web layer does. */
    public Answer call(String method, String json) throws ReflectiveOperationException, JSONException {
        Answer answer = new Answer(method);
        PluginCall call = new PluginCall(new JSONObject(json), new PluginCall.Receiver() {
            @Override
            public void resolved(JSObject data) {
                answer.resolved = data;
                trace.accept("resolved " + method + " " + data);
            }

            @Override
            public void rejected(String message, String code, Exception error) {
                answer.rejected = message;
                trace.accept("rejected " + method + " " + message);
            }
        });
        Method target = ZalvelioNativePlayerPlugin.class.getMethod(method, PluginCall.class);
        if (!target.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(method + " is not a plugin method");
        target.invoke(plugin, call);
        deliverServiceChanges();
        return answer;
    }

    /** Lets time pass on the main looper in 100 ms steps, delivering service changes between them. */
    public void advance(long ms) throws InterruptedException {
        for (long step = 0; step < ms; step += 100) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - step)));
            deliverServiceChanges();
        }
    }

    /** Runs the main looper until the condition holds, waiting for background work; false after 10 s. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10_000);
    }

    public boolean await(BooleanSupplier condition, int maxMs) throws InterruptedException {
        for (int i = 0; i < maxMs / 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            deliverServiceChanges();
        }
        return condition.getAsBoolean();
    }

    /** Answers the pending permission request, as Android hands the answer to the activity. */
    public void answerPermissionRequest(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(application()).grantPermissions(request.requestedPermissions);
        plugin.handleRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Delivers the service starts and stops the app asked for, as Android would. */
    public void deliverServiceChanges() {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(ZalvelioPlaybackService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        boolean stopped = false;
        while (shadowOf(application()).getNextStoppedService() != null) stopped = true;
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
    }

    /** The event names received so far, in order. */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) names.add(event.optString("event"));
        return names;
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a WAV file of silence: 8 kHz, 8-bit mono, so 8,000 bytes a second. */
    public static void writeWav(File file, int durationMs) throws IOException {
        int dataBytes = durationMs * 8;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            out.write(new byte[dataBytes]);
        }
    }

    @Override
    public void close() {
        streamHost.close();
    }
}
