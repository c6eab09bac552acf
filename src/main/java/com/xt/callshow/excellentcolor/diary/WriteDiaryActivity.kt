/*
 * Lets the user write a new diary entry, or view, edit and delete a stored one. start() places the
 * ItemData and an optional StringCallback in companion fields before launching, and initData()
 * reads them later, so start() must run first. A diary whose index is 0 opens in write mode with a
 * fresh id. Any other index opens read-only until the options dialog's edit choice sets editing
 * and re-enables the inputs. Saving writes the screen's values back into that same ItemData,
 * stores it through DiaryStore and reports "add". Deleting reports "delete".
 */
package com.xt.callshow.excellentcolor.diary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import app.dialog.picker.ConfirmDialog
import app.dialog.picker.DiaryStore
import app.dialog.picker.ImageItem
import app.dialog.picker.ImagePickerDialog
import app.dialog.picker.ItemData
import app.dialog.picker.Mood
import app.dialog.picker.MoodPickerDialog
import app.dialog.picker.OptionsDialog
import app.dialog.picker.StringCallback
import app.dialog.picker.Weather
import app.dialog.picker.WeatherPickerDialog
import app.ui.ViewUtils
import app.util.ClickUtils
import app.util.StatusBar
import app.util.StringUtils

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

/**
 * Screen for writing a new diary or viewing and editing a stored one; which mode applies comes
 * from the diary set by start().
 */
class WriteDiaryActivity : BaseActivity() {

    private var title: String? = ""                                                                 // 日记标题
    private var diaryId = 0                                                                         // 日记ID
    private var weather: Weather? = null                                                       // 日记天气
    private var feel: Mood? = null                                                         // 日记心情
    private var content: String? = ""                                                               // 日记内容
    private var date: IntArray? = null                                                                 // 日记日期
    private var image: ImageItem? = null                                                   // 日记图片资源
    /**
     * Starts false and is only ever set to true, by onEdit(). Together with diary.index it decides
     * whether the save button and back key act as in view mode or as in write mode.
     */
    private var editing = false                                                                     // 编辑状态

    /**
     * These fields live outside any instance, so they carry the diary from start() into the new
     * activity. A second start() before the screen opens overwrites the first diary and callback.
     */
    companion object Launcher {

        // 监听器
        private var diary: ItemData? = null                                         // 日记实体
        /**
         * Receives "add" after any save, whether the diary is new or edited, and "delete" after
         * removal. finish() clears it.
         */
        private var eventListener: StringCallback? = null                                      // 新增、删除回调

        /**
         * 跳转写日记页面
         * @param activity     Activity实例
         * @param diaryBean    日记实体类
         */
        fun start(activity: Activity, diaryBean: ItemData, eventBack: StringCallback? = null) {
            // The activity later mutates this same object in saveDiary(), so the caller's instance
            // changes too.
            diary = diaryBean        // diaryBean的index等于0表示写新日记，否则表示查看、编辑日记
            eventListener = eventBack
            val intent = Intent(activity, WriteDiaryActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_write_diary
    }

    override fun initView(savedInstanceState: Bundle?) {

        //init status bar
        val writeTopRl = findViewById<RelativeLayout>(R.id.rl_write_top);
        StatusBar.setTopPadding(this, writeTopRl)
        StatusBar.setLightStatusBar(this,true)


        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmExit()
            }
        }
        )
        // 保存/更新日记
        val ivSave = findViewById<ImageView>(R.id.iv_save)
        ClickUtils.bindThrottledClick(ivSave, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                // Example: a stored diary with index 5 and editing false opens the options dialog.
                // After onEdit() sets editing to true, the next click fails this test and goes to
                // validation and saveDiary().
                if (diary?.index != 0 && !editing) {
                    // 查看日记
                    val dialog = OptionsDialog(this@WriteDiaryActivity)
                    dialog.setOptionsListener(object : OptionsDialog.OptionsListener {
                        override fun onDelete() {
                            // 删除当前日记
                            diary?.let { DiaryStore.removeDiary(it) }
                            eventListener?.onResult("delete")
                            finish()
                        }

                        override fun onEdit() {
                            // 编辑日记
                            editing = true
                            findViewById<ImageView>(R.id.iv_save).setImageResource(R.mipmap.icon_save_enable)
                            findViewById<EditText>(R.id.et_title).setEnabled(true)
                            findViewById<EditText>(R.id.et_content).setEnabled(true)
                            findViewById<LinearLayout>(R.id.ll_img).setEnabled(true)
                            findViewById<LinearLayout>(R.id.ll_select_weather).setEnabled(true)
                            findViewById<LinearLayout>(R.id.ll_select_feel).setEnabled(true)
                        }
                    })
                    dialog.show()
                } else {
                    // 写/编辑日记，点击保存按钮保存当前信息
                    if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_title).getText().toString())) {
                        Toast.makeText(this@WriteDiaryActivity, "请编辑日记标题", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_content).getText().toString())) {
                        Toast.makeText(this@WriteDiaryActivity, "请编辑日记内容", Toast.LENGTH_SHORT).show()
                        return
                    }
                    saveDiary()
                }
            }
        })


        // 编辑图片
        findViewById<LinearLayout>(R.id.ll_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = ImagePickerDialog(this@WriteDiaryActivity)
                dialog.setOnImageSelectedListener(object : ImagePickerDialog.OnImageSelectedListener {
                    override fun onImageSelected(bean: ImageItem) {
                        // The picked item replaces any earlier image, including the default one
                        // set in initData().
                        image = bean
                        refreshImage()
                    }
                })
                dialog.show()
            }
        }
        )
        // 选择天气
        findViewById<LinearLayout>(R.id.ll_select_weather).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = WeatherPickerDialog(this@WriteDiaryActivity)
                dialog.setOnWeatherSelectListener(object : WeatherPickerDialog.WeatherSelectListener {
                    override fun onWeatherSelected(bean: Weather) {
                        // Only the field and its row change here; the diary object is updated
                        // later, in saveDiary().
                        weather = bean
                        refreshWeather()
                    }
                })

                dialog.show()
            }
        }
        )
        // 选择心情
        findViewById<LinearLayout>(R.id.ll_select_feel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = MoodPickerDialog(this@WriteDiaryActivity)
                dialog.setOnMoodSelectListener(object :MoodPickerDialog.MoodSelectListener{
                    override fun onMoodSelected(bean: Mood) {
                        // As with weather, the mood is held in the field until saveDiary() copies
                        // it into the diary.
                        feel = bean
                        refreshFeel()
                    }
                })
                dialog.show()
            }
        }
        )
    }

    override fun initData() {
        if (diary?.index == 0) {
            // 写新日记，初始化时间和日记ID
            findViewById<ImageView>(R.id.iv_save).setImageResource(R.mipmap.icon_save_enable)
            // An empty store always restarts numbering at 1. Otherwise the new id is one past the
            // value kept by ViewUtils, so a stored value of 3 gives 4. That value is updated in
            // saveDiary().
            diaryId = if (DiaryStore.loadDiaries().size == 0) 1 else ViewUtils.getDiaryId() + 1
            // The diary's ids array supplies the date even for a new diary, so the caller must
            // fill it before start().
            date = diary?.ids
        } else {
            // 查看日记详情，获取日记信息并展示数据
            findViewById<ImageView>(R.id.iv_save).setImageResource(R.mipmap.icon_save_unable)
            // With no diary this branch also runs, and diaryId falls back to 0.
            diaryId = diary?.index ?: 0
            date = diary?.ids
            title = diary?.title
            content = diary?.content
            // Stored diaries that lack a weather, mood or image are shown with these defaults. The
            // defaults are also saved if the user edits and saves the diary.
            weather = diary?.action ?: Weather(R.mipmap.icon_weather_sun, "晴天")
            feel = diary?.handler ?: Mood(R.mipmap.icon_mood_like, "幸福")
            image = diary?.extra ?: ImageItem(R.mipmap.bg_diary_img1)
            findViewById<EditText>(R.id.et_title).setText(title)
            findViewById<EditText>(R.id.et_content).setText(content)
            refreshWeather()
            refreshFeel()
            refreshImage()
            // Disabling these views blocks typing and the three picker dialogs until onEdit()
            // enables them again.
            findViewById<EditText>(R.id.et_title).setEnabled(false)
            findViewById<EditText>(R.id.et_content).setEnabled(false)
            findViewById<LinearLayout>(R.id.ll_img).setEnabled(false)
            findViewById<LinearLayout>(R.id.ll_select_weather).setEnabled(false)
            findViewById<LinearLayout>(R.id.ll_select_feel).setEnabled(false)
        }
        // Only the second and third entries of the array are shown, as month then day; the first
        // is not displayed.
        findViewById<TextView>(R.id.tv_date).setText(date!![1].toString() + "月" + date!![2] + "日")
    }

    /**
     * 保存日记
     */
    private fun saveDiary() {
        // Records the id a new diary used, which initData() adds one to for the next new diary.
        if (diary?.index == 0) ViewUtils.setDiaryId(diaryId)
        // For an existing diary this writes back the unchanged index, so an edit replaces the
        // entry rather than adding a new id.
        diary?.index = diaryId
        diary?.ids = date
        diary?.title = findViewById<EditText>(R.id.et_title).getText().toString()
        diary?.content = findViewById<EditText>(R.id.et_content).getText().toString()
        diary?.action = weather
        diary?.handler = feel
        diary?.extra = image
        // The store receives the mutated object before the callback fires. A listener reading
        // DiaryStore on "add" therefore sees the saved state.
        diary?.let { DiaryStore.saveDiary(it) }
        eventListener?.onResult("add")
        finish()
    }

    /**
     * 判断写日记情况
     */
    private fun confirmExit() {
        // 写日记或编辑状态下标题和内容都不为空时，弹窗确认后再退出
        if (diary?.index != 0 && !editing) {
            // A read-only diary has nothing unsaved, so leaving needs no confirmation.
            finish()
            return
        }
        // In write or edit mode, leaving without a prompt happens only when title or content is
        // empty. With both filled, the dialog must be confirmed and nothing is saved.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_title).getText().toString())
            || StringUtils.isEmpty(findViewById<EditText>(R.id.et_content).getText().toString())) {
            finish()
        } else {
            val dialog = ConfirmDialog(this@WriteDiaryActivity)
            dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    finish()
                }
            })
            dialog.show()
        }
    }

    /* 以下是方法工具类 */

    /**
     * 刷新图片布局
     */
    private fun refreshImage() {
        image?.let {
            // Passing 0 removes the row's placeholder background so the chosen picture is the only
            // thing shown.
            findViewById<LinearLayout>(R.id.ll_img).setBackgroundResource(0)
            // Hides the default placeholder and shows the chosen image instead; the order of these
            // calls does not matter.
            findViewById<LinearLayout>(R.id.ll_default).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.iv_select).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.iv_select).setImageResource(it.imageRes)
        }
    }

    /**
     * 刷新心情布局
     */
    private fun refreshFeel() {
        feel?.let {
            findViewById<LinearLayout>(R.id.ll_select_feel).setBackgroundResource(R.drawable.bg_add_content)
            findViewById<ImageView>(R.id.iv_add_feel).setImageResource(it.iconRes)
            findViewById<TextView>(R.id.tv_add_feel).setText(it.label)
            // The text colour changes along with the background once a mood is chosen.
            findViewById<TextView>(R.id.tv_add_feel).setTextColor(resources.getColor(R.color.color_text_black_1))
        }
    }

    /**
     * 刷新天气布局
     */
    private fun refreshWeather() {
        weather?.let {
            // Mirrors refreshFeel(): the row's background and text colour change once a weather is
            // chosen, and nothing changes while it is null.
            findViewById<LinearLayout>(R.id.ll_select_weather).setBackgroundResource(R.drawable.bg_add_content)
            findViewById<ImageView>(R.id.iv_add_weather).setImageResource(it.iconRes)
            findViewById<TextView>(R.id.tv_add_weather).setText(it.text)
            findViewById<TextView>(R.id.tv_add_weather).setTextColor(resources.getColor(R.color.color_text_black_1))
        }
    }

    /**
     * 监听Back键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the system never closes the screen on its own.
            // Leaving happens only through confirmExit().
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // The callback has had its result by now; dropping it lets the calling screen be freed.
    override fun finish() {
        super.finish()
        // Cleared after the super call. Any result was already sent in saveDiary() or onDelete(),
        // both of which call finish() afterwards.
        eventListener = null
    }
}
