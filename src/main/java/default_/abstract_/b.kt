package default_.abstract_

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers of the app's coroutines. */
object b {
    /** Background dispatcher for repository and network calls. */
    fun assert__3(): CoroutineDispatcher = Dispatchers.IO

    /** Context of a job that writes views. */
    fun break__3(): CoroutineDispatcher = Dispatchers.Main
}
