// Stand-in for Media3's ExoPlayer interface and its Builder: the media-source-factory supplier, wake
// mode, handling of audio becoming noisy, and whether build was called.
package androidx.media3.exoplayer;

import android.content.Context;

import com.google.common.base.Supplier;

public interface ExoPlayer {
    final class Builder {
        public Supplier<?> mediaSourceFactorySupplier;
        public int wakeMode;
        public boolean handleAudioBecomingNoisy;
        public boolean buildCalled;

        /**
         * No build() here; Media3's build() makes the player.
         */
        public Builder(Context context) {}
    }
}
