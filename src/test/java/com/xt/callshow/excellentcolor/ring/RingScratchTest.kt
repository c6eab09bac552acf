package com.xt.callshow.excellentcolor.ring

import android.view.View
import com.xt.callshow.excellentcolor.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RingScratchTest : RingTestBase() {
    @Test
    fun scratch() {
        ShadowLog.stream = System.out
        startRingTab()
        repeat(100) { idle(); Thread.sleep(30) }
        println("SCRATCH yc1=" + v<View>(R.id.yc1).visibility + " nonet=" + v<View>(R.id.ll_no_network).visibility +
            " new=" + data(ring.requireView(), R.id.rcv_new_ring).size + " hot=" + data(ring.requireView(), R.id.rcv_hot_ring).size +
            " base=" + System.getProperty("callshow.host.2"))
    }
}
