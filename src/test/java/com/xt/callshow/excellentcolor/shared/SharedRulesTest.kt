/*
 * Tests shared helpers with their dependencies replaced. ClickUtils' throttle runs on a
 * TestScheduler installed through RxJavaHooks, and RemoteDataSource talks to a local HttpServer
 * whose address goes into the system property callshow.host.1. Each change is undone in finally,
 * so other tests get the real scheduler and the earlier property value back.
 */
package com.xt.callshow.excellentcolor.shared

import android.view.View
import org.robolectric.RuntimeEnvironment
import app.repository.RemoteDataSource
import app.util.ClickUtils
import com.sun.net.httpserver.HttpServer
import com.xt.callshow.excellentcolor.model.ResultData
import com.xt.callshow.excellentcolor.model.UpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** Rules the shared pieces hold: click throttle, newest-first order, ResultData from the response code. */
@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {

    @Test
    fun throttledClickPassesOneClickPerTwoSeconds() {
        val clock = TestScheduler()
        // Installed before bindThrottledClick, so the throttle takes this clock, which moves only
        // on advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler { clock }
        try {
            val view = View(RuntimeEnvironment.getApplication())
            var clicks = 0
            ClickUtils.bindThrottledClick(view, object : ClickUtils.OnEventClickListener {
                override fun onEventClick() { clicks++ }
            })
            // Both clicks fall at time 0 inside one window, so only the first gets through.
            view.performClick(); view.performClick()
            assertEquals(1, clicks)
            // At 1900 ms the 2000 ms window is still open and the click is dropped; 200 ms more
            // reaches 2100 ms, past the window, so the next click gets through.
            clock.advanceTimeBy(1900, TimeUnit.MILLISECONDS)
            view.performClick()
            assertEquals(1, clicks)
            clock.advanceTimeBy(200, TimeUnit.MILLISECONDS)
            view.performClick()
            assertEquals(2, clicks)
        } finally {
            RxJavaHooks.reset()
        }
    }

    @Test
    fun updateResultFollowsTheResponseCode() {
        // The server thread reads this on each request; it is set before each call, so every call
        // gets its own body.
        var body = ""
        val headers = mutableListOf<String?>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ntyyap/agmbrv/configInfo/list.json") { ex ->
            headers += ex.requestHeaders.getFirst("reqAppSource") + "/" + ex.requestHeaders.getFirst("appver")
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The earlier value is restored in finally, or the property is cleared if there was none.
        val old = System.getProperty("callshow.host.1")
        System.setProperty("callshow.host.1", "http://127.0.0.1:${server.address.port}/")
        try {
            body = """{"code":200,"message":"ok","data":{"status":1,"configValue":"v2"}}"""
            val ok = runBlocking { RemoteDataSource().getUpdateStatus(UpdateRequest()) }
            assertEquals("v2", (ok as ResultData.Success).data?.configValue)

            body = """{"code":500,"message":"no update","data":null}"""
            // A code other than 200 must give Error holding an IOException whose message contains
            // the server's message.
            val refused = runBlocking { RemoteDataSource().getUpdateStatus(UpdateRequest()) }
            val e = (refused as ResultData.Error).exception
            assertTrue(e is IOException && e.message!!.contains("no update"))

            body = "not json"
            // An unparsable body must also give Error rather than throw out of getUpdateStatus.
            assertTrue(runBlocking { RemoteDataSource().getUpdateStatus(UpdateRequest()) } is ResultData.Error)
            // The common parameters ride on every request.
            assertEquals("ycls/100", headers.first())
        } finally {
            if (old == null) System.clearProperty("callshow.host.1") else System.setProperty("callshow.host.1", old)
            server.stop(0)
        }
    }
}
