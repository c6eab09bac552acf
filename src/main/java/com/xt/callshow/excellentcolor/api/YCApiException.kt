/*
 * Carries a non-200 response code and its message as an unchecked exception.
 */
package com.xt.callshow.excellentcolor.api

class YCApiException(var code: Int, override var message: String) : RuntimeException()
