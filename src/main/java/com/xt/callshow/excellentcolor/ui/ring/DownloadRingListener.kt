/*
 * Shows a ring download's lifecycle on the fragment's ll_download panel and percent text, and once
 * the file is available it hands control to YCNewRingFragment.toRing. onStart shows the panel and
 * onDownloading refreshes the percentage. onCancel, onPause, onError and onCompleted hide the
 * panel. Only onCompleted and onAlreadyDownload go on to toRing. The listener keeps no state of
 * its own: every callback looks its views up again through the fragment, so each posted block
 * needs the fragment to still have a view when it runs.
 */
package com.xt.callshow.excellentcolor.ui.ring

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.download.DownloadListener
import app.download.DownloadTask
import app.util.LogUtils
import app.util.MainThreadUtils
import app.util.NetworkUtils
import com.xt.callshow.excellentcolor.R

/**
 * Maps download callbacks onto the fragment's ll_download panel and progress text; each view
 * change is posted with MainThreadUtils.runOnUiThread so views are touched on the UI thread.
 */
class DownloadRingListener(private val fragment: YCNewRingFragment) : DownloadListener {

    /**
     * Unlike the other callbacks, this calls toRing on the calling thread and leaves the panel as
     * it is.
     */
    override fun onAlreadyDownload() {
        LogUtils.logDebug("download onAlreadyDownload")
        fragment.toRing()
    }

    override fun onCancel(task: DownloadTask?) {
        LogUtils.logDebug("download onCancel")
        // requireView throws IllegalStateException if the fragment has no view when the posted
        // block runs.
        MainThreadUtils.runOnUiThread {
            val llDownload: LinearLayout = fragment.requireView().findViewById(R.id.ll_download)
            llDownload.visibility = View.GONE
        }
    }

    override fun onCompleted(task: DownloadTask?) {
        LogUtils.logDebug("download onCompleted")
        // Hiding the panel and calling toRing share one posted block, so the panel is gone before
        // toRing runs.
        MainThreadUtils.runOnUiThread {
            val llDownload: LinearLayout = fragment.requireView().findViewById(R.id.ll_download)
            llDownload.visibility = View.GONE
            fragment.toRing()
        }
    }

    override fun onDownloading(task: DownloadTask?) {
        LogUtils.logDebug("download onDownloading")
        // getProgress is read inside the posted block, so the text shows the task's progress when
        // the UI thread runs the block, not when this callback fired.
        MainThreadUtils.runOnUiThread {
            val tvPercent: TextView = fragment.requireView().findViewById(R.id.tv_load_percent)
            // Progress is truncated by toInt: 42.7 shows "42%"; a null task or progress shows
            // "null%".
            tvPercent.text = "${task?.getProgress()?.toInt()}%"
        }
    }

    override fun onError(task: DownloadTask?, errorCode: Int) {
        LogUtils.logDebug("download onError")
        MainThreadUtils.runOnUiThread {
            // The toast appears only when there is no network; the panel is hidden either way and
            // errorCode is not read.
            if (!NetworkUtils.isNetworkAvailable()) {
                // requireContext, like requireView, needs the fragment to still be attached when
                // this block runs.
                Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            val llDownload: LinearLayout = fragment.requireView().findViewById(R.id.ll_download)
            llDownload.visibility = View.GONE
        }
    }

    /**
     * A pause hides the panel just as a cancel does. Only a later onStart makes it visible again,
     * because onDownloading changes the text alone.
     */
    override fun onPause(task: DownloadTask?) {
        LogUtils.logDebug("download onPause")
        MainThreadUtils.runOnUiThread {
            val llDownload: LinearLayout = fragment.requireView().findViewById(R.id.ll_download)
            llDownload.visibility = View.GONE
        }
    }

    /**
     * Only logs here; the panel becomes visible later, in onStart.
     */
    override fun onPrepare(task: DownloadTask?) {
        LogUtils.logDebug("download onPrepare")
    }

    override fun onStart(task: DownloadTask?) {
        LogUtils.logDebug("download onStart")
        MainThreadUtils.runOnUiThread {
            val llDownload: LinearLayout = fragment.requireView().findViewById(R.id.ll_download)
            // This is the only place the panel is made visible.
            llDownload.visibility = View.VISIBLE
        }
    }
}
