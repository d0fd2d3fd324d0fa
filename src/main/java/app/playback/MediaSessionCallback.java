package app.playback;

import android.support.v4.media.session.l_2;

import com.zalvelio.app.ZalvelioPlaybackService;

/**
 * Maps media-session callbacks to string commands for the service. Callbacks b through e forward
 * unconditionally.
 */
public final class MediaSessionCallback extends l_2 {
    public final ZalvelioPlaybackService service;

    public MediaSessionCallback(ZalvelioPlaybackService service) {
        this.service = service;
    }

    @Override // android.support.v4.media.session.l_2
    public final void b() {
        ZalvelioPlaybackService.sendCommand(this.service, "pause");
    }

    @Override // android.support.v4.media.session.l_2
    public final void c() {
        ZalvelioPlaybackService.sendCommand(this.service, "play");
    }

    @Override // android.support.v4.media.session.l_2
    public final void d() {
        ZalvelioPlaybackService.sendCommand(this.service, "next");
    }

    @Override // android.support.v4.media.session.l_2
    public final void e() {
        ZalvelioPlaybackService.sendCommand(this.service, "previous");
    }

    @Override // android.support.v4.media.session.l_2
    public final void f() {
        // Stop is sent only when controls are unlocked. The lock is read again after sending, and
        // the surface is stopped only if it is still unlocked.
        ZalvelioPlaybackService zalvelioPlaybackService = this.service;
        if (ZalvelioPlaybackService.checkControlsLocked(zalvelioPlaybackService)) {
            return;
        }
        ZalvelioPlaybackService.sendCommand(zalvelioPlaybackService, "stop");
        if (ZalvelioPlaybackService.checkControlsLocked(zalvelioPlaybackService)) {
            return;
        }
        ZalvelioPlaybackService.stopPlaybackSurfaceFor(zalvelioPlaybackService);
    }
}
