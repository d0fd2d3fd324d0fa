/*
 * Mirrors the plugin's playback state into a MediaSession and a foreground notification. update
 * packs every field into an Intent. onStartCommand reads it into fields, starts any heartbeat
 * poller not yet running, starts an artwork load and redraws both surfaces through showPlayback.
 * Notification buttons are PendingIntents back to this service whose action carries the command
 * after a fixed prefix; onStartCommand sends them to the session's transport controls. Commands
 * reach the plugin only through the static listener. Artwork is fetched on one background thread
 * and handed back to the main handler, tagged with a request id.
 */
package com.zalvelio.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.playback.MediaSessionCallback;
import app.playback.PositionPoller;
import app.playback.ServiceActionTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The foreground service behind the playback notification and media session. The plugin starts it
 * through update with the current media details and stops it through stop. It also loads artwork and
 * runs the radio-state and presence heartbeats while their URLs are set.
 */
public class ZalvelioPlaybackService extends Service {
    /** Receives the media-session commands: pause, play, next, previous, stop. */
    public interface CommandListener {
        void onCommand(String command);
    }

    private static final String LOG_TAG = "ZalvelioPlayback";
    private static final String CHANNEL_ID = "zalvelio_playback";
    /**
     * Every startForeground uses this one id, so each redraw replaces the same notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 4101;
    /**
     * Button intents carry this prefix plus the command, such as "com.zalvelio.app.button.pause",
     * which is how onStartCommand tells them from update intents.
     */
    private static final String BUTTON_ACTION_PREFIX = "com.zalvelio.app.button.";
    /**
     * Static, so it outlives any one service instance. Volatile, so a listener set or cleared on
     * one thread is seen by the thread that next sends a command. Null means commands are dropped.
     */
    private static volatile CommandListener commandListener;

    /**
     * Session callbacks and loaded artwork come through this main-looper handler, and the pollers
     * are removed from it when stopped.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate and shut down in onDestroy. It has one thread, so artwork loads run one
     * at a time in the order requested.
     */
    private ExecutorService networkExecutor;
    private MediaSession session;
    private String title = "";
    private String artist = "";
    private String album = "";
    /**
     * These hold until the first update; "idle" maps to STATE_STOPPED in sessionState.
     */
    private String status = "idle";
    private long durationMs;
    private long positionMs;
    private boolean controlsLocked;
    private String radioStationKey = "";
    private String radioStateUrl = "";
    private String presenceHeartbeatUrl = "";
    private String artworkUrl = "";
    private Bitmap artwork;
    /**
     * Raised for each new artwork URL and on destroy; a loaded bitmap is applied only while its
     * captured id still equals this.
     */
    private int artworkRequestId;
    /**
     * Non-null while a poller runs. readUpdate creates one only when the field is null, and the
     * stop methods clear it.
     */
    private PositionPoller radioPoller;
    private PositionPoller presencePoller;

    /**
     * Each call is one delivery to onStartCommand, and the first call also creates the service.
     * The strings must be non-null, with empty meaning none, since readUpdate calls isEmpty and
     * equals on them.
     */
    public static void update(
        Context context,
        String title,
        String artist,
        String album,
        String artworkUrl,
        String status,
        int durationMs,
        int positionMs,
        boolean allowSkip,
        boolean controlsLocked,
        String radioStationKey,
        String radioStateUrl,
        String presenceHeartbeatUrl
    ) {
        Intent intent = new Intent(context, ZalvelioPlaybackService.class)
            .putExtra("title", title)
            .putExtra("artist", artist)
            .putExtra("album", album)
            .putExtra("artworkUrl", artworkUrl)
            .putExtra("status", status)
            .putExtra("durationMs", durationMs)
            .putExtra("positionMs", positionMs)
            .putExtra("controlsLocked", controlsLocked)
            .putExtra("radioStationKey", radioStationKey)
            .putExtra("radioStateUrl", radioStateUrl)
            .putExtra("presenceHeartbeatUrl", presenceHeartbeatUrl);
        // A foreground-service start obliges the service to call startForeground soon, and
        // onStartCommand does so through showPlayback for every non-button intent.
        context.startForegroundService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ZalvelioPlaybackService.class));
    }

    public static void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public static void sendCommand(ZalvelioPlaybackService service, String command) {
        // The volatile field is read once into a local, so a listener cleared between the check
        // and the call cannot cause a null dereference.
        CommandListener listener = commandListener;
        if (listener != null) listener.onCommand(command);
    }

    public static boolean checkControlsLocked(ZalvelioPlaybackService service) {
        // Reflects the last update, and is false before any update.
        return service.controlsLocked;
    }

    public static void stopPlaybackSurfaceFor(ZalvelioPlaybackService service) {
        service.stopForeground(STOP_FOREGROUND_REMOVE);
        service.stopSelf();
    }

    public static String getRadioStationKey(ZalvelioPlaybackService service) {
        return service.radioStationKey;
    }

    public static String getRadioStateUrl(ZalvelioPlaybackService service) {
        return service.radioStateUrl;
    }

    public static String getPresenceHeartbeatUrl(ZalvelioPlaybackService service) {
        return service.presenceHeartbeatUrl;
    }

    public static ExecutorService getNetworkExecutor(ZalvelioPlaybackService service) {
        return service.networkExecutor;
    }

    public static Handler getMainHandler(ZalvelioPlaybackService service) {
        return service.mainHandler;
    }

    public static void stopRadioHeartbeatFor(ZalvelioPlaybackService service) {
        // removeCallbacks drops any pending post of the poller, and clearing the field lets the
        // next update with a key and URL start a fresh one.
        if (service.radioPoller != null) service.mainHandler.removeCallbacks(service.radioPoller);
        service.radioPoller = null;
    }

    public static void stopPresenceHeartbeatFor(ZalvelioPlaybackService service) {
        if (service.presencePoller != null) service.mainHandler.removeCallbacks(service.presencePoller);
        service.presencePoller = null;
    }

    // Only the latest artwork request is shown, so a slower, older load is dropped.
    public static void applyLoadedArtwork(ZalvelioPlaybackService service, int requestId, String artworkUrl, Bitmap bitmap) {
        // Trace: a.png takes id 1 and b.png id 2. If a newer URL raises the id to 3 while b.png is
        // still loading, its result arrives tagged 2 and returns here without touching the
        // artwork. The increment in onDestroy voids any load still in flight the same way.
        if (requestId != service.artworkRequestId) return;
        service.artwork = bitmap;
        service.showPlayback();
    }

    /** Sends one request and returns its response body. An HTTP error status throws IOException. */
    public static byte[] fetch(String method, String url) throws IOException {
        // A POST sends an empty body: setDoOutput plus closing the stream without writing. The
        // call blocks until the whole body is read, and the connection is disconnected in finally
        // whether the read succeeds or throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            try (InputStream body = connection.getInputStream()) {
                return body.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        networkExecutor = Executors.newSingleThreadExecutor();
        // Creating a channel that already exists leaves it unchanged, so every onCreate can do
        // this unconditionally.
        getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW)
        );
        session = new MediaSession(this, "ZalvelioPlayback");
        // Callbacks run on the main handler, the same thread that reads updates and redraws, so a
        // button press and an update never interleave.
        session.setCallback(new MediaSessionCallback(this).frameworkCallback, mainHandler);
        session.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A button intent only forwards its command, so "...button.next" gives "next". It returns
        // without reading extras or redrawing, and the session callback decides what follows.
        if (action != null && action.startsWith(BUTTON_ACTION_PREFIX)) {
            pressButton(action.substring(BUTTON_ACTION_PREFIX.length()));
            return START_NOT_STICKY;
        }
        // A null intent skips reading but still redraws from the stored fields, which still calls
        // startForeground.
        if (intent != null) readUpdate(intent);
        showPlayback();
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // update arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The order matters. The pollers are stopped first, then the artwork id is raised, then
        // every queued post is removed and the network thread interrupted, and only then is the
        // session released. A load that still finishes afterwards posts its task, but the raised
        // id makes applyLoadedArtwork return before the released session is used.
        stopRadioHeartbeatFor(this);
        stopPresenceHeartbeatFor(this);
        artworkRequestId++;
        mainHandler.removeCallbacksAndMessages(null);
        networkExecutor.shutdownNow();
        session.release();
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    private void readUpdate(Intent intent) {
        // Every field is overwritten on each update and none is kept from the previous one.
        // Missing numbers default to 0 and the lock to false.
        title = intent.getStringExtra("title");
        artist = intent.getStringExtra("artist");
        album = intent.getStringExtra("album");
        status = intent.getStringExtra("status");
        durationMs = intent.getIntExtra("durationMs", 0);
        positionMs = intent.getIntExtra("positionMs", 0);
        controlsLocked = intent.getBooleanExtra("controlsLocked", false);
        radioStationKey = intent.getStringExtra("radioStationKey");
        radioStateUrl = intent.getStringExtra("radioStateUrl");
        presenceHeartbeatUrl = intent.getStringExtra("presenceHeartbeatUrl");
        loadArtwork(intent.getStringExtra("artworkUrl"));
        // A poller starts only when none is running, so repeated updates never stack pollers. Its
        // run is called at once, so the first request goes out with this update. Later URL changes
        // do not restart a running poller here.
        if (radioPoller == null && !radioStationKey.isEmpty() && !radioStateUrl.isEmpty()) {
            radioPoller = new PositionPoller(this, 0);
            radioPoller.run();
        }
        if (presencePoller == null && !presenceHeartbeatUrl.isEmpty()) {
            presencePoller = new PositionPoller(this, 1);
            presencePoller.run();
        }
    }

    private void loadArtwork(String url) {
        // A repeated URL keeps the current bitmap and is not fetched again. A new URL clears the
        // artwork at once, so the redraw that follows shows none, and it takes a fresh id even
        // when empty, which voids any older load. Example: a.png takes id 1, b.png id 2 and
        // missing.png id 3; missing.png's fetch throws and b.png's result is stale, so the icon
        // stays empty.
        if (url.equals(artworkUrl)) return;
        artworkUrl = url;
        artwork = null;
        int requestId = ++artworkRequestId;
        if (url.isEmpty()) return;
        networkExecutor.execute(() -> {
            try {
                byte[] bytes = fetch("GET", url);
                // decodeByteArray returns null for data it cannot decode; nothing is then posted,
                // and the artwork stays cleared.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The bitmap goes to the main handler together with the id captured when the load
                // was requested.
                if (bitmap != null) mainHandler.post(new ServiceActionTask(this, requestId, url, bitmap));
            } catch (IOException error) {
                Log.w(LOG_TAG, "Artwork failed to load: " + error.getClass().getSimpleName());
            }
        });
    }

    // The notification buttons reach the session's callback through its transport controls.
    private void pressButton(String command) {
        MediaController.TransportControls controls = session.getController().getTransportControls();
        // Any other command name does nothing.
        switch (command) {
            case "previous":
                controls.skipToPrevious();
                break;
            case "play":
                controls.play();
                break;
            case "pause":
                controls.pause();
                break;
            case "next":
                controls.skipToNext();
                break;
            case "stop":
                controls.stop();
                break;
        }
    }

    private void showPlayback() {
        // Only "playing" counts as playing. It gives speed 1, an ongoing notification and Pause as
        // the second button; any other status gives speed 0, a notification that is not ongoing,
        // and Play.
        boolean playing = "playing".equals(status);
        session.setMetadata(
            new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, durationMs)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, artwork)
                .build()
        );
        // All five actions are always offered. The session extrapolates position from positionMs
        // at this speed, so a playing state keeps advancing between updates while a paused one
        // holds still.
        session.setPlaybackState(
            new PlaybackState.Builder()
                .setActions(
                    PlaybackState.ACTION_PLAY |
                    PlaybackState.ACTION_PAUSE |
                    PlaybackState.ACTION_STOP |
                    PlaybackState.ACTION_SKIP_TO_NEXT |
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS
                )
                .setState(sessionState(), positionMs, playing ? 1f : 0f)
                .build()
        );
        // Action indexes are fixed: 0 Previous, 1 Play or Pause, 2 Next, 3 Stop. The compact view
        // shows 0 to 2, so Stop appears only in the expanded view.
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(title)
            .setContentText(artist)
            .setSubText(album)
            .setLargeIcon(artwork)
            .setOngoing(playing)
            .addAction(button(android.R.drawable.ic_media_previous, "Previous", "previous"))
            .addAction(
                playing
                    ? button(android.R.drawable.ic_media_pause, "Pause", "pause")
                    : button(android.R.drawable.ic_media_play, "Play", "play")
            )
            .addAction(button(android.R.drawable.ic_media_next, "Next", "next"))
            .addAction(button(android.R.drawable.ic_menu_close_clear_cancel, "Stop", "stop"))
            .setStyle(
                new Notification.MediaStyle()
                    .setMediaSession(session.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .build();
        // Calling startForeground again with the same id replaces the notification already shown.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    private int sessionState() {
        // "prepared" counts as paused, while "idle" and any unknown status fall through to
        // stopped.
        switch (status) {
            case "playing":
                return PlaybackState.STATE_PLAYING;
            case "buffering":
                return PlaybackState.STATE_BUFFERING;
            case "paused":
            case "prepared":
                return PlaybackState.STATE_PAUSED;
            default:
                return PlaybackState.STATE_STOPPED;
        }
    }

    private Notification.Action button(int icon, String label, String command) {
        // All buttons share request code 0, but their intents differ by action, so each gets its
        // own PendingIntent instead of overwriting the others. FLAG_IMMUTABLE stops the sender
        // from changing the intent.
        Intent intent = new Intent(this, ZalvelioPlaybackService.class).setAction(BUTTON_ACTION_PREFIX + command);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action(icon, label, pendingIntent);
    }
}
