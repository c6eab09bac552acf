/*
 * Maps host types 1 to 4 to base URLs, with type 1 switching to the test host when IS_DEBUG is
 * true.
 */
package com.xt.callshow.excellentcolor.api

const val IS_DEBUG: Boolean = false

const val debugUrl = "https://t-app-api.example/"

const val newUrl = "https://app-api.example/"

const val PhoneAddressUrl = "https://cx.shouji.360.cn/"

const val BaseVideoUrl = "https://api.kuyinyun.com/"

const val BaseJiSuUrl = "https://api.jisuapi.com/"
const val NEW_URL = 1

const val VIDEO_URL = 2

const val PHONE_ADDRESS_URL = 3

//星座运势
const val ASTRO_FORTUNE_URL = 4

fun getHost(type: Int): String {
    // For an unknown type, host is never assigned, so reading it throws
    // UninitializedPropertyAccessException unless the system property supplies a value.
    lateinit var host: String
    when (type) {
        ASTRO_FORTUNE_URL -> host = BaseJiSuUrl
        PHONE_ADDRESS_URL -> host = PhoneAddressUrl
        VIDEO_URL -> host = BaseVideoUrl
        NEW_URL -> host = if (IS_DEBUG) debugUrl else newUrl
    }
    // A system property callshow.host.<type> (e.g. the local stand-in server) replaces the host.
    return System.getProperty("callshow.host.$type") ?: host
}
