/*
 * Shows a month calendar with the diaries saved for the chosen day listed under it. initData seeds
 * the calendar from selectedDate (today at first), renders it and fills the list, and choosing a
 * day replaces selectedDate and filters the stored diaries again. The add button and list rows
 * open WriteDiaryActivity with this activity as its StringCallback, so onResult reloads the list
 * and refreshes the calendar. Paging months changes only the header, not the chosen day.
 */
package com.xt.callshow.excellentcolor.diary

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.dialog.picker.DiaryAdapter
import app.dialog.picker.DiaryStore
import app.dialog.picker.ItemData
import app.dialog.picker.StringCallback

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.diary.calcore.bean.CalendarDay
import com.xt.callshow.excellentcolor.diary.calcore.listener.OnPagerChangeListener
import com.xt.callshow.excellentcolor.diary.calcore.listener.OnSingleChooseListener
import com.xt.callshow.excellentcolor.diary.calcore.utils.CalendarGridUtils
import com.xt.callshow.excellentcolor.diary.calcore.view.CalendarView
import com.xt.callshow.excellentcolor.ui.base.BaseActivity
import app.util.ClickUtils
import app.util.StatusBar

class DiaryCalendarActivity : BaseActivity(), StringCallback {

    private var adapter: DiaryAdapter? = null

    /**
     * Holds year, month and day at indexes 0, 1 and 2; it is matched element for element against
     * each diary's ids.
     */
    private var selectedDate: IntArray? = CalendarGridUtils.today()

    /**
     * The list last loaded for selectedDate; null until updateDiaryList first runs.
     */
    private var diaryRecords: List<ItemData>? = null

    override fun setLayoutId(): Int {
        // layout resource id
        return R.layout.activity_diary_calendar
    }

    override fun initData() {
        // An array [y, m, d] becomes "y年m月"; the day is not shown.
        findViewById<TextView>(R.id.tv_solar).text =
            "${selectedDate!![0]}年${selectedDate!![1]}月"

        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        // The calendar takes dot-separated strings: year.month picks the page and year.month.day
        // marks the chosen day, both set before render.
        calendarView.setYearMonth("${selectedDate!![0]}.${selectedDate!![1]}")
        calendarView.setDate("${selectedDate!![0]}.${selectedDate!![1]}.${selectedDate!![2]}")
        calendarView.render()

        updateDiaryList()

        findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener(
            object : OnSingleChooseListener {
                override fun onSingleChoose(view: View, date: CalendarDay) {
                    selectedDate = date.getDate()
                    updateDiaryList()
                }
            }
        )
        findViewById<CalendarView>(R.id.calendarView).setOnPagerChangeListener(
            object : OnPagerChangeListener {
                // Only the header follows the page, so the list keeps showing the last day chosen.
                override fun onPagerChange(position: Int, date: IntArray?) {
                    Log.e("position", position.toString())
                    findViewById<TextView>(R.id.tv_solar).text = "${date!![0]}年${date[1]}月"
                }

            }
        )

    }

    override fun initView(savedInstanceState: Bundle?) {
        val topLay = findViewById<RelativeLayout>(R.id.rl_calendar_top)
        StatusBar.setTopPadding(this, topLay)
        StatusBar.setLightStatusBar(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        ClickUtils.bindThrottledClick(findViewById<ImageView>(R.id.iv_left),
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    findViewById<CalendarView>(R.id.calendarView).previousMonth()
                }
            })

        ClickUtils.bindThrottledClick(findViewById<ImageView>(R.id.iv_right),
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    findViewById<CalendarView>(R.id.calendarView).nextMonth()
                }
            })

        ClickUtils.bindThrottledClick(findViewById<ImageView>(R.id.iv_add),
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    val records = diaryRecords
                    // The cap counts the chosen day's records; if nothing has been loaded yet, no
                    // cap applies.
                    if (records != null && records.size >= 5) {
                        Toast.makeText(
                            this@DiaryCalendarActivity,
                            "同一天内，最多可写5篇日记",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // A new entry carries only the chosen date as its ids.
                    WriteDiaryActivity.start(this@DiaryCalendarActivity, ItemData(ids = selectedDate), this@DiaryCalendarActivity)
                }
            })

        // Vertical scrolling is turned off for this list.
        val manager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_diary).layoutManager = manager
        adapter = DiaryAdapter()
        findViewById<RecyclerView>(R.id.rcv_diary).adapter = adapter
        // position indexes diaryRecords, the same list given to the adapter, so both stay in step.
        adapter?.setOnItemClickListener { _, _, position ->
            WriteDiaryActivity.start(
                this,
                diaryRecords!![position],
                this
            )
        }

    }

    /**
     * The status is ignored; any result reloads the list and redraws the calendar.
     */
    override fun onResult(status: String?) {
        updateDiaryList()
        findViewById<CalendarView>(R.id.calendarView).refresh()
    }

    fun updateDiaryList() {
        // Loads every stored diary on each call and keeps those whose ids equal selectedDate
        // element for element.
        val diaryRecords =
            DiaryStore.loadDiaries().filter { it.ids.contentEquals(selectedDate!!) }
        this.diaryRecords = diaryRecords
        if (diaryRecords.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.VISIBLE
            // Kotlin's filter returns an ArrayList, so this cast succeeds.
            adapter?.setNewInstance(diaryRecords as MutableList<ItemData>)
        } else {
            // The adapter keeps its old rows here; only hiding the list keeps them out of sight.
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.GONE
        }
    }
}
