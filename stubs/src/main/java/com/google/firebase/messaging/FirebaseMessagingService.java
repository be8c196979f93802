/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, the service that
 * push messages and new tokens are delivered to. There is no push server here: a run calls
 * onMessageReceived(new RemoteMessage(data)) or onNewToken on a created service directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
