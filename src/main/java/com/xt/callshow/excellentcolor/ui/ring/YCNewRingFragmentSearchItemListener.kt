/*
 * Handles taps on search-result rows. onPlay either pauses the tapped row or plays it and clears
 * the playing flags in the hot and new lists. onSet forwards to toSettingCLorRing.
 */
package com.xt.callshow.excellentcolor.ui.ring

import app.adapter.SongListAdapter
import com.xt.callshow.excellentcolor.model.ColumnListBean

class SearchItemListener(private val fragment: YCNewRingFragment) : SongListAdapter.Listener{

    override fun onPlay(position: Int, bean: ColumnListBean.Data) {
        // A pause happens only if this same search row is playing with type 1; a tap on another
        // row, or while another list is playing, starts playback instead.
        if (fragment.isPlaying() && fragment.type == 1 && fragment.mSearchPosition==position) {
            fragment.pause()
            for(d in fragment.searchList) {
                d.isPlaying = false
            }
            fragment.newSearchAdapter?.notifyDataSetChanged()
        }else{
            fragment.type=1
            fragment.play(fragment.searchList[position].audiourl)
            for(d in fragment.searchList) {
                // Rows are matched by id, so every row sharing the tapped id shows as playing.
                d.isPlaying = d.id==fragment.searchList[position].id
            }
            fragment.newSearchAdapter?.notifyDataSetChanged()

            for(d in fragment.ringHotList) {
                d.isPlaying = false
            }
            fragment.hotRingAdapter?.notifyDataSetChanged()

            for(d in fragment.ringNewList) {
                d.isPlaying = false
            }
            fragment.ringListAdapter?.notifyDataSetChanged()
        }
        // The position is stored in both branches, so a second tap on the same row pauses it.
        fragment.mSearchPosition = position
    }

    override fun onSet(bean: ColumnListBean.Data) {
        fragment.toSettingCLorRing(bean)
    }
    
}
