/*
 * Spinner adapter whose last item is a hint placeholder ("(Seleccione ...)"). getCount reports one
 * less than the adapter holds, so the drop-down never lists the placeholder, while
 * setSelection(getCount()) still shows it in the closed spinner as "nothing chosen". Callers must
 * add the placeholder after the real items.
 */
package pt.gov.garlanix.mobile.android.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class EmptyStateAdapter<T> extends ArrayAdapter<T> {

    public EmptyStateAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getCount() {
        return Math.max(0, super.getCount() - 1);
    }
}
