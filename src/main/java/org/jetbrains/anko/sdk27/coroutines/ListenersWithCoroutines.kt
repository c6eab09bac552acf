/*
 * Adapts a suspending click handler to View's plain click listener: each click launches a new
 * coroutine in GlobalScope on the given context (Main by default), so it is not cancelled with the
 * view.
 */
@file:JvmName("Sdk27CoroutinesListenersWithCoroutinesKt")

package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

// Runs the handler in a new coroutine each time the view is clicked.
fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(View) -> Unit
) {
    setOnClickListener { view ->
        GlobalScope.launch(
            context = context,
            start = CoroutineStart.DEFAULT
        ) {
            // The launched coroutine's scope is passed as the receiver, letting the handler start
            // child coroutines.
            handler(this, view)
        }
    }
}
