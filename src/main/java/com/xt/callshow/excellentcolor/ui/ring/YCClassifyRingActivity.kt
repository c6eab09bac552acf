/*
 * Lists ring tones from a remote catalog, previews them with one shared MediaPlayer and walks the
 * user through setting one as the phone ringtone. initView builds the lists and the player, and
 * initData calls toGetData. When the title is the category label, getData fetches the sub-columns,
 * selects the first one and then calls getDataList; with any other title toRefreshGetData goes
 * straight to getDataList with the subId from the intent. The page index from, subId, columnList
 * and mPosition are shared between the network code, the refresh listener and the row callbacks.
 * Setting a ring runs in this order: toSettingCLorRing stores mAudioBean,
 * checkAndRequestPermission, downloadRing, toRing, toRequestRing and then toSetRing, either
 * directly or after onActivityResult.
 */
package com.xt.callshow.excellentcolor.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.ColumnSutAdapter
import app.adapter.SongGridAdapter
import app.download.DownloadFiles
import app.download.DownloadListener
import app.download.DownloadTask
import app.permission.PermissionRequester
import app.util.ClickUtils
import app.util.LogUtils
import app.util.MainThreadUtils
import app.util.MmkvUtils
import app.util.NetworkUtils
import app.util.StatusBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.dialog.YCRingSettingDialog
import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog
import com.xt.callshow.excellentcolor.model.ColumnListBean
import com.xt.callshow.excellentcolor.model.ColumnSutBean
import com.xt.callshow.excellentcolor.ui.base.BaseActivity
import com.xt.callshow.excellentcolor.ui.web.YCWebHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.HashMap
import java.util.UUID
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

/**
 * Implements OnCompletionListener so that play() can register the activity itself to clear the
 * playing row when a track ends.
 */
class YCClassifyRingActivity : BaseActivity(),  MediaPlayer.OnCompletionListener {

    /**
     * Set true right after prepareAsync and false in onPrepared. MediaPlayer does not allow
     * pause() in its preparing state, so pause() checks this flag first.
     */
    private var isPreparing = false
    /**
     * Each launch overwrites these references, so onDestroy cancels only the most recent column
     * job and list job.
     */
    var columnsJob:Job? = null
    var listJob:Job? = null

    private fun isPlaying(): Boolean {
        return mMideaPlayer?.isPlaying ?: false
    }

    /**
     * True only while a player exists and prepareAsync has not yet finished.
     */
    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }

    /**
     * Does nothing while the player is preparing or not playing, so it only ever calls pause()
     * from the started state.
     */
    private fun pause() {
        if (isPreparing()) {
            return
        }
        if (isPlaying().not()) {
            return
        }
        mMideaPlayer?.pause()
    }

    /**
     * reset() stops any earlier track, so one player serves every row. Playback does not start
     * here; mPreparedListener starts it once preparation completes. Only IOException is caught, so
     * any other exception from these calls reaches the caller.
     */
    private fun play(url:String?) {

        try {
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(url)
            mMideaPlayer?.prepareAsync()
            isPreparing = true
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Clears the preparing flag before start(), so a pause() that follows is allowed to reach the
     * player.
     */
    private val mPreparedListener: MediaPlayer.OnPreparedListener = object : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
            isPreparing = false
            mMideaPlayer?.start()
        }
    }

    /**
     * Picks the loading path from the network state and the screen mode. With the category title
     * the columns are fetched first; with any other title only the list is fetched, using the
     * subId that came in with the intent. When offline, only the no-network panel is shown.
     */
    private fun toGetData(enableToast:Boolean = false) {

        if (NetworkUtils.isNetworkAvailable()){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (name == "分类"){
                getData()
            }else{
                toRefreshGetData()
            }
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            // enableToast is true only for the retry button, so the first load shows no toast.
            if (enableToast) Toast.makeText(this,"请检查网络是否连接!",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Holds the intent extra in list mode; in category mode it is overwritten by the id of the
     * selected column.
     */
    var subId: String? = null //分类的二级id
    var name: String? = ""

    private var columnMPSubAdapter: ColumnSutAdapter? = null

    /**
     * The fetched columns minus the one with the excluded name; each selected flag drives how the
     * column adapter shows that column.
     */
    var cloumnSub:List<ColumnSutBean.Data.Col>? = null

    private var mMideaPlayer:MediaPlayer? = null

    /**
     * Page index sent under px with a page size of 20. onLoadMore increments it, while a refresh
     * or a column change resets it to 0.
     */
    var from = 0//分页页码
    /**
     * Index of the selected column. A tap on the same index is ignored, so the same list is not
     * fetched twice.
     */
    var mSubPosition = 0
    /**
     * Backing list of ringListAdapter. It is replaced when page 0 loads and appended to for later
     * pages.
     */
    var columnList = mutableListOf<ColumnListBean.Data>()

    /**
     * Row last passed to onPlay; -1 until any row has been played.
     */
    var mPosition = -1

    private fun getData() {
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = "324821"
                map["px"] = 0
                map["ps"] = 20
                // A fresh UUID without its four dashes gives 32 hex characters, so each request
                // carries a new value.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val list = YCommonRetrofitClient(VIDEO_URL).getService().getColumnSub(map)

                // If data or cols is null, nothing below runs and the screen keeps its current
                // state.
                list.data?.cols?.let {
                    // Drops every column whose name equals the excluded label and keeps the rest
                    // in server order.
                    var result = mutableListOf<ColumnSutBean.Data.Col>()
                    for (col in it){
                        if (col.name!="轮播图"){
                            result.add(col)
                        }
                    }
                    cloumnSub = result
                    cloumnSub?.get(0)!!.selected = true
                    subId = cloumnSub?.get(0)!!.id
                    // A retry comes back here, so the page and the tap check go back to that
                    // first column too, and a load-more cut short offline is ended.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    from = 0
                    mSubPosition = 0
                    LogUtils.logDebug("subid ${cloumnSub?.get(0)!!.id}")

                    // The cast succeeds because result was built as a MutableList.
                    columnMPSubAdapter?.setNewInstance(cloumnSub as MutableList<ColumnSutBean.Data.Col>?)

                    // The list fetch starts only after subId has been set from the first column,
                    // because getDataList reads subId.
                    getDataList()

                    // Registered on each successful getData, replacing the previous listener on
                    // the same adapter.
                    columnMPSubAdapter?.setOnItemClickListener(object : OnItemClickListener{
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {

                            if (mSubPosition == position) return

                            // Stops the preview before switching columns, because its row will no
                            // longer be on screen.
                            if (isPlaying()) pause()

                            mSubPosition = position
                            subId = cloumnSub!![position].id

                            // Recomputes every selected flag by id, so only columns whose id
                            // matches subId show as selected.
                            for (col in cloumnSub!!){
                                col.selected = col.id == subId
                            }
                            from = 0
                            LogUtils.logDebug("subid click ${subId}")
                            toRefreshGetData()
                            columnMPSubAdapter?.notifyDataSetChanged()
                        }
                    })

                }
            }catch (e:Exception){
                // Only a timeout or TLS handshake failure switches to the no-network panel; any
                // other exception leaves the view as it was.
                when(e){
                    is SocketTimeoutException,is SSLHandshakeException->{
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    }

                }
            }
        }


    }

    /**
     * Fetches page from of the current subId. subId must be set first; a null here throws inside
     * the try, and the catch then shows the no-network panel.
     */
    fun getDataList(){
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = subId!!
                map["px"] = from
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val list = YCommonRetrofitClient(VIDEO_URL).getService().getColumnList(map)
                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)

                // Ends whichever indicator started this request: refresh for page 0, load-more for
                // later pages.
                if (from == 0){
                    refreshLayout?.finishRefresh()
                }else{
                    refreshLayout?.finishLoadMore()
                }

                // A null payload stops here after the indicator has ended, leaving the list
                // unchanged.
                if (list.data == null) return@launch

                list.data!!.let {
                    // A short page marks the end of the data. For example, 13 items turns
                    // load-more off, while exactly 20 keeps it on, so the next request may return
                    // fewer items or none.
                    if (it.size < 20){
                        refreshLayout?.setEnableLoadMore(false)
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                    }

                    if (from == 0){
                        // Page 0 replaces the list instance. The row callbacks read the columnList
                        // property, so they see this new list.
                        columnList = it as MutableList<ColumnListBean.Data>
                        ringListAdapter?.setNewInstance(columnList)
                    }else{
                        columnList.addAll(it as MutableList<ColumnListBean.Data>)
                        ringListAdapter?.setList(columnList)
                    }

                    // Attached again after every page; the listener reads shared state rather than
                    // data captured per page.
                    ringListAdapter?.setListener(object : SongGridAdapter.Listener{
                        override fun onPlay(position: Int, bean: ColumnListBean.Data) {
                            // A tap on the row that is currently playing acts as stop and clears
                            // every flag. Any other tap plays that row and marks only rows with
                            // the same id.
                            if (isPlaying() && mPosition == position){
                                pause()
                                for (data in columnList){
                                    data.playing = false
                                }
                                ringListAdapter?.notifyDataSetChanged()
                            }else{
                                play(columnList[position].audiourl)
                                for (data in columnList){
                                    data.playing = data.id == columnList[position].id
                                }
                                ringListAdapter?.notifyDataSetChanged()
                            }
                            // Stored in both branches, so onCompletion and the next tap refer to
                            // this row.
                            mPosition = position
                        }

                        override fun onSet(bean: ColumnListBean.Data) {
                            toSettingCLorRing(bean)
                        }
                    })
                }
            }catch (e:Exception){
                // Ends the indicator the same way as the success path and then shows the
                // no-network panel with the retry button.
                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if (from == 0){
                    refreshLayout?.finishRefresh()
                }else{
                    refreshLayout?.finishLoadMore()
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            }

        }

    }



    private var ringListAdapter:SongGridAdapter? = null


    override fun setLayoutId(): Int =R.layout.activity_classify_list2

    override fun initData() {
        toGetData()
    }

    /**
     * The sub-column list and its adapter are created only in category mode. In any other mode
     * columnMPSubAdapter stays null, so its safe calls in getData do nothing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        StatusBar.setLightStatusBar(this, true)
        subId = intent.getStringExtra("subid")
        name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_title).text = name

        if (name == "分类"){
            findViewById<RecyclerView>(R.id.rcv_sub).visibility =View.VISIBLE
            findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
            columnMPSubAdapter = ColumnSutAdapter()
            findViewById<RecyclerView>(R.id.rcv_sub).adapter = columnMPSubAdapter
        }else{
            findViewById<RecyclerView>(R.id.rcv_sub).visibility =View.GONE
        }

        // A single player for the whole screen, released in onDestroy.
        mMideaPlayer = MediaPlayer()

        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        ringListAdapter = SongGridAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = ringListAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Passes true so that a retry while still offline shows the toast; the throttled binding
        // limits rapid repeated taps.
        ClickUtils.bindThrottledClick(findViewById<TextView>(R.id.tv_try_again), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                toGetData(true)
            }
        })

        //获取数据
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moves to the next page before fetching. For example, after page 0 loads, the
                // first pull-up requests page 1.
                from ++
                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 0
                toRefreshGetData()
            }
        })

    }

    /**
     * Same network check as toGetData but never refetches the columns or shows a toast; it is used
     * by refresh, load-more and column taps.
     */
    fun toRefreshGetData(){
        if (NetworkUtils.isNetworkAvailable()){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            getDataList()
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    /**
     * Set when the settings dialog opens, and read later by the download, toSetRing and the
     * success dialog.
     */
    private var mAudioBean : ColumnListBean.Data? = null

    fun toRing(){
        toRequestRing()
    }



    /**
     * mPosition is the row last passed to onPlay. A refresh may leave it past the end of the new
     * list, and then no row is cleared.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        columnList.getOrNull(mPosition)?.playing = false
        ringListAdapter?.notifyDataSetChanged()
    }


    /**
     * Passes the stored bean's url, title and singer to YCRingSetUtil. The success dialog appears
     * only when onSuccess is called.
     */
    private fun toSetRing(){
        YCRingSetUtil.setDefaultRing(this,mAudioBean?.audiourl, mAudioBean?.title,mAudioBean?.singer,
            object : YCRingSetUtil.Listener{
                override fun onSuccess() {
                    toSetSuccessDialog()
                }
            })

    }

    private fun toSetSuccessDialog() {
        val dialog = YCSetTingShowDialog(this)
        dialog.setSureListener(object : YCSetTingShowDialog.Linstener {
            override fun onClick() {
                // Saves the local ring path for the stored url under the key CallShowRing, and
                // only when the user confirms the dialog.
                MmkvUtils.put("CallShowRing", DownloadFiles.getRingPath(mAudioBean?.audiourl))
            }
        })

        dialog.show()
    }

    private val REQUEST_CODE_GENERAL_SET_RING = 10001 //设置振铃
    /**
     * From API 23 the app needs the write-settings permission to change the ringtone. Without it,
     * the system screen for this package is opened and the outcome is handled in onActivityResult.
     */
    private fun toRequestRing(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)){
                toSetRing()
            }else{
                val intent =
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val requester = PermissionRequester(this)
        requester
            .ensure(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe { permission ->
                if (permission.granted) {
                    downloadRing()
                } else {
                    val warningDialog = YCPermissionWarningDialog(this)
                    warningDialog.show()
                }
            }
    }

    //下载铃声
    private fun downloadRing(){
        // UI work in these callbacks is posted through MainThreadUtils; onAlreadyDownload calls
        // toRing directly instead.
        val downloadListener: DownloadListener = object : DownloadListener {
            override fun onStart(downloadTask: DownloadTask?) {
                LogUtils.logDebug("download onStart")
                MainThreadUtils.runOnUiThread{
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onDownloading(downloadTask: DownloadTask?) {
                LogUtils.logDebug("download onDownloading")
                MainThreadUtils.runOnUiThread{
                    // toInt drops the fraction, so the percent label shows whole numbers only.
                    findViewById<TextView>(R.id.tv_load_percent).text =
                        downloadTask?.progress?.toInt().toString() + "%"
                }
            }

            override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
                LogUtils.logDebug("download onError")
                MainThreadUtils.runOnUiThread{
                    //检查网络
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(
                            this@YCClassifyRingActivity,
                            "网络连接异常！",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }

                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }

            }

            override fun onCompleted(downloadTask: DownloadTask?) {
                LogUtils.logDebug("download onCompleted")
                MainThreadUtils.runOnUiThread{
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // Setting the ring follows only a completed download or an existing file;
                    // cancel, pause and error only hide the panel.
                    toRing()
                }

            }

            override fun onCancel(downloadTask: DownloadTask?) {
                LogUtils.logDebug("download onCancel")
                MainThreadUtils.runOnUiThread{
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(downloadTask: DownloadTask?) {
                LogUtils.logDebug("download onPause")
                MainThreadUtils.runOnUiThread{
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onAlreadyDownload() {
                LogUtils.logDebug("download onAlreadyDownload")
                toRing()
            }

            override fun onPrepare(downloadTask: DownloadTask?) {
                LogUtils.logDebug("download onPrepare")
            }
        }

        DownloadFiles.downloadRing(
            mAudioBean?.audiourl,
            downloadListener
        )
    }

    /**
     * Pauses if needed, then releases the player and sets it to null so that later calls find no
     * player, and cancels the pending network jobs before the base class finishes.
     */
    override fun onDestroy() {
        if (isPlaying()){
            pause()
        }
        // Released also while idle or preparing, so no track starts after destroy.
        mMideaPlayer?.release()
        mMideaPlayer = null
        columnsJob?.cancel()
        listJob?.cancel()
        super.onDestroy()
    }
    /**
     * Stops the preview whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (isPlaying()){
            pause()
            // Called here only to clear the playing flag of the current row so the list stops
            // showing it as playing.
            onCompletion(mMideaPlayer)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rechecks the permission itself instead of resultCode, because the settings screen is
        // left with the back key.
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(this)) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }

    private fun toShowPermissionFail() {
        // The listener is empty, so the dialog only informs the user and takes no action when
        // confirmed.
        val dialog = YCSetTingShowDialog(this,1)
        dialog.setSureListener(object : YCSetTingShowDialog.Linstener{
            override fun onClick() {

            }
        })

        dialog.show()
    }

    /**
     * Stores the bean first so that the permission, download and ring steps all act on the row the
     * user picked.
     */
    private fun toSettingCLorRing(bean: ColumnListBean.Data) {

        mAudioBean = bean

        var dialog = YCRingSettingDialog(this,bean)
        dialog.setButtonListener(object : YCRingSettingDialog.Linstener{
            override fun onSetCl() {
                // Opens the in-app web page with bean.id as a query value in its address.
                YCWebHelper.showWeb(this@YCClassifyRingActivity,"https://iring.diyring.cc/friend/YOUR_APP_ID?wno=${bean.id}","szcl")
            }

            override fun onSetRing() {
                checkAndRequestPermission()
            }
        })
        dialog.show()

    }
}
