/*
 * Shared set-up and driving steps for the home and call-show Robolectric tests. Before each test
 * the shared server starts, providers are installed and RxJava's computation scheduler is replaced
 * by a TestScheduler. After each test, every launched activity is torn down in reverse order,
 * players are released and hooks reset. Tests move the main looper forward in 50 ms steps with
 * idle, while waitFor and settled poll conditions with real sleeps so background threads can
 * finish. The top-level serverVideos, loadMore and refresh are used by the test classes as well.
 */
package com.xt.callshow.excellentcolor.home

import android.Manifest
import android.app.Activity
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import android.telecom.TelecomManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.download.DownloadFiles
import cn.jzvd.Jzvd
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.MainActivity
import com.xt.callshow.excellentcolor.ui.home.YCNewHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import android.content.Intent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared steps of the home / video call-show tests (not a test itself). */
abstract class HomeTestBase {
    /** ClickUtils throttles clicks for 2 s on RxJava's computation clock; the tests drive it. */
    private val clock = TestScheduler()
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun hookClock() {
        StandInServer.startShared()
        com.xt.callshow.excellentcolor.StartAppTest.installProviders()
        // Every Rx computation scheduler becomes the shared clock, which moves only when tap
        // advances it.
        RxJavaHooks.setOnComputationScheduler { clock }
    }

    private val started = mutableListOf<ActivityController<*>>()

    /** Starts a screen; each is closed after the test, so none stays on the EventBus. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

    @After
    fun unhook() {
        // Reverse order destroys later screens first; failures are ignored so one screen cannot
        // stop the rest being closed.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        Jzvd.releaseAllVideos()
        RxJavaHooks.reset()
    }

    /**
     * Runs main looper tasks due within the next 50 ms of looper time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun tap(v: View) {
        // Advancing 3 s, past the 2 s throttle, lets every tap through even right after the
        // previous one.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        v.performClick()
        idle()
    }

    fun waitFor(what: String, cond: () -> Boolean) {
        // At most 400 rounds of a 50 ms idle and a 25 ms sleep, about 10 s of real time, before
        // the test fails.
        repeat(400) { idle(); if (cond()) return; Thread.sleep(25) }
        fail("timed out waiting for $what")
    }

    /** The launcher's main screen with the home tab's first page loaded. */
    fun startHome(): Pair<MainActivity, View> {
        val main = launch(MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.filterIsInstance<YCNewHomeFragment>().single().requireView()
        waitFor("home grid") { grid(home, R.id.rcv_video).adapter!!.itemCount == 10 }
        return main to home
    }

    fun grid(root: View, id: Int): RecyclerView = root.findViewById(id)

    fun row(rv: RecyclerView, pos: Int): View {
        // Scrolls first, since a row off screen has no view holder.
        rv.scrollToPosition(pos)
        waitFor("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The activity `from` started last, created as the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Consumes the next started intent, so a later call sees the one after it.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    fun network(on: Boolean) =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(on)

    fun grantStorage() = shadowOf(app)
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    fun defaultDialer(yes: Boolean) = shadowOf(app.getSystemService(TelecomManager::class.java))
        .setDefaultDialerPackage(if (yes) app.packageName else "com.android.dialer")

    /** The host plays the video url and can split an audio track out of its downloaded file. */
    fun hostMedia(url: String, audio: Boolean = true) {
        // Registers the url as playable with a 20000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(20000, 0))
        if (!audio) return
        val fmt = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1)
        fmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024)
        // The track is registered on the downloaded file's path, so extraction only works once the
        // file exists there; the sample data is 3000 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(DownloadFiles.getVideoPath(url)), fmt, ByteArray(3000) { it.toByte() })
    }
}

/** One page of a video column as the server hands it out (to compare what the screens show). */
fun serverVideos(id: String, px: Int): List<com.xt.callshow.excellentcolor.model.VideoListBean.DataDTO> {
    // Asks for page px of column id with ten per page, the same query shape the screens use.
    val url = java.net.URL(StandInServer.startShared().baseUrl() + "p/q_colres_vr?a=k&id=$id&px=$px&ps=10&tc=t")
    return com.google.gson.Gson().fromJson(url.readText(), com.xt.callshow.excellentcolor.model.VideoListBean::class.java).data!!
}

/**
 * A pull-up (load more) or pull-down (refresh) as the SmartRefreshLayout runs it itself, once its last one
 * has come back to rest; false when the layout refuses it, as it does after the last page.
 */
fun loadMore(layout: View) = settled(layout).autoLoadMore()
fun refresh(layout: View) = settled(layout).autoRefresh()
private fun settled(layout: View): RefreshLayout {
    val refresh = layout as RefreshLayout
    repeat(400) {
        // Returns once the layout is at rest; otherwise idles the looper and sleeps, up to 400
        // times, then fails with the state it is stuck in.
        if (refresh.state == RefreshState.None) return refresh
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    throw AssertionError("the refresh layout stays ${refresh.state}")
}
