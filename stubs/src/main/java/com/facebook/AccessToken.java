/*
 * Stand-in for com.facebook.AccessToken (the Facebook SDK's login cannot run here): the access token
 * a login returned, as the run supplied it in the result intent.
 */
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
