/*
 * Builds the poll URL from its fields and sends it synchronously on whatever thread runs it; the
 * response body is discarded.
 */
package app.playback;

import android.net.Uri;
import android.util.Log;

import com.zalvelio.app.ZalvelioPlaybackService;

import java.io.IOException;

/**
 * Mode 6 polls the radio state once: a GET of the radio state URL with the station key as query
 * parameter station_key, its response read and closed.
 */
public final class RadioStatePoll implements Runnable {
    public final int mode;
    public final Object owner;
    public final String url;
    public final String key;

    public RadioStatePoll(Object owner, String url, String key, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.url = url;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 6:
                // appendQueryParameter encodes the key and keeps any query already on the URL:
                // ".../radio/state" with "night-fm" becomes
                // ".../radio/state?station_key=night-fm".
                String pollUrl = Uri.parse(url).buildUpon().appendQueryParameter("station_key", key).build().toString();
                try {
                    ZalvelioPlaybackService.fetch("GET", pollUrl);
                } catch (IOException error) {
                    // Only the exception's class name is logged, and a failed poll is not retried
                    // here.
                    Log.w("ZalvelioPlayback", "Radio state poll failed: " + error.getClass().getSimpleName());
                }
                break;
        }
    }
}
