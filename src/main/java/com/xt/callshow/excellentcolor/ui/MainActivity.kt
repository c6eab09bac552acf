/*
 * Hosts a five-tab bottom bar and swaps fragments in the R.id.content container. Each tab's click
 * handler hides every known fragment, resets all tabs to their off look, then shows or adds its
 * own fragment and styles its tab as on, all in one transaction. A tab's selected flag marks the
 * current tab and makes a repeat tap do nothing. initView must recover restored fragments before
 * setDefaultFragment runs, because that method relies on the home fragment existing and checks
 * whether it is already added. Two back presses within two seconds close the activity.
 */
package com.xt.callshow.excellentcolor.ui

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.statusbar.StatusBarHelper
import app.dialog.picker.DiaryFragment
import com.umeng.analytics.MobclickAgent
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.base.BaseActivity
import com.xt.callshow.excellentcolor.ui.constellation.YConstellationFragment
import com.xt.callshow.excellentcolor.ui.home.YCNewHomeFragment
import com.xt.callshow.excellentcolor.ui.ring.YCNewRingFragment
import com.xt.callshow.excellentcolor.ui.year.YearFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {


    // Each tab's fragment stays null until that tab is first opened or restored by a recreate.
    // Home is the exception and is created in initView.
    private var CFHomeFragment: YCNewHomeFragment? = null
    private var CFRingFragment: YCNewRingFragment? = null

    private var diaryFragment: DiaryFragment? = null
    private var yearFragment: YearFragment? = null
    private var constellationFragment: YConstellationFragment? = null


    // Time of the back press that last showed the exit toast. Starting at 0 means the first press
    // always shows the toast.
    private var firstTime: Long = 0

    var isbz: Boolean = false
    var isReload: Boolean = false
    val handler = Handler()
    var loadTime: Long = 0
    // Supplies the layout that holds the ll_, tv_ and iv_ tab views reached through the synthetic
    // import.
    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }


    override fun initView(bundle: Bundle?) {

        loadTime = System.currentTimeMillis()
        // After a recreate the fragment manager has restored the tabs; they are taken back here
        // so none is added a second time.
        for (fragment in supportFragmentManager.fragments) when (fragment) {
            is YCNewHomeFragment -> CFHomeFragment = fragment
            is YCNewRingFragment -> CFRingFragment = fragment
            is DiaryFragment -> diaryFragment = fragment
            is YearFragment -> yearFragment = fragment
            is YConstellationFragment -> constellationFragment = fragment
        }
        // Home is the only tab built up front, so setDefaultFragment can use it without a null
        // check.
        if (CFHomeFragment == null) {
            CFHomeFragment =
                YCNewHomeFragment()
        }

        // This must follow the restore loop. Otherwise a restored home would be replaced by a new
        // one and added a second time.
        setDefaultFragment()


        ll_one.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // updateDefault clears every selected flag, so only the current tab stays
                // selected. Re-tapping it skips an empty transaction and a duplicate analytics
                // event.
                if (ll_one.isSelected) {
                    return
                }

                val manager = supportFragmentManager
                val transaction: FragmentTransaction = manager.beginTransaction()
                // Hiding every non-null fragment in the same transaction leaves only the fragment
                // shown or added below visible after commit.
                hideFragment(transaction)

                // Resets all five tabs to gray text and off icons; the lines below then restyle
                // only this tab.
                updateDefault()

                // Records a tab-open analytics event keyed "home". The other tabs use "ring",
                // "diary", "year" and "xz".
                MobclickAgent.onEvent(this@MainActivity, "home")

                // The light status bar style is applied again on every tab switch, with the same
                // settings on each tab.
                val helper = StatusBarHelper.of(this@MainActivity)
                helper.setLight(true)
                helper.init()

                // Adds the fragment the first time. After that it is only shown, so it keeps its
                // state while hidden.
                if (CFHomeFragment == null) {
                    CFHomeFragment =
                        YCNewHomeFragment()
                    transaction.add(
                        R.id.content,
                        CFHomeFragment!!
                    )
                } else {
                    transaction.show(CFHomeFragment!!)
                }

                tv_one.setTextColor(resources.getColor(R.color.cf_orange))
                iv_one.setImageResource(R.mipmap.cf_home_on)


                ll_one.setSelected(true)

                // Commit schedules the hide, show and add to run together later; the tab styling
                // above takes effect at once.
                transaction.commit()
            }

        })
        // Ring tab: the same steps as home, but for CFRingFragment with the ring icons.
        ll_two.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {


                if (ll_two.isSelected) {
                    return
                }
                val manager = supportFragmentManager
                val transaction: FragmentTransaction = manager.beginTransaction()
                hideFragment(transaction)

                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "ring")


                val helper = StatusBarHelper.of(this@MainActivity)
                helper.setLight(true)
                helper.init()

                if (CFRingFragment == null) {
                    CFRingFragment =
                        YCNewRingFragment()
                    transaction.add(
                        R.id.content,
                        CFRingFragment!!
                    )
                } else {
                    transaction.show(CFRingFragment!!)
                }

                tv_two.setTextColor(resources.getColor(R.color.cf_orange))
                iv_two.setImageResource(R.mipmap.cf_ring_on)


                ll_two.setSelected(true)

                transaction.commit()
            }
        })
        // Diary tab: the same steps, creating DiaryFragment on its first open.
        ll_three.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (ll_three.isSelected) {
                    return
                }
                val manager = supportFragmentManager
                val transaction: FragmentTransaction = manager.beginTransaction()
                hideFragment(transaction)

                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "diary")


                val helper = StatusBarHelper.of(this@MainActivity)
                helper.setLight(true)
                helper.init()

                if (diaryFragment == null) {
                    diaryFragment =
                        DiaryFragment()
                    transaction.add(
                        R.id.content,
                        diaryFragment!!
                    )
                } else {
                    transaction.show(diaryFragment!!)
                }

                tv_three.setTextColor(resources.getColor(R.color.cf_orange))
                iv_three.setImageResource(R.mipmap.cf_diary_on)

                ll_three.setSelected(true)

                transaction.commit()
            }
        })
        // Year tab: the same steps, creating YearFragment on its first open.
        ll_four.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (ll_four.isSelected) {
                    return
                }
                val manager = supportFragmentManager
                val transaction: FragmentTransaction = manager.beginTransaction()
                hideFragment(transaction)

                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "year")


                val helper = StatusBarHelper.of(this@MainActivity)
                helper.setLight(true)
                helper.init()

                if (yearFragment == null) {
                    yearFragment =
                        YearFragment()
                    transaction.add(
                        R.id.content,
                        yearFragment!!
                    )
                } else {
                    transaction.show(yearFragment!!)
                }

                tv_four.setTextColor(resources.getColor(R.color.cf_orange))
                iv_four.setImageResource(R.mipmap.cf_year_on)

                ll_four.setSelected(true)

                transaction.commit()
            }
        })
        // Constellation tab: the same steps, creating YConstellationFragment on its first open.
        ll_five.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (ll_five.isSelected) {
                    return
                }
                val manager = supportFragmentManager
                val transaction: FragmentTransaction = manager.beginTransaction()
                hideFragment(transaction)

                updateDefault()

                MobclickAgent.onEvent(this@MainActivity, "xz")


                val helper = StatusBarHelper.of(this@MainActivity)
                helper.setLight(true)
                helper.init()

                if (constellationFragment == null) {
                    constellationFragment =
                        YConstellationFragment()
                    transaction.add(
                        R.id.content,
                        constellationFragment!!
                    )
                } else {
                    transaction.show(constellationFragment!!)
                }

                tv_five.setTextColor(resources.getColor(R.color.cf_orange))
                iv_five.setImageResource(R.mipmap.cf_constellation_on)

                ll_five.setSelected(true)

                transaction.commit()
            }
        })


    }

    // Skips tabs that have never been created. A fragment becomes non-null in the same transaction
    // that adds it, except home, which is created in initView and added in setDefaultFragment.
    private fun hideFragment(transaction: FragmentTransaction) {

        if (CFHomeFragment != null) {
            transaction.hide(CFHomeFragment!!)
        }

        if (CFRingFragment != null) {
            transaction.hide(CFRingFragment!!)
        }


        if (diaryFragment != null) {
            transaction.hide(diaryFragment!!)
        }
        if (yearFragment != null) {
            transaction.hide(yearFragment!!)
        }
        if (constellationFragment != null) {
            transaction.hide(constellationFragment!!)
        }

    }

    override fun initData() {

    }

    // Shows home as the starting tab, with the same styling a home tap applies. A restored home
    // is shown again over the hidden restored tabs instead of being added.
    private fun setDefaultFragment() {
        val helper = StatusBarHelper.of(this)
        helper.setLight(true)
        helper.init()

        val manager = supportFragmentManager
        val transaction: FragmentTransaction = manager.beginTransaction()
        // After a recreate the restored home is already attached, and other restored tabs may
        // still be visible. Hiding them all and showing home avoids both a second add and
        // overlapping tabs.
        if (CFHomeFragment!!.isAdded) {
            hideFragment(transaction)
            transaction.show(CFHomeFragment!!)
        } else {
            // On a fresh start nothing else is attached yet, so adding home alone is enough.
            transaction.add(R.id.content, CFHomeFragment!!)
        }
        transaction.commit()
        // updateDefault is skipped here because every tab starts in its off look, so only home
        // needs the on styling.
        tv_one.setTextColor(resources.getColor(R.color.cf_orange))
        iv_one.setImageResource(R.mipmap.cf_home_on)

        ll_one.setSelected(true)
    }

    // Clearing the selected flags is what lets the chosen tab's guard pass on its next tap. Color
    // and icon resets keep each off look in one place.
    private fun updateDefault() {
        ll_one.setSelected(false)
        ll_two.setSelected(false)
        ll_three.setSelected(false)
        ll_four.setSelected(false)
        ll_five.setSelected(false)
        tv_one.setTextColor(resources.getColor(R.color.cf_gray_home))
        tv_two.setTextColor(resources.getColor(R.color.cf_gray_home))
        tv_three.setTextColor(resources.getColor(R.color.cf_gray_home))
        tv_four.setTextColor(resources.getColor(R.color.cf_gray_home))
        tv_five.setTextColor(resources.getColor(R.color.cf_gray_home))
        iv_one.setImageResource(R.mipmap.cf_home_off)
        iv_two.setImageResource(R.mipmap.cf_ring_off)
        iv_three.setImageResource(R.mipmap.cf_diary_off)
        iv_four.setImageResource(R.mipmap.cf_year_off)
        iv_five.setImageResource(R.mipmap.cf_constellation_off)
    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // With presses at 10000 ms and 11500 ms, the gap is 1500, which is not above 2000, so the
        // activity finishes. A later press at 14000 ms shows the toast again and becomes the new
        // firstTime.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT)
                .show()
            firstTime = secondTime
        } else {
            // finish is called directly instead of super.onBackPressed, so the first press never
            // reaches the default back handling.
            finish()
        }
    }

    // Only delegates to the superclass and adds no key handling of its own.
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }


}
