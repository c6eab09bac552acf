/*
 * Ringtone home screen with a banner carousel, hot and new ring lists, and a search mode with
 * history, suggested names and paged results. The home panel (yc1), the search panels (yc2, yc3,
 * refreshLayout2) and the no-network block are switched by visibility, and status records which
 * mode last loaded so the try-again button repeats that load. A single MediaPlayer previews
 * tracks. type, together with the stored row positions, tells onCompletion which row's playing
 * flag to clear. Setting a ring goes through YCRingSettingDialog, the storage permission and a
 * download, then the write-settings check in toRing and YCRingSetUtil.
 */
package com.xt.callshow.excellentcolor.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import app.adapter.ColumnListAdapter
import app.adapter.SearchHistoryAdapter
import app.adapter.SongGridAdapter
import app.adapter.SongListAdapter
import app.download.DownloadFiles
import app.transform.RoundedCornerTransform
import app.util.ClickUtils
import app.util.LogUtils
import app.util.MmkvUtils
import app.util.NetworkUtils
import app.util.SearchHistoryStore
import app.util.StatusBar
import app.ui.ViewUtils
import app.permission.Permission
import app.permission.PermissionRequester
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import com.squareup.picasso.Picasso
import com.umeng.analytics.MobclickAgent
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCApiService
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.dialog.YCRingSettingDialog
import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog
import com.xt.callshow.excellentcolor.model.ColumnListBean
import com.xt.callshow.excellentcolor.model.ColumnSutBean
import com.xt.callshow.excellentcolor.ui.base.BaseFragment
import com.xt.callshow.excellentcolor.ui.web.YCWebHelper

import kotlinx.android.synthetic.main.fragment_new_ring.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.HashMap
import java.util.UUID

import javax.net.ssl.SSLHandshakeException

/**
 * The fragment is the player's completion listener: play() registers this so that onCompletion
 * clears the row flag when a preview ends.
 */
class YCNewRingFragment :
    BaseFragment(),
    MediaPlayer.OnCompletionListener {
    /**
     * The four sub ids are filled by getData from known column ids. They stay null until a
     * matching column arrives, and until then the list-opening clicks send a null "subid" extra.
     */
    internal var subHotId: String? = null
    internal var subNewId: String? = null
    private var subDYId: String? = null
    private var subLXId: String? = null
    /**
     * Home-list page counter: load-more increments it and pull-to-refresh resets it to 0, each
     * before toRefreshGetData runs.
     */
    var from = 0
    /**
     * Page 0 replaces the result list and rebinds the adapter. Any higher page appends to the
     * existing results.
     */
    var searchFrom = 0
    /**
     * Set from the trimmed edit text or from a tapped history or suggested keyword. The text
     * watcher resets it to "" when the field empties. getSearchList reads it with !!.
     */
    internal var searchContent: String? = null
    /**
     * 状态
     * ring 首页
     * search 点击搜索界面 再进行刷新的标志
     * */
    var status = "ring"
    /**
     * Values outside 0..2 make onCompletion clear nothing.
     */
    var type = 0    //0最新铃声   1搜索铃声  2热门铃声
    /**
     * Accumulates every loaded page of the current search. onCompletion and toCancelSearch clear
     * playing flags in it.
     */
    internal var searchList: MutableList<ColumnListBean.Data> = mutableListOf()
    /**
     * A value of -1 means no row; getOrNull in onCompletion turns -1 or an out-of-range index into
     * a no-op.
     */
    internal var mSearchPosition = -1
    /**
     * Children of the column named 轮播图. BannerAdapter reads them modulo their size.
     */
    private var bannerlist: List<ColumnSutBean.Data.Col>? = null
    internal var ringHotList: MutableList<ColumnListBean.Data> = mutableListOf()
    internal var ringNewList: MutableList<ColumnListBean.Data> = mutableListOf()
    internal var hotRingAdapter: ColumnListAdapter? = null
    internal var ringListAdapter: SongGridAdapter? = null
    internal var mHotPosition = -1
    internal var mNewPosition = -1

    /**
     * Created in initView, reused for every preview, and released and nulled in onDestroyView.
     */
    private var mMideaPlayer: MediaPlayer? = null
    internal var newSearchAdapter: SongListAdapter? = null

    /**
     * The bean picked in toSettingCLorRing. Its audiourl, title and singer feed the download, the
     * ring setting and the saved ring path.
     */
    private var mAudioBean: ColumnListBean.Data? = null

    /**
     * Drives the banner auto-advance: run reposts itself every 3000 ms until onDestroyView removes
     * it.
     */
    private var handler = Handler()
    private var run: Runnable? = null

    /**
     * Search history store, also read by getRmssList to decide whether to show suggested names.
     */
    internal var searchHiUtils: SearchHistoryStore? = null
    internal var searchMPHistoryAdapter: SearchHistoryAdapter? = null

    /**
     * Handles of the coroutines launched for the columns, the home lists, the suggested names and
     * the hot tags. Each new launch overwrites the previous handle.
     */
    var columnsJob: Job? = null
    var listJob: Job? = null
    var hotNamesJob: Job? = null
    var hotTagsJob: Job? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_new_ring
    }

    override fun initView() {
        // Both top bars get status-bar padding, so their content sits below the system bar.
        StatusBar.setTopPadding(requireActivity(), rl_new_ring_top)
        StatusBar.setTopPadding(requireActivity(), rl_ring)

        // 实例化
        mMideaPlayer = MediaPlayer()

        // Three-column grid for the hot list.
        rcv_hot_ring.layoutManager = GridLayoutManager(this@YCNewRingFragment.requireContext(), 3, GridLayoutManager.VERTICAL, false)
        hotRingAdapter = ColumnListAdapter()
        rcv_hot_ring.adapter = hotRingAdapter

        rcv_new_ring.layoutManager = LinearLayoutManager(this@YCNewRingFragment.requireContext(), LinearLayoutManager.VERTICAL, false)
        ringListAdapter = SongGridAdapter()
        rcv_new_ring.adapter = ringListAdapter

        // re_ring_sslb is shared. getRmssList may swap it to a two-column grid of suggested names,
        // and getSearchList puts back the linear layout and the result adapter on page 0.
        re_ring_sslb.layoutManager = LinearLayoutManager(this@YCNewRingFragment.requireContext(), LinearLayoutManager.VERTICAL, false)
        newSearchAdapter = SongListAdapter()
        re_ring_sslb.adapter = newSearchAdapter

        // Each category entry opens YCClassifyRingActivity with the matching sub id and a display
        // name. ClickUtils throttles repeated taps.
        ClickUtils.bindThrottledClick(ll_ring_new, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("subid", subNewId)
                intent.putExtra("name", "最新")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(tv_new_song, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("subid", subNewId)
                intent.putExtra("name", "最新铃声")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(ll_ring_hot, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "最热")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(tv_recommend_song, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "推荐歌曲")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(ll_ring_dy, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("subid", subDYId)
                intent.putExtra("name", "抖音热歌")
                startActivity(intent)
            }
        })
        ClickUtils.bindThrottledClick(ll_ring_lx, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("subid", subLXId)
                intent.putExtra("name", "网络流行")
                startActivity(intent)
            }
        })
        // The "more" entry sends only a name and no subid.
        ClickUtils.bindThrottledClick(ll_ring_more, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(this@YCNewRingFragment.requireContext(), YCClassifyRingActivity::class.java)
                intent.putExtra("name", "分类")
                startActivity(intent)
            }
        })

        // The button repeats whatever load failed, chosen by status. Every search status reruns
        // the search with the network toast enabled, and an unknown status does nothing.
        ClickUtils.bindThrottledClick(tv_try_again, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                when (status) {
                    "ring" -> toGetData(true)
                    "flow" -> toRefreshSearchData(true)

                    "history", "search", "editText" -> toRefreshSearchData(true)
                    else -> {}
                }
            }
        })

        // Home list: refresh resets to page 0 and pauses any playing preview before reloading.
        yc1?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                from++
                status = "ring"
                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 0
                status = "ring"
                if (this@YCNewRingFragment.isPlaying()) pause()
                toRefreshGetData()
            }
        })
        // Search results: the same page scheme as the home list, driven by searchFrom.
        refreshLayout2?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // searchFrom is 0-based. getSearchList sends it as px.
                searchFrom++
                status = "search"
                toRefreshSearchData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                searchFrom = 0
                status = "search"
                if (this@YCNewRingFragment.isPlaying()) pause()
                toRefreshSearchData()
            }
        })

        // Opens search mode over the home panel.
        ClickUtils.bindThrottledClick(rr_ring, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                yc1.visibility = View.GONE
                yc2.visibility = View.VISIBLE
                yc3.visibility = View.VISIBLE
                // Before any search the "大家都在搜" names stand in the result list: show it then.
                refreshLayout2?.visibility = if (re_ring_sslb.adapter is SSMingXingAdapter) View.VISIBLE else View.GONE
            }
        })
        // Leaves search mode and records the "qx" analytics event.
        ClickUtils.bindThrottledClick(tv_cancel, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "qx")
                status = "ring"
                toCancelSearch()
            }
        })
        // 搜索历史
        searchHiUtils = SearchHistoryStore()
        // Deleting a history entry: removeHistory returns the remaining list, which is reversed
        // the same way the item click rebuilds it. When nothing remains, only the history block is
        // hidden and the adapter keeps its old rows.
        searchMPHistoryAdapter = SearchHistoryAdapter()
        searchMPHistoryAdapter?.setListener(object : SearchHistoryAdapter.Listener {
            override fun onClick(name: String) {
                LogUtils.logDebug("delete name $name")
                val mutableList = searchHiUtils!!.removeHistory(name)
                if (mutableList.size <= 0) {
                    ll_no_search_history.visibility = View.GONE
                } else {
                    ll_no_search_history.visibility = View.VISIBLE
                    Collections.reverse(mutableList)
                    searchMPHistoryAdapter?.setNewInstance(mutableList)
                    searchMPHistoryAdapter?.notifyDataSetChanged()
                }
            }
        })
        // Any exception while binding the history list is swallowed, so the history section simply
        // stays unbound.
        try {
            re_ring_ssls.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val manualHistory = searchHiUtils!!.history
            if (manualHistory.size <= 0) {
                ll_no_search_history.visibility = View.GONE
            } else {
                ll_no_search_history.visibility = View.VISIBLE
            }
            re_ring_ssls.adapter = searchMPHistoryAdapter
            Collections.reverse(manualHistory)
            searchMPHistoryAdapter?.setNewInstance(manualHistory)
            // The history is re-read and reversed again so that the position matches the shown
            // order. For example, stored [a, b, c] is shown as [c, b, a], and position 0 resolves
            // to c.
            searchMPHistoryAdapter?.setOnItemClickListener { adapter, view, position ->
                val list = searchHiUtils!!.history
                Collections.reverse(list)
                val name = list[position]
                ssls(name)
            }
        } catch (e: Exception) {
        }

        // Clears the stored history. An empty result hides the history block.
        ViewUtils.setClickAction(ll_ring_qkls) {
            searchHiUtils!!.clearSearchHistory()
            val mutableList = searchHiUtils!!.history
            if (mutableList.size <= 0) {
                ll_no_search_history.visibility = View.GONE
            } else {
                ll_no_search_history.visibility = View.VISIBLE
                searchMPHistoryAdapter?.setNewInstance(mutableList)
                searchMPHistoryAdapter?.notifyDataSetChanged()
            }
        }

        // An emptied field resets the search page and keyword, so the next search starts at page
        // 0.
        ring_r.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (ring_r.text.isEmpty()) {
                    searchFrom = 0
                    searchContent = ""
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // Only the IME search action is handled. Non-empty text returns true even when it trims to
        // nothing; in that case no search runs. Empty text shows a toast and returns false.
        ring_r.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
                if (ring_r.text.isNotEmpty()) {
                    toHideSoft()
                    searchContent = ring_r.text.toString().trim()
                    ring_r.setSelection(ring_r.text.length)
                    if (!TextUtils.isEmpty(searchContent)) {
                        // The keyword is stored before the results load, so it appears at once in
                        // the reversed history list.
                        searchHiUtils!!.addHistory(searchContent!!)
                        val searchHistoryList = searchHiUtils!!.history
                        if (searchHistoryList.size <= 0) {
                            ll_no_search_history.visibility = View.GONE
                        } else {
                            ll_no_search_history.visibility = View.VISIBLE
                            Collections.reverse(searchHistoryList)
                            searchMPHistoryAdapter?.setNewInstance(searchHistoryList)
                            searchMPHistoryAdapter?.notifyDataSetChanged()
                            re_ring_ssls.adapter = searchMPHistoryAdapter
                        }
                        status = "editText"
                        if (this@YCNewRingFragment.isPlaying()) pause()
                        toRefreshSearchData()
                    }
                    return true
                } else {
                    Toast.makeText(this@YCNewRingFragment.requireContext(), "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                }
                return false
            }
        })
    }

    /**
     * The first load uses the network check without a toast.
     */
    override fun initData() {
        toGetData()
    }

    /**
     * Runs a search for a keyword taken from history or from the suggested names. It fills the
     * box, re-stores the keyword in history, marks status "history" and pauses a playing preview
     * before loading.
     */
    private fun ssls(keyword: String) {
        ring_r.text = Editable.Factory.getInstance().newEditable(keyword)
        searchContent = keyword
        searchHiUtils!!.addHistory(keyword)
        val searchHistoryList = searchHiUtils!!.history
        Collections.reverse(searchHistoryList)
        searchMPHistoryAdapter?.setNewInstance(searchHistoryList)
        searchMPHistoryAdapter?.notifyDataSetChanged()

        status = "history"
        if(isPlaying()) pause()
        toRefreshSearchData()
    }

    /**
     * Online, it shows the results panel, hides the suggestion header and fetches the searchFrom
     * page. Offline, it shows only the no-network block. enableToast defaults to false, and
     * passing null throws at the !!.
     */
    internal fun toRefreshSearchData(enableToast: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            yc1.visibility = View.GONE
            yc2.visibility = View.VISIBLE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.VISIBLE
            re_ring_sslb.visibility = View.VISIBLE
            wss.visibility = View.GONE
            ll_no_network.visibility = View.GONE
            getSearchList()
        } else {
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (enableToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reloads the home lists. getDataList and loadColumnList run in sequence inside one
     * main-thread coroutine.
     */
    private fun toRefreshGetData(enableToast: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.GONE
            listJob = CoroutineScope(Dispatchers.Main).launch {
                getDataList()
                loadColumnList()
            }
        } else {
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (enableToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Initial home load: columns (which then load the lists), suggested names and hot tags start
     * as three separate coroutines.
     */
    private fun toGetData(enableToast: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.GONE
            getData()
            getRmssList()
            hotTagsJob = CoroutineScope(Dispatchers.Main).launch { loadRmSearchList() }
        } else {
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (enableToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Fetches the column tree, sets up the banner and the four category ids, then loads the lists.
     * tc is a fresh UUID with its dashes removed, 32 hex characters per request.
     */
    private fun getData() {
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = "324821"
                map["px"] = 0
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val service: YCApiService = YCommonRetrofitClient(VIDEO_URL).getService()
                val response: ColumnSutBean = service.getColumnSub(map)
                // With no cols, nothing below runs and the lists are not loaded. With no column
                // named 轮播图, indexing [0] throws, the catch runs, and the list loads are skipped
                // as well.
                if (response.data?.cols != null) {
                    val colListList = response.data?.cols!!.filter {
                        it.name == "轮播图"
                    }
                    bannerlist = colListList[0].cols as List<ColumnSutBean.Data.Col>
                    initBanner()

                    val list = response.data?.cols!!.filter {
                        it.name != "轮播图"
                    }
                    // Only the four known column ids are mapped to sub ids; every other id is
                    // ignored.
                    for (i in list) {
                        when (i.id) {
                            "310301" -> {
                                subNewId = i.id
                            }

                            "315497" -> {
                                subHotId = i.id
                            }

                            "317133" -> {
                                subDYId = i.id
                            }

                            "317137" -> {
                                subLXId = i.id
                            }

                            else -> {}
                        }
                    }
                    // The lists load only after the sub ids have been set from this response.
                    getDataList()
                    loadColumnList()
                }
            } catch (e: Exception) {
                toException(e)
            }
        }
    }

    /**
     * Fetches hot-search names and shuffles them. Only when the search history is empty, it shows
     * the first four as a two-column grid in the results list under a "大家都在搜" header. Tapping a
     * name runs ssls on it. Any error shows the list and hides the header.
     */
    private fun getRmssList() {
        hotNamesJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = "324812"

                val service: YCApiService = YCommonRetrofitClient(VIDEO_URL).getService()
                val dataBeanData = service.getColumnList(map).data
                if (dataBeanData != null) {
                    if (dataBeanData.isNotEmpty()) {

                        val rmssList = mutableListOf<String>()
                        for (i in dataBeanData.indices) {
                            rmssList.add(dataBeanData[i].name)
                        }
                        rmssList.shuffle()
                        val searchHistoryList = searchHiUtils!!.history
                        LogUtils.logDebug("searchHistoryList $searchHistoryList")
                        if (searchHistoryList.isEmpty()) {
                            wss.visibility = View.VISIBLE
                            wss.text = "大家都在搜"
                            val hotSearchList = rmssList.take(4)
                            re_ring_sslb.layoutManager = GridLayoutManager(requireContext(), 2)
                            re_ring_sslb.adapter = SSMingXingAdapter(hotSearchList.toMutableList()) { keyword ->
                                ssls(keyword)
                                if(isPlaying()) pause()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                re_ring_sslb.visibility = View.VISIBLE
                wss.visibility = View.GONE
            }
        }
    }

    /**
     * Loads one result page into re_ring_sslb. It runs in lifecycleScope and reaches views through
     * view, and each !! on a lookup throws into the catch if the view is gone.
     */
    private fun getSearchList() {
        lifecycleScope.launch {
            try {
                // Page 0 restores the linear layout and the result adapter, replacing the
                // suggested-name grid that getRmssList may have installed.
                if (searchFrom == 0) view?.findViewById<RecyclerView>(R.id.re_ring_sslb)!!.apply {
                    layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                    adapter = newSearchAdapter
                }
                val param: MutableMap<String, Any> = HashMap()
                param["a"] = "YOUR_APP_ID"
                param["w"] = searchContent!!
                param["px"] = searchFrom
                param["ps"] = 20
                param["tc"] = UUID.randomUUID().toString().replace("-", "")
                val result = YCommonRetrofitClient(VIDEO_URL).getService().getSearchLbList(param)
                val refreshLayout: SmartRefreshLayout? = view?.findViewById(R.id.refreshLayout2)
                // Refresh and load-more are finished by page before the data is checked, so the
                // spinner stops even when the page is empty.
                if (searchFrom == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                // A null first page shows "未搜索到<keyword>铃声" in place of the list. A null later
                // page reaches result.data!! in the else branch, throws, and ends in the catch.
                if (searchFrom == 0 && result.data == null) {
                    refreshLayout?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.re_ring_sslb)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.wss)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.wss)!!.text = "未搜索到$searchContent" + "铃声"
                } else {
                    LogUtils.logError("get search list ${result.data?.size}")
                    val returnList = result.data!!
                    // A page shorter than 20 items marks the end. For example, 20 items keeps
                    // load-more on and 7 items turns it off.
                    if (returnList.size < 20) {
                        refreshLayout?.setEnableLoadMore(false)
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                    }
                    if (searchFrom == 0) {
                        // The first page replaces the list with the returned instance, and later
                        // pages are appended into it.
                        searchList = returnList as MutableList<ColumnListBean.Data>
                        newSearchAdapter?.setNewInstance(searchList)
                    } else {
                        searchList.addAll(returnList as MutableList<ColumnListBean.Data>)
                        newSearchAdapter?.setList(searchList)
                    }

                    // The listener is set again after every page; it receives this fragment.
                    newSearchAdapter?.setListener(SearchItemListener(this@YCNewRingFragment))
                }

            } catch (e: Exception) {
                val refreshLayout: SmartRefreshLayout? = view?.findViewById(R.id.refreshLayout2)
                if (searchFrom == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                toException(e)
            }
        }
    }

    /**
     * Installs the endless pager and starts it at item 0. run advances one page and reposts
     * itself, so the banner moves every 3000 ms.
     */
    private fun initBanner() {
        vpager.adapter = BannerAdapter()
        vpager.currentItem = 0
        run = object : Runnable {
            override fun run() {
                vpager.currentItem = vpager.currentItem + 1
                handler.postDelayed(run, 3000)
            }
        }
        handler.postDelayed(run!!, 3000)
    }

    /**
     * Clears the playing flag in the list chosen by type, at the position stored when that row
     * started. A refresh or a new search made while the track was still preparing may leave that
     * position past the end of the new list, and then no row is cleared. The fragment also calls
     * it by hand after pause().
     */
    override fun onCompletion(mp: MediaPlayer?) {
        LogUtils.logDebug("MediaPlayer onCompletion")
        when (type) {
            0 -> {
                ringNewList.getOrNull(mNewPosition)?.playing = false
                ringListAdapter?.notifyDataSetChanged()
            }
            1 -> {
                searchList.getOrNull(mSearchPosition)?.playing = false
                newSearchAdapter?.notifyDataSetChanged()
            }
            2 -> {
                ringHotList.getOrNull(mHotPosition)?.playing = false
                hotRingAdapter?.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    /**
     * Clears the preparing flag before starting, so that pause() accepts calls again once playback
     * begins.
     */
    private val mPreparedListener =
        MediaPlayer.OnPreparedListener { mp ->
            isPreparing = false
            mMideaPlayer?.start()
        }

    /**
     * Resets the shared player so a new track replaces any current one, then prepares
     * asynchronously. Playback starts in mPreparedListener. isPreparing makes pause() ignore calls
     * until then. Only IOException is caught; other exceptions propagate to the caller.
     */
    internal fun play(url: String?) {
        try {
            //进行播放资源重置
            mMideaPlayer?.reset()
            //设置播放资源
            mMideaPlayer?.setDataSource(url)
            //异步进行装载
            mMideaPlayer?.prepareAsync()
            //修改播放状态
            isPreparing = true
            //进行缓冲准备
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            //监听播放完成
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Pausing is a no-op while a track is still preparing or when nothing plays. A pause during
     * preparation therefore does not stop the start that follows.
     */
    internal fun pause() {
        if (isPreparing()) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mMideaPlayer?.pause()
    }

    /**
     * False once onDestroyView has nulled the player.
     */
    internal fun isPlaying(): Boolean {
        return mMideaPlayer != null && mMideaPlayer!!.isPlaying
    }

    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }

    /**
     * Set in play() and cleared in the prepared listener.
     */
    private var isPreparing: Boolean = false

    /**
     * With a count of Int.MAX_VALUE, the pager never reaches its end, and each position maps to
     * banner item position % size.
     */
    inner class BannerAdapter : PagerAdapter() {
        /**
         * 返回最大值，使轮播可以无限循环。
         */
        override fun getCount(): Int {
            return Int.MAX_VALUE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object` //是否唯一确定上面的Instantiate方法生成的实例
        }

        //创建普通View类的实例方法
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(requireActivity())
            if (bannerlist != null) {
                // For example, with 3 banners, position 7 gives index 1.
                var bannerIndex = position % bannerlist!!.size
                val url = bannerlist!!.get(bannerIndex).simg
                // When the image url is empty, the ImageView is returned without being added to
                // the container.
                if (!TextUtils.isEmpty(url)) {
                    val request = Picasso.get().load(url) //加载网络图片的方法
                    request.transform(RoundedCornerTransform(12))
                    request.into(imageView)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    container.addView(imageView) //对viewPage增加一个view
                }
            }
            return imageView
        }

        //销毁View类的实例方法
        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Becoming hidden pauses a playing preview and clears its row flag through onCompletion, then
     * leaves search mode.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.logDebug("ringFragment onHiddenChanged $hidden")
        if(hidden) {
            if (isPlaying()) {
                pause()
                onCompletion(mMideaPlayer)
            }
            toCancelSearch()
        }
    }

    /**
     * Same pause and flag clearing as when hidden, but the search mode stays as it is.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.logDebug("ringFragment onPause")
        if (isPlaying()) {
            pause()
            onCompletion(mMideaPlayer)
        }
    }

    override fun onDestroyView() {
        if (isPlaying()) {
            pause()
        }
        // Released also while idle or preparing, so no track starts after the view is gone.
        // Dropping the reference makes isPlaying and pause no-ops for this fragment afterwards.
        mMideaPlayer?.release()
        mMideaPlayer = null
        handler.removeCallbacks(run)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Only a socket timeout or an SSL handshake failure switches to the no-network block. Any
     * other exception leaves the panels unchanged.
     */
    internal fun toException(e: Exception) {
        if (e is SocketTimeoutException || e is SSLHandshakeException) {
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
        }
    }

    /**
     * Returns to the home panel and hides the keyboard. Clearing the text also resets searchFrom
     * and searchContent through the text watcher. A playing search preview is paused and every
     * search row flag is cleared.
     */
    private fun toCancelSearch() {
        yc1.visibility = View.VISIBLE
        yc2.visibility = View.GONE
        yc3.visibility = View.GONE
        refreshLayout2?.visibility = View.GONE
        ring_r.setText("")
        toHideSoft()
        if (type == 1 && isPlaying()) {
            pause()
            for (i in searchList.indices) {
                searchList[i].playing = false
            }
            newSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Request code for the write-settings screen; onActivityResult matches it.
     */
    val REQUEST_CODE_GENERAL_SET_RING = 10000
    internal fun toRing() {
        toRequestRing()
    }

    /**
     * Below API 23, nothing happens. Otherwise, with write-settings access, the ring is set at
     * once; without it, the system screen for this package opens and onActivityResult continues
     * the flow.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireActivity())) {
                toSetRing()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:${requireActivity().packageName}")
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }
    }

    /**
     * canWrite is checked again, since the result code of the settings screen does not report the
     * permission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_GENERAL_SET_RING -> if (Settings.System.canWrite(requireActivity())) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
            else -> {}
        }
    }

    /**
     * Sets the chosen bean's track as the default ringtone; a success dialog follows only on
     * success.
     */
    private fun toSetRing() {
        YCRingSetUtil.setDefaultRing(requireActivity(), mAudioBean?.audiourl, mAudioBean?.title, mAudioBean?.singer, object :
            YCRingSetUtil.Listener {
            override fun onSuccess() {
                toSetSuccessDialog()
            }
        })
    }

    /**
     * Confirming the dialog saves the local path of the ring file under "CallShowRing" in MMKV.
     */
    private fun toSetSuccessDialog() {
        val dialog = YCSetTingShowDialog(requireActivity())
        dialog.setSureListener(object :
            YCSetTingShowDialog.Linstener {
            override fun onClick() {
                MmkvUtils.put(
                    "CallShowRing",
                    DownloadFiles.getRingPath(mAudioBean?.audiourl)
                )
            }
        })
        dialog.show()
    }

    /**
     * Dialog mode 1 with a sure button that does nothing.
     */
    private fun toShowPermissionFail() {
        val dialog = YCSetTingShowDialog(requireActivity(), 1)
        dialog.setSureListener(ToShowPermissionFailListener())
        dialog.show()
    }

    /**
     * Remembers the bean for the later permission, download and ring steps. Offers two choices: a
     * web page built from the bean id, or setting the device ringtone.
     */
    internal fun toSettingCLorRing(bean: ColumnListBean.Data) {
        mAudioBean = bean
        val dialog = YCRingSettingDialog(this@YCNewRingFragment.requireActivity(), bean)
        dialog.setButtonListener(object : YCRingSettingDialog.Linstener {
            override fun onSetCl() {
                bean.let {
                    YCWebHelper.showWeb(requireContext(), "https://iring.diyring.cc/friend/YOUR_APP_ID?wno=${it.id}", "szcl")
                }
            }

            override fun onSetRing() {
                checkAndRequestPermission()
            }
        })
        dialog.show()
    }

    /**
     * Downloads the ring only when both storage permissions are granted; otherwise shows the
     * permission warning dialog.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        PermissionRequester(this)
            .ensure(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { granted: Permission ->
                if (granted.granted) {
                    downloadRing()
                } else {
                    val dialog = YCPermissionWarningDialog(this@YCNewRingFragment.requireActivity())
                    dialog.show()
                }
            }
    }

    /**
     * Downloads the chosen bean's audio; DownloadRingListener receives this fragment.
     */
    private fun downloadRing() {
        DownloadFiles.downloadRing(mAudioBean?.audiourl, DownloadRingListener(this))
    }

    /**
     * Hides the keyboard using the window token of the activity decor view.
     */
    internal fun toHideSoft() {
        val view = requireActivity().window.peekDecorView()
        //隐藏软键盘操作
        val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
