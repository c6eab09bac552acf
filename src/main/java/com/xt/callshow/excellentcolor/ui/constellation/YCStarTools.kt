/*
 * Holds the fixed table of the twelve zodiac signs, each with an icon resource, a Chinese name, a
 * long date range and a short dotted one. The last entry's range crosses the year end, so in
 * "12.22-1.19" the end is numerically before the start.
 */
package com.xt.callshow.excellentcolor.ui.constellation

import com.xt.callshow.excellentcolor.R

/**
 * The twelve signs in list order; a stored "star_position" N (1-based) is entry N - 1.
 */
object YCStarTools {

    @JvmField
    val list: ArrayList<YCStarBean> = arrayListOf(
        YCStarBean(R.mipmap.icon_star_shuiping, "水瓶座", "1月20日-2月18日", "1.20-2.18"),
        YCStarBean(R.mipmap.icon_star_shuangyu, "双鱼座", "2月19日-3月20日", "2.19-3.20"),
        YCStarBean(R.mipmap.icon_star_baiyang, "白羊座", "3月21日-4月19日", "3.21-4.19"),
        YCStarBean(R.mipmap.icon_star_jinniu, "金牛座", "4月20日-5月20日", "4.20-5.20"),
        YCStarBean(R.mipmap.icon_star_shuangzi, "双子座", "5月21日-6月21日", "5.21-6.21"),
        YCStarBean(R.mipmap.icon_star_juxie, "巨蟹座", "6月22日-7月22日", "6.22-7.22"),
        YCStarBean(R.mipmap.icon_star_shizi, "狮子座", "7月23日-8月22日", "7.23-8.22"),
        YCStarBean(R.mipmap.icon_star_chunv, "处女座", "8月23日-9月22日", "8.23-9.22"),
        YCStarBean(R.mipmap.icon_star_tiancheng, "天秤座", "9月23日-10月23日", "9.23-10.23"),
        YCStarBean(R.mipmap.icon_star_tianxie, "天蝎座", "10月24日-11月22日", "10.24-11.22"),
        YCStarBean(R.mipmap.icon_star_sheshou, "射手座", "11月23日-12月21日", "11.23-12.21"),
        YCStarBean(R.mipmap.icon_star_mojie, "摩羯座", "12月22日-1月19日", "12.22-1.19"),
    )

    /**
     * Returns the very instance held in list, for Java callers that use a getter.
     */
    @JvmStatic
    fun getList(): ArrayList<YCStarBean> = list
}
