/*
 * A settings screen that turns each row of its layout into a navigation entry. Most rows open
 * another activity through ActivityUtils.startActivity, and the agreement and list rows open a web
 * page through YCWebHelper.showWeb1. Several rows first record a MobclickAgent event before
 * navigating. All wiring happens once in initView, and initData does nothing. The local-video row
 * is gated: it requests storage access and opens LocalVideoListActivity only on a granted result,
 * otherwise it shows YCPermissionWarningDialog.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import app.permission.Permission
import app.permission.PermissionRequester
import app.util.ClickUtils
import app.util.StatusBar
import com.umeng.analytics.MobclickAgent
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.phonecall.LocalVideoListActivity
import com.xt.callshow.excellentcolor.ui.base.BaseActivity
import com.xt.callshow.excellentcolor.ui.web.YCWebHelper
import io.reactivex.functions.Consumer
import ui.widgets.ActivityUtils

class YCMineSettingActivity : BaseActivity(){
    override fun setLayoutId(): Int {
        return R.layout.yc_activity_mine_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this, findViewById(R.id.rl_mine_top))
        // The back button uses a plain click listener, while every other row is bound through
        // ClickUtils.bindThrottledClick.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_call_show),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                ActivityUtils.startActivity(this@YCMineSettingActivity, YCCallHistoryActivity::class.java)
            }
        })
        // This row does not navigate directly, because opening the local video list depends on the
        // permission result.
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_set_local),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_setting),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                ActivityUtils.startActivity(this@YCMineSettingActivity, YCMineActivity::class.java)

            }
        })
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_xy),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                // The event is sent before the page opens, so it is recorded on every accepted
                // tap, whatever happens afterwards.
                MobclickAgent.onEvent(
                    this@YCMineSettingActivity,
                    "yhxy"
                )
                YCWebHelper.showWeb1(this@YCMineSettingActivity,"user_agreement","用户协议",1)
            }
        })
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_ys),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                MobclickAgent.onEvent(
                    this@YCMineSettingActivity,
                    "ysxy"
                )
                YCWebHelper.showWeb1(this@YCMineSettingActivity,"privacy_agreement","隐私协议",1)
            }
        })

        ClickUtils.bindThrottledClick(findViewById(R.id.rl_gywm),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                MobclickAgent.onEvent(
                    this@YCMineSettingActivity,
                    "gywm"
                )
                ActivityUtils.startActivity(this@YCMineSettingActivity,YCAboutUsActivity::class.java)

            }
        })

        ClickUtils.bindThrottledClick(findViewById(R.id.rl_lxkf_mine),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                MobclickAgent.onEvent(
                    this@YCMineSettingActivity,
                    "lxkf"
                )
                ActivityUtils.startActivity(this@YCMineSettingActivity,YCContactActivity::class.java)

            }
        })
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_yjfk_mine),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                MobclickAgent.onEvent(
                    this@YCMineSettingActivity,
                    "yjfk"
                )
                ActivityUtils.startActivity(this@YCMineSettingActivity, YCFeedbackActivity::class.java)
            }
        })
        // The SDK list row and the detailed list row send no analytics event, unlike the
        // agreement, about, contact and feedback rows.
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_sdk),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                YCWebHelper.showWeb1(this@YCMineSettingActivity,"sdk_list_agreement","第三方SDK列表",1)

            }
        })
        ClickUtils.bindThrottledClick(findViewById(R.id.rl_detailed),object : ClickUtils.OnEventClickListener{
            override fun onEventClick() {
                YCWebHelper.showWeb1(this@YCMineSettingActivity,"detailed_list_agreement","收集个人信息明示清单",1)
            }
        })

    }



    /**
     * The subscription returned by subscribe is not kept, which is what the CheckResult lint
     * warning would otherwise flag.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Both the write and read external storage permissions are passed in one ensure call, and
        // the consumer decides the outcome from the granted flag of each emitted Permission.
        PermissionRequester(this@YCMineSettingActivity).ensure(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(
            Consumer<Permission> { permission ->
                if (permission.granted) { //允许权限，才进行获取视频操作
                    ActivityUtils.startActivity(this@YCMineSettingActivity,
                        LocalVideoListActivity::class.java)
                } else {
                    // A denied result shows the warning dialog instead of the video list, so the
                    // user stays on this screen.
                    YCPermissionWarningDialog(this@YCMineSettingActivity).show()
                }
            })
    }

    /**
     * Left empty because all view setup and click wiring is done in initView.
     */
    override fun initData() {
    }
}
