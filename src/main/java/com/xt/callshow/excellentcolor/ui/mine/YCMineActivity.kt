/*
 * Settings screen that shows the cache size and app version and lets the user clear the cache,
 * toggle a stored push flag, check for updates, withdraw the agreement or unregister. An update
 * check starts with a click that builds an UpdateRequest for the view model, and the observer set
 * up in startObserve handles updateResult by parsing its JSON and deciding whether to show a
 * version dialog. Both withdrawal paths show a toast and post mClearAndExitTask on mHandler after
 * three seconds. That task resets stored flags, deletes a "callshow" folder on external storage
 * and closes every activity through ActivityStack.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import app.ui.AgreementStore
import app.util.ActivityStack
import app.util.AppUtils
import app.util.CacheManagerHolder
import app.util.ChannelUtils
import app.util.ClickUtils
import app.util.MmkvUtils
import app.util.SearchHistoryStore
import app.util.SpUtils
import app.util.StatusBar
import app.util.ToastUtils
import app.util.VideoHistoryManager

import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCDeleteCacheDialog
import com.xt.callshow.excellentcolor.dialog.YCDeleteDialog
import com.xt.callshow.excellentcolor.dialog.YCDeleteUserDialog
import com.xt.callshow.excellentcolor.dialog.YCFxVersionDialog
import com.xt.callshow.excellentcolor.model.UpdateBean
import com.xt.callshow.excellentcolor.model.UpdateInfoBean
import com.xt.callshow.excellentcolor.model.UpdateRequest
import com.xt.callshow.excellentcolor.ui.base.BaseVMActivity
import com.xt.callshow.excellentcolor.vm.MainViewModel

import kotlinx.android.synthetic.main.activity_yc_mine.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File

class YCMineActivity : BaseVMActivity<MainViewModel>() {
    private var CFVersionDialog: YCFxVersionDialog? = null
    private var deleteUserDialog: YCDeleteUserDialog? = null //撤销协议弹框
    private var unRegistAccountDialog: YCDeleteDialog? = null //注销账户弹框
    private var unRegistAccountDialogTwo: YCDeleteDialog? = null //注销账户弹框
    override fun setLayoutId(): Int {
        return R.layout.activity_yc_mine
    }

    /**
     * Uses the main looper so the delayed exit task runs on the UI thread; both withdrawal paths
     * share this handler, which lets deleteAllLocalData cancel any other exit still pending on it.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    override fun initVM(): MainViewModel {
             return getViewModel(MainViewModel::class, null, null)
    }

    override fun initView(bundle: Bundle?) {
        MobclickAgent.onEvent(this, "setting")
        StatusBar.setTopPadding(this, rl_top);
        StatusBar.setLightStatusBar(this, true);
        //缓存大小
        val totalCacheSize = CacheManagerHolder.getTotalCacheSize(this)
        // Read once when the screen is built; it is refreshed only after a cache clear confirmed
        // in the dialog.
        iv_sz_qchc.text = totalCacheSize
        //版本号
        iv_update_right.text = "V ${AppUtils.getVersionName()}"
        //返回
        ClickUtils.bindThrottledClick(iv_back,
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    finish()
                }
            })
        //检查更新

        ClickUtils.bindThrottledClick(rl_update,
            object : ClickUtils.OnEventClickListener {
                // Only sends the request here; the reply is handled by the updateResult observer
                // registered in startObserve, not in this listener.
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@YCMineActivity, "jcgx")
                    val updateRequest = UpdateRequest()
                    updateRequest.appSource = "ycls"
                    updateRequest.channelName = ChannelUtils.getChannel(this@YCMineActivity)
                    updateRequest.configKey = "version_message_info"
                    mViewModel.getMainUpdate(updateRequest)
                }
            })
        ClickUtils
            .bindThrottledClick(rl_sz_qchc, object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@YCMineActivity, "qchc")
                    val totalCacheSize =
                        CacheManagerHolder.getTotalCacheSize(this@YCMineActivity)
                    // Compares against the exact string "0.00B", so an empty cache reported in any
                    // other format still opens the clear dialog.
                    if (totalCacheSize == "0.00B") {
                        Toast.makeText(this@YCMineActivity, "您的应用已经很干净了！", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Unlike the other dialogs, a fresh cache dialog is built on every click
                        // rather than kept in a field.
                        var di = YCDeleteCacheDialog(this@YCMineActivity)
                        di.setSuListen(object : YCDeleteCacheDialog.Linsten {
                            override fun onClick() {
                                // The size is read again after clearing, so the label shows
                                // whatever is left rather than assuming zero.
                                CacheManagerHolder.clearAppCache(this@YCMineActivity)
                                val totalCacheSize =
                                    CacheManagerHolder
                                        .getTotalCacheSize(this@YCMineActivity)
                                iv_sz_qchc.text = totalCacheSize
                            }
                        })
                        di.show()
                    }
                }
            })
        // The switch starts from the stored "push" flag, false if it was never set;
        // deleteAllLocalData writes false back to the same key.
        cb_push.isChecked = SpUtils.getDefault().getBoolean("push", false)
        cb_push.setOnCheckedChangeListener { _, isChecked -> SpUtils.getDefault().putBoolean("push", isChecked) }
        ClickUtils.bindThrottledClick(rl_delete,
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    // The dialog is created lazily on the first click and reused; its listener is
                    // assigned again on every click.
                    if (unRegistAccountDialog == null) {
                        unRegistAccountDialog = YCDeleteDialog(this@YCMineActivity, 0)
                    }
                    unRegistAccountDialog!!.setSurekListen(object : YCDeleteDialog.OnClickListen {
                        override fun onClickAgree() {
                            // Unregistering takes two confirmations: agreeing in the mode-0 dialog
                            // only opens the mode-1 dialog, and only agreeing there schedules the
                            // exit.
                            showUnRegistAccoutTwo()
                        }
                    })
                    unRegistAccountDialog!!.show()
                }
            })

        ClickUtils.bindThrottledClick(rl_delete_user,
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    if (deleteUserDialog == null) {
                        deleteUserDialog = YCDeleteUserDialog(this@YCMineActivity)
                    }
                    deleteUserDialog!!.setSureListen(object : YCDeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(this@YCMineActivity,"已撤销协议，3s后将自动退出应用",Toast.LENGTH_SHORT).show()
                            // The 3000 ms delay matches the three seconds promised in the toast;
                            // the toast stays visible while the exit task waits.
                            mHandler.postDelayed(mClearAndExitTask, 3000L)
                        }
                    })
                    deleteUserDialog!!.show()
                }
            })
    }

    /**
     * Reuses one mode-1 dialog across calls, in the same lazy way as the first dialog, and its
     * agree action posts the same exit task as the agreement withdrawal.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = YCDeleteDialog(this@YCMineActivity, 1)
        }
        unRegistAccountDialogTwo!!.setSurekListen(object : YCDeleteDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@YCMineActivity,"已注销，3s后将自动退出应用",Toast.LENGTH_SHORT).show()
                mHandler.postDelayed(mClearAndExitTask, 3000L)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }


    // 清除本地数据后关闭所有页面
    private val mClearAndExitTask = Runnable {
        // Local data is wiped before the activities are finished, so deleteDir still has this
        // activity as a live context for its permission check.
        deleteAllLocalData()
        ActivityStack.getInstance().finishAll()
    }

    /**
     * 删除本地所有数据
     */
    private fun deleteAllLocalData() {
        // 清除Postdelay
        mHandler.removeCallbacksAndMessages(null)
        // 清除用户状态
        MmkvUtils.put("permission", 0L)
        // 清除应用内设置的协议状态
        AgreementStore.isAgreed = false
        // 清除应用内设置的推送状态
        SpUtils.getDefault().putBoolean("push", false);

        SearchHistoryStore().clearSearchHistory()


        VideoHistoryManager.removeUnmatchedVideos()
        // 清除本地文件夹调
        val videoPath: String =
            Environment.getExternalStorageDirectory().getPath() + File.separator
                .toString() + "callshow"
        // With an external storage root of /storage/emulated/0, the folder removed is
        // /storage/emulated/0/callshow.
        deleteDir(videoPath)
    }

    /**
     * 调用这个方法，传入要删除的文件所在的文件夹
     */
    private fun deleteDir(dir: String) {
        var dir = File(dir)
        val write =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
        // Without the write permission the folder is left alone, although the stored flags above
        // have already been reset.
        if (write != PackageManager.PERMISSION_GRANTED) {
            return
        }
        deleteDirAndFile(dir)
    }

    /**
     * 在给出的路径下，删除所有文件和文件夹
     */
    private fun deleteDirAndFile(file: File?) {
        // A missing path or a plain file returns without doing anything, so only directories are
        // walked.
        if (file == null || !file.exists() || !file.isDirectory) return
        // Depth-first walk: at each level files are deleted and subdirectories are recursed into,
        // then the directory itself is deleted. A directory that still holds a kept file stays,
        // because deleting a non-empty directory fails.
        for (f in file.listFiles()!!) { // 递归的调用子目录文件中的文件
            if (f.isFile) {
                // A file whose path appears in the stored "CallPhoneVideo" or "CallShowRing"
                // string is kept; the scan goes on with the other entries.
                if (MmkvUtils.getString("CallPhoneVideo") != null && MmkvUtils.getString("CallPhoneVideo")
                        .contains(f.toString())
                ) {
                    continue
                }
                if (MmkvUtils.getString("CallShowRing") != null && MmkvUtils.getString("CallShowRing")
                        .contains(f.toString())
                ) {
                    continue
                }
                // The result of delete is ignored, so a file that cannot be removed is skipped
                // silently.
                f.delete()
            } else if (f.isDirectory) deleteDirAndFile(f)
        }
        // 删除子目录中所有的文件后，删除子目录
        file.delete()
    }

    override fun startObserve() {
        mViewModel.let {
            it.updateResult.observe(this, object : Observer<UpdateBean?> {
                override fun onChanged(bean: UpdateBean?) {
                    // configValue is a JSON string parsed into UpdateInfoBean before status is
                    // checked.
                    val updateInfoBean = Gson().fromJson(bean!!.configValue, UpdateInfoBean::class.java)
                    // Any status other than 1 is reported as up to date. Status 1 with a missing
                    // bean or versionId shows nothing at all.
                    if (bean.status == 1) {
                        if (updateInfoBean != null && updateInfoBean.versionId != null) {
                            // The installed version name and the remote versionId go to
                            // isNewerVersion; only when it returns true is the update dialog
                            // shown, otherwise the user hears they are current.
                            if (
                                        CacheManagerHolder.isNewerVersion(
                                            AppUtils.getVersionName(),
                                            updateInfoBean.versionId!!
                                        )
                            ) {
                                // A new dialog is built for each result and replaces the reference
                                // held in CFVersionDialog. versionBody, downloadUrl and mustUpdate
                                // are all required at this point.
                                CFVersionDialog = YCFxVersionDialog(
                                    this@YCMineActivity,
                                    updateInfoBean.versionId!!,
                                    updateInfoBean.versionBody!!,
                                    updateInfoBean.downloadUrl!!,
                                    updateInfoBean.mustUpdate!!
                                )
                                CFVersionDialog!!.show()
                            } else {
                                ToastUtils.show("您已是最新版本")
                            }
                        }
                    } else {
                        ToastUtils.show("您已是最新版本")
                    }
                }
            })
        }
    }

    /**
     * Left empty; all setup for this screen happens in initView and startObserve.
     */
    override fun initData() {
    }
}
