// Stand-in for MediaSessionCompat: only its Callback, reached from a framework MediaSession.Callback.
package android.support.v4.media.session;

import android.media.session.MediaSession;

public class MediaSessionCompat {
    public abstract static class Callback {
        /** The framework callback to set on a MediaSession; it hands each button on to this one. */
        public final MediaSession.Callback frameworkCallback = new MediaSession.Callback() {
            @Override
            public void onPause() {
                Callback.this.onPause();
            }

            @Override
            public void onPlay() {
                Callback.this.onPlay();
            }

            @Override
            public void onSkipToNext() {
                Callback.this.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                Callback.this.onSkipToPrevious();
            }

            @Override
            public void onStop() {
                Callback.this.onStop();
            }
        };

        public void onPause() {}

        public void onPlay() {}

        public void onSkipToNext() {}

        public void onSkipToPrevious() {}

        public void onStop() {}
    }
}
