package app.playback;

import com.zalvelio.app.ZalvelioPlaybackService;

/**
 * Mode 0 polls radio state. Any other mode sends presence heartbeats. Each reposts itself every 45
 * seconds.
 */
public final class PositionPoller implements Runnable {
    public final int mode;
    public final ZalvelioPlaybackService service;

    public PositionPoller(ZalvelioPlaybackService service, int type) {
        this.mode = type;
        this.service = service;
    }

    @Override
    public final void run() {
        int i = this.mode;
        ZalvelioPlaybackService zalvelioPlaybackService = this.service;
        switch (i) {
            case 0:
                String fingerprint = ZalvelioPlaybackService.getRadioStationKey(zalvelioPlaybackService);
                String radioStateUrl = ZalvelioPlaybackService.getRadioStateUrl(zalvelioPlaybackService);
                // Both the station key and the URL must be non-empty. Otherwise the radio
                // heartbeat is stopped and not rescheduled.
                if (!fingerprint.isEmpty() && !radioStateUrl.isEmpty()) {
                    // The request runs on the network executor. Only the rescheduling goes through
                    // the main handler.
                    ZalvelioPlaybackService.getNetworkExecutor(zalvelioPlaybackService).execute(new RadioStatePoll(this, radioStateUrl, fingerprint, 6));
                    ZalvelioPlaybackService.getMainHandler(zalvelioPlaybackService).postDelayed(this, 45000L);
                } else {
                    ZalvelioPlaybackService.stopRadioHeartbeatFor(zalvelioPlaybackService);
                }
                break;
            default:
                String heartbeatUrl = ZalvelioPlaybackService.getPresenceHeartbeatUrl(zalvelioPlaybackService);
                // An empty heartbeat URL ends the presence heartbeat instead of rescheduling.
                if (heartbeatUrl.isEmpty()) {
                    ZalvelioPlaybackService.stopPresenceHeartbeatFor(zalvelioPlaybackService);
                } else {
                    ZalvelioPlaybackService.getNetworkExecutor(zalvelioPlaybackService).execute(new CommandOrHeartbeatTask(this, heartbeatUrl, 23));
                    ZalvelioPlaybackService.getMainHandler(zalvelioPlaybackService).postDelayed(this, 45000L);
                }
                break;
        }
    }
}
