// Stand-in for MediaSessionCompat.Callback: b pause, c play, d next, e previous, f stop, reached
// from a framework MediaSession.Callback.
package android.support.v4.media.session;

import android.media.session.MediaSession;

public abstract class l_2 {
    /** The framework callback to set on a MediaSession; it hands each button on to b..f. */
    public final MediaSession.Callback frameworkCallback = new MediaSession.Callback() {
        @Override
        public void onPause() {
            b();
        }

        @Override
        public void onPlay() {
            c();
        }

        @Override
        public void onSkipToNext() {
            d();
        }

        @Override
        public void onSkipToPrevious() {
            e();
        }

        @Override
        public void onStop() {
            f();
        }
    };

    public void b() {}

    public void c() {}

    public void d() {}

    public void e() {}

    public void f() {}
}
