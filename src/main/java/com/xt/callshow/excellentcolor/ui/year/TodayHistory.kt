/*
 * One historical event, with its date parts kept as strings.
 */
package com.xt.callshow.excellentcolor.ui.year

data class TodayHistory(
    val title: String,
    val year: String,
    val month: String,
    val day: String,
    val content: String

)
