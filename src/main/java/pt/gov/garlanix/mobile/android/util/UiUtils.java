/*
 * View helpers shared by activities and fragments.
 */
package pt.gov.garlanix.mobile.android.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Hides the soft keyboard shown for the window the view belongs to. Does nothing when the
     * context or the view is missing.
     */
    public static void hideKeyboard(@Nullable Context context, @Nullable View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
