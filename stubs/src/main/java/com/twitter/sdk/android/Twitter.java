package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for the Twitter Kit sign-in service, which is not served: nobody is signed in.
 */
public class Twitter {

    private static final SessionManager SESSION_MANAGER = new SessionManager();

    public static SessionManager getSessionManager() {
        return SESSION_MANAGER;
    }

    public static class SessionManager {
        public TwitterSession getActiveSession() {
            return null;
        }
    }
}
