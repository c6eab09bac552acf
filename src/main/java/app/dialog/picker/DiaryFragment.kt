/*
 * Diary home screen that shows one date in three formats and offers two actions: opening the diary
 * calendar and writing a new entry. The write action checks DiaryStore before launching the
 * editor, which caps entries made this way at five per day.
 */
package app.dialog.picker

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.xt.callshow.excellentcolor.diary.calcore.utils.CalendarGridUtils
import app.util.ClickUtils
import app.util.DateUtils
import app.util.StatusBar
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.diary.DiaryCalendarActivity
import com.xt.callshow.excellentcolor.diary.WriteDiaryActivity
import com.xt.callshow.excellentcolor.ui.base.BaseFragment
import org.jetbrains.anko.support.v4.startActivity

class DiaryFragment: BaseFragment() {
    /**
     * Year, month and day, as the formatting in initData shows. It is read once when the fragment
     * object is created and is not refreshed if the day changes while the fragment lives.
     */
    private var date: IntArray? = CalendarGridUtils.today()

    override fun setLayoutResId(): Int {
        return R.layout.fragment_diary
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_date).text = "${date!![1]}.${date!![2]}/"
        requireView().findViewById<TextView>(R.id.tv_week).text = DateUtils.getWeekdayName(date!![0], date!![1], date!![2])
        requireView().findViewById<TextView>(R.id.tv_nyr).text = "${date!![0]}年${date!![1]}月${date!![2]}日"
    }

    override fun initView() {
        StatusBar.setTopPadding(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_diary_top))

        ClickUtils.bindThrottledClick(requireView().findViewById<ImageView>(R.id.iv_cal), object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                startActivity<DiaryCalendarActivity>()
            }
        })

        ClickUtils.bindThrottledClick(requireView().findViewById<TextView>(R.id.tv_write_rj), object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                val list: ArrayList<ItemData> = ArrayList()
                DiaryStore.loadDiaries().forEach {
                    // contentEquals compares element by element, so an entry matches only when its
                    // year, month and day all equal this date.
                    if (it.ids.contentEquals(date)) {
                        list.add(it)
                    }
                }

                // With five entries already saved for this date, the editor is not opened.
                if (list.size >= 5) {
                    Toast.makeText(requireContext(), "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                    return
                }
                // The new entry carries only the date, and its other fields take ItemData's
                // defaults.
                WriteDiaryActivity.start(requireActivity(), ItemData(ids = date))
            }
        })
    }
}
