/*
 * Builds a platform Call in a chosen state for a phone number, using reflection to reach its
 * constructor. A dynamic proxy implements IInCallAdapter and appends the name of every method
 * invoked on it to commands. InCallAdapter wraps that proxy and becomes the Call's adapter.
 * Robolectric's ShadowCall then gets the state and details with a tel: handle. Every Call built by
 * one instance writes to the same list, so commands keep their order across calls.
 */
package com.xt.callshow.excellentcolor.calls

import android.net.Uri
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import com.android.internal.telecom.IInCallAdapter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCall
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * The host's part of a call: Telecom's Call (hidden constructor) in a given state for a number; the
 * commands the app sends back to Telecom (answerCall, disconnectCall) land in [commands].
 */
class CallsTelecom {
    /**
     * Grows across every Call this instance builds and is never cleared here.
     */
    val commands = mutableListOf<String>()

    fun call(state: Int, number: String): Call {
        val binder = Proxy.newProxyInstance(
            IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java),
            InvocationHandler { _, m, _ -> commands.add(m.name); null }) as IInCallAdapter
        val adapter = ReflectionHelpers.callConstructor(
            InCallAdapter::class.java, ClassParameter.from(IInCallAdapter::class.java, binder))
        val call = ReflectionHelpers.callConstructor(
            Call::class.java,
            ClassParameter.from(Phone::class.java, null),
            ClassParameter.from(String::class.java, "TC@1"),
            ClassParameter.from(InCallAdapter::class.java, adapter),
            ClassParameter.from(String::class.java, "com.android.server.telecom"),
            ClassParameter.from(Int::class.javaPrimitiveType, 35))
        val shadow = Shadow.extract<ShadowCall>(call)
        // The state goes both onto the shadow and into the details, so both ways of reading it
        // agree.
        shadow.setState(state)
        shadow.setDetails(CallDetailsBuilder.newBuilder().setState(state).setHandle(Uri.parse("tel:$number")).build())
        return call
    }
}
