package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session (see com.twitter.sdk.android.Twitter): never handed out.
 */
public class TwitterSession {

    private final String userName;

    public TwitterSession(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
