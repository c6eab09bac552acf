/*
 * Shows a two-column grid of videos for one subcategory, loaded page by page from a remote
 * service. Pull-to-refresh sets the page index to zero and load-more raises it by one. Both then
 * go through toGetData, which checks connectivity before getDataList runs the request in a
 * main-thread coroutine. Page zero replaces the list and later pages append to it. The activity
 * stays registered on EventBus while alive and redraws the grid on a "setCallPhone" message.
 */
package com.xt.callshow.excellentcolor.ui.home

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.VideoListAdapter
import app.util.ClickUtils
import app.util.LogUtils
import app.util.NetworkUtils
import app.util.StatusBar

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.model.VideoListBean
import com.xt.callshow.excellentcolor.phonecall.VideoListActivity
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

import kotlinx.android.synthetic.main.ycactivity_item_video.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.UUID
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YCItemVideoActivity: BaseActivity() {

    /**
     * Filled from the "subid" extra in initView and sent as the id parameter, so initView must run
     * before any load.
     */
    private var subId:String?=null
    private var name:String?=""
    // current page index of the video list
    private var from = 0


    private var videoMPListAdapter: VideoListAdapter?=null
    /**
     * Holds every loaded page; the adapter is handed this same list, and item clicks pass it to
     * VideoListActivity.
     */
    private var videoList: MutableList<VideoListBean.DataDTO> = mutableListOf()

    /**
     * Only the latest launch is kept; onDestroy cancels it.
     */
    private var listJob: Job? = null

    override fun setLayoutId(): Int {
       return R.layout.ycactivity_item_video
    }


    private fun getDataList(){
        // The main dispatcher lets the code touch views directly once the suspending request
        // returns.
        listJob= CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any?>()
                params["a"] = "YOUR_APP_KEY"
                params["id"] = subId!!
                params["px"] = from
                params["ps"] = 10
                // A fresh random value for each request: a UUID with its four dashes removed,
                // leaving 32 hex characters.
                params["tc"] = UUID.randomUUID().toString().replace("-","")

                val mainResponse = YCommonRetrofitClient(VIDEO_URL).getService().getVideoList(params)

                // The spinner stops before the null check, so a response without data still ends
                // the refresh or load-more animation.
                if (from == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                if(mainResponse.data ==null)return@launch

                // Load-more stays on only after a full page: 7 items turn it off, 10 keep it on,
                // and an empty list also turns it off.
                if (mainResponse.data!!.size<10){
                    refreshLayout?.setEnableLoadMore(false)
                }else{
                    refreshLayout?.setEnableLoadMore(true)
                }
                if(from==0){
                    videoList=mainResponse.data as MutableList<VideoListBean.DataDTO>
                    videoMPListAdapter?.setNewInstance(videoList)
                    rcv_video.scrollToPosition(0)
                }else{
                    videoList.addAll(mainResponse.data as MutableList<VideoListBean.DataDTO>)
                    videoMPListAdapter?.setList(videoList)
                }

                // The listener reads videoList when tapped, so it sees pages appended after it was
                // set.
                videoMPListAdapter!!.setOnItemClickListener { _, _, position ->
                    VideoListActivity.launch(this@YCItemVideoActivity, videoList, position,subId,from)
                }
            }catch (e:Exception){
                // A failed load-more gives its page back, so the next one asks for it again.
                if (from == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                    from--
                }
                // Only timeouts and SSL handshake failures switch to the no-network panel; other
                // exceptions leave the current list on screen.
                if(e is SocketTimeoutException||e is SSLHandshakeException){
                    refreshLayout?.visibility=View.GONE
                    ll_no_network.visibility=View.VISIBLE
                }

            }

        }
    }


    /**
     * The toast appears only when isHint is true, which only the retry button passes.
     */
    private fun toGetData(isHint: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            refreshLayout?.visibility = View.VISIBLE
            ll_no_network.visibility = View.GONE
            getDataList()
        } else {
            refreshLayout?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (isHint!!) {
                Toast.makeText(this,"请检查网络是否连接!",Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun initData() {
        toGetData()
    }
    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this, rl_item_top)
        StatusBar.setLightStatusBar(this, true)

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        subId=intent.getStringExtra("subid")
        name=intent.getStringExtra("name")
        tv_title.text=name

        rcv_video.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        videoMPListAdapter = VideoListAdapter()
        rcv_video.adapter = videoMPListAdapter

        iv_back.setOnClickListener { finish() }

        // Retry goes through a throttled click and the same network check as the first load.
        ClickUtils.bindThrottledClick(tv_try_again, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                toGetData(true)
            }

        })

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The index rises before the request; if the request fails, the catch block lowers
                // it again.
                from++
                toGetData()
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to zero makes getDataList replace the list and scroll back to the top.
                from = 0
                toGetData()
            }

        })

    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        listJob?.cancel()
        super.onDestroy()

    }

    /**
     * Runs on the main thread because it touches the adapter; any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        when (event.message) {
            "setCallPhone" -> {
                LogUtils.logDebug("update list "+event.message)
                videoMPListAdapter?.notifyDataSetChanged()
            }

        }
    }




}
