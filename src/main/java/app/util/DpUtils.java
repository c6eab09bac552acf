/*
 * Converts dp to whole pixels using the system display density.
 */
package app.util;

import android.content.res.Resources;

/**
 * At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, truncated to 28 px.
 */
public class DpUtils {
    /**
     * 根据手机的分辨率从dp的单位转成为px(像素)
     */
    public static int dpToPx(float dp) {
        // 获取屏幕密度
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // 加0.5f是为了四舍五入
        return (int)(dp * scale + 0.5f);
    }
}
