package com.xt.callshow.excellentcolor.ui.constellation

/**
 * Reply of astro/fortune. result is read only when msg is "ok".
 */
data class AstroFortuneBean(
    val msg: String,
    var result: Result? = null
) {
    /**
     * today and tomorrow carry the ratings and lucky items; week, month and year carry the texts.
     */
    data class Result(
        var today: Day? = null,
        var tomorrow: Day? = null,
        var week: Period? = null,
        var month: Period? = null,
        var year: Period? = null
    )

    /**
     * Ratings and health are 0 to 5.
     */
    data class Day(
        var summary: Int? = null,
        var love: Int? = null,
        var money: Int? = null,
        var career: Int? = null,
        var health: Int? = null,
        var star: String? = null,
        var color: String? = null,
        var number: String? = null,
        var presummary: String? = null
    )

    data class Period(
        var job: String? = null,
        var love: String? = null,
        var money: String? = null,
        var career: String? = null,
        var health: String? = null
    )
}
