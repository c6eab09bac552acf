package app.reactive

import io.reactivex.functions.Consumer

/** An RxJava 2 Consumer written as `ActionConsumer<T> { value -> ... }`. */
fun interface ActionConsumer<T> : Consumer<T>
