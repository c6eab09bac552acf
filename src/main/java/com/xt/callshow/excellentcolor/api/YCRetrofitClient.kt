/*
 * Builds an OkHttp client and a Retrofit service for one base URL chosen by host type. Each
 * getService call creates a new client with the common-parameter interceptor, basic logging, the
 * body-rebuilding interceptor, 5-second connect and write timeouts and retry on connection
 * failure. The subclass then finishes the builder through handleBuilder before the client is
 * built. The common-parameter map is computed once per client, so its reqtime is the moment the
 * client was built rather than each request's time. Responses are converted with Gson.
 */
package com.xt.callshow.excellentcolor.api

import android.annotation.SuppressLint

import app.util.AppUtils
import app.util.DeviceUtils
import app.util.MmkvUtils

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

abstract class YCRetrofitClient {

    /**
     * 初始化，并且添加公共参数和处理
     */
    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Application interceptors run in the order they are added, so the two interceptors below
        // see the request after the common-parameter interceptor has run.
        builder.addInterceptor(YCHttpCommonInterceptor(getCommonHeadParams())) //添加APP公共参数
            .addInterceptor(loggingInterceptor)
            .addInterceptor(mResponseBodyInterceptor)
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)//5秒连接超时
            .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)//5秒写入超时
            .retryOnConnectionFailure(true)
        // Runs after the defaults above, so a subclass can add to or replace them before build.
        handleBuilder(builder)
        return builder.build()
    }

    /**
     * 获取api 接口对象
     * type 1 主域名接口 2 视频接口 3 手机号接口 4 星座运势接口
     */
    fun <S> getService(serviceClass: Class<S>, type: Int): S {
        // A fresh client and Retrofit instance are created on every call, and callers that need
        // reuse must cache the result.
        return Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(
                GsonConverterFactory
                    .create()
            )
            .baseUrl(getHost(type))
            .build().create(serviceClass)
    }

    /**
     * 设置builder 处理属性
     */
    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    /**
     * 获取公共参数
     */
    open fun getCommonHeadParams(): Map<String, @JvmSuppressWildcards Any>? {
        val map = java.util.HashMap<String, Any>()
//        brand:品牌:String:必填
//        reqtime:请求时间:Long:必填
//        appver:版本号:必填
//        reqimei:
        val brand = DeviceUtils.getManufacturer().toLowerCase()
        val current = System.currentTimeMillis()
        val versionName = AppUtils.getVersionName()
        // Strips the dots, so "1.2.3" becomes 123 and "1.2.10" becomes 1210. A name with letters
        // or an empty name throws NumberFormatException.
        val app_ver = versionName.replace(".", "").toInt()
        map.put("brand", brand)
        map.put("reqtime", current)
        map.put("reqAppSource", "ycls")// reqAppSource : 固定值：ycls； String
        map.put("appver", app_ver)
        map.put("reqimei", "")
        // A missing channel is stored as an empty string, so the map holds no null values.
        val channel = MmkvUtils.getString("dst_chl")
        map.put("channel", channel ?: "")

        return map
    }

    // Rebuilds the response body after reading it so it can still be consumed downstream
    @SuppressLint("BinaryOperationInTimber")
    @JvmField
    val mResponseBodyInterceptor = Interceptor { chain: Interceptor.Chain ->
        val response: Response = chain.proceed(chain.request())
        val mediaType = response.body?.contentType()
        // string() loads the whole body into memory and closes the original. The copy keeps the
        // same media type so charset handling is unchanged, and a response with no body passes
        // through with a null body.
        val content = response.body?.string()
        return@Interceptor response.newBuilder().body(content?.toResponseBody(mediaType)).build()
    }

    companion object {
        /** 超时时间  */
        const val TIME_OUT = 5
    }
}
