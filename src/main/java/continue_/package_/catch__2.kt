package continue_.package_

object catch__2 {
    /**
     * 正方形视图的边长：取宽高中较大的一个
     */
    @JvmStatic
    fun assert__3(width: Int, height: Int): Int {
        return Math.max(width, height)
    }
}
