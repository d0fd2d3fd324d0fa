package com.zalvelio.app;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does the system server's part for media sessions under Robolectric, which has none: a session's
 * transport controls reach that session's callback. Registered in robolectric.properties.
 */
public final class SessionRouting {
    private static final Map<MediaSession.Token, MediaSession> sessions = new ConcurrentHashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            sessions.put(session.getSessionToken(), session);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        @Implementation
        protected void play() {
            dispatch("dispatchPlay");
        }

        @Implementation
        protected void pause() {
            dispatch("dispatchPause");
        }

        @Implementation
        protected void stop() {
            dispatch("dispatchStop");
        }

        @Implementation
        protected void skipToNext() {
            dispatch("dispatchNext");
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch("dispatchPrevious");
        }

        private void dispatch(String method) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            MediaSession session = sessions.get(controller.getSessionToken());
            ReflectionHelpers.callInstanceMethod(
                session,
                method,
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, null)
            );
        }
    }
}
