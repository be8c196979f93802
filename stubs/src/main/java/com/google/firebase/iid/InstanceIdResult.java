/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: what getInstanceId() hands
 * out, here only the registration token.
 */
package com.google.firebase.iid;

import android.support.annotation.NonNull;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
