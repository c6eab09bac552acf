package app.ui

import app.util2.SpUtils

object AgreementStore {

    /**
     * Reads false until setAgreed has stored a value under the same key.
     */
    fun isAgreed(): Boolean {
        return SpUtils.getInstance("app_config").getBoolean("agreement_status", false)
    }

    fun setAgreed(value: Boolean) {
        SpUtils.getInstance("app_config").putBoolean("agreement_status", value)
    }
}
