/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, the source of the device's
 * messaging registration token. There is no push server here, so the token is generated on the
 * device: a random UUID-based string made on first use and kept in the app's SharedPreferences
 * (file PREFS_NAME, key KEY_TOKEN), so it stays the same for as long as the app is installed.
 * The callers give no Context, so the application is taken from the running process; if none can
 * be found the token is only kept for the life of the process.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    public static final String PREFS_NAME = "instance_id";
    public static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    @NonNull
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * A task that succeeds with the install's token; its listeners run later on the main thread.
     */
    @NonNull
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        try {
            source.setResult(new InstanceIdResult(obtainToken()));
        } catch (RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private synchronized String obtainToken() {
        if (token != null) {
            return token;
        }
        Application app = currentApplication();
        SharedPreferences prefs = app == null
                ? null : app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            token = prefs.getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
                    + ":" + UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }

    /**
     * The process's Application through android.app.ActivityThread.currentApplication(), or null.
     */
    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (Exception e) {
            return null;
        }
    }
}
