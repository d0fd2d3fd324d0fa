/*
 * Repeating heartbeat that, on each run, hands one network request to the service's network
 * executor and reposts itself on the main handler after 45 seconds. Mode 0 polls radio state for
 * the current station; any other mode sends a presence heartbeat. The loop stops itself through
 * the service once its inputs are empty.
 */
package app.playback;

import com.zalvelio.app.ZalvelioPlaybackService;

public final class PositionPoller implements Runnable {
    public final int mode;
    public final ZalvelioPlaybackService service;

    public PositionPoller(ZalvelioPlaybackService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                String stationKey = ZalvelioPlaybackService.getRadioStationKey(service);
                String radioStateUrl = ZalvelioPlaybackService.getRadioStateUrl(service);
                // Both the station key and the radio state URL must be non-empty; if either is
                // empty the radio heartbeat is stopped and nothing is reposted.
                if (!stationKey.isEmpty() && !radioStateUrl.isEmpty()) {
                    ZalvelioPlaybackService.getNetworkExecutor(service).execute(new RadioStatePoll(this, radioStateUrl, stationKey, 6));
                    ZalvelioPlaybackService.getMainHandler(service).postDelayed(this, 45000L);
                } else {
                    ZalvelioPlaybackService.stopRadioHeartbeatFor(service);
                }
                break;
            default:
                String heartbeatUrl = ZalvelioPlaybackService.getPresenceHeartbeatUrl(service);
                if (heartbeatUrl.isEmpty()) {
                    ZalvelioPlaybackService.stopPresenceHeartbeatFor(service);
                } else {
                    ZalvelioPlaybackService.getNetworkExecutor(service).execute(new CommandOrHeartbeatTask(this, heartbeatUrl, 23));
                    ZalvelioPlaybackService.getMainHandler(service).postDelayed(this, 45000L);
                }
                break;
        }
    }
}
