package com.android.iman.api.model;

/**
 * Session tokens handed out at sign-in; xmppTokenSecret is the chat password.
 */
public class Oauth {
    /**
     * There is no constructor or setter, so these fields are set only by reflective parsing.
     */
    private String token;
    private String tokenSecret;
    private String xmppTokenSecret;

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getXmppTokenSecret() {
        return xmppTokenSecret;
    }
}
