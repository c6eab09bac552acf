/*
 * The activity shows a row of video categories above a two-column grid of videos for the selected
 * category. initView sets up the grid, the back and retry buttons and the
 * pull-to-refresh/load-more listener, and initData starts the load through toGetData, which checks
 * connectivity before calling getData. getData builds the category row, selects the first entry
 * and calls getDataList, which pages through the videos of subId ten at a time, with from as the
 * page index. Tab clicks, pull-to-refresh and load-more all reset or advance from and reload
 * through toRefreshGetData. An EventBus message redraws the grid.
 */
package com.xt.callshow.excellentcolor.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import app.adapter.VideoListAdapter
import app.adapter.VideoSubAdapter
import app.util.ClickUtils
import app.util.LogUtils
import app.util.NetworkUtils
import app.util.StatusBar

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.model.VideoListBean
import com.xt.callshow.excellentcolor.model.VideoSubBean
import com.xt.callshow.excellentcolor.phonecall.VideoListActivity
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.UUID
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

class YCClassifyVideoActivity: BaseActivity() {
    /**
     * Id of the selected category, sent as "id" by getDataList and passed on to VideoListActivity;
     * it stays null until the first category load succeeds.
     */
    var subId: String? = null
    private var videoMPSubAdapter: VideoSubAdapter? = null
    private var videoMPListAdapter: VideoListAdapter? = null
    private var videoSub: MutableList<VideoSubBean.DataDTO.ColsDTO> = mutableListOf()
    var videoList: MutableList<VideoListBean.DataDTO> = mutableListOf()
    /**
     * Page index sent as "px": 0 replaces the grid's contents, any higher value appends.
     * onLoadMore raises it before the request, and a failed load-more lowers it again.
     */
    var from: Int = 0
    /**
     * Both jobs run in standalone scopes that are not tied to the activity, so onDestroy cancels
     * them by hand.
     */
    var columnsJob: Job? = null
    var listJob: Job? = null

    /**
     * The coroutine runs on Dispatchers.Main, so the view updates after the suspending service
     * call happen on the main thread.
     */
    private fun getData() {
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val hashMap: HashMap<String, Any> = HashMap()
                hashMap["a"] = "YOUR_APP_ID"
                hashMap["id"] = "318633"
                hashMap["px"] = 0
                hashMap["ps"] = 20
                // A fresh value for each request: a 36-character UUID string with its four dashes
                // removed leaves 32 characters.
                hashMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = YCommonRetrofitClient(VIDEO_URL).getService().getVideoSub(hashMap)
                bean.data?.cols?.let {
                    // Every top-level category except that id is kept in server order. If no
                    // category has that id, specialCols[0] throws, and the catch below handles it
                    // without showing the no-network panel.
                    val defaultCols = it.filter {
                        it.id != "318629"
                    }
                    val specialCols = it.filter {
                        it.id == "318629"
                    }
                    // entry 318629 is replaced by its own sub-categories, minus the one named "美女"
                    var list = specialCols[0].cols as List<VideoSubBean.DataDTO.ColsDTO>
                    // A retry loads the categories again, so they replace the ones shown.
                    videoSub.clear()
                    videoSub.addAll(defaultCols)
                    // The loop keeps iterating the list it started with while list is reassigned.
                    // Each minus builds a new list without that entry, so sub-categories [A, 美女,
                    // B] end as [A, B], and videoSub becomes the kept categories followed by A and
                    // B.
                    for (colsDTO in list) {
                        if (colsDTO.name == "美女") {
                            list = list - colsDTO
                        }
                    }
                    videoSub.addAll(list)
                    // One span per category puts every category in a single row of equal cells;
                    // five categories give five spans.
                    val spanCount = videoSub.size

                    findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = GridLayoutManager(
                        this@YCClassifyVideoActivity,
                        spanCount, GridLayoutManager.VERTICAL, false
                    )
                    // A new adapter is made on each successful category load, for example after a
                    // retry, and it takes the click listener set below.
                    videoMPSubAdapter = VideoSubAdapter()
                    findViewById<RecyclerView>(R.id.rcv_sub).adapter = videoMPSubAdapter
                    videoSub[0].isSelected = true
                    // subId has to be set before getDataList, which reads it with `!!`. The first
                    // category starts at page 0, and a load-more cut short offline is stopped, as a
                    // tab click does.
                    subId = videoSub[0].id
                    from = 0
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    LogUtils.logDebug("subid " + videoSub[0].id)
                    videoMPSubAdapter?.setNewInstance(videoSub)
                    getDataList()
                    // A tap marks only the tapped category as selected and restarts at page 0. It
                    // reloads through toRefreshGetData, so an offline tap shows the no-network
                    // panel instead of sending a request.
                    videoMPSubAdapter?.setOnItemClickListener { adapter, view, position ->
                        subId = videoSub[position].id
                        videoSub.forEach {
                            it.isSelected = it.id == subId
                        }
                        LogUtils.logDebug("subid click $subId")
                        from = 0
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        toRefreshGetData()
                        videoMPSubAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                // Only these two exception types switch to the no-network panel; other failures
                // leave the screen as it is.
                if (e is SocketTimeoutException || e is SSLHandshakeException) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network)!!.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * getDataList uses videoMPListAdapter with !!, so the adapter created in initView must exist
     * before the first category load finishes.
     */
    fun getDataList() {
        // A request still out (a load-more when the category changes) would land in the new list.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val hashMap: HashMap<String, Any> = HashMap()
                hashMap["a"] = "YOUR_APP_ID"
                hashMap["id"] = subId!!
                hashMap["px"] = from
                hashMap["ps"] = 10
                hashMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = YCommonRetrofitClient(VIDEO_URL).getService().getVideoList(hashMap)
                // The indicator closed matches the request type: page 0 comes from a refresh, a
                // tab change or the first load, and later pages come from load-more.
                if (from == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                bean.data?.let {
                    // A page shorter than the requested ten is taken as the last one: seven items
                    // turn load-more off, and ten keep it on.
                    if (it.size < 10) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }

                    if (from == 0) {
                        // Page 0 makes the returned list the backing list itself and scrolls back
                        // to the top. Later pages are appended to it and handed to the adapter
                        // again.
                        videoList = it as MutableList<VideoListBean.DataDTO>
                        videoMPListAdapter?.setNewInstance(videoList)
                        findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                    } else {
                        videoList.addAll(it as MutableList<VideoListBean.DataDTO>)
                        videoMPListAdapter?.setList(videoList)
                    }

                    // The listener is set again after every successful page. It reads videoList,
                    // subId and from when clicked, so VideoListActivity gets the current list and
                    // page.
                    videoMPListAdapter!!.setOnItemClickListener { adapter, view, position ->
                        VideoListActivity.launch(this@YCClassifyVideoActivity, videoList, position, subId, from)
                    }
                }
            } catch (e: Exception) {
                // The indicator is also closed on failure, so the spinner does not stay up. A failed
                // load-more gives its page back, so the next one asks for it again.
                if (from == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    from--
                }
                if (e is SocketTimeoutException || e is SSLHandshakeException) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network)!!.visibility =
                        View.VISIBLE
                }
            }

        }
    }


    /**
     * isShowToast defaults to false, so the first load stays silent offline; only the retry button
     * passes true to show the toast.
     */
    private fun toGetData(isShowToast: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network)!!.visibility = View.GONE
            getData()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network)!!.visibility =
                View.VISIBLE
            if (isShowToast!!) {
                Toast.makeText(
                    this, "请检查网络是否连接!",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    /**
     * The same connectivity gate as toGetData, but it reloads only the video list and keeps the
     * categories; it never shows a toast.
     */
    fun toRefreshGetData() {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network)!!.visibility = View.GONE
            getDataList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network)!!.visibility =
                View.VISIBLE
        }
    }

    override fun initData() {
        toGetData()
    }
    override fun setLayoutId(): Int  = R.layout.activity_createlx


    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this,findViewById(R.id.rl_classify_top))
        StatusBar.setLightStatusBar(this,true)
        videoSub.clear()
        // Registering is needed for onEvent to receive messages; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        videoMPListAdapter = VideoListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = videoMPListAdapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Retry reloads the categories as well as the list, and shows a toast if the device is
        // still offline.
        ClickUtils.bindThrottledClick(findViewById<TextView>(R.id.tv_try_again), object :
            ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                toGetData(true)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is advanced before the request; getDataList takes it back if the
                    // request fails.
                    from++
                    toRefreshGetData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to page 0 makes the result replace the grid's contents instead of
                    // being appended.
                    from = 0
                    toRefreshGetData()
                }
            })
        }
    }

    /**
     * Cancelling the two jobs here stops their coroutines, which would otherwise keep running and
     * reach views after the activity is gone.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        columnsJob?.cancel()
        listJob?.cancel()
        super.onDestroy()
    }
    /**
     * Only the "setCallPhone" message is handled; the list data stays as it is and only the items
     * are redrawn.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        if (event.message == "setCallPhone") {
            LogUtils.logDebug("update list " + event.message)
            videoMPListAdapter?.notifyDataSetChanged()
        }
    }
}
