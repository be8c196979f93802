/*
 * Stand-in for com.facebook.login.LoginManager (the Facebook SDK's login cannot run here).
 * logInWithReadPermissions starts, for result with request code REQUEST_CODE (64206), an intent
 * with action ACTION_LOGIN and the permissions under EXTRA_PERMISSIONS (ArrayList<String>). No
 * activity answers it here: a run supplies the result, which the app passes on to
 * CallbackManager.onActivityResult, reaching the FacebookCallback registered with
 * registerCallback:
 * - RESULT_OK with a non-empty EXTRA_ACCESS_TOKEN (String): onSuccess(LoginResult) with that token;
 * - RESULT_OK with EXTRA_ERROR (String message) and no token: onError(FacebookException);
 * - anything else (RESULT_CANCELED, no intent, no token): onCancel().
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Action of the login intent. */
    public static final String ACTION_LOGIN = "standin.FACEBOOK_LOGIN";
    /** In the login intent: the requested read permissions (ArrayList of String). */
    public static final String EXTRA_PERMISSIONS = "standin.facebook.PERMISSIONS";
    /** In the result intent: the access token (String) the app sends to its server. */
    public static final String EXTRA_ACCESS_TOKEN = "standin.facebook.ACCESS_TOKEN";
    /** In the result intent: an error message (String) instead of a token. */
    public static final String EXTRA_ERROR = "standin.facebook.ERROR";
    /** Request code of the login intent (fits the 16 bits a support Fragment allows). */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    LoginManager() {
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(permissions), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else if (resultCode == Activity.RESULT_OK && error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    private static Intent loginIntent(Collection<String> permissions) {
        return new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }
}
