/*
 * Wraps RxJava2 call adapters so that errors from Retrofit calls returning Single reach
 * subscribers as RetrofitException. get asks an inner factory for an adapter, and that factory
 * subscribes calls on the io scheduler. When an adapter exists, it is wrapped, and adapt adds
 * onErrorResumeNext. That maps HttpException, IOException and any other Throwable to the HTTP,
 * NETWORK and UNEXPECTED kinds.
 */
package pt.gov.garlanix.mobile.android.data.api

import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RxErrorHandlingCallAdapterFactory: CallAdapter.Factory() {

    /**
     * Built on the first adapter lookup; createWithScheduler makes each adapted call subscribe on
     * Schedulers.io().
     */
    private val original: RxJava2CallAdapterFactory by lazy {
        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
    }

    override fun get(returnType: Type, annotations: Array<out Annotation>,
                     retrofit: Retrofit): CallAdapter<*, *>? {

        val adapter = original.get(returnType, annotations, retrofit) as? CallAdapter<Any, *>
        return when (adapter) {
            // When the inner factory has no adapter for this return type, its answer is passed
            // through unchanged, so Retrofit can move on to its next registered factory.
            null -> original.get(returnType, annotations, retrofit)
            else -> RxCallAdapterWrapper(retrofit, adapter)
        }
    }

    private class RxCallAdapterWrapper<R>(
            val retrofit: Retrofit,
            val wrappedCallAdapter: CallAdapter<R, *>): CallAdapter<R, Single<R>> {

        override fun responseType(): Type {
            return wrappedCallAdapter.responseType()
        }

        override fun adapt(call: Call<R>): Single<R> {
            // The error is replaced, not retried, so subscribers see one RetrofitException in
            // place of the original throwable.
            return (wrappedCallAdapter.adapt(call) as Single<R>).onErrorResumeNext(
                    Function { throwable ->
                        Single.error(asRetrofitException(throwable))
                    })
        }

        private fun asRetrofitException(throwable: Throwable): RetrofitException {
            // We had non-200 http error
            if (throwable is HttpException) {
                val response = throwable.response()
                // The URL comes from the request actually sent, as recorded in the raw OkHttp
                // response.
                return RetrofitException.httpError(response.raw().request().url().toString(),
                        response, retrofit)
            }

            // A network error happened
            if (throwable is IOException) {
                return RetrofitException.networkError(throwable)
            }

            // We don't know what happened. We need to simply convert to an unknown error
            return RetrofitException.unexpectedError(throwable)
        }
    }

    companion object {
        @JvmStatic
        fun create(): CallAdapter.Factory = RxErrorHandlingCallAdapterFactory()
    }

}
