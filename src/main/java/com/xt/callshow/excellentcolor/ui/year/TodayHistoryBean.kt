/*
 * Response wrapper for the event list; result is nullable.
 */
package com.xt.callshow.excellentcolor.ui.year

data class TodayHistoryBean(
    val msg: String,
    var result: List<TodayHistory>? = null,
    val status: Int

)
