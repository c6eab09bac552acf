package com.xt.callshow.excellentcolor.model

/**
 * EventBus message carrying one command string ("setCallPhone", "pickUp", "hangUp").
 */
class MessageWrap private constructor(@JvmField val message: String) {
    companion object {
        @JvmStatic
        fun getInstance(message: String): MessageWrap = MessageWrap(message)
    }
}
