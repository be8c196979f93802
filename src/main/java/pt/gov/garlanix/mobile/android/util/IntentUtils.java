/*
 * Intent helpers.
 */
package pt.gov.garlanix.mobile.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * True when at least one installed activity can handle the intent, so starting it will not
     * throw ActivityNotFoundException.
     */
    public static boolean hasHandler(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
