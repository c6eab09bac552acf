/*
 * Shows a dialog with a four-column grid of twelve fixed moods and reports the one the user taps.
 * It reuses the weather picker layout and only changes the title text. init connects the
 * RecyclerView to a MoodItemAdapter that is fed from the moods list. An item click maps the
 * clicked position back into that same list, notifies the listener and closes the dialog.
 */
package app.dialog.picker

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCBaseDialog

class MoodPickerDialog(activity: Activity) : YCBaseDialog(activity) {


    interface MoodSelectListener {
        fun onMoodSelected(mood: Mood)
    }

    var listener: MoodSelectListener? = null
        private set

    fun setOnMoodSelectListener(lisenter: MoodSelectListener) {
        listener = lisenter
    }

    override fun getContentViewId(): Int = R.layout.dialog_weather_picker

    override fun init() {
        findViewById<TextView>(R.id.tv_weather).text = "添加心情"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        findViewById<RecyclerView>(R.id.rcv_weather).apply {
            layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            // Inside apply, adapter refers to the RecyclerView's property, so the qualified name
            // is needed to also keep the new adapter in the dialog's field for the calls below.
            adapter = MoodItemAdapter().also { newAdapter ->
                this@MoodPickerDialog.adapter = newAdapter
            }
        }
        adapter?.setNewInstance(moods)
        // The position indexes moods directly, which holds because the adapter is given that very
        // list and no header is added here. If no listener is set, a tap still dismisses the
        // dialog.
        adapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>,
                                          view: View,
                                          position: Int ->
            listener?.onMoodSelected(moods[position])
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

    private val moods = arrayListOf(
        Mood(R.mipmap.icon_ps_kxin, "开心"),
        Mood(R.mipmap.icon_ps_diaopi, "调皮"),
        Mood(R.mipmap.icon_ps_deyi, "得意"),
        Mood(R.mipmap.icon_ps_xingfu, "幸福"),
        Mood(R.mipmap.icon_ps_konju, "恐惧"),
        Mood(R.mipmap.icon_ps_shangxin, "伤心"),
        Mood(R.mipmap.icon_ps_jiaolv, "焦虑"),
        Mood(R.mipmap.icon_ps_shengqi, "生气"),
        Mood(R.mipmap.icon_ps_sikao, "思考"),
        Mood(R.mipmap.icon_ps_shiwang, "失望"),
        Mood(R.mipmap.icon_ps_aixin, "恶心"),
        Mood(R.mipmap.icon_ps_pingjing, "平静"),
        )
    private var adapter: MoodItemAdapter? = null
}
