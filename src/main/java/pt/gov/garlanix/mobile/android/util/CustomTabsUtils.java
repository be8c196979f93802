/*
 * Opens web links inside the app as a Chrome Custom Tab when a browser that supports them is
 * installed, and otherwise hands the link to any app that can VIEW it.
 */
package pt.gov.garlanix.mobile.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import pt.gov.garlanix.mobile.android.R;
import timber.log.Timber;

public final class CustomTabsUtils {

    private CustomTabsUtils() {
    }

    /**
     * Opens the link. A link without a scheme is taken as http. An empty link, or one that no
     * installed app can open, is ignored.
     */
    public static void processLink(Context context, String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link.trim());
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + link.trim());
        }

        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setShowTitle(true)
                    .build();
            customTabsIntent.intent.setPackage(packageName);
            if (!(context instanceof Activity)) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                customTabsIntent.launchUrl(context, uri);
                return;
            } catch (ActivityNotFoundException e) {
                Timber.w(e, "No custom tab handler for %s", uri);
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app can open %s", uri);
        }
    }
}
