package com.xt.callshow.excellentcolor.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

object YCookiejClass {
    private val cookieStore = HashMap<String, List<Cookie>>()

    /** Keeps the cookies of each host in memory and sends them back to that host. */
    val cookieJar: CookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(cookieStore) { cookieStore[url.host] = cookies }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            synchronized(cookieStore) {
                return cookieStore[url.host]?.filter { it.expiresAt > System.currentTimeMillis() } ?: emptyList()
            }
        }
    }
}
