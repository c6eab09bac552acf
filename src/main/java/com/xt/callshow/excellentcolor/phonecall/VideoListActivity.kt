/*
 * Shows a vertical, one-screen-per-item video feed in which the snapped item plays, and lets the
 * user preview a video as an incoming-call screen, download it and apply it as the call video or
 * ringtone. launch() fills the companion fields before the activity starts, and the new instance
 * reads them when it is built and in initView(). videoList is shared by the adapter and the paging
 * code. selectedVideo, currentHolder and currentPosition follow the snapped item and are updated
 * by binds and by the scroll-idle handler. A click stores an action in type, and after the
 * permission check and the download (audio separation included) that action is applied, which may
 * first need the default-dialer role or the write-settings permission from onActivityResult().
 */
package com.xt.callshow.excellentcolor.phonecall

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import app.adapter.BaseRecyclerAdapter
import app.adapter.ItemViewHolder
import app.download.DownloadFiles
import app.download.DownloadListener
import app.download.DownloadTask
import app.permission.Permission
import app.permission.PermissionRequester
import app.util.AudioSeparator
import app.util.DialerChecker
import app.util.ClickUtils
import app.util.LogUtils
import app.util.MmkvUtils
import app.util.NetworkUtils
import app.util.StatusBar
import app.util.ToastUtils
import app.util.VideoHistoryManager

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.model.VideoListBean
import com.xt.callshow.excellentcolor.ui.base.BaseActivity
import com.xt.callshow.excellentcolor.ui.ring.YCRingSetUtil
import com.xt.callshow.excellentcolor.view.MyVideoPlayer

import io.reactivex.functions.Consumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.HashMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus

class VideoListActivity : BaseActivity() {

    /**
     * Static state passed from the caller. launch() writes it before starting the activity, so a
     * second launch replaces the values used by any instance created later.
     */
    companion object {
        var page: Int = 0
        var categoryId: String? = ""
        var selectedPosition = 0

        /**
         * Holds the caller's own list object, not a copy. Pages appended by getDataList()
         * therefore also appear in the caller's list.
         */
        var videoList: MutableList<VideoListBean.DataDTO>? = null

        /**
         * Stores the arguments in the companion fields and then starts the activity. The defaults
         * open at the first item of page 0 with an empty category id.
         */
        fun launch(
            context: Context,
            list: MutableList<out VideoListBean.DataDTO?>?,
            selectPosition: Int = 0,
            id: String? = "",
            pages: Int = 0
        ) {
            val intent = Intent(context, VideoListActivity::class.java)
            selectedPosition = selectPosition
            // The cast keeps the same list object, so the adapter and the caller work on one list.
            videoList = list as MutableList<VideoListBean.DataDTO>?
            categoryId = id
            page = pages
            context.startActivity(intent)
        }
    }

    /**
     * The most recent page request. onDestroy() cancels it so that its result is not applied after
     * the screen is gone.
     */
    private var loadJob: Job? = null
    /**
     * True while the shown item is in call-preview mode. Tapping tvShow sets it, and ivBackStart,
     * a drag and a completed "call" setting clear it.
     */
    private var showingPreview = false
    /**
     * The item on screen: set by bindViewHolder() for the current position and by the idle-snap
     * handler when the position changes.
     */
    private var selectedVideo: VideoListBean.DataDTO? = null
    private var currentHolder: VideoViewHolder? = null
    private var snapHelper: PagerSnapHelper? = null
    private var adapter: VideoListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Read from the companion field when the instance is built. It is compared with the bound
     * position in bindViewHolder() and with the snapped position in the scroll-idle handler.
     */
    private var currentPosition: Int = selectedPosition
    /**
     * The action picked by the last click: "call", "ring", "download" or "video". It is read after
     * the permission and download callbacks return.
     */
    private var type: String? = null
    /**
     * Makes goOnPlayOnResume() run only after a matching onPause(), not on the first resume.
     */
    private var wasPaused = false
    /**
     * Tracks tap-to-pause on the poster area. A tap flips it, and a drag sets it back to true.
     */
    private var autoPlay = true

    /**
     * Turns false once a page brings fewer than 10 items, which stops all later page requests.
     */
    private var canLoadMore: Boolean = true


    override fun setLayoutId(): Int {
        return R.layout.activity_video_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this, findViewById(R.id.rl_video_top))
        StatusBar.setLightStatusBar(this, false)

        snapHelper = PagerSnapHelper()
        snapHelper!!.attachToRecyclerView(findViewById(R.id.rcv_video_list))
        adapter = VideoListAdapter(videoList)
        // Vertical paging is locked while ll_back is disabled. The download callbacks disable it
        // during a download, so the playing item cannot change while its file is being fetched.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return findViewById<LinearLayout>(R.id.ll_back).isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_video_list).adapter = adapter
        // selectedPosition is also the first current item, the one that starts playing when bound.
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(selectedPosition)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        // Switches mute on and off. It flips the stored "isNoVoice" flag, the player volume and
        // the icon together, and does nothing when offline.
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()){
                Toast.makeText(this,"网络连接异常！",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            try {
                if (MmkvUtils.getBoolean("isNoVoice")) {
                    MyVideoPlayer.setVolume(1)
                    findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.yc_icon_voice)
                    MmkvUtils.put("isNoVoice", false)
                }else{
                    MyVideoPlayer.setVolume(0)
                    findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.yc_icon_no_voice)
                    MmkvUtils.put("isNoVoice", true)
                }
            } catch (e: Exception) {}
        }

        // Applies the stored mute state on start, so the volume matches the icon before the first
        // video plays.
        if (MmkvUtils.getBoolean("isNoVoice")) {
            MyVideoPlayer.setVolume(0)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.yc_icon_no_voice)
        }else{
            MyVideoPlayer.setVolume(1)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.yc_icon_voice)
        }
    }

    override fun initData() {

        // Plays the item on which the pager settles and triggers loading of the next page.
        findViewById<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Once scrolling is idle, the snap helper returns the view that is
                        // centered, which is the item now on screen.
                        val snapView = snapHelper!!.findSnapView(layoutManager)!!
                        val pos = recyclerView.getChildAdapterPosition(snapView)
                        // Only a real page change restarts playback. All players are released
                        // first so that just the new item plays.
                        if (currentPosition != pos) {
                            Jzvd.releaseAllVideos()
                            val holder = recyclerView.getChildViewHolder(snapView)
                            if (holder is VideoViewHolder) {
                                if (NetworkUtils.isNetworkAvailable()) {
                                    holder.jzVideo.startVideo()
                                }else{
                                    Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                                }
                                // selectedVideo and currentHolder are switched here because
                                // off-screen binds do not change them.
                                selectedVideo = videoList?.get(pos)
                                currentHolder = holder
                            }
                            // Prefetch trigger. With 20 items loaded, settling on index 18
                            // requests the next page while one item is still left.
                            if (pos == videoList!!.size - 2 && canLoadMore){
                                page++
                                getDataList()
                            }
                        }
                        currentPosition = pos
                    }
                    // Any drag leaves preview mode, so the top bar and the normal controls come
                    // back on the current item.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        autoPlay = true
                        showingPreview = false
                        updatePreviewUi()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

        })
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(){
        if (!NetworkUtils.isNetworkAvailable()){
            Toast.makeText(this,"网络连接异常！",Toast.LENGTH_LONG).show()
            return
        }
        val requester = PermissionRequester(this)
        requester.ensure(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(Consumer<Permission> { permission ->
                if (permission.granted) {
                    when (type) {
                        "call", "ring", "download" -> downloadVideo()
                        "video" -> {
                            startActivityForResult(
                                Intent(
                                    this@VideoListActivity,
                                    LocalVideoListActivity::class.java
                                ), REQUEST_CODE_PREVIEW
                            )
                            return@Consumer
                        }
                    }

                } else {
                    YCPermissionWarningDialog(this@VideoListActivity).show()
                }
            })
    }

    /**
     * Redraws the current item and the top bar in one of three states. If the local path of
     * selectedVideo equals the stored "CallPhoneVideo" path, the item shows "已设定" with preview and
     * setting turned off. Otherwise it shows preview mode or normal mode according to
     * showingPreview. Only currentHolder is changed.
     */
    private fun updatePreviewUi() {
        if (DownloadFiles.getVideoPath(selectedVideo?.url) == MmkvUtils.getString("CallPhoneVideo")) {
            findViewById<RelativeLayout>(R.id.rl_video_top).visibility = View.VISIBLE
            currentHolder?.rlShow?.visibility = View.VISIBLE
            currentHolder?.llShowRight?.visibility = View.VISIBLE
            currentHolder?.ivBackStart?.visibility = View.GONE
            currentHolder?.ivBackStart?.visibility = View.GONE
            currentHolder?.llNumber?.visibility = View.GONE
            currentHolder?.llSet?.visibility = View.GONE
            currentHolder?.tvShow?.text = "已设定"
            currentHolder?.tvSet?.visibility = View.GONE
            currentHolder?.ivBg?.isEnabled = false
            currentHolder?.tvShow?.isEnabled = false
        } else {
            currentHolder?.tvShow?.text = "预览"
            currentHolder?.tvSet?.visibility = View.VISIBLE
            currentHolder?.ivBg?.isEnabled = true
            currentHolder?.tvShow?.isEnabled = true
            if (showingPreview) {
                findViewById<RelativeLayout>(R.id.rl_video_top).visibility = View.GONE
                currentHolder?.rlShow?.visibility = View.GONE
                currentHolder?.llShowRight?.visibility = View.GONE
                currentHolder?.ivBackStart?.visibility = View.VISIBLE
                currentHolder?.llNumber?.visibility = View.VISIBLE
                currentHolder?.llSet?.visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rl_video_top).visibility = View.VISIBLE
                currentHolder?.rlShow?.visibility = View.VISIBLE
                currentHolder?.llShowRight?.visibility = View.VISIBLE
                currentHolder?.ivBackStart?.visibility = View.GONE
                currentHolder?.llNumber?.visibility = View.GONE
                currentHolder?.llSet?.visibility = View.GONE
            }
        }
    }

    /**
     * Request codes that send the results of the default-dialer, write-settings and local-video
     * screens to onActivityResult().
     */
    private val REQUEST_CODE_CALL = 100
    private val REQUEST_CODE_WRITE_SETTINGS = 101
    private val REQUEST_CODE_PREVIEW = 102

    /**
     * Continues each pending action after its system screen returns. When the dialer role or the
     * write permission was refused, the failure dialog is shown. After the local-video screen, the
     * state is redrawn and "setCallPhone" is posted, since the stored call video may have changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.logDebug("setdefault callback $resultCode")
        when {
            (requestCode == REQUEST_CODE_CALL) -> {
                if (resultCode == RESULT_OK) {
                    showSetDefaultDialog()
                } else {
                    toShowPermissionFail()
                }
            }
            (requestCode == REQUEST_CODE_WRITE_SETTINGS) -> {
                // The resultCode is not used here. Only the current write-settings permission
                // decides whether to continue.
                if (Settings.System.canWrite(this)) {
                    toSetRing()
                }else{
                    toShowPermissionFail()
                }
            }
            (requestCode == REQUEST_CODE_PREVIEW) -> {
                updatePreviewUi()
                EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
            }
        }
    }

    /**
     * 设置默认接听应用
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun toSetDefaultTelApp() {
        // If the app already holds the dialer role, the confirm dialog is shown right away.
        // Otherwise the system change-dialer screen is opened, and its result continues in
        // onActivityResult().
        if (DialerChecker.isDefaultDialer(this)) {
            showSetDefaultDialog()
        } else {
            val telIntent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
            telIntent.putExtra(
                TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                packageName
            )
            // Some devices have no activity for this intent, so it is checked before starting.
            if (telIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(telIntent, REQUEST_CODE_CALL)
            } else {
                Toast.makeText(this,"该手机暂不支持设置默认电话应用！",Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * 下载成功接听弹窗
     */
    private fun showSetDefaultDialog() {
        // The confirm step for both setting flows. Confirming always stores the ring path derived
        // from selectedVideo's url under "CallShowRing"; only "call" does more.
        val dialog = YCSetTingShowDialog(this@VideoListActivity)
        dialog.setSureListener(object : YCSetTingShowDialog.Linstener {
            override fun onClick() {
                MmkvUtils.put("CallShowRing", DownloadFiles.getRingPath(selectedVideo?.url))
                when (type) {
                    // 设置铃声
                    "ring" -> {
                    }
                    // 设置来电
                    "call" -> {
                        // Looks for an entry with the same id in the history, so the video is
                        // added at most once.
                        var isContainer = false
                        for (it in VideoHistoryManager.getAll()) {
                            if (it.id == selectedVideo?.id) {
                                isContainer = true
                            }
                        }
                        if (!isContainer) {
                            // The selection flag is cleared before the item is stored in the
                            // history.
                            selectedVideo?.isSelected = false
                            VideoHistoryManager.add(selectedVideo!!)
                        }
                        // Stores the video path that updatePreviewUi() compares against, so the
                        // item now shows as set.
                        MmkvUtils.put("CallPhoneVideo", DownloadFiles.getVideoPath(selectedVideo?.url))
                        showingPreview = false
                        updatePreviewUi()
                        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                    }
                }
            }
        })
        dialog.show()
    }

    private fun toShowPermissionFail() {
        // Failure dialog, shown in mode 1. Its confirm button does nothing more than close.
        val dialog = YCSetTingShowDialog(this, 1)
        dialog.setSureListener(object : YCSetTingShowDialog.Linstener {
            override fun onClick() {
            }

        })
        dialog.show()
    }

    private fun toSetRing(){
        // Sets the system ringtone from selectedVideo, using its url, song name and singer. On
        // success it shows the same confirm dialog as the call flow.
        YCRingSetUtil.setDefaultRing(
            this@VideoListActivity,
            selectedVideo?.url,
            selectedVideo?.song?.name,
            selectedVideo?.song?.singer,
            object : YCRingSetUtil.Listener {
                override fun onSuccess() {
                    showSetDefaultDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logError("video list onDestroy")
        // Cancels a page request that is still running, so it does not touch the adapter after
        // destroy.
        if (loadJob != null) {
            loadJob?.cancel()
            loadJob = null
        }
        // Frees every Jzvd player so that no audio keeps playing after the screen closes.
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (wasPaused) {
            Jzvd.goOnPlayOnResume()
            wasPaused = false
        }
    }

    /**
     * The back key is consumed while ll_back is disabled, as during a download. This keeps the
     * activity open until the download has ended.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (!findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                return true
            }
            super.dispatchKeyEvent(event)
        } else super.dispatchKeyEvent(event)
    }

    /**
     * Fetches page `page` of categoryId with 10 items per request. Results are appended and only
     * the new rows are bound: rebinding the playing row would set its player up again and stop it.
     * A null data field or any exception leaves the list unchanged; after an exception the page is
     * asked for again next time.
     */
    private fun getDataList() {
        // Runs on the main dispatcher, so the list and adapter updates below happen on the UI
        // thread. The request sends the category, the page index, a page size of 10 and a fresh
        // 32-character hex value made from a random UUID with the dashes removed.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = categoryId!!
                map["px"] = page
                map["ps"] = 10
                map["tc"] = UUID.randomUUID().toString().replace("-","")
                val bean = YCommonRetrofitClient(VIDEO_URL).getService().getVideoList(map)
                // A response with no data leaves the list, page and canLoadMore unchanged.
                if (bean.data == null){
                    return@launch
                }
                // A short page, for example 7 items, means the category has no more pages.
                if (bean.data!!.size < 10){
                    canLoadMore = false
                }
                videoList?.addAll(bean.data!!)
                // Only the new rows are announced. With 20 items before and 10 added the size is
                // 30, so rows 20 to 29 are inserted and the playing row is not bound again.
                adapter?.notifyItemRangeInserted(videoList!!.size - bean.data!!.size, bean.data!!.size)
            } catch (e: Exception) {
                // The page was not added, so the next request asks for it again.
                page--
            }
        }
    }

    /**
     * The download and separation callbacks can arrive after the user has left. Nothing is applied
     * once the activity is finishing.
     */
    private fun applySelectedAction() {
        if (isFinishing) {
            return
        }
        performSelectedAction()
    }

    /**
     * Applies the stored action once the file is ready. "call" needs Android 6.0 or later for the
     * dialer-role request. "ring" needs the write-settings permission and asks for it through
     * REQUEST_CODE_WRITE_SETTINGS when it is missing. "download" only confirms with a toast.
     */
    private fun performSelectedAction() {
        when (type) {
            "call" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    toSetDefaultTelApp()
                } else {
                    Toast.makeText(this,"Android 6.0 以上才支持修改默认电话应用！",Toast.LENGTH_LONG).show()
                }
            }
            "ring" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val hasRight = Settings.System.canWrite(this)
                    if (hasRight) {
                        toSetRing()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS)
                    }
                }
            }
            "download" -> {
                ToastUtils.show("下载成功")
            }
        }
    }

    /**
     * Downloads selectedVideo's url. The callbacks update the UI through runOnUiThread. Start and
     * progress lock the back button and paging, and cancel, pause, error and completion unlock
     * them. A completed download is split into a ring file before the action runs. A file that is
     * already present goes straight to the action.
     */
    private fun downloadVideo() {
        DownloadFiles.downloadVideo(selectedVideo?.url, object : DownloadListener {
            override fun onAlreadyDownload() {
                LogUtils.logDebug("download onAlreadyDownload")
                applySelectedAction()
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.logDebug("download onCancel")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }

            }

            override fun onCompleted(task: DownloadTask?) {
                LogUtils.logDebug("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

                    // Extracts the audio of the downloaded video into the ring path that the
                    // ringtone and "CallShowRing" settings use. The action runs only if this
                    // succeeds.
                    AudioSeparator.separate(
                        DownloadFiles.getVideoPath(selectedVideo?.url),
                        DownloadFiles.getRingPath(selectedVideo?.url),
                        object : AudioSeparator.SeparateCallback {
                            override fun onResult(isSuccess: Boolean?) {
                                if (isSuccess!!) {
                                    applySelectedAction()
                                } else {
                                    Toast.makeText(this@VideoListActivity,"视频处理失败！",Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.logDebug("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // Progress is cut to a whole number for display, so 42.7 shows as "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
                }
            }

            override fun onError(task: DownloadTask?, error: Int) {
                LogUtils.logDebug("download onError")
                runOnUiThread {
                    if (!NetworkUtils.isNetworkAvailable()){
                        Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.logDebug("download onPause")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtils.logDebug("download onPrepare")
            }

            override fun onStart(task: DownloadTask?) {
                LogUtils.logDebug("download onStart")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * The adapter shares videoList. A bind points selectedVideo and currentHolder at the bound item
     * while it sets the item up, and leaves them there only for the current position.
     */
    private inner class VideoListAdapter(datas: MutableList<VideoListBean.DataDTO>?) :
        BaseRecyclerAdapter<VideoListBean.DataDTO, VideoViewHolder>(datas) {
        /**
         * Each holder inflates one full-item layout that contains the player and the call-preview
         * controls.
         */
        override fun createViewHolder(): VideoViewHolder {
            return VideoViewHolder(this.inflate(R.layout.mp_item_video_detail))
        }

        override fun bindViewHolder(
            holder: VideoViewHolder?,
            data: VideoListBean.DataDTO?,
            position: Int
        ) {
            // The shown item's holder and video are saved here, because the bind below switches to
            // the bound item and may need to switch back.
            val shownHolder = currentHolder
            val shownVideo = selectedVideo
            currentHolder = holder
            selectedVideo = data
            // Each item fills the RecyclerView's height, so the snap helper pages exactly one
            // video per screen.
            holder?.itemView!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // The click handlers act on selectedVideo and currentHolder at the time of the click,
            // not on the holder they were bound to. After a scroll they therefore act on the item
            // that is now current.
            ClickUtils.bindThrottledClick(holder.tvShow, object: ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity,"yl")
                    showingPreview = true
                    updatePreviewUi()
                }
            })
            ClickUtils.bindThrottledClick(holder.ivBackStart, object: ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity,"back")
                    showingPreview = false
                    updatePreviewUi()
                }
            })
            ClickUtils.bindThrottledClick(holder.tvDownloadVideo, object: ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    type = "download"
                    checkAndRequestPermission()
                }
            })
            ClickUtils.bindThrottledClick(holder.ivRefuse, object: ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    type = "call"
                    checkAndRequestPermission()
                }
            })
            ClickUtils.bindThrottledClick(holder.ivAccept, object: ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    type = "call"
                    checkAndRequestPermission()
                }
            })
            ClickUtils.bindThrottledClick(holder.tvSet, object: ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@VideoListActivity,"szldx")
                    type = "call"
                    checkAndRequestPermission()
                }
            })
            // Unlike the other buttons, these two use plain listeners without throttling. Each
            // stores its action and runs the same permission check.
            holder.tvVideoZz.setOnClickListener { type = "video"; checkAndRequestPermission() }
            holder.tvRingZz.setOnClickListener { type = "ring"; checkAndRequestPermission() }
            // Runs while currentHolder points at the holder being bound, so a recycled holder
            // never keeps the preview state of its previous item.
            updatePreviewUi()
            // Pauses or resumes the active Jzvd player. autoPlay remembers which of the two the
            // next tap does.
            holder.ivBg.setOnClickListener {
                if (autoPlay){
                    autoPlay = false
                    Jzvd.goOnPlayOnPause()
                }else{
                    autoPlay = true
                    Jzvd.goOnPlayOnResume()
                }
            }
            holder.tvVideoName.text = selectedVideo?.nm
            // The player reads selectedVideo, which at this point is the data of the bound item.
            holder.jzVideo.setUp(
                selectedVideo?.url,
                selectedVideo?.nm,
                0
            )
            Glide.with(context)
                .load(selectedVideo?.pvurl)
                .into(holder.jzVideo.posterImageView)
            Jzvd.setVideoImageDisplayType(1)
            // Only the current item starts on bind. Other items are started by the scroll-idle
            // handler.
            if (currentPosition == position) {
                // Playback starts only with a connection. Without one, a toast is shown and the
                // poster stays.
                if (NetworkUtils.isNetworkAvailable()) {
                    holder.jzVideo.startVideo()
                }else{
                    Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                }
            } else {
                // An item bound ahead of time, off screen, leaves the shown item selected.
                currentHolder = shownHolder
                selectedVideo = shownVideo
            }
        }
    }

    /**
     * Finds each child view once, when the holder is created, so that binds and updatePreviewUi()
     * can reach them without further lookups.
     */
    private inner class VideoViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val tvVideoName: TextView = itemView.findViewById(R.id.tv_video_name)
        val ivBg: ImageView = itemView.findViewById(R.id.iv_bg)
        val jzVideo: MyVideoPlayer = itemView.findViewById(R.id.jz_video)
        val tvShow: TextView = itemView.findViewById(R.id.tv_show)
        val tvVideoZz: TextView = itemView.findViewById(R.id.tv_video_zz)
        val tvRingZz: TextView = itemView.findViewById(R.id.tv_ring_zz)
        val tvDownloadVideo: TextView = itemView.findViewById(R.id.tv_downlaod_video)
        val ivRefuse: ImageView = itemView.findViewById(R.id.iv_refuse)
        val ivAccept: ImageView = itemView.findViewById(R.id.iv_accept)
        val tvSet: TextView = itemView.findViewById(R.id.tv_set)
        val rlShow: RelativeLayout = itemView.findViewById(R.id.rl_show)
        val llShowRight: LinearLayout = itemView.findViewById(R.id.ll_show_right)
        val llSet: LinearLayout = itemView.findViewById(R.id.ll_set)
        val llNumber: LinearLayout = itemView.findViewById(R.id.ll_number)
        val ivBackStart: ImageView = itemView.findViewById(R.id.iv_back_start)
    }



}
