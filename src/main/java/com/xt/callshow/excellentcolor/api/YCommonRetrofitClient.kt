/*
 * Binds the base client to one host type and adds the shared cookie jar. It creates YCApiService
 * on the first getService call and returns that same instance afterwards.
 */
package com.xt.callshow.excellentcolor.api

import okhttp3.OkHttpClient

class YCommonRetrofitClient(hostType: Int) :
    YCRetrofitClient() {
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(YCookiejClass.cookieJar) //添加cookies
    }

    private val apiService: YCApiService by lazy {
        getService(
            YCApiService::class.java,
            hostType
        )
    }

    fun getService(): YCApiService = apiService
}
