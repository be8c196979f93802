/*
 * Stand-in for the Fabric kit host (io.fabric.sdk.android.Fabric).
 * The crash-reporting service behind it is not available here, so starting the kits does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
        // Nothing to start: no crash reports are sent anywhere.
    }
}
