/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In cannot run
 * here). The app starts GoogleSignInClient.getSignInIntent() (action ACTION_SIGN_IN) for result;
 * a run answers it with a result intent:
 * - signed in: EXTRA_ID_TOKEN (String, the id token the app sends to its server);
 * - cancelled: no intent, or an intent without EXTRA_ID_TOKEN (e.g. RESULT_CANCELED): the task
 *   fails with ApiException status SIGN_IN_CANCELLED (12501).
 * getSignedInAccountFromIntent returns an already completed Task.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {

    /** Action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "standin.GOOGLE_SIGN_IN";
    /** In the sign-in intent: the server client id given to requestIdToken. */
    public static final String EXTRA_SERVER_CLIENT_ID = "standin.google.SERVER_CLIENT_ID";
    /** In the result intent: the account's id token (String). */
    public static final String EXTRA_ID_TOKEN = "standin.google.ID_TOKEN";

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null || TextUtils.isEmpty(data.getStringExtra(EXTRA_ID_TOKEN))) {
            source.setException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        } else {
            source.setResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
        }
        return source.getTask();
    }
}
