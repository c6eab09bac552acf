/*
 * Base ViewModel that gives subclasses launchUI, which runs a suspend block in viewModelScope so
 * the job is cancelled when the ViewModel is cleared.
 */
package com.xt.callshow.excellentcolor.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.IViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), IViewModel {
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }
}
