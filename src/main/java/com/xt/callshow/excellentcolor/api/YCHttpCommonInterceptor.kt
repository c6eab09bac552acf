package com.xt.callshow.excellentcolor.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common parameters (brand, reqtime, reqAppSource, appver, reqimei, channel) to
 * every request as headers.
 */
class YCHttpCommonInterceptor(private val headParams: Map<String, Any>?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headParams?.forEach { (key, value) -> builder.header(key, value.toString()) }
        return chain.proceed(builder.build())
    }
}
