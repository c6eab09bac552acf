/*
 * Handles play and set taps on rows of the fragment's new-ring list, with type 0 marking this list
 * as the playback source. Starting a row clears the playing flags of the search and hot lists too,
 * so at most one row across the three lists shows as playing.
 */
package com.xt.callshow.excellentcolor.ui.ring

import app.adapter.SongGridAdapter
import com.xt.callshow.excellentcolor.model.ColumnListBean

class NewRingListener(private val fragment: YCNewRingFragment) : SongGridAdapter.Listener {
    override fun onPlay(position: Int, bean: ColumnListBean.Data) {
        // A second tap on the row that is already playing from this list pauses it and clears
        // every flag here.
        if (fragment.isPlaying() && fragment.type == 0 && fragment.mNewPosition == position) {
            fragment.pause()
            fragment.ringNewList.forEach { it.playing = false }
            fragment.ringListAdapter?.notifyDataSetChanged()
        } else {
            fragment.type = 0
            fragment.play(fragment.ringNewList[position].audiourl)
            // Flags are matched by id, so only the tapped entry shows as playing.
            fragment.ringNewList.forEach { it.playing = it.id == fragment.ringNewList[position].id }
            fragment.ringListAdapter?.notifyDataSetChanged()

            fragment.searchList.forEach { it.playing = false }
            fragment.newSearchAdapter?.notifyDataSetChanged()

            fragment.ringHotList.forEach { it.playing = false }
            fragment.hotRingAdapter?.notifyDataSetChanged()
        }
        // The position is stored in both branches, so the next tap on the same row toggles
        // playback.
        fragment.mNewPosition = position
    }

    override fun onSet(bean: ColumnListBean.Data) {
        fragment.toSettingCLorRing(bean)
    }
}
