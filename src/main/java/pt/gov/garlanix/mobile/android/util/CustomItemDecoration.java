/*
 * Divider between the rows of a vertical RecyclerView list. The divider is the theme's
 * android:listDivider drawable; with no such drawable nothing is drawn and no space is added.
 */
package pt.gov.garlanix.mobile.android.util;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

public class CustomItemDecoration extends DividerItemDecoration {

    public CustomItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
