package com.xt.callshow.excellentcolor.ui.ring

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.adapter.SongListAdapter
import app.util2.LogUtils2
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.ColumnListBean
import com.xt.callshow.excellentcolor.ui.base.BaseFragment
import kotlinx.coroutines.launch
import java.util.UUID

class YCNewRingFragment : BaseFragment() {

    private var searchContent: String? = null
    private var searchFrom = 0
    private var searchList: MutableList<ColumnListBean.Data> = mutableListOf()
    private var newSearchAdapter: SongListAdapter? = null

    /**
     * Loads one page of ring search results for searchContent. A searchFrom of 0 starts a fresh
     * search that replaces the list, and any other value appends the next page.
     */
    private fun getSearchList() {
        lifecycleScope.launch {
            try {
                view?.findViewById<RecyclerView>(R.id.re_ring_sslb)!!.apply {
                    layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                }
                val param: MutableMap<String, Any> = HashMap()
                param["a"] = "YOUR_APP_ID"
                param["w"] = searchContent!!
                param["px"] = searchFrom
                // The page size is 20. The load-more check below compares against the same number,
                // so change both together.
                param["ps"] = 20
                // A fresh value is sent with each request: a random UUID with its dashes removed,
                // giving 32 hex characters.
                param["tc"] = UUID.randomUUID().toString().replace("-", "")
                val result = YCommonRetrofitClient(2).service.getSearchLbList(param)
                val refreshLayout: SmartRefreshLayout? = view?.findViewById(R.id.refreshLayout2)
                // Stops whichever indicator started this request: pull-to-refresh for the first
                // page, load-more for later pages.
                if (searchFrom == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                // Only an empty first page shows the "nothing found" text. A later page with null
                // data throws at the data access below and goes to the catch block.
                if (searchFrom == 0 && result.data == null) {
                    refreshLayout?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.re_ring_sslb)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.wss)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.wss)!!.text = "未搜索到$searchContent" + "铃声"
                } else {
                    LogUtils2.logError("get search list ${result.data?.size}")
                    val returnList = result.data!!
                    // A page shorter than 20 means there are no more results, so load-more is
                    // switched off. A full page keeps it on.
                    if (returnList.size < 20) {
                        refreshLayout?.setEnableLoadMore(false)
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                    }
                    if (searchFrom == 0) {
                        searchList = returnList as MutableList<ColumnListBean.Data>
                        newSearchAdapter?.setNewInstance(searchList)
                    } else {
                        searchList.addAll(returnList as MutableList<ColumnListBean.Data>)
                        newSearchAdapter?.setList(searchList)
                    }

                    newSearchAdapter?.setListener(SearchItemListener(this))
                }

            } catch (e: Exception) {
                // On failure the refresh or load-more indicator is still stopped, so it does not
                // keep spinning.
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
}
