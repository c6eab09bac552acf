/*
 * Home-screen fragment that shows a two-column grid of videos from a remote video service, with
 * pull-to-refresh and load-more. Loading runs in two stages: getData fetches the channel tree and
 * stores the ids of the 最新, 最热 and 炫酷 channels, then calls getDataList, which pages through the 最热
 * channel. The field from is the page index shared by getDataList and the refresh listeners. Both
 * requests run on standalone main-thread coroutine scopes, so their jobs are kept and cancelled in
 * onDestroyView. A timeout or SSL handshake failure swaps the grid for a no-network panel whose
 * retry button reruns both stages.
 */
package com.xt.callshow.excellentcolor.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import app.adapter.VideoListAdapter
import app.permission.PermissionRequester
import app.util.ClickUtils
import app.util.LogUtils
import app.util.NetworkUtils
import app.util.StatusBar

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.model.VideoListBean
import com.xt.callshow.excellentcolor.model.VideoSubBean
import com.xt.callshow.excellentcolor.phonecall.LocalVideoListActivity
import com.xt.callshow.excellentcolor.phonecall.VideoListActivity
import com.xt.callshow.excellentcolor.ui.base.BaseFragment
import com.xt.callshow.excellentcolor.ui.mine.YCMineSettingActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.internals.AnkoInternals

import java.util.HashMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YCNewHomeFragment : BaseFragment() {

    private var videoMPListAdapter: VideoListAdapter? = null
    private var videoList = mutableListOf<VideoListBean.DataDTO>()
    /**
     * Page index sent as px: reset to 0 on refresh, raised by one on each load-more and lowered
     * again when that load-more fails.
     */
    private var from = 0
    /**
     * The three channel ids stay null until getData succeeds, so the channel buttons pass a null
     * subid if tapped before then.
     */
    private var subNewId: String? = null
    private var subHotId: String? = null
    private var subCoolId: String? = null
    /**
     * Kept only so onDestroyView can cancel them; the scopes that launch them are not tied to the
     * fragment's lifecycle.
     */
    private var columnsJob: Job? = null
    private var listJob: Job? = null

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Both storage permissions must be granted before the local video list opens; otherwise a
        // warning dialog is shown instead.
        val rxPermissions = PermissionRequester(this)
        rxPermissions
            .ensure(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                if (permission.granted) {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        LocalVideoListActivity::class.java,
                        arrayOf()
                    )
                } else {
                    YCPermissionWarningDialog(requireActivity()).show()
                }
            }
    }

    //拉取接口首先拿到所有频道，取到最新、最热、炫酷的id，把id带到请求视频列表的参数上
    private fun getData() {
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                // The channel request asks for up to 20 columns from position 0, enough to cover
                // the whole channel tree in one call.
                params["a"] = "YOUR_APP_KEY"
                params["id"] = "318633"
                params["px"] = 0
                params["ps"] = 20
                // tc is a fresh 32-character hex string on every request, the UUID with its four
                // hyphens removed.
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val subBean = YCommonRetrofitClient(VIDEO_URL).getService().getVideoSub(params)
                val colsSub = subBean.data?.cols
                // The column with id 318629 is kept out of the top-level list and searched
                // separately, because 炫酷 sits among its nested cols, not at the top level.
                colsSub?.filter { x -> x.id != "318629" }?.let {
                    val colsOne = colsSub.filter { x -> x.id == "318629" }
                    // colsOne[0] throws if no column has that id; the exception is caught below,
                    // but it is not a timeout, so the screen stays unchanged.
                    val subCols = colsOne[0].cols as List<VideoSubBean.DataDTO.ColsDTO>
                    for (data in it) {
                        if (data.name == "最新") {
                            subNewId = data.id
                        } else if (data.name == "最热") {
                            subHotId = data.id
                        }
                    }
                    for (cl in subCols) {
                        if (cl.name == "炫酷") {
                            subCoolId = cl.id
                        }
                    }
                    // The list request starts only after the ids are stored, since getDataList
                    // reads subHotId right away.
                    getDataList()
                }
            } catch (exception: Exception) {
                // Only timeouts and SSL handshake failures switch to the no-network panel; any
                // other exception is dropped silently.
                when (exception) {
                    is java.net.SocketTimeoutException,
                    is javax.net.ssl.SSLHandshakeException -> {
                        requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                            VISIBLE
                    }
                }
            }
        }
    }

    private fun getDataList() {
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = "YOUR_APP_KEY"
                // The home grid always shows the 最热 channel; the 最新 and 炫酷 ids are only passed on
                // to the detail screens.
                params["id"] = subHotId!!
                params["px"] = from
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val listBean = YCommonRetrofitClient(VIDEO_URL).getService().getVideoList(params)
                // The refresh layout is stopped the same way it was started: page 0 comes from a
                // refresh or the first load, later pages from load-more.
                if (from == 0) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                listBean.data?.let { dataListone ->
                    if (dataListone.size < 10) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.setEnableLoadMore(false)
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.setEnableLoadMore(true)
                    }
                    if (from == 0) {
                        // Page 0 replaces the backing list and scrolls to the top; later pages are
                        // appended to that same list and handed to the adapter again.
                        videoList = dataListone as MutableList<VideoListBean.DataDTO>
                        videoMPListAdapter?.setNewInstance(videoList)
                        requireView().findViewById<RecyclerView>(R.id.rcv_video)
                            .scrollToPosition(0)
                    } else {
                        videoList.addAll(dataListone as MutableList<VideoListBean.DataDTO>)
                        videoMPListAdapter?.setList(videoList)
                    }
                    // Set again after every successful page. The lambda reads the videoList
                    // property at click time, so it always opens the current list, together with
                    // the channel id and current page index.
                    videoMPListAdapter!!.setOnItemClickListener { _, _, position ->
                        VideoListActivity.launch(
                            activity!!,
                            videoList,
                            position,
                            subHotId,
                            from
                        )
                    }
                }
            } catch (exception: Exception) {
                // The failure path also ends refresh or load-more, otherwise the indicator would
                // keep spinning. A failed load-more gives its page back, so the next one asks for it
                // again.
                if (from == 0) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                    from--
                }
                when (exception) {
                    is java.net.SocketTimeoutException,
                    is javax.net.ssl.SSLHandshakeException -> {
                        requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                            VISIBLE
                    }
                }
            }
        }
    }

    /**
     * isClick is true only from the retry button, so the toast appears on a manual retry and never
     * on the first load.
     */
    private fun toGetData(isClick: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = GONE
            getData()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = VISIBLE
            if (isClick!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Used by refresh and load-more: it skips the channel request and reuses the stored ids, so
     * only the video page is fetched again.
     */
    private fun toRefreshGetData() {
        if (NetworkUtils.isNetworkAvailable()) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = GONE
            getDataList()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = VISIBLE
        }
    }

    override fun setLayoutResId(): Int {
        // layout resource of the home screen
        return R.layout.fragment_new_home
    }

    /**
     * The view is already inflated here, because requireView() is used throughout.
     */
    override fun initView() {

        StatusBar.setTopPadding(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_callvideo_top)
        )

        // Registration is paired with the unregister in onDestroyView; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)


        // Two-column vertical grid; the adapter is created empty and filled by getDataList.
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        videoMPListAdapter = VideoListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoMPListAdapter
        //第一次拿不到网络，需要从新请求

        ClickUtils.bindThrottledClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                toGetData(true)
            }
        })
        ClickUtils.bindThrottledClick(requireView().findViewById<ImageView>(R.id.iv_home_set), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    YCMineSettingActivity::class.java,
                    arrayOf()
                )
            }
        })
        ClickUtils.bindThrottledClick(requireView().findViewById<TextView>(R.id.tv_local_video), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        // The 最新, 最热, 炫酷 and 精品推荐 buttons all open the same detail activity and differ only in the
        // subid and name extras.
        ClickUtils.bindThrottledClick(requireView().findViewById<ImageView>(R.id.iv_new), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(requireContext(), YCItemVideoActivity::class.java)
                intent.putExtra("subid", subNewId)
                intent.putExtra("name", "最新")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(requireView().findViewById<ImageView>(R.id.iv_hot), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(requireContext(), YCItemVideoActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "最热")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(requireView().findViewById<ImageView>(R.id.iv_cool), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(requireContext(), YCItemVideoActivity::class.java)
                intent.putExtra("subid", subCoolId)
                intent.putExtra("name", "炫酷")
                startActivity(intent)
            }
        })
        // Reuses subHotId, so this entry shows the same channel as 最热 under another title.
        ClickUtils.bindThrottledClick(requireView().findViewById<TextView>(R.id.tv_recommend_video), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                //精品推荐也是接口的最热数据
                val intent = Intent(requireContext(), YCItemVideoActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "精品推荐")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(requireView().findViewById<ImageView>(R.id.iv_classify), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    YCClassifyVideoActivity::class.java,
                    arrayOf()
                )
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The index is raised before the request; for example, after the first page
                    // (from = 0), load-more asks for px = 1, and a failure brings it back to 0.
                    from++
                    toRefreshGetData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Refresh restarts at page 0, so getDataList replaces the list instead of
                    // appending to it.
                    from = 0
                    toRefreshGetData()
                }
            })
    }

    override fun initData() {
        // The first load goes through the network check, so an offline start shows the no-network
        // panel with no toast.
        toGetData()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // The jobs are cancelled before super so a late response cannot call requireView() after
        // the view is gone, where it would throw.
        columnsJob?.cancel()
        listJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread because it touches the adapter; only the setCallPhone message
     * redraws every visible item, and other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        if (event.message == "setCallPhone") {
            LogUtils.logDebug("update list ${event.message}")
            videoMPListAdapter?.notifyDataSetChanged()
        }
    }

}
