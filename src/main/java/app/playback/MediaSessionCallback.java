/*
 * Translates media-session transport callbacks into string commands for the playback service it
 * was built with. Only stop is gated: it checks the service's control lock, and only when unlocked
 * does it also stop the playback surface.
 */
package app.playback;

import android.support.v4.media.session.MediaSessionCompat;

import com.zalvelio.app.ZalvelioPlaybackService;

/**
 * Maps media-session callbacks to string commands for the service. Callbacks onPause through
 * onSkipToPrevious forward unconditionally.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final ZalvelioPlaybackService service;

    public MediaSessionCallback(ZalvelioPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onPause() {
        ZalvelioPlaybackService.sendCommand(this.service, "pause");
    }

    @Override
    public final void onPlay() {
        ZalvelioPlaybackService.sendCommand(this.service, "play");
    }

    @Override
    public final void onSkipToNext() {
        ZalvelioPlaybackService.sendCommand(this.service, "next");
    }

    @Override
    public final void onSkipToPrevious() {
        ZalvelioPlaybackService.sendCommand(this.service, "previous");
    }

    @Override
    public final void onStop() {
        // A locked service ignores stop entirely, so neither the stop command nor the surface
        // teardown happens.
        if (ZalvelioPlaybackService.checkControlsLocked(service)) {
            return;
        }
        ZalvelioPlaybackService.sendCommand(service, "stop");
        // The lock is read again after the stop command, so the surface is torn down only if the
        // service is still unlocked at that point.
        if (ZalvelioPlaybackService.checkControlsLocked(service)) {
            return;
        }
        ZalvelioPlaybackService.stopPlaybackSurfaceFor(service);
    }
}
