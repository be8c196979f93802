/*
 * Turns a caught Throwable into text for the user. Network failures get a fixed network message
 * and HTTP failures show the exception's own message. Anything else, including errors that are not
 * a RetrofitException, gets a general message.
 */
package pt.gov.garlanix.mobile.android.ui

import android.content.Context
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.RetrofitException

open class MaiErrorItem(val exception: Throwable) {
    open fun getErrorDescription(context: Context): String {
        val message: String? = when ((exception as? RetrofitException)?.kind) {
            RetrofitException.Kind.NETWORK -> {
                context.getString(R.string.common_error_network)
            }
            RetrofitException.Kind.HTTP -> {
                exception.message
            }
            else -> {
                context.getString(R.string.common_error_general)
            }
        }
        // An HTTP error whose message is null also lands here, so the result is never null.
        return when {
            message != null -> message
            else -> context.getString(R.string.common_error_general)
        }
    }
}
