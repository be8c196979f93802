/*
 * Represents a failed Retrofit call as one unchecked exception tagged with a Kind, and three
 * factories build it. HTTP errors keep the URL, the response and the Retrofit instance, and they
 * take their message from the error body read as EnvelopeObj. Network and unexpected errors keep
 * only the cause and its message.
 */
package pt.gov.garlanix.mobile.android.data.api

import java.io.IOException

import okhttp3.ResponseBody

import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj

import retrofit2.Response
import retrofit2.Retrofit

class RetrofitException(val url: String?, message: String?, exception: Throwable?,
                        val response: Response<*>?, val kind: Kind?, val retrofit: Retrofit?)
    : RuntimeException(message, exception) {

    enum class Kind {
        NETWORK,
        HTTP,
        UNEXPECTED
    }

    companion object {

        fun httpError(url: String, response: Response<*>, retrofit: Retrofit): RetrofitException {
            //we will try to extract the error from the body if any; a body in another format,
            //such as a plain text or markup error page, gives no message
            val msg = try {
                // The body is read with the converter registered on this Retrofit instance; a
                // missing body or a null msg leaves the message null.
                EnvelopeObj::class.java.getErrorBodyAs(response.errorBody(), retrofit)?.msg
            } catch (e: Exception) {
                null
            }

            return RetrofitException(url, msg, null, response,
                    Kind.HTTP, retrofit)
        }

        fun networkError(exception: IOException): RetrofitException {
            return RetrofitException(null, exception.message, exception,
                    null, Kind.NETWORK, null)
        }

        fun unexpectedError(exception: Throwable): RetrofitException {
            return RetrofitException(null, exception.message, exception,
                    null, Kind.UNEXPECTED, null)
        }

        /**
         * Asks Retrofit for the first converter that can read this class; the empty annotation
         * array gives no annotations to guide that choice.
         */
        private fun <T> Class<T>.getErrorBodyAs(body: ResponseBody?, retrofit: Retrofit): T? {
            return when (body) {
                null -> null
                else -> retrofit.responseBodyConverter<T>(this, arrayOf()).convert(body)
            }
        }
    }
}
