/*
 * Connects a Capacitor web layer to a native ExoPlayer that streams one validated audio URL at a
 * time. It publishes state changes as zalvelioNativePlayerEvent and mirrors them into
 * ZalvelioPlaybackService. Each plugin method posts a task from app.playback onto the UI thread,
 * and those tasks call back into the private logic through the public static entry points at the
 * end. Shared state lives in plugin fields: the current player, a generation counter that marks
 * older players' callbacks as stale, one pending seek call with its timeout, a lazily built loop
 * cache, and a wake lock kept across item ends. Play without a URL, resume and seek need a
 * prepared player, and preparePlayback always releases the previous player first.
 */
package com.zalvelio.app;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.BasePlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.SystemHandlerWrapper;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.ExoPlayerImplInternal;
import androidx.media3.exoplayer.PlaybackInfo;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.playback.CommandOrHeartbeatTask;
import app.playback.ListenerCallback;
import app.playback.PlayerEventListener;
import app.playback.PluginActionTask;
import app.playback.PluginCallTask;
import app.playback.ProgressTicker;
import app.playback.SeekTask;
import app.playback.ServiceActionTask;
import app.playback.StreamAccess;
import app.playback.StreamUrlValidator;
import app.playback.UrlRedactor;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;


/**
 * The notifications alias maps to POST_NOTIFICATIONS, so requestPermissionForAlias and
 * getPermissionState can refer to it by that name.
 */
@CapacitorPlugin(
    name = "ZalvelioNativePlayer",
    permissions = { @Permission(alias = "notifications", strings = { "android.permission.POST_NOTIFICATIONS" }) }
)
public class ZalvelioNativePlayerPlugin extends Plugin {
    private static final String LOG_TAG = "ZalvelioNativePlayer";
    private static final String BACKEND = "android_exoplayer";
    // A seek still unfinished this long after it started is rejected and the player released; see
    // scheduleSeekTimeout.
    private static final int SEEK_TIMEOUT_MS = 8_000;
    // The wake lock held while one item ends and the next is expected expires on its own after 45
    // seconds, even if it is never released.
    private static final long END_TRANSITION_WAKE_LOCK_TIMEOUT_MS = 45_000L;
    // 256 * 1024 * 1024 = 268,435,456 bytes; the least-recently-used evictor trims the loop cache
    // to this size.
    private static final long LOOP_CACHE_MAX_BYTES = 256L * 1024L * 1024L;
    private static final String APP_VERSION = "0.1.13";
    // Set on the HTTP data source factory for every stream request. It embeds the device's Android
    // release and APP_VERSION, so it is fixed at class load.
    private static final String USER_AGENT =
        "Mozilla/5.0 (Linux; Android "
            + Build.VERSION.RELEASE
            + "; ZalvelioApp) AppleWebKit/537.36 "
            + "Mobile Safari/537.36 ZalvelioApp/"
            + APP_VERSION;
    // Bound to the main looper, so progress ticks and seek timeouts run on the same thread as the
    // posted tasks that touch the player.
    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    // Null whenever nothing is loaded. preparePlayback is the only place that sets it, and
    // releasePlayer is the only place that clears it.
    private ExoPlayer player;
    private Runnable progressRunnable;
    private Runnable seekTimeoutRunnable;
    private PowerManager.WakeLock endTransitionWakeLock;
    private SimpleCache loopCache;
    private StandaloneDatabaseProvider loopCacheDatabaseProvider;
    // Only markReady, called by a helper, sets this true. Every prepare and release resets it to
    // false, and play without a URL, resume and seek refuse to act while it is false.
    private boolean prepared = false;
    // Holds idle, buffering, playing, paused, stopped or whatever a helper sets through
    // setPlaybackState. updatePlaybackSurface and sendMediaCommand also compare it with failed and
    // ended.
    private String status = "idle";
    // At most one seek call is outstanding; a newer seek rejects the older one as superseded.
    private PluginCall pendingSeekCall;
    // Incremented for each seek, so a timeout can tell whether it still belongs to the latest
    // seek.
    private int seekRequestId = 0;
    // Bumped on every prepare and every release. Tickers, timeouts and listeners capture the value
    // and compare it through isCurrentPlayback to ignore a player that has since been replaced.
    private long playbackGeneration = 0;
    // These media fields are all overwritten by applyMediaDetails on each prepare or play call,
    // and they feed both event payloads and the playback notification.
    private String mediaSourceId = "";
    private String mediaKind = "track";
    private boolean mediaControlsLocked = false;
    private String mediaTitle = "Zalvelio";
    private String mediaArtist = "Zalvelio";
    private String mediaAlbum = "Zalvelio";
    private String mediaArtworkUrl = "";
    private int mediaDurationMs = 0;
    private boolean mediaAllowSkip = true;
    private String radioStationKey = "";
    private String radioStateUrl = "";
    private String presenceHeartbeatUrl = "";
    // True only when applyMediaDetails accepted a loop cache key. createPlayer clears it and the
    // key if the cache cannot be opened.
    private boolean mediaLoopCacheAllowed = false;
    private String mediaLoopCacheKey = "";
    // Only while this is true does acquireEndTransitionWakeLock take the wake lock. Turning it
    // false through setContinuationExpected releases any held lock.
    private boolean mediaContinuationExpected = false;

    // An empty URL, or one StreamUrlValidator does not allow, is rejected before anything is
    // posted, so a bad request never reaches the UI-thread task or the current player.
    @PluginMethod
    public void prepare(PluginCall call) {
        String url = call.getString("url", "").trim();
        int positionMs = call.getInt("positionMs", 0);
        if (url.isEmpty()) {
            call.reject("NF_NATIVE_URL_EMPTY", null, null);
            return;
        }

        StreamAccess streamAccess = StreamUrlValidator.validateStreamUrl(url);
        if (!streamAccess.allowed) {
            rejectInvalidStreamUrl(call, streamAccess);
            return;
        }

        // The player is created and driven on the main thread, which each verifyApplicationThread
        // call below checks.
        getActivity().runOnUiThread(new ServiceActionTask(this, call, url, positionMs));
    }

    // On API 33 and later without the grant, the request goes through Capacitor and
    // notificationPermissionCallback answers later; otherwise the current status resolves at once.
    // A RuntimeException or LinkageError becomes the NF_NOTIFICATION_PERMISSION_UNAVAILABLE
    // rejection.
    @PluginMethod
    public void requestNotificationPermissionForPlaybackControls(PluginCall call) {
        try {
            if (
                Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(getContext(), "android.permission.POST_NOTIFICATIONS") !=
                    PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionForAlias("notifications", call, "notificationPermissionCallback");
                return;
            }
            call.resolve(notificationPermissionStatus());
        } catch (RuntimeException | LinkageError error) {
            rejectNotificationPermissionFailure(call, error);
        }
    }

    @PluginMethod
    public void getNotificationPermissionStatus(PluginCall call) {
        resolveNotificationPermissionStatus(call);
    }

    // Capacitor invokes this by the name passed to requestPermissionForAlias once the permission
    // request returns.
    @PermissionCallback
    private void notificationPermissionCallback(PluginCall call) {
        resolveNotificationPermissionStatus(call);
    }

    private void resolveNotificationPermissionStatus(PluginCall call) {
        try {
            call.resolve(notificationPermissionStatus());
        } catch (RuntimeException | LinkageError error) {
            rejectNotificationPermissionFailure(call, error);
        }
    }

    // The caught error is not passed on; the caller always gets the same fixed message.
    private void rejectNotificationPermissionFailure(PluginCall call, Throwable error) {
        call.reject(
            "NF_NOTIFICATION_PERMISSION_UNAVAILABLE: Android notification access could not be checked.",
            null,
            null
        );
    }

    // Below API 33 the result reads required false, granted true and state not_required.
    // playbackAllowed is true in every case. shouldShowRationale is false whenever there is no
    // activity.
    private JSObject notificationPermissionStatus() {
        boolean required = Build.VERSION.SDK_INT >= 33;
        boolean granted =
            !required ||
            ContextCompat.checkSelfPermission(getContext(), "android.permission.POST_NOTIFICATIONS") ==
                PackageManager.PERMISSION_GRANTED;
        PermissionState state = required ? getPermissionState("notifications") : PermissionState.GRANTED;
        boolean shouldShowRationale =
            required &&
            getActivity() != null &&
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.POST_NOTIFICATIONS");
        JSObject status = new JSObject();
        status.put("required", required);
        status.put("granted", granted);
        status.put("state", required && state != null ? state.toString() : "not_required");
        status.put("shouldShowRationale", shouldShowRationale);
        status.put("playbackAllowed", true);
        status.put("context", "playback_controls");
        return status;
    }

    // pause, resume, duration, getPosition, getState and isPlaying all use PluginActionTask and
    // differ only in the trailing integer they pass.
    @PluginMethod
    public void pause(PluginCall call) {
        getActivity().runOnUiThread(new PluginActionTask(this, call, 0));
    }

    @PluginMethod
    public void resume(PluginCall call) {
        getActivity().runOnUiThread(new PluginActionTask(this, call, 3));
    }

    // With preserveTransitionWakeLock true, both the wake lock and the playback service stay
    // alive; see stopFromCall.
    @PluginMethod
    public void stop(PluginCall call) {
        boolean preserveTransitionWakeLock = call.getBoolean("preserveTransitionWakeLock", false);
        getActivity().runOnUiThread(new PluginCallTask(this, preserveTransitionWakeLock, call, 2));
    }

    // An empty URL continues the current item, so validation runs only when a URL is given. The
    // task receives url before call, the reverse of prepare, which selects a different
    // ServiceActionTask constructor.
    @PluginMethod
    public void play(PluginCall call) {
        String url = call.getString("url", "").trim();
        int positionMs = call.getInt("positionMs", 0);
        if (!url.isEmpty()) {
            StreamAccess streamAccess = StreamUrlValidator.validateStreamUrl(url);
            if (!streamAccess.allowed) {
                rejectInvalidStreamUrl(call, streamAccess);
                return;
            }
        }
        getActivity().runOnUiThread(new ServiceActionTask(this, url, call, positionMs));
    }

    // Negative positions are clamped, so -500 becomes 0.
    @PluginMethod
    public void seekTo(PluginCall call) {
        int positionMs = Math.max(0, call.getInt("positionMs", 0));
        getActivity()
            .runOnUiThread(new SeekTask(this, call, positionMs, 3));
    }

    @PluginMethod
    public void duration(PluginCall call) {
        getActivity().runOnUiThread(new PluginActionTask(this, call, 2));
    }

    @PluginMethod
    public void getPosition(PluginCall call) {
        getActivity().runOnUiThread(new PluginActionTask(this, call, 4));
    }

    @PluginMethod
    public void getState(PluginCall call) {
        getActivity().runOnUiThread(new PluginActionTask(this, call, 5));
    }

    // The continuation and controls-lock updates share PluginCallTask; only the boolean and the
    // trailing integer differ.
    @PluginMethod
    public void setContinuationExpected(PluginCall call) {
        boolean continuationExpected = call.getBoolean("continuationExpected", false);
        getActivity().runOnUiThread(new PluginCallTask(this, continuationExpected, call, 1));
    }

    @PluginMethod
    public void setControlsLocked(PluginCall call) {
        boolean controlsLocked = call.getBoolean("controlsLocked", false);
        getActivity().runOnUiThread(new PluginCallTask(this, controlsLocked, call, 0));
    }

    @PluginMethod
    public void isPlaying(PluginCall call) {
        getActivity().runOnUiThread(new PluginActionTask(this, call, 1));
    }

    // Registers a ListenerCallback bound to this plugin as the service's command listener;
    // handleOnDestroy clears it again.
    @Override
    public void load() {
        super.load();
        ZalvelioPlaybackService.setCommandListener(new ListenerCallback(21, this));
    }

    // The listener is cleared first. Then the player is released, which rejects any pending seek
    // and stops the service, and only then are the wake lock and the cache freed.
    @Override
    public void handleOnDestroy() {
        ZalvelioPlaybackService.setCommandListener(null);
        releasePlayer();
        releaseEndTransitionWakeLock();
        releaseLoopCache();
        super.handleOnDestroy();
    }

    // Media details are stored before the player is built because createPlayer reads the loop
    // cache fields they set.
    private void prepareFromCall(PluginCall call, String url, int positionMs) {
        applyMediaDetails(call);
        preparePlayback(call, url, false, positionMs);
    }

    // A locked resume is refused, but a locked play with a new URL still loads it. Media details
    // are applied even without a URL, so fields missing from the call fall back to defaults such
    // as the title Zalvelio.
    private void playFromCall(PluginCall call, String url, int positionMs) {
        if (url.isEmpty() && mediaControlsLocked) {
            call.reject("NF_NATIVE_CONTROLS_LOCKED", null, null);
            return;
        }
        applyMediaDetails(call);
        if (!url.isEmpty()) {
            preparePlayback(call, url, true, positionMs);
            return;
        }
        if (player == null || !prepared) {
            call.reject("NF_NATIVE_PLAYER_NOT_READY", null, null);
            return;
        }
        // Resumes the same way resumeFromCall does: playWhenReady is set true, the status becomes
        // playing, an event is sent, and the one-second progress ticker starts.
        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
        exoPlayer.verifyApplicationThread();
        exoPlayer.updatePlayWhenReady(1, true);
        status = "playing";
        notifyPlayerEvent("playing", "", "", 0, 0);
        startProgressUpdates();
        call.resolve(ok("playing"));
    }

    // Builds a new player for url and loads it at startPositionMs. The call is handed to the
    // PlayerEventListener registered here; this method only rejects it itself when setup throws.
    private void preparePlayback(
        PluginCall call,
        String url,
        boolean playWhenReady,
        int startPositionMs
    ) {
        // Releases the old player without stopping the service or dropping the wake lock, so the
        // notification and any transition in progress survive the switch.
        releasePlayer(false, false);
        int initialPosition = Math.max(0, startPositionMs);
        // A one-element array gives the listener a mutable flag, starting false, that it keeps
        // across its callbacks.
        final boolean[] callSettled = { false };
        final ExoPlayer activePlayer = createPlayer(url);
        // The release above already bumped the generation, and this bump gives the new player its
        // own value. With generation 4, the release makes it 5 and this makes it 6, so callbacks
        // captured at 4 or 5 fail isCurrentPlayback.
        final long generation = ++playbackGeneration;
        player = activePlayer;
        prepared = false;
        status = "buffering";
        notifyPlayerEvent("buffering", "", "", 0, 0);

        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) activePlayer;
        // The listener is attached before anything is loaded, so it sees the events the setup
        // below produces.
        exoPlayer.listeners.add(new PlayerEventListener(this, activePlayer, generation, playWhenReady, callSettled, call));

        // Any RuntimeException from here on releases the new player and rejects the call with the
        // error's class name and a redacted message.
        try {
            AudioAttributes audioAttributes = new AudioAttributes(2);
            ListenerSet listeners = exoPlayer.listeners;
            exoPlayer.verifyApplicationThread();
            // Unless the player is already released, the attributes built above replace the
            // current ones only when they differ, and a renderer message plus a queued listener
            // event announce the change. The internal handler is then sent message 31 carrying the
            // attributes, and queued listener events are flushed.
            if (!exoPlayer.playerReleased) {
                if (!Objects.equals(exoPlayer.audioAttributes, audioAttributes)) {
                    exoPlayer.audioAttributes = audioAttributes;
                    exoPlayer.sendRendererMessage(1, 3, audioAttributes);
                    listeners.queueEvent(20, new ListenerCallback(4, audioAttributes));
                }
                ExoPlayerImplInternal internalPlayer = exoPlayer.internalPlayer;
                AudioAttributes currentAttributes = exoPlayer.audioAttributes;
                SystemHandlerWrapper internalHandler = internalPlayer.handler;
                SystemHandlerWrapper.SystemMessage message = SystemHandlerWrapper.obtainSystemMessage();
                message.message = internalHandler.handler.obtainMessage(31, 1, 0, currentAttributes);
                message.sendToTarget();
                listeners.flushEvents();
            }
            // The media item has an empty id, no clipping, no subtitles, no stream keys and empty
            // metadata; only the URI and the optional cache key vary between items.
            MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
            List streamKeys = Collections.EMPTY_LIST;
            ImmutableList subtitles = ImmutableList.of();
            MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
            MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;
            Uri uri = Uri.parse(url);
            // Passing the loop key as the item's custom cache key makes the cache store and look
            // up data under that key instead of the URL. It is null whenever loop caching was
            // refused.
            String cacheKey =
                mediaLoopCacheAllowed && !mediaLoopCacheKey.isEmpty() ? mediaLoopCacheKey : null;
            MediaItem.LocalConfiguration localConfiguration = uri != null
                ? new MediaItem.LocalConfiguration(uri, null, null, streamKeys, cacheKey, subtitles, -9_223_372_036_854_775_807L)
                : null;
            MediaItem mediaItem = new MediaItem(
                "",
                new MediaItem.ClippingProperties(clippingBuilder),
                localConfiguration,
                new MediaItem.LiveConfiguration(liveBuilder),
                MediaMetadata.EMPTY,
                requestMetadata
            );
            ((BasePlayer) activePlayer).setMediaItem(mediaItem, initialPosition);
            // When the playback state is 1, the pending error is cleared and the state is masked
            // to 4 if the timeline is empty, otherwise to 2. pendingOperationAcks is then
            // incremented, message 29 goes to the internal handler, and the masked info is
            // applied.
            exoPlayer.verifyApplicationThread();
            PlaybackInfo playbackInfo = exoPlayer.playbackInfo;
            if (playbackInfo.playbackState == 1) {
                PlaybackInfo clearedInfo = playbackInfo.copyWithPlaybackError(null);
                PlaybackInfo nextInfo = ExoPlayerImpl.maskPlaybackState(clearedInfo, clearedInfo.timeline.isEmpty() ? 4 : 2);
                exoPlayer.pendingOperationAcks++;
                exoPlayer.internalPlayer.handler.obtainMessage(29).sendToTarget();
                exoPlayer.updatePlaybackInfo(nextInfo, 1, false, 5, -9_223_372_036_854_775_807L, -1);
            }
            // Only play requests start playback here; prepare leaves playWhenReady untouched.
            if (playWhenReady) {
                exoPlayer.verifyApplicationThread();
                exoPlayer.updatePlayWhenReady(1, true);
            }
        } catch (RuntimeException error) {
            releasePlayer();
            // An IllegalStateException with message boom gives NF_NATIVE_DATASOURCE_FAILED:
            // IllegalStateException: boom. When the redacted message is empty, the last part is
            // left off.
            String message = UrlRedactor.redact(error.getMessage());
            String code = "NF_NATIVE_DATASOURCE_FAILED: " + error.getClass().getSimpleName();
            if (!message.isEmpty()) code += ": " + message;
            call.reject(code, null, null);
        }
    }

    // Builds an HTTP source carrying the app's headers and wraps it in a file-backed cache when
    // loop caching is on. The chosen factory is then handed to a new player.
    private ExoPlayer createPlayer(String url) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory(0, false);
        httpFactory.userAgent = USER_AGENT;
        Map<String, String> headers = playbackHeaders(url);
        HttpDataSource.RequestProperties requestProperties = httpFactory.defaultRequestProperties;
        // The request properties are rewritten under their own lock, and the snapshot is cleared
        // so the next read rebuilds it from the new headers.
        synchronized (requestProperties) {
            requestProperties.requestPropertiesSnapshot = null;
            requestProperties.requestProperties.clear();
            requestProperties.requestProperties.putAll(headers);
        }
        // DefaultDataSource serves non-HTTP URIs itself and delegates HTTP requests to
        // httpFactory.
        DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(getContext(), httpFactory);
        DefaultMediaSourceFactory streamingFactory = new DefaultMediaSourceFactory(upstreamFactory);
        // Cached data is read through FileDataSource, and misses go to upstreamFactory. If
        // loopCache() throws, the loop fields are cleared and streamingFactory stays uncached, so
        // playback still goes ahead.
        if (mediaLoopCacheAllowed && !mediaLoopCacheKey.isEmpty()) {
            try {
                CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory();
                cacheFactory.cacheReadDataSourceFactory = new FileDataSource.Factory();
                cacheFactory.cache = loopCache();
                cacheFactory.upstreamDataSourceFactory = upstreamFactory;
                cacheFactory.flags = 2;
                streamingFactory = new DefaultMediaSourceFactory(cacheFactory);
                logLoopCacheState("enabled");
            } catch (RuntimeException error) {
                mediaLoopCacheAllowed = false;
                mediaLoopCacheKey = "";
            }
        }
        // The builder is filled in field by field and marked built before the player is
        // constructed. Each checkState fails if build had already been called on this builder.
        ExoPlayer.Builder builder = new ExoPlayer.Builder(getContext());
        Preconditions.checkState(!builder.buildCalled);
        builder.mediaSourceFactorySupplier = Suppliers.ofInstance(streamingFactory);
        Preconditions.checkState(!builder.buildCalled);
        builder.wakeMode = 1;
        builder.handleAudioBecomingNoisy = true;
        Preconditions.checkState(!builder.buildCalled);
        builder.buildCalled = true;
        return new ExoPlayerImpl(builder);
    }

    // The Cookie header is added only when the WebView cookie store returns a non-blank value for
    // the stream's origin.
    private Map<String, String> playbackHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        String cookie = cookieHeader(url);
        headers.put("Accept", "audio/ogg,audio/opus,audio/mpeg,audio/*,*/*;q=0.1");
        headers.put("X-Zalvelio-App-Version", APP_VERSION);
        headers.put("X-Zalvelio-Platform", "android");
        if (cookie != null && !cookie.trim().isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    private String cookieHeader(String streamUrl) {
        try {
            Uri uri = Uri.parse(streamUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) return "";
            return CookieManager.getInstance().getCookie(scheme + "://" + host);
        } catch (RuntimeException error) {
            return "";
        }
    }

    // The details in streamAccess are not included; every refused URL gets the same fixed message.
    private void rejectInvalidStreamUrl(PluginCall call, StreamAccess streamAccess) {
        call.reject("NF_NATIVE_URL_REJECTED: Signed Zalvelio stream URL is invalid.", null, null);
    }

    // Every field is read from the call with a default, and strings are trimmed with blank ones
    // replaced by the default, so values from an earlier item never carry over.
    private void applyMediaDetails(PluginCall call) {
        mediaSourceId = safeMediaValue(call.getString("sourceId", ""), "");
        mediaKind = safeMediaKind(call.getString("mediaKind", "track"));
        mediaControlsLocked = call.getBoolean("controlsLocked", false);
        mediaTitle = safeMediaValue(call.getString("title", "Zalvelio"), "Zalvelio");
        mediaArtist = safeMediaValue(call.getString("artist", "Zalvelio"), "Zalvelio");
        mediaAlbum = safeMediaValue(call.getString("album", "Zalvelio"), "Zalvelio");
        mediaArtworkUrl = safeMediaValue(call.getString("artworkUrl", ""), "");
        // Negative durations become 0.
        mediaDurationMs = Math.max(0, call.getInt("durationMs", 0));
        mediaAllowSkip = call.getBoolean("allowSkip", true);
        radioStationKey = safeMediaValue(call.getString("radioStationKey", ""), "");
        radioStateUrl = safeMediaValue(call.getString("radioStateUrl", ""), "");
        presenceHeartbeatUrl = safeMediaValue(call.getString("presenceHeartbeatUrl", ""), "");
        String cacheKey = safeMediaValue(call.getString("loopCacheKey", ""), "");
        // The key is accepted only for kind track, with loopCacheAllowed true, in the form
        // zalvelio-track-id-tag. The id is 1 to 10 digits with no leading zero, and the tag is 1
        // to 32 letters, digits, dots, underscores or dashes. For example,
        // zalvelio-track-1234-v2.ogg passes, while zalvelio-track-0123-v2 does not.
        mediaLoopCacheAllowed =
            "track".equals(mediaKind) &&
            call.getBoolean("loopCacheAllowed", false) &&
            cacheKey.matches("zalvelio-track-[1-9][0-9]{0,9}-[A-Za-z0-9._-]{1,32}");
        // A rejected key is stored as empty, which loopCacheBytes and createPlayer treat as no
        // cache.
        mediaLoopCacheKey = mediaLoopCacheAllowed ? cacheKey : "";
        mediaContinuationExpected = call.getBoolean("continuationExpected", false);
    }

    // Only podcast and ad survive, compared case-sensitively after trimming. For example, "
    // Podcast " trims to Podcast, which does not match, so the kind becomes track.
    private String safeMediaKind(String value) {
        String kind = safeMediaValue(value, "track");
        return "podcast".equals(kind) || "ad".equals(kind) ? kind : "track";
    }

    private String safeMediaValue(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        return value.trim();
    }

    // The checks run in order: controls lock, readiness, then whether bit 5 of the available
    // command flags is set. Only after all three pass does this seek replace any pending one.
    private void seekFromCall(PluginCall call, int positionMs) {
        if (mediaControlsLocked) {
            call.reject("NF_NATIVE_CONTROLS_LOCKED", null, null);
            return;
        }
        if (player == null || !prepared) {
            call.reject("NF_NATIVE_PLAYER_NOT_READY", null, null);
            return;
        }
        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
        exoPlayer.verifyApplicationThread();
        if (!exoPlayer.availableCommands.flags.flags.get(5)) {
            call.reject(
                "NF_NATIVE_SEEK_UNAVAILABLE: Android player cannot seek this stream yet.",
                null,
                null
            );
            return;
        }
        // The older call is settled before the new one is stored, so its caller gets
        // NF_NATIVE_SEEK_SUPERSEDED instead of being dropped.
        rejectPendingSeek("NF_NATIVE_SEEK_SUPERSEDED", "A newer seek replaced this one.");
        pendingSeekCall = call;
        // The request id and generation are captured so the timeout can tell whether this exact
        // seek on this exact player is still pending.
        int requestId = ++seekRequestId;
        ExoPlayer activePlayer = player;
        long generation = playbackGeneration;
        status = "buffering";
        // Progress ticks stop during the seek; completePendingSeek restarts them if the player is
        // playing afterwards.
        stopProgressUpdates();
        notifyPlayerEvent("buffering", "", "", 0, 0);
        scheduleSeekTimeout(requestId, activePlayer, generation);
        // A seek that throws is rejected, announced as failed, and ends the player. By then
        // releasePlayer's own rejection finds no pending call.
        try {
            ((BasePlayer) player).seekTo(positionMs);
        } catch (RuntimeException error) {
            rejectPendingSeek(
                "NF_NATIVE_SEEK_FAILED",
                "Android ExoPlayer seek failed: " + error.getClass().getSimpleName()
            );
            notifyPlayerEvent(
                "failed",
                "NF_NATIVE_SEEK_FAILED",
                "Android ExoPlayer seek failed.",
                0,
                0
            );
            releasePlayer();
        }
    }

    // Pausing works even with no player: the status, the event and the resolution still happen,
    // and the end-transition wake lock is always released.
    private void pauseFromCall(PluginCall call) {
        if (mediaControlsLocked) {
            call.reject("NF_NATIVE_CONTROLS_LOCKED", null, null);
            return;
        }
        if (player != null) {
            ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
            exoPlayer.verifyApplicationThread();
            exoPlayer.updatePlayWhenReady(1, false);
        }
        stopProgressUpdates();
        releaseEndTransitionWakeLock();
        status = "paused";
        notifyPlayerEvent("paused", "", "", 0, 0);
        call.resolve(ok("paused"));
    }

    private void resumeFromCall(PluginCall call) {
        if (mediaControlsLocked) {
            call.reject("NF_NATIVE_CONTROLS_LOCKED", null, null);
            return;
        }
        if (player == null || !prepared) {
            call.reject("NF_NATIVE_PLAYER_NOT_READY", null, null);
            return;
        }
        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
        exoPlayer.verifyApplicationThread();
        exoPlayer.updatePlayWhenReady(1, true);
        status = "playing";
        notifyPlayerEvent("playing", "", "", 0, 0);
        startProgressUpdates();
        call.resolve(ok("playing"));
    }

    // With preserveTransitionWakeLock false, both the service and the wake lock are released; with
    // true, neither is. releasePlayer leaves the status idle, and this then overrides it with
    // stopped.
    private void stopFromCall(boolean preserveTransitionWakeLock, PluginCall call) {
        releasePlayer(!preserveTransitionWakeLock, !preserveTransitionWakeLock);
        status = "stopped";
        call.resolve(ok("stopped"));
    }

    // Turning continuation off drops any held wake lock at once; turning it on only affects the
    // next acquireEndTransitionWakeLock.
    private void setContinuationExpectedFromCall(boolean continuationExpected, PluginCall call) {
        mediaContinuationExpected = continuationExpected;
        if (!continuationExpected) releaseEndTransitionWakeLock();
        JSObject result = snapshot();
        result.put("continuationExpected", mediaContinuationExpected);
        call.resolve(result);
    }

    // The playback surface is refreshed so the notification shows the new lock state right away.
    private void setControlsLockedFromCall(boolean controlsLocked, PluginCall call) {
        mediaControlsLocked = controlsLocked;
        updatePlaybackSurface();
        JSObject result = snapshot();
        result.put("controlsLocked", mediaControlsLocked);
        call.resolve(result);
    }

    private void durationFromCall(PluginCall call) {
        JSObject result = new JSObject();
        result.put("durationMs", durationMs());
        call.resolve(result);
    }

    private void positionFromCall(PluginCall call) {
        JSObject result = new JSObject();
        result.put("positionMs", positionMs());
        call.resolve(result);
    }

    private void stateFromCall(PluginCall call) {
        call.resolve(snapshot());
    }

    private void isPlayingFromCall(PluginCall call) {
        JSObject result = new JSObject();
        result.put("isPlaying", isPlayerPlaying());
        call.resolve(result);
    }

    // Commands are posted to the UI thread as a CommandOrHeartbeatTask. With no activity, the
    // command is dropped.
    private void handleMediaCommand(String command) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new CommandOrHeartbeatTask(this, command, 22));
    }

    // Locked controls drop every command, and next or previous are dropped when skipping is off.
    // Here only pause with a player, play with a prepared, unended player while skipping is on,
    // and stop are handled. Everything else goes to the web layer as a command event with the
    // current position.
    private void sendMediaCommand(String command) {
        if (mediaControlsLocked || (
            ("next".equals(command) || "previous".equals(command)) && !mediaAllowSkip
        )) {
            return;
        }
        if ("pause".equals(command) && player != null) {
            ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
            exoPlayer.verifyApplicationThread();
            exoPlayer.updatePlayWhenReady(1, false);
            status = "paused";
            stopProgressUpdates();
            notifyPlayerEvent("paused", "", "", 0, 0);
            return;
        }
        if (
            "play".equals(command) &&
            mediaAllowSkip &&
            player != null &&
            prepared &&
            !"ended".equals(status)
        ) {
            ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
            exoPlayer.verifyApplicationThread();
            exoPlayer.updatePlayWhenReady(1, true);
            status = "playing";
            startProgressUpdates();
            notifyPlayerEvent("playing", "", "", 0, 0);
            return;
        }
        // releasePlayer(false) does not stop the service itself, but the stopped event sent below
        // does.
        if ("stop".equals(command)) {
            releasePlayer(false);
            status = "stopped";
            notifyPlayerEvent("stopped", "", "", 0, 0);
            return;
        }
        JSObject event = new JSObject();
        event.put("event", "command");
        event.put("command", command);
        event.put("positionMs", positionMs());
        event.put("durationMs", durationMs());
        event.put("bufferedMs", bufferedMs());
        event.put("isPlaying", isPlayerPlaying());
        putMediaDetails(event);
        notifyListeners("zalvelioNativePlayerEvent", event);
    }

    // Every event carries the live position, duration, buffer and media details. Failed, stopped
    // and idle stop the playback service, progress events skip the notification refresh, and all
    // other events refresh it.
    private void notifyPlayerEvent(
        String event,
        String code,
        String message,
        int what,
        int extra
    ) {
        JSObject payload = new JSObject();
        payload.put("event", event);
        payload.put("code", code);
        payload.put("message", message);
        payload.put("what", what);
        payload.put("extra", extra);
        payload.put("positionMs", positionMs());
        payload.put("durationMs", durationMs());
        payload.put("bufferedMs", bufferedMs());
        payload.put("isPlaying", isPlayerPlaying());
        putMediaDetails(payload);
        notifyListeners("zalvelioNativePlayerEvent", payload);
        if ("failed".equals(event) || "stopped".equals(event) || "idle".equals(event)) {
            ZalvelioPlaybackService.stop(getContext());
        } else if (!"progress".equals(event)) {
            updatePlaybackSurface();
        }
    }

    // Forms the base of every successful result, so callers see the status and the backend name
    // alongside the call's own fields.
    private JSObject snapshot() {
        JSObject result = new JSObject();
        result.put("ok", true);
        result.put("status", status);
        result.put("positionMs", positionMs());
        result.put("durationMs", durationMs());
        result.put("bufferedMs", bufferedMs());
        result.put("isPlaying", isPlayerPlaying());
        result.put("backend", BACKEND);
        putMediaDetails(result);
        return result;
    }

    // loopCacheEnabled reports the flag after any cache failure in createPlayer has cleared it.
    private void putMediaDetails(JSObject result) {
        result.put("sourceId", mediaSourceId);
        result.put("mediaKind", mediaKind);
        result.put("controlsLocked", mediaControlsLocked);
        result.put("visualizerMotionSupported", !isX86EmulatorRuntime());
        result.put("loopCacheEnabled", mediaLoopCacheAllowed);
        result.put("loopCacheBytes", loopCacheBytes());
        result.put("continuationExpected", mediaContinuationExpected);
    }

    // True when any supported ABI starts with x86 in any letter case. This turns off
    // visualizerMotionSupported and skips every service update.
    private boolean isX86EmulatorRuntime() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.toLowerCase(Locale.ROOT).startsWith("x86")) return true;
        }
        return false;
    }

    // snapshot already holds ok and backend; the new entry is state, which names the outcome of
    // the action.
    private JSObject ok(String state) {
        JSObject result = snapshot();
        result.put("ok", true);
        result.put("state", state);
        result.put("backend", BACKEND);
        return result;
    }

    // Any earlier ticker is removed first, so repeated starts do not stack tickers. The new one is
    // bound to the current player and generation and first fires after 1000 ms.
    private void startProgressUpdates() {
        stopProgressUpdates();
        ExoPlayer activePlayer = player;
        long generation = playbackGeneration;
        progressRunnable = new ProgressTicker(this, activePlayer, generation);
        progressHandler.postDelayed(progressRunnable, 1000);
    }

    private void stopProgressUpdates() {
        if (progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    // Identity and generation must both match, so a ticker, timeout or listener from an older
    // session sees false.
    private boolean isCurrentPlayback(ExoPlayer candidate, long generation) {
        return player == candidate && playbackGeneration == generation;
    }

    // When it fires, the timeout checks that the same player, generation and request id are
    // current and a seek is still pending; any mismatch means the seek already settled or was
    // replaced, so it does nothing. Otherwise it rejects the seek, announces failed and releases
    // the player.
    private void scheduleSeekTimeout(
        int requestId,
        ExoPlayer activePlayer,
        long generation
    ) {
        clearSeekTimeout();
        seekTimeoutRunnable = () -> {
            if (
                !isCurrentPlayback(activePlayer, generation) ||
                pendingSeekCall == null ||
                requestId != seekRequestId
            ) {
                return;
            }
            rejectPendingSeek(
                "NF_NATIVE_SEEK_TIMEOUT",
                "Android seek did not finish safely."
            );
            notifyPlayerEvent(
                "failed",
                "NF_NATIVE_SEEK_TIMEOUT",
                "Android seek did not finish safely.",
                0,
                0
            );
            releasePlayer();
        };
        progressHandler.postDelayed(seekTimeoutRunnable, SEEK_TIMEOUT_MS);
    }

    private void clearSeekTimeout() {
        if (seekTimeoutRunnable != null) {
            progressHandler.removeCallbacks(seekTimeoutRunnable);
            seekTimeoutRunnable = null;
        }
    }

    // Both the status and the progress ticks follow whether the player is actually playing after
    // the seek. With no pending seek, only the timeout is cleared.
    private void completePendingSeek() {
        clearSeekTimeout();
        if (pendingSeekCall == null) return;
        status = isPlayerPlaying() ? "playing" : "paused";
        if (isPlayerPlaying()) {
            startProgressUpdates();
        } else {
            stopProgressUpdates();
        }
        notifyPlayerEvent("seeked", "", "", 0, 0);
        resolvePendingSeek("seeked");
    }

    // The field is cleared before the call is settled, so each seek call is settled at most once.
    private void resolvePendingSeek(String state) {
        clearSeekTimeout();
        PluginCall seekCall = pendingSeekCall;
        if (seekCall == null) return;
        pendingSeekCall = null;
        seekCall.resolve(ok(state));
    }

    // The rejection text is the code, a colon, then the message, for example
    // NF_NATIVE_SEEK_TIMEOUT: Android seek did not finish safely.
    private void rejectPendingSeek(String code, String message) {
        clearSeekTimeout();
        PluginCall seekCall = pendingSeekCall;
        if (seekCall == null) return;
        pendingSeekCall = null;
        seekCall.reject(code + ": " + message, null, null);
    }

    // Does nothing unless continuation is expected. The lock is created once and not
    // reference-counted, and a held lock is released and re-acquired so each call restarts the
    // 45-second timeout.
    private synchronized void acquireEndTransitionWakeLock() {
        if (!mediaContinuationExpected) return;
        try {
            if (endTransitionWakeLock == null) {
                PowerManager powerManager = getContext().getSystemService(PowerManager.class);
                if (powerManager == null) return;
                endTransitionWakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    getContext().getPackageName() + ":playback-end-transition"
                );
                endTransitionWakeLock.setReferenceCounted(false);
            }
            if (endTransitionWakeLock.isHeld()) endTransitionWakeLock.release();
            endTransitionWakeLock.acquire(END_TRANSITION_WAKE_LOCK_TIMEOUT_MS);
        } catch (RuntimeException ignored) {
            // The wake lock is best effort.
        }
    }

    // The lock object is kept for reuse; only its hold is dropped.
    private synchronized void releaseEndTransitionWakeLock() {
        if (endTransitionWakeLock == null) return;
        try {
            if (endTransitionWakeLock.isHeld()) endTransitionWakeLock.release();
        } catch (RuntimeException ignored) {
            // The wake lock is best effort.
        }
    }

    // The cache is built lazily on first use, under the instance lock, in zalvelio-loop-audio-v1
    // inside the app cache dir. One instance serves every item until releaseLoopCache runs.
    private synchronized SimpleCache loopCache() {
        if (loopCache == null) {
            File cacheDirectory = new File(getContext().getCacheDir(), "zalvelio-loop-audio-v1");
            loopCacheDatabaseProvider = new StandaloneDatabaseProvider(
                getContext().getApplicationContext(),
                "exoplayer_internal.db",
                null,
                1
            );
            // The evictor drops the least recently used spans once the total passes 268,435,456
            // bytes.
            loopCache = new SimpleCache(
                cacheDirectory,
                new LeastRecentlyUsedCacheEvictor(LOOP_CACHE_MAX_BYTES),
                loopCacheDatabaseProvider
            );
        }
        return loopCache;
    }

    // Sums the cached span lengths for the current key, counting negative lengths as 0; spans of
    // 1,048,576 and 524,288 bytes give 1,572,864. Returns 0 before the cache exists or when no key
    // is set.
    private long loopCacheBytes() {
        if (loopCache == null || mediaLoopCacheKey.isEmpty()) return 0L;
        try {
            long bytes = 0L;
            for (CacheSpan span : loopCache.getCachedSpans(mediaLoopCacheKey)) {
                bytes += Math.max(0L, span.length);
            }
            return bytes;
        } catch (RuntimeException error) {
            return 0L;
        }
    }

    // The fields are nulled even if release throws, so the next loopCache() builds a new instance.
    private synchronized void releaseLoopCache() {
        if (loopCache != null) {
            try {
                loopCache.release();
            } catch (RuntimeException ignored) {
                // Cache cleanup is best effort.
            }
        }
        loopCache = null;
        loopCacheDatabaseProvider = null;
    }

    private void logLoopCacheState(String state) {
        // Intentionally a no-op.
    }

    // Skipped when there is no player, when the status is idle, stopped or failed, and on x86
    // ABIs. The duration shown is the larger of the declared and the player's value, so a declared
    // 180,000 ms beats a player reporting 0.
    private void updatePlaybackSurface() {
        if (
            player == null ||
            "idle".equals(status) ||
            "stopped".equals(status) ||
            "failed".equals(status)
        ) {
            return;
        }
        if (isX86EmulatorRuntime()) return;
        ZalvelioPlaybackService.update(
            getContext(),
            mediaTitle,
            mediaArtist,
            mediaAlbum,
            mediaArtworkUrl,
            status,
            Math.max(mediaDurationMs, durationMs()),
            positionMs(),
            mediaAllowSkip,
            mediaControlsLocked,
            radioStationKey,
            radioStateUrl,
            presenceHeartbeatUrl
        );
    }

    private boolean isPlayerPlaying() {
        if (player == null) return false;
        try {
            return ((BasePlayer) player).isPlaying();
        } catch (RuntimeException error) {
            return false;
        }
    }

    // Negative positions read as 0, and so does any RuntimeException from the player.
    private int positionMs() {
        if (player == null) return 0;
        try {
            long value = Math.max(0L, ((ExoPlayerImpl) player).getCurrentPosition());
            return (int) value;
        } catch (RuntimeException error) {
            return 0;
        }
    }

    // A value equal to Long.MIN_VALUE + 1, or not above zero, reads as 0. Larger values are capped
    // at Integer.MAX_VALUE, 2,147,483,647 ms.
    private int durationMs() {
        if (player == null) return 0;
        try {
            long value = ((ExoPlayerImpl) player).getDuration();
            if (value == -9_223_372_036_854_775_807L || value <= 0) return 0;
            return (int) Math.min(Integer.MAX_VALUE, value);
        } catch (RuntimeException error) {
            return 0;
        }
    }

    // Uses the same clamping as durationMs, applied to the buffered position.
    private int bufferedMs() {
        if (player == null) return 0;
        try {
            long value = ((ExoPlayerImpl) player).getBufferedPosition();
            if (value == -9_223_372_036_854_775_807L || value <= 0) return 0;
            return (int) Math.min(Integer.MAX_VALUE, value);
        } catch (RuntimeException error) {
            return 0;
        }
    }

    // The no-argument and one-argument forms default to stopping the service and releasing the
    // wake lock.
    private void releasePlayer() {
        releasePlayer(true);
    }

    private void releasePlayer(boolean stopsPlaybackSurface) {
        releasePlayer(stopsPlaybackSurface, true);
    }

    // First the pending seek is settled and the timers stop. The player is then detached and the
    // generation bumped before release, so any late callback from the old player fails
    // isCurrentPlayback.
    private void releasePlayer(
        boolean stopsPlaybackSurface,
        boolean releasesTransitionWakeLock
    ) {
        rejectPendingSeek(
            "NF_NATIVE_SEEK_CANCELLED",
            "Playback stopped before seek completed."
        );
        stopProgressUpdates();
        clearSeekTimeout();
        if (releasesTransitionWakeLock) releaseEndTransitionWakeLock();
        ExoPlayer oldPlayer = player;
        player = null;
        prepared = false;
        playbackGeneration += 1;
        if (oldPlayer != null) {
            try {
                ((ExoPlayerImpl) oldPlayer).release();
            } catch (RuntimeException ignored) {
                // Releasing the old player is best effort.
            }
        }
        // A stopped status survives release; any other status becomes idle.
        if (!"stopped".equals(status)) status = "idle";
        if (stopsPlaybackSurface) ZalvelioPlaybackService.stop(getContext());
    }

    // Entry points used by the playback helper classes.

    public static boolean isPlaying(ZalvelioNativePlayerPlugin plugin) {
        // These static methods let app.playback helpers reach private state and behaviour; they
        // add no checks of their own.
        return plugin.isPlayerPlaying();
    }

    // logLoopCacheState does nothing, so this call has no effect.
    public static void logLoopCacheReady(ZalvelioNativePlayerPlugin plugin) {
        plugin.logLoopCacheState("ready");
    }

    // extra is always 0 for events raised this way.
    public static void emitStateEvent(
        ZalvelioNativePlayerPlugin plugin,
        String event,
        String code,
        String message,
        int what
    ) {
        plugin.notifyPlayerEvent(event, code, message, what, 0);
    }

    public static JSObject buildStateResult(ZalvelioNativePlayerPlugin plugin, String state) {
        return plugin.ok(state);
    }

    public static void accessRejectPendingSeek(ZalvelioNativePlayerPlugin plugin, String code, String message) {
        plugin.rejectPendingSeek(code, message);
    }

    public static void accessReleaseEndTransitionWakeLock(ZalvelioNativePlayerPlugin plugin) {
        plugin.releaseEndTransitionWakeLock();
    }

    public static void releaseAfterFailure(ZalvelioNativePlayerPlugin plugin) {
        plugin.releasePlayer();
    }

    public static void startProgress(ZalvelioNativePlayerPlugin plugin) {
        plugin.startProgressUpdates();
    }

    public static void stopProgress(ZalvelioNativePlayerPlugin plugin) {
        plugin.stopProgressUpdates();
    }

    public static void accessHandleMediaCommand(ZalvelioNativePlayerPlugin plugin, String command) {
        plugin.handleMediaCommand(command);
    }

    public static void stopPlayback(ZalvelioNativePlayerPlugin plugin, boolean preserveTransitionWakeLock, PluginCall call) {
        plugin.stopFromCall(preserveTransitionWakeLock, call);
    }

    public static void pausePlayback(ZalvelioNativePlayerPlugin plugin, PluginCall call) {
        plugin.pauseFromCall(call);
    }

    public static void resumePlayback(ZalvelioNativePlayerPlugin plugin, PluginCall call) {
        plugin.resumeFromCall(call);
    }

    public static void reportPlaying(ZalvelioNativePlayerPlugin plugin, PluginCall call) {
        plugin.isPlayingFromCall(call);
    }

    public static void setControlsLockedResult(ZalvelioNativePlayerPlugin plugin, boolean controlsLocked, PluginCall call) {
        plugin.setControlsLockedFromCall(controlsLocked, call);
    }

    public static void accessSendMediaCommand(ZalvelioNativePlayerPlugin plugin, String command) {
        plugin.sendMediaCommand(command);
    }

    public static void playFromCall(ZalvelioNativePlayerPlugin plugin, PluginCall call, String url, int positionMs) {
        plugin.playFromCall(call, url, positionMs);
    }

    public static void prepareFromCall(ZalvelioNativePlayerPlugin plugin, PluginCall call, String url, int positionMs) {
        plugin.prepareFromCall(call, url, positionMs);
    }

    public static void reportDuration(ZalvelioNativePlayerPlugin plugin, PluginCall call) {
        plugin.durationFromCall(call);
    }

    public static void reportPosition(ZalvelioNativePlayerPlugin plugin, PluginCall call) {
        plugin.positionFromCall(call);
    }

    public static void setContinuationResult(
        ZalvelioNativePlayerPlugin plugin,
        boolean continuationExpected,
        PluginCall call
    ) {
        plugin.setContinuationExpectedFromCall(continuationExpected, call);
    }

    public static void accessSeekFromCall(ZalvelioNativePlayerPlugin plugin, PluginCall call, int positionMs) {
        plugin.seekFromCall(call, positionMs);
    }

    public static void reportState(ZalvelioNativePlayerPlugin plugin, PluginCall call) {
        plugin.stateFromCall(call);
    }

    public static PluginCall getPendingSeek(ZalvelioNativePlayerPlugin plugin) {
        // The pending call is returned without clearing the field. Settle it through
        // accessRejectPendingSeek or applyPendingSeek so the field is cleared.
        return plugin.pendingSeekCall;
    }

    public static boolean hasActiveTrack(ZalvelioNativePlayerPlugin plugin) {
        return plugin.prepared;
    }

    public static Handler getMainHandler(ZalvelioNativePlayerPlugin plugin) {
        return plugin.progressHandler;
    }

    public static String getPlaybackState(ZalvelioNativePlayerPlugin plugin) {
        return plugin.status;
    }

    // Only helpers mark the player ready; nothing in this class sets prepared to true.
    public static void markReady(ZalvelioNativePlayerPlugin plugin) {
        plugin.prepared = true;
    }

    // Sets the status without sending an event or refreshing the notification.
    public static void setPlaybackState(ZalvelioNativePlayerPlugin plugin, String status) {
        plugin.status = status;
    }

    public static void acquireEndTransitionWakeLock(ZalvelioNativePlayerPlugin plugin) {
        plugin.acquireEndTransitionWakeLock();
    }

    public static void applyPendingSeek(ZalvelioNativePlayerPlugin plugin) {
        plugin.completePendingSeek();
    }

    // The plugin argument is unused; the warning is written under LOG_TAG.
    public static void logPlaybackError(ZalvelioNativePlayerPlugin plugin, String code, String message) {
        Log.w(LOG_TAG, code + ": " + message);
    }

    public static void updatePlaybackService(ZalvelioNativePlayerPlugin plugin) {
        plugin.updatePlaybackSurface();
    }

    // Helpers use this to discard callbacks from a player that has been replaced or released.
    public static boolean isCurrentSession(ZalvelioNativePlayerPlugin plugin, ExoPlayer candidate, long generation) {
        return plugin.isCurrentPlayback(candidate, generation);
    }
}
