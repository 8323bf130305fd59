package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's access token (a sign-in service): there is no current token
 * until a run's or a test's own call sets one; a token carries the user it was made for.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    private final String userName;
    private final Date expires;

    public AccessToken(String userId, String userName, Date expires) {
        this.userId = userId;
        this.userName = userName;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
