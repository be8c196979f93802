/*
 * Stand-in for the Crashlytics core kit (com.crashlytics.android.core.CrashlyticsCore).
 * No crash-reporting service is available here: the kit accepts its "disabled" setting and keeps
 * nothing.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
