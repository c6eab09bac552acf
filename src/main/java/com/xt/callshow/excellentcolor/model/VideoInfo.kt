/*
 * Holds one local video's id, duration and content Uri; toString prints all three for logging.
 */
package com.xt.callshow.excellentcolor.model

import android.net.Uri

class VideoInfo {

    var id: Long = 0

    var duration: Int = 0

    var contentUri: Uri? = null

    override fun toString(): String {
        return "VideoInfo(id=$id, duration=$duration, contentUri=$contentUri)"
    }
}
