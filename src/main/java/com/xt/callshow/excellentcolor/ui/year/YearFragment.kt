/*
 * Shows today's month and day above a horizontally paged list of historical events for that date.
 * initView connects a paging layout manager, a PageScrollHelper and the adapter to the recycler.
 * initData sets the date label and starts the network load, whose results reach the list through
 * todayHistoryAdapter. lastPosition is written by the helper's page-change callback and by the
 * previous and next buttons, so swipes and taps share one current page.
 */
package com.xt.callshow.excellentcolor.ui.year

import android.util.Log

import com.xt.callshow.excellentcolor.diary.calcore.utils.CalendarGridUtils
import app.util.StatusBar
import com.common.lib.util.view.pager.PageScrollHelper

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.ui.base.BaseFragment
import com.xt.callshow.excellentcolor.view.horizontal.HorizontalPageLayoutManager

import kotlinx.android.synthetic.main.qh_main_fragment_year.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YearFragment : BaseFragment() {


    /**
     * Zero-based index of the current page, which the buttons clamp to the range 0 to pageCount -
     * 1.
     */
    var lastPosition = 0


    var todayHistoryAdapter: QHTodayHistoryAdapter? = null

    var scrollHelper = PageScrollHelper()

    // 当前日期，[1] 为月，[2] 为日
    var cDate: IntArray? = CalendarGridUtils.today()

    override fun setLayoutResId(): Int = R.layout.qh_main_fragment_year

    override fun initView() {

        StatusBar.setTopPadding(requireActivity(), rl_year_top)


        //设置layoutManager
        val horizontalPageLayoutManager = HorizontalPageLayoutManager(7 * 2, 1)
        scrollHelper.setUpRecycleView(tv_today_history_recycler) //设置支持分页滑动
        tv_today_history_recycler.layoutManager =
            horizontalPageLayoutManager
        scrollHelper.updatePageInfo()
        scrollHelper.scrollToPage(0) //滚动到指定的页
        tv_today_history_recycler.isHorizontalScrollBarEnabled =
            false


        todayHistoryAdapter = QHTodayHistoryAdapter()
        tv_today_history_recycler.adapter = todayHistoryAdapter

        scrollHelper.addOnPageChangeListener(object : PageScrollHelper.OnPageChangeListener {
            override fun onPageChange(index: Int) {
                lastPosition = index
                Log.e("setOnPageChangeListener", index.toString())
            }

        })

        tv_today_history_date_before.setOnClickListener {
            // Clamps at the first page, so a tap on page 0 scrolls to page 0 again rather than
            // going below it.
            if (lastPosition <= 0) {
                lastPosition = 0
            } else {
                lastPosition -= 1
            }
            scrollHelper.scrollToPage(lastPosition)
            Log.e("getPositionAndOffset1", lastPosition.toString())
        }
        tv_today_history_date_after.setOnClickListener {
            // Clamps at the last page, e.g. with pageCount 3, page 1 moves to 2 and page 2 stays
            // at 2.
            if (lastPosition >= scrollHelper.pageCount - 1) {
                lastPosition = scrollHelper.pageCount - 1
            } else {
                lastPosition += 1
            }
            scrollHelper.scrollToPage(lastPosition)
            Log.e("getPositionAndOffset2", lastPosition.toString())
        }


    }


    private fun loadTodayHistory() {
        CoroutineScope(Dispatchers.Main).launch {
            // Any exception from building the request or from the call is caught and dropped,
            // leaving the list as it was.
            try {
                val map = hashMapOf<String, Any>(
                    "appkey" to "YOUR_APP_KEY",
                    "month" to cDate!![1],
                    "day" to cDate!![2]
                )
                val bean: TodayHistoryBean =
                    YCommonRetrofitClient(4).getService().getTodayHistoryList(map)
                // Only a msg of "ok" replaces the list, and result is passed as received, possibly
                // null; any other msg keeps the current items.
                if (bean.msg == "ok") {
                    todayHistoryAdapter?.setList(bean.result)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun initData() {
        // Reads indexes 1 and 2 of cDate, e.g. month 5 and day 4 gives "5月4日".
        tv_today_history_date.text =
            "${cDate!![1]}月${cDate!![2]}日"
        loadTodayHistory()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
