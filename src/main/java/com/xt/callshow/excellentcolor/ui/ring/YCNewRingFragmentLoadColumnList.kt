/*
 * Fetches one page of column entries for subNewId starting at the offset in from, stops the
 * SmartRefreshLayout's refresh or load-more indicator, and enables load-more only while pages come
 * back full. A page fetched at from 0 replaces ringNewList and any later page is appended, and the
 * list is then pushed to ringListAdapter. Any exception also stops the indicator and is passed to
 * toException.
 */
package com.xt.callshow.excellentcolor.ui.ring

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.ColumnListBean
import java.util.HashMap
import java.util.UUID

suspend fun YCNewRingFragment.loadColumnList(){

    try {
        val map:HashMap<String,Any> = HashMap();
        map.put("a","YOUR_APP_KEY");
        map.put("id",subNewId!!);
        map.put("px",from);
        map.put("ps",10);
        // Each request gets a fresh UUID with its dashes removed, a 32-character hex string.
        map.put("tc", UUID.randomUUID().toString().replace("-",""));
        val bean = YCommonRetrofitClient(VIDEO_URL).getService().getColumnList(map);
        // Page 0 is a refresh, any other page is a load-more
        if (from==0)view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
        else view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore();
        // A null response has already thrown in the call above; the catch still stops the indicator.
        if (bean.data==null){
            return;
        }
        // The requested size is 10, so a page of 7 means no more pages and load-more turns off,
        // while a full page of 10 keeps it on.
        if (bean.data!!.size<10){
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.setEnableLoadMore(false)
        }else{
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.setEnableLoadMore(true)
        }
        if (from == 0) {
            // Page 0 keeps the returned list object itself, and later pages are appended to that
            // same list at the addAll below.
            ringNewList=bean.data as MutableList<ColumnListBean.Data>;
            ringListAdapter?.setNewInstance(ringNewList)
        } else {
            ringNewList.addAll(bean.data as MutableList<ColumnListBean.Data>)
            ringListAdapter?.setList(ringNewList)
        }
        // A new NewRingListener around this fragment is set after every successful load.
        ringListAdapter?.setListener(NewRingListener(this@loadColumnList))
    }catch (ex:Exception){
        if (from == 0)view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh() else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
        }
        toException(ex);
    }
}
