/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, the service that
 * push messages and new tokens are delivered to. There is no push server here. A message is
 * delivered by starting the service with an Intent whose action is ACTION_MESSAGING_EVENT: each
 * String extra becomes a data entry, except EXTRA_FROM, which becomes the sender; the message is
 * passed to onMessageReceived on the thread that runs onStartCommand. A run may also call
 * onMessageReceived(new RemoteMessage(data)) on a created service directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_FROM = "from";

    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String from = null;
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (!(value instanceof String)) {
                        continue;
                    }
                    if (EXTRA_FROM.equals(key)) {
                        from = (String) value;
                    } else {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(from, data, null));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
