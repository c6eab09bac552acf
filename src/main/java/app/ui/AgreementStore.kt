package app.ui

import app.util.SpUtils

object AgreementStore {

    val instance get() = this

    /**
     * Reads false until it has been set under the same key.
     */
    var isAgreed: Boolean
        get() = SpUtils.getInstance("app_config").getBoolean("agreement_status", false)
        set(value) = SpUtils.getInstance("app_config").putBoolean("agreement_status", value)
}
