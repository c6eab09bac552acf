/*
 * Tests DownloadManager's resume path against a local HttpServer. The first request gets a 200
 * that announces 100_000 bytes but ends after 40_000; the second must send a Range header built
 * from the saved size and gets a 206 for the rest. download() submits one task, records the
 * listener's callbacks and blocks until completion or error. Both runs use the same task id, so
 * the second run finds the completedSize that the first stored through manager.dao.
 */
package com.xt.callshow.excellentcolor.shared

import org.robolectric.RuntimeEnvironment
import app.download.DownloadListener
import app.download.DownloadManager
import app.download.DownloadTask
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A download cut off half way is resumed with a Range request; the listener hears the steps in order. */
@RunWith(RobolectricTestRunner::class)
class SharedDownloadTest {

    /**
     * Each byte is its index modulo 251, so a part written at a wrong offset shows up as a
     * mismatch in assertArrayEquals.
     */
    private val content = ByteArray(100_000) { (it % 251).toByte() }

    private fun download(manager: DownloadManager, url: String, dir: File): List<String> {
        // Callbacks come from the manager's threads, hence the synchronized list.
        val events = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        val listener = object : DownloadListener {
            override fun onPrepare(t: DownloadTask?) { events += "prepare" }
            override fun onStart(t: DownloadTask?) { events += "start" }
            // Repeated progress callbacks collapse into one downloading entry, so the expected
            // lists do not depend on how many chunks arrive.
            override fun onDownloading(t: DownloadTask?) { if (events.last() != "downloading") events += "downloading" }
            override fun onPause(t: DownloadTask?) { events += "pause" }
            override fun onCancel(t: DownloadTask?) { events += "cancel" }
            override fun onCompleted(t: DownloadTask?) { events += "completed"; done.countDown() }
            override fun onError(t: DownloadTask?, errorCode: Int) { events += "error"; done.countDown() }
            override fun onAlreadyDownload() { events += "already" }
        }
        val task = DownloadTask().apply { id = "video-1"; this.url = url; fileName = "v.mp4"; saveDirPath = dir.path }
        manager.submitTask(task, listener)
        // Waits at most 20 s and returns the events either way, so a hang shows up as a missing
        // last entry instead of a blocked test.
        done.await(20, TimeUnit.SECONDS)
        return events
    }

    @Test
    fun cutDownloadResumesFromSavedSize() {
        val ranges = Collections.synchronizedList(mutableListOf<String?>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v.mp4") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            ranges += range
            if (range == null) {
                // First try: the connection drops after 40 000 of the announced bytes.
                ex.sendResponseHeaders(200, content.size.toLong())
                // HttpServer throws when a fixed-length body is closed short of its announced
                // size. The exception is ignored, so ex.close() still ends the exchange and the
                // client sees a cut transfer.
                try { ex.responseBody.write(content, 0, 40_000); ex.responseBody.close() } catch (_: Exception) { }
                ex.close()
            } else {
                // Only the open-ended form parses: bytes=40000- gives 40000, while bytes=0-99
                // would fail toInt.
                val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                // From 40000 this sends Content-Range bytes 40000-99999/100000 and a 206 carrying
                // the remaining 60_000 bytes.
                ex.responseHeaders.add("Content-Range", "bytes $from-${content.size - 1}/${content.size}")
                ex.sendResponseHeaders(206, (content.size - from).toLong())
                ex.responseBody.use { it.write(content, from, content.size - from) }
            }
        }
        server.start()
        try {
            val manager = DownloadManager(RuntimeEnvironment.getApplication(), null)
            val dir = File(RuntimeEnvironment.getApplication().cacheDir, "dl")
            val url = "http://127.0.0.1:${server.address.port}/v.mp4"

            // The cut run must end in error, with no file under the final name and 40_000 bytes
            // recorded as done.
            assertEquals(listOf("prepare", "start", "downloading", "error"), download(manager, url, dir))
            assertEquals(false, File(dir, "v.mp4").exists())
            val saved = manager.dao.getEntity("video-1")
            assertEquals(40_000L, saved.completedSize)

            assertEquals(listOf("prepare", "start", "downloading", "completed"), download(manager, url, dir))
            // Exactly two requests are made: the first without Range, the second starting from the
            // saved 40_000.
            assertEquals(listOf(null, "bytes=40000-"), ranges)
            assertArrayEquals(content, File(dir, "v.mp4").readBytes())
            assertEquals(DownloadTask.STATUS_COMPLETED, manager.dao.getEntity("video-1").downloadStatus)
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }
}
