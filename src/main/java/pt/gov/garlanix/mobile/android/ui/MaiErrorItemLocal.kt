/*
 * Returns a fixed message as the error description, ignoring the exception handed to the base
 * class.
 */
package pt.gov.garlanix.mobile.android.ui

import android.content.Context

class MaiErrorItemLocal(val message:String) : MaiErrorItem(exception = Exception()) {
    override fun getErrorDescription(context: Context): String {
        return message
    }
}
