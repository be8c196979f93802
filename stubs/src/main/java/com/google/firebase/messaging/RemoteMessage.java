/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: one push message, i.e. its
 * sender, its data payload and an optional notification part. There is no push server here, so a
 * run builds messages with the public constructors and hands them to the service (see
 * FirebaseMessagingService).
 */
package com.google.firebase.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(@Nullable String from, @NonNull Map<String, String> data,
                         @Nullable Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** A data-only message with no sender. */
    public RemoteMessage(@NonNull Map<String, String> data) {
        this(null, data, null);
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @NonNull
    public Map<String, String> getData() {
        return data;
    }

    @Nullable
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {

        private final String body;

        public Notification(@Nullable String body) {
            this.body = body;
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }
}
