/*
 * Shows a dialog with a four-column grid of twelve fixed weather options and reports the one the
 * user taps. init sets the title, makes the close icon dismiss the dialog, and attaches a
 * WeatherAdapter fed from the weathers list. An item click maps the clicked position back into
 * that same list, notifies the listener if one is set, then closes the dialog.
 */
package app.dialog.picker

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCBaseDialog

class WeatherPickerDialog(activity: Activity) : YCBaseDialog(activity) {


    interface WeatherSelectListener {
        fun onWeatherSelected(weather: Weather)
    }

    var listener: WeatherSelectListener? = null
        private set

    /**
     * The listener's setter is private, so callers assign it through this method.
     */
    fun setOnWeatherSelectListener(lisenter: WeatherSelectListener) {
        listener = lisenter
    }

    override fun getContentViewId(): Int = R.layout.dialog_weather_picker

    override fun init() {
        findViewById<TextView>(R.id.tv_weather).text = "添加天气"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        findViewById<RecyclerView>(R.id.rcv_weather).apply {
            layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            // Inside apply, adapter refers to the RecyclerView's property, so the qualified name
            // is needed to also store the new adapter in the dialog's field used below.
            adapter = WeatherAdapter().also { newAdapter ->
                this@WeatherPickerDialog.adapter = newAdapter
            }
        }
        adapter?.setNewInstance(weathers)
        // The position indexes weathers directly, which works because the adapter is given that
        // very list and no header is added. The twelve items fill three rows of four.
        adapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>,
                                          view: android.view.View,
                                          position: Int ->
            listener?.onWeatherSelected(weathers[position])
            dismiss()
        }
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    private val weathers = arrayListOf(
        Weather(R.mipmap.icon_weather_qingt, "晴天"),
        Weather(R.mipmap.icon_weather_duoy, "多云"),
        Weather(R.mipmap.icon_weather_yint, "阴天"),
        Weather(R.mipmap.icon_weather_xiaoy, "小雨"),
        Weather(R.mipmap.icon_weather_zhongy, "中雨"),
        Weather(R.mipmap.icon_weather_dayu, "大雨"),
        Weather(R.mipmap.icon_weather_sandiant, "闪电"),
        Weather(R.mipmap.icon_weather_dafeng, "大风"),
        Weather(R.mipmap.icon_weather_daxue, "雪"),
        Weather(R.mipmap.icon_weather_wu, "雾"),
        Weather(R.mipmap.icon_weather_shachenbao, "沙尘暴"),
        Weather(R.mipmap.icon_weather_weizhi, "未知"),
    )
    private var adapter: WeatherAdapter? = null
}
