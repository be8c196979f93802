/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: one push message. There is
 * no push server here, so a run builds data-only messages with the public constructor and hands
 * them to the service (see FirebaseMessagingService); such a message has no sender and no
 * notification part.
 */
package com.google.firebase.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /** A data-only message with no sender. */
    public RemoteMessage(@NonNull Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    @Nullable
    public String getFrom() {
        return null;
    }

    @NonNull
    public Map<String, String> getData() {
        return data;
    }

    @Nullable
    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message. */
    public static class Notification {

        @Nullable
        public String getBody() {
            return null;
        }
    }
}
