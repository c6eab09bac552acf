package com.xt.callshow.excellentcolor.model

/**
 * Outcome of a repository call: the data of a successful response, or the exception that ended it.
 */
sealed class ResultData<out T> {
    data class Success<out T>(val data: T?) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
}
