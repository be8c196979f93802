/*
 * Stand-in for com.facebook.login.LoginManager (the Facebook SDK's login cannot run here).
 * logInWithReadPermissions starts, for result with request code REQUEST_CODE (64206), an intent
 * with action ACTION_LOGIN. No activity answers it here: a run supplies the result, which the app
 * passes on to CallbackManager.onActivityResult, reaching the FacebookCallback registered with
 * registerCallback:
 * - RESULT_OK with a non-empty EXTRA_ACCESS_TOKEN (String): onSuccess(LoginResult) with that token;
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

import java.util.Collection;

public class LoginManager {

    /** Action of the login intent. */
    public static final String ACTION_LOGIN = "standin.FACEBOOK_LOGIN";
    /** In the result intent: the access token (String) the app sends to its server. */
    public static final String EXTRA_ACCESS_TOKEN = "standin.facebook.ACCESS_TOKEN";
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
        fragment.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
