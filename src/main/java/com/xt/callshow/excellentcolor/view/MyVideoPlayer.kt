/*
 * Applies one volume, held in the companion, to every player. setVolume changes the current
 * Jzvd.CURRENT_JZVD at once, and onPrepared applies the stored value to each player whose media
 * becomes ready.
 */
package com.xt.callshow.excellentcolor.view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/**
 * The pager's player. setVolume(0) mutes and setVolume(1) restores full volume, for the video
 * playing now and for every video prepared after it.
 */
class MyVideoPlayer : JzvdStd {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onPrepared() {
        super.onPrepared()
        // This runs after the base preparation, so a volume set while nothing was playing still
        // takes effect here.
        mediaInterface?.setVolume(volume, volume)
    }

    companion object {
        private var volume = 1f

        @JvmStatic
        fun setVolume(level: Int) {
            // The Int is used directly as the gain: 0 gives 0f and 1 gives 1f.
            volume = level.toFloat()
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(volume, volume)
        }
    }
}
