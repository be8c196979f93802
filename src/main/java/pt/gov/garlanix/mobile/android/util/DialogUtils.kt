/*
 * Shows an AlertDialog with a title and a message. Each button is added only when its label is
 * non-empty and its listener is non-null. The short overload gives a single OK button that only
 * dismisses the dialog.
 */
package pt.gov.garlanix.mobile.android.util

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import pt.gov.garlanix.mobile.android.R

fun showDialog(
    context: Context,
    title: String,
    message: String,
    positiveText: String?,
    positiveListener: DialogInterface.OnClickListener?,
    negativeText: String?,
    negativeListener: DialogInterface.OnClickListener?
) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .also {
            // A label with a null listener, or a listener with an empty label, adds no button; if
            // neither pair qualifies, the dialog has no buttons at all.
            if (!positiveText.isNullOrEmpty() && positiveListener != null) {
                it.setPositiveButton(positiveText, positiveListener)
            }
            if (!negativeText.isNullOrEmpty() && negativeListener != null) {
                it.setNegativeButton(negativeText, negativeListener)
            }
        }
        .create().show()
}

fun showDialog(context: Context, title: String, message: String) {
    // The negative label and listener are passed as null, so the check above leaves only the OK
    // button.
    showDialog(
        context, title, message,
        positiveText = context.getString(R.string.app_ok),
        positiveListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
        negativeText = null,
        negativeListener = null
    )
}
