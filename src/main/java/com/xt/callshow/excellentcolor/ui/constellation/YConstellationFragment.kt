/*
 * Shows the fortune for one star sign, with five tabs that each fill the same rating bars and text
 * rows from a single cached reply. The flow runs init, then loadStar, which maps a stored list
 * position to astroid and fills the sign header, then loadFortune, which fetches the fortune for
 * that astroid and stores it in astroFortuneBean. When the reply is stored, the first tab is
 * drawn. Each tab method only reads astroFortuneBean and drawable, so switching tabs never touches
 * the network. Returning from the sign picker repeats loadStar and so starts a fresh request.
 */
package com.xt.callshow.excellentcolor.ui.constellation

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import app.util.ClickUtils
import app.util.MmkvUtils
import app.util.StatusBar

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.ASTRO_FORTUNE_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.ui.base.BaseFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import me.jessyan.autosize.utils.LogUtils

/**
 * 星座
 */
class YConstellationFragment : BaseFragment() {

    /**
     * Handle to the request coroutine now running, so loadFortune can cancel it before starting
     * another; null until the first request starts.
     */
    private var fortuneJob: Job? = null
    /**
     * Last reply whose msg was "ok", shared by all five tab methods; while it is null every rating
     * falls back to 0 and every period text row is hidden.
     */
    private var astroFortuneBean: AstroFortuneBean? = null

    /**
     * Guard for init, which runs from both initView and onHiddenChanged, so listeners, the
     * drawable and the first load are set up only once per fragment instance.
     */
    private var isInit: Boolean = false
    /**
     * Id sent to the fortune service, set by loadStar from the stored list position; it stays 1
     * when loadStar returns early.
     */
    private var astroid = 1//星座id
    /**
     * 切换需要改变图片
     */
    private var drawable: Drawable? = null

    /**
     * One-time setup; it needs the view to exist, since requireView and findViewById are used
     * throughout.
     */
    private fun init() {
        if (isInit) {
            return
        }
        isInit = true
        // Adds status-bar padding to the top bar, so the header is not drawn under the system
        // status bar.
        StatusBar.setTopPadding(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_constellation_top))

        // Loads the marker drawn under whichever tab is active.
        drawable = resources.getDrawable(R.drawable.ic_drawable_openor, null)
        // setCompoundDrawables draws a drawable only within its bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set once here from the
        // minimum size. Without this the marker would have zero size.
        drawable?.setBounds(0, 0, drawable?.minimumWidth ?: 0, drawable?.minimumHeight ?: 0)
        // Runs before the tab listener is attached, but the fortune is fetched in a coroutine, so
        // the first tab is drawn only after the reply arrives.
        loadStar()


        // Opens the sign picker with request code 999, which onActivityResult matches to reload
        // the sign; the click is throttled through ClickUtils.
        ClickUtils.bindThrottledClick(requireView().findViewById<TextView>(R.id.tv_star_setting), object : ClickUtils.OnEventClickListener {

            override fun onEventClick() {
                startActivityForResult(
                    Intent(requireContext(), YCStarSelectActivity::class.java),
                    999
                )
            }
        })
        // Routes each checked radio id to its tab method. An id not among the five is ignored and
        // the screen is left as it was.
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.constellation_radio_group)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.constellation_radio_one -> constellationRadioOne()
                    R.id.constellation_radio_two -> constellationRadioTwo()
                    R.id.constellation_radio_three -> constellationRadioThree()
                    R.id.constellation_radio_four -> constellationRadioFour()
                    R.id.constellation_radio_five -> constellationRadioFive()
                }
            }

        })
    }

    /**
     * Tab one: today's ratings and health, and the weekly text rows. loadFortune also calls this
     * after each successful reply, so a new sign always opens on this tab.
     */
    @SuppressLint("SetTextI18n")
    private fun constellationRadioOne() {
        // Setting isChecked also keeps the group in step when this runs from loadFortune rather
        // than from a tap.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isChecked = true
        // Bolds the active tab and sets the other four to normal; the same pattern recurs in every
        // tab method.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)
        // Only the active tab carries the marker drawable; passing null for the other four removes
        // a marker left by an earlier tab.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // Each missing link in the chain, whether bean, result, today or the field, gives 0, which
        // shows an empty rating bar.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        // The raw health value is used as the progress; its scale against the bar's maximum comes
        // from the layout.
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0

        // Health is shown as a percentage of 5. For example, health 4 gives 4 / 5.0 * 100 = 80.0,
        // shown as "80.0%"; a missing value gives "0.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = (((astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100).toString() + "%")

        // TextUtils.isEmpty treats null as empty, so a missing week section or field hides the
        // whole row rather than showing blank text.
        val textPhone3 = astroFortuneBean?.result?.week?.job
        if (TextUtils.isEmpty(textPhone3)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).setText(textPhone3.toString())
        }
        val textPhone4 = astroFortuneBean?.result?.week?.love
        if (TextUtils.isEmpty(textPhone4)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).setText(textPhone4.toString())
        }
        val textPhone5 = astroFortuneBean?.result?.week?.money
        if (TextUtils.isEmpty(textPhone5)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).setText(textPhone5.toString())
        }
        val textPhone6 = astroFortuneBean?.result?.week?.career
        if (TextUtils.isEmpty(textPhone6)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).setText(textPhone6.toString())
        }
        val textPhone7 = astroFortuneBean?.result?.week?.health
        if (TextUtils.isEmpty(textPhone7)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).setText(textPhone7.toString())
        }

        // Each label and its value are separated by two tabs. The value is put into the string as
        // it stands, so a null value shows the text "null".
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text = "贵人星座\t\t${astroFortuneBean?.result?.today?.star}"
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text = "幸运颜色\t\t${astroFortuneBean?.result?.today?.color}"
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text = "幸运数字\t\t${astroFortuneBean?.result?.today?.number}"

        // toString on a null presummary gives the text "null", not an empty string.
        requireView().findViewById<TextView>(R.id.star_sign_content).text = astroFortuneBean?.result?.today?.presummary.toString()
    }

    /**
     * Tab two: the same layout as tab one, but the ratings, health, labels and summary text come
     * from tomorrow. The text rows still come from week.
     */
    @SuppressLint("SetTextI18n")
    private fun constellationRadioTwo() {
        // Same selection and marker handling as tab one, with tab two as the active one.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // Ratings read tomorrow; each missing level in the chain gives 0.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.tomorrow?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.tomorrow?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.tomorrow?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.tomorrow?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.tomorrow?.health ?: 0

        // Same percentage as tab one, computed from tomorrow's health; for example, 2 gives
        // "40.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = (((astroFortuneBean?.result?.tomorrow?.health ?: 0) / 5.toDouble() * 100).toString() + "%")

        // These five rows read week, the same source tab one uses, so they look the same on both
        // tabs.
        val textPhone3 = astroFortuneBean?.result?.week?.job
        if (TextUtils.isEmpty(textPhone3)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).setText(textPhone3.toString())
        }
        val textPhone4 = astroFortuneBean?.result?.week?.love
        if (TextUtils.isEmpty(textPhone4)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).setText(textPhone4.toString())
        }
        val textPhone5 = astroFortuneBean?.result?.week?.money
        if (TextUtils.isEmpty(textPhone5)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).setText(textPhone5.toString())
        }
        val textPhone6 = astroFortuneBean?.result?.week?.career
        if (TextUtils.isEmpty(textPhone6)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).setText(textPhone6.toString())
        }
        val textPhone7 = astroFortuneBean?.result?.week?.health
        if (TextUtils.isEmpty(textPhone7)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).setText(textPhone7.toString())
        }

        // The labels use tomorrow's star, color and number; as in tab one, a null value shows as
        // "null".
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text = "贵人星座\t\t${astroFortuneBean?.result?.tomorrow?.star}"
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text = "幸运颜色\t\t${astroFortuneBean?.result?.tomorrow?.color}"
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text = "幸运数字\t\t${astroFortuneBean?.result?.tomorrow?.number}"

        requireView().findViewById<TextView>(R.id.star_sign_content).text = astroFortuneBean?.result?.tomorrow?.presummary.toString()
    }

    /**
     * 本周选择
     */
    private fun constellationRadioThree() {
        // Tab three selects itself, bolds its own label and takes the marker, as the other tabs do
        // for themselves.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // Ratings and health here read today, the same values tab one shows.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0

        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = (((astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100).toString() + "%")

        // Text rows read week. Unlike tabs one and two, this method leaves the labels and the
        // summary as the previous tab set them.
        val textPhone3 = astroFortuneBean?.result?.week?.job
        if (TextUtils.isEmpty(textPhone3)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).setText(textPhone3.toString())
        }
        val textPhone4 = astroFortuneBean?.result?.week?.love
        if (TextUtils.isEmpty(textPhone4)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).setText(textPhone4.toString())
        }
        val textPhone5 = astroFortuneBean?.result?.week?.money
        if (TextUtils.isEmpty(textPhone5)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).setText(textPhone5.toString())
        }
        val textPhone6 = astroFortuneBean?.result?.week?.career
        if (TextUtils.isEmpty(textPhone6)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).setText(textPhone6.toString())
        }
        val textPhone7 = astroFortuneBean?.result?.week?.health
        if (TextUtils.isEmpty(textPhone7)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).setText(textPhone7.toString())
        }
    }

    /**
     * Tab four: ratings and health from today, text rows from month. The labels and the summary
     * are not changed.
     */
    private fun constellationRadioFour() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // Same today-based ratings as tabs one and three; a missing value shows as 0.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0

        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = (((astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100).toString() + "%")

        // From here the rows read month; an empty or missing month field hides its row through the
        // same isEmpty test.
        val textPhone3 = astroFortuneBean?.result?.month?.job
        if (TextUtils.isEmpty(textPhone3)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).setText(textPhone3.toString())
        }
        val textPhone4 = astroFortuneBean?.result?.month?.love
        if (TextUtils.isEmpty(textPhone4)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).setText(textPhone4.toString())
        }
        val textPhone5 = astroFortuneBean?.result?.month?.money
        if (TextUtils.isEmpty(textPhone5)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).setText(textPhone5.toString())
        }
        val textPhone6 = astroFortuneBean?.result?.month?.career
        if (TextUtils.isEmpty(textPhone6)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).setText(textPhone6.toString())
        }
        val textPhone7 = astroFortuneBean?.result?.month?.health
        if (TextUtils.isEmpty(textPhone7)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).setText(textPhone7.toString())
        }
    }

    /**
     * Tab five: ratings and health from today, text rows from year. The labels and the summary are
     * left as the previous tab set them.
     */
    private fun constellationRadioFive() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, drawable)

        // Same today-based ratings and the same health percentage as tab one.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0

        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = (((astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100).toString() + "%")

        // The rows read year; any field that is null or empty hides its row.
        val textPhone3 = astroFortuneBean?.result?.year?.job
        if (TextUtils.isEmpty(textPhone3)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).setText(textPhone3.toString())
        }
        val textPhone4 = astroFortuneBean?.result?.year?.love
        if (TextUtils.isEmpty(textPhone4)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).setText(textPhone4.toString())
        }
        val textPhone5 = astroFortuneBean?.result?.year?.money
        if (TextUtils.isEmpty(textPhone5)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).setText(textPhone5.toString())
        }
        val textPhone6 = astroFortuneBean?.result?.year?.career
        if (TextUtils.isEmpty(textPhone6)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).setText(textPhone6.toString())
        }
        val textPhone7 = astroFortuneBean?.result?.year?.health
        if (TextUtils.isEmpty(textPhone7)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).setText(textPhone7.toString())
        }
    }


    /**
     * Reads the saved sign position, turns it into astroid, fills the sign header from YCStarTools
     * and then starts the fortune request. It is called on first setup and after each return from
     * the picker.
     */
    private fun loadStar() {
        // The header is filled by index from this list, so it must hold exactly 12 entries;
        // otherwise the method returns without changing the header or astroid and makes no
        // request.
        val list = YCStarTools.getList()
        if (list == null || list.size != 12) {
            return
        }
        // A stored 0 is replaced by 3, which the mapping below turns into astroid 1.
        var position = MmkvUtils.getInt("star_position")
        if (position == 0) {
            position = 3
        }

        // 列表位置换算成接口的星座id
        if (position == 1) {
            // The mapping follows astroid = position − 2, with positions 1 and 2 wrapping to 11
            // and 12. For example, position 5 gives 3 and position 1 gives 11. A position above 12
            // leaves astroid at its previous value.
            astroid = 11
        } else if (position == 2) {
            astroid = 12
        } else if (position == 3) {
            astroid = 1
        } else if (position == 4) {
            astroid = 2
        } else if (position == 5) {
            astroid = 3
        } else if (position == 6) {
            astroid = 4
        } else if (position == 7) {
            astroid = 5
        } else if (position == 8) {
            astroid = 6
        } else if (position == 9) {
            astroid = 7
        } else if (position == 10) {
            astroid = 8
        } else if (position == 11) {
            astroid = 9
        } else if (position == 12) {
            astroid = 10
        }
        // Logs the position that was used, at error level, under the tag loadStar.
        Log.e("loadStar", "$position == ")
        // The list is zero-based, so position N reads entry N − 1. This requires position to be in
        // 1 to 12. The `!!` calls require each entry's iconRes, name and time to be non-null.
        requireView().findViewById<ImageView>(R.id.star_sign_icon).setImageResource(list[position - 1].iconRes!!)
        requireView().findViewById<TextView>(R.id.star_sign_name).setText(list[position - 1].name!!)
        requireView().findViewById<TextView>(R.id.star_sign_time).setText(list[position - 1].time!!)
        // The request starts only after the header is filled, so the new sign's name shows while
        // its fortune is still loading.
        loadFortune()
    }

    /**
     * Reloads when the picker returns, whatever resultCode is, so a cancelled pick reloads the
     * same sign and fetches its fortune again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999) {
            loadStar()
        }
    }


    /**
     * Each call cancels the earlier request and starts a new coroutine on the main thread, so only
     * the reply for the sign chosen last sets astroFortuneBean. The coroutine ends with the view.
     */
    private fun loadFortune() {
        fortuneJob?.cancel()
        // Runs in the view lifecycle scope, which needs the fragment's view to exist when this is
        // called.
        fortuneJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Any exception while building the client or making the call ends the coroutine
            // quietly. astroFortuneBean keeps its earlier value and the screen is left as it was.
            val bean = try {
                // The request parameters are the appkey entry and the current astroid, read when
                // the coroutine runs.
                val hashMap = HashMap<String, Any>()
                hashMap["appkey"] = "YOUR_APP_KEY"
                hashMap["astroid"] = astroid
                YCommonRetrofitClient(ASTRO_FORTUNE_URL).getService().getAstroFortune(hashMap)
            } catch (e: Exception) {
                return@launch
            }
            try {
                // Only a reply whose msg is exactly "ok" is stored; any other reply is logged and
                // dropped, so the previous fortune stays on screen.
                if (bean.msg != "ok") {
                    LogUtils.e(bean.msg)
                    return@launch
                }
                // The bean is stored before drawing, because constellationRadioOne reads only the
                // field and not the local value.
                astroFortuneBean = bean
                // Always redraws on tab one, whichever tab was active before the reply arrived.
                // Any exception thrown while drawing is caught and ignored, so the coroutine ends
                // without crashing the fragment.
                constellationRadioOne()
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Layout resource that holds every view id looked up in this class.
     */
    override fun setLayoutResId(): Int {
        return R.layout.yc_fragment_constellation
    }


    /**
     * Does nothing; all setup is done in initView through init.
     */
    override fun initData() {

    }

    /**
     * Sets up the view the first time; later calls return at once because of isInit.
     */
    override fun initView() {
        init()
    }

    /**
     * When the fragment is shown again, init runs, but it returns at once if setup is already
     * done. The sign and fortune are therefore not reloaded here; they change only after the
     * picker returns.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }
}
