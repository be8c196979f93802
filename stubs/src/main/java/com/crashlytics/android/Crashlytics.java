/*
 * Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics).
 * The crash-reporting service is not available here, so the kit accepts its settings and reports
 * nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private Crashlytics() {
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
