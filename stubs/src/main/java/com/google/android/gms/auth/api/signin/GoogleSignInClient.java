/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In cannot run
 * here): makes the sign-in intent the app starts for result. The intent has action
 * GoogleSignIn.ACTION_SIGN_IN and, from the options, the extra GoogleSignIn.EXTRA_SERVER_CLIENT_ID
 * (when an id token was requested). No activity answers it here: a run supplies the result (see
 * GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        if (options.getServerClientId() != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        return intent;
    }
}
