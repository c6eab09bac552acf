/*
 * Base for the ring tests. startRingTab points RxJava's computation scheduler at a manual clock,
 * starts the shared server, registers Picasso's provider, builds MainActivity and switches it to
 * the ring tab; only then are main and ring set, so every other helper must run after it. Answers
 * come from other threads, so waitUntil alternates idling the main looper with real sleeps.
 * LegacyMediaStore keeps inserted audio rows in memory and finds them by their _data path.
 */
package com.xt.callshow.excellentcolor.ring

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.squareup.picasso.PicassoProvider
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.ColumnListBean
import com.xt.callshow.excellentcolor.ui.MainActivity
import com.xt.callshow.excellentcolor.ui.ring.YCNewRingFragment
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import standin.StandInServer
import java.util.concurrent.TimeUnit
import java.time.Duration

/** Starts MainActivity on the ring tab against the stand-in server; helpers to drive its views. */
abstract class RingTestBase {
    lateinit var main: MainActivity
    lateinit var ring: YCNewRingFragment

    /** Clock of the 2 s click throttle (RxJava 1 computation scheduler). */
    private val clock = TestScheduler()

    /**
     * Moves the throttle clock 3 s, past the 2 s window, so the next throttled click gets through.
     */
    fun later() = clock.advanceTimeBy(3, TimeUnit.SECONDS)

    /**
     * Clears the hook after each test, so later tests do not keep this class's TestScheduler.
     */
    @After
    fun resetHooks() = RxJavaHooks.reset()

    fun startRingTab() {
        // Set before MainActivity is built, so throttles bound during its setup run on clock and
        // move only when later() advances it.
        RxJavaHooks.setOnComputationScheduler { clock }
        StandInServer.startShared()
        // On a device the manifest's PicassoProvider gives Picasso its context at start.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Every track lasts 600_000 ms and prepares with no delay; a test that needs another delay
        // must set the provider again after this call.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The idle lets the tab's fragment transaction run; single() then throws unless exactly
        // one YCNewRingFragment is attached.
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        ring = main.supportFragmentManager.fragments.filterIsInstance<YCNewRingFragment>().single()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until [done] holds (answers come from the server's threads). */
    fun waitUntil(done: () -> Boolean) {
        // The limit is 15 s of wall time. Each round idles the looper, then sleeps 20 ms so server
        // threads can answer. If done never holds, the test fails.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("condition not reached")
    }

    fun <T : View> v(id: Int): T = ring.requireView().findViewById(id)

    @Suppress("UNCHECKED_CAST")
    fun data(root: View, id: Int): List<ColumnListBean.Data> =
        (root.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<ColumnListBean.Data, *>).data

    /** Clicks view [child] of row [pos] in list [id] under [root] (the row itself for View.NO_ID). */
    fun clickRow(root: View, id: Int, pos: Int, child: Int = View.NO_ID) {
        idle()
        // This is null for a row that is not laid out, such as one off screen, and !! then throws;
        // callers scroll to far rows first.
        val row = root.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(pos)!!.itemView
        (if (child == View.NO_ID) row else row.findViewById<View>(child)).performClick()
        idle()
    }

    /** Closes the search panel and opens it again, as the user does between searches. */
    fun reopenSearch() {
        // Each click comes 3 s after the previous clock move, so the 2 s throttle swallows neither
        // the cancel nor the reopen.
        later()
        v<View>(R.id.tv_cancel).performClick()
        later()
        v<View>(R.id.rr_ring).performClick()
        idle()
    }

    fun search(text: String) {
        val box = v<EditText>(R.id.ring_r)
        box.setText(text)
        // Sends the IME search action to the box, as the keyboard's search key does; the idle runs
        // whatever that posts.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /**
     * Reads the fragment's private field mMideaPlayer by reflection, so renaming that field breaks
     * every caller of player().
     */
    fun player(): MediaPlayer = YCNewRingFragment::class.java.getDeclaredField("mMideaPlayer")
        .apply { isAccessible = true }.get(ring) as MediaPlayer
}

/** The host's MediaStore as a device with legacy storage has it: audio rows found by their _data path. */
class LegacyMediaStore : ContentProvider() {
    /**
     * Rows are kept in insert order; a row's id is its position plus 1, computed the same way by
     * insert and query.
     */
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf("_id")).apply {
            // Ignores uri, projection, selection and sort, and compares only the first argument
            // with each row's _data; the second row inserted matches with id 2. Null args match
            // rows whose _data is null.
            rows.forEachIndexed { i, row -> if (row.getAsString("_data") == args?.firstOrNull()) addRow(arrayOf(i + 1)) }
        }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(ContentValues(values))
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun getType(uri: Uri) = "audio/*"
    /**
     * Update and delete change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
