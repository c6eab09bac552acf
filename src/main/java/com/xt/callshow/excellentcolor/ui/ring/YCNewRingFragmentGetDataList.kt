/*
 * Loads one page of hot-column entries from the remote service into the fragment's hot list and
 * adapter, then sets a row listener on that adapter. The listener uses type 2 to mark the hot list
 * as the playback source and clears the playing flags of the other two lists. Any exception goes
 * to toException.
 */
package com.xt.callshow.excellentcolor.ui.ring

import app.adapter.ColumnListAdapter
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.ColumnListBean
import java.util.HashMap
import java.util.UUID

suspend fun YCNewRingFragment.getDataList() {
    try {
        val params = HashMap<String, Any>()
        params["a"] = "YOUR_APP_KEY"
        // If subHotId is null this assertion throws, and the catch below hands the error to
        // toException.
        params["id"] = subHotId!!
        // When from is 0 the result is treated as the first page, as the check below shows.
        params["px"] = from
        params["ps"] = 3
        // A new 32-character token is made for each request by removing the dashes from a random
        // UUID.
        params["tc"] = UUID.randomUUID().toString().replace("-", "")

        val ringHotListData = YCommonRetrofitClient(VIDEO_URL).getService().getColumnList(params)
        // If data is null, the list, adapter and listener all stay unchanged.
        ringHotListData.data?.let {
            // Page 0 replaces the hot list, later pages append to it.
            if (from == 0) ringHotList = it as MutableList<ColumnListBean.Data> else ringHotList.addAll(it)
            // The first page installs the list as new data, and later pages pass the whole grown
            // list again.
            if (from == 0) hotRingAdapter?.setNewInstance(ringHotList) else hotRingAdapter?.setList(ringHotList)
            // The listener is set again after every successful load, and a null adapter makes this
            // throw into the catch.
            hotRingAdapter!!.setListener(object : ColumnListAdapter.Listener {
                override fun onPlay(position: Int, bean: ColumnListBean.Data) {
                    // The player is paused only if it is playing, the hot list is the source, and
                    // the same row was tapped.
                    if (isPlaying() && type == 2 && mHotPosition == position) {
                        pause()
                        ringHotList.forEach { it.playing = false }
                        hotRingAdapter?.notifyDataSetChanged()
                    } else {
                        type = 2
                        play(ringHotList[position].audiourl)
                        ringHotList.forEach { it.playing = it.id == ringHotList[position].id }
                        hotRingAdapter?.notifyDataSetChanged()

                        searchList.forEach { it.playing = false }
                        newSearchAdapter?.notifyDataSetChanged()

                        ringNewList.forEach { it.playing = false }
                        ringListAdapter?.notifyDataSetChanged()
                    }
                    // The position is stored in both branches, so the next tap on the same row
                    // toggles playback.
                    mHotPosition = position
                }

                override fun onSet(bean: ColumnListBean.Data) {
                    toSettingCLorRing(bean)
                }
            })
        }
    } catch (e: Exception) {
        toException(e)
    }
}
