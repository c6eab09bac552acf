/*
 * Wraps a server reply's code, message and payload, and apiData returns the payload only for code
 * 200, otherwise throwing YCApiException.
 */
package com.xt.callshow.excellentcolor.api

data class YCApiResponse<T>(val code: Int, val message: String, var data: T?) {

    fun apiData(): T? {
        if (code != 200) {
            throw YCApiException(code, message)
        }
        return data
    }
}
