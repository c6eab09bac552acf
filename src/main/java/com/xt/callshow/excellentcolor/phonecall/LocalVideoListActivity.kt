/*
 * Lists local videos lasting 15 to 30 seconds in a two-column grid and lets the user pick one as
 * the call video. A tap stores the video's content Uri, then requestDefaultDialer confirms
 * straight away if the app is already the default dialer, or asks the system to make it so and
 * takes the answer in onActivityResult. Confirming the dialog saves the Uri to MMKV under
 * CallPhoneVideo, posts setCallPhone on EventBus and finishes with RESULT_OK.
 */
package com.xt.callshow.excellentcolor.phonecall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.VideoInfoAdapter
import app.util.DialerChecker
import app.util.LogUtils
import app.util.MmkvUtils
import app.util.StatusBar

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.model.VideoInfo
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * 本地视频列表，可选择本地视频设置为来电秀，需要判断是否是默认电话应用
 */
class LocalVideoListActivity : BaseActivity() {

    /**
     * Set by a grid tap before any dialog can save it; stays null until then.
     */
    private var selectedVideoUri: String? = null
    private var adapter: VideoInfoAdapter? = null
    /**
     * Backs the grid; click positions index straight into it, and items are only ever added.
     */
    private val videoList = ArrayList<VideoInfo>()
    /**
     * Tags the default-dialer request so onActivityResult can match its reply.
     */
    private val requestCode = 102

    private val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DURATION,
    )

    /**
     * Reads matching videos into videoList and switches between the grid and the empty
     * placeholder; on first use it also creates the adapter and its click handler.
     */
    @SuppressLint("Recycle")
    fun loadLocalVideos() {
        // Uses selection and selectionArgs, declared below but set at construction, before
        // initData calls this; no sort order is given and use closes the cursor. A null cursor
        // skips everything, including the view switch.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)

            while (cursor.moveToNext()) {
                val thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                    contentResolver,
                    cursor.getLong(idColumn),
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    null
                )
                // Rows with no thumbnail are left out, so only previewable videos reach the grid.
                if (thumbnail != null) {
                    val info = VideoInfo()
                    info.id = cursor.getLong(idColumn)
                    info.duration = cursor.getInt(durationColumn)
                    val contentUri: Uri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info.id
                    )
                    info.contentUri = contentUri

                    LogUtils.logError("local video $info")

                    videoList.add(info)
                }
            }

            // An empty list hides the grid and shows ll_no_video instead.
            if (videoList.size <= 0) {
                findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE

                // The adapter and its listener are built once; later loads only refresh the
                // existing adapter.
                if (adapter == null) {
                    adapter = VideoInfoAdapter()
                    findViewById<RecyclerView>(R.id.rcv_local_video).adapter = adapter
                    adapter?.setNewInstance(videoList)
                    // Position indexes videoList, so the adapter must keep the list in the same
                    // order.
                    adapter!!.setOnItemClickListener { _, _, position ->
                        selectedVideoUri = videoList[position].contentUri.toString()
                        requestDefaultDialer()
                    }
                } else {
                    adapter?.notifyDataSetChanged()
                }
                Toast.makeText(this, "已为您过滤掉比较大的本地视频！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_local_history
    }

    /**
     * SQL between is inclusive: with the args below, videos of exactly 15000 or 30000 ms both
     * pass.
     */
    private val selection = "${MediaStore.Video.Media.DURATION} between ? and ?"
    private val selectionArgs = arrayOf(
        TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS).toString(),
        TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS).toString()
    )

    override fun initData() {
        loadLocalVideos()
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(
            this,
            findViewById<RelativeLayout>(R.id.rl_local_history_top)
        )
        StatusBar.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.rcv_local_video).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
    }

    /**
     * Below Android 6.0 only a toast is shown. Otherwise an app that is already the default dialer
     * gets the confirm dialog at once; if not, the system change-dialer screen starts under
     * requestCode, or a toast appears when nothing can handle it.
     */
    fun requestDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DialerChecker.isDefaultDialer(this)) {
                showCallPhoneDialog()
            } else {
                val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).apply {
                    putExtra(
                        TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName
                    )
                }
                if (intent.resolveActivity(packageManager) != null) startActivityForResult(
                    intent,
                    requestCode
                )
                else
                    Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG)
                        .show()
            }
        } else {
            Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.logDebug("set default callback $resultCode")
        // The parameter shadows the field, hence this.requestCode.
        if (requestCode == this.requestCode) {
            // Any result other than RESULT_OK, such as the user declining, shows the failure
            // dialog.
            if (resultCode == Activity.RESULT_OK) {
                showCallPhoneDialog()
            } else {
                toShowPermissionFail()
            }
        }
    }

    /**
     * 弹窗确认后保存所选视频为来电视频
     */
    fun showCallPhoneDialog() {
        // Saving, the event post, RESULT_OK and finish run only in the sure listener, in that
        // order, so the Uri is stored before setCallPhone reaches its listeners.
        YCSetTingShowDialog(this).apply {
            setSureListener {
                MmkvUtils.put("CallPhoneVideo", selectedVideoUri)
                EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                setResult(RESULT_OK)
                finish()
            }
        }.show()
    }

    fun toShowPermissionFail() {
        // Mode 1 of the dialog; its sure listener is empty, so confirming saves nothing and leaves
        // the activity open.
        YCSetTingShowDialog(this, 1).apply {
            setSureListener {
            }
        }.show()
    }

}
