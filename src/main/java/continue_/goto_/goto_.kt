package continue_.goto_

object goto_ {
    /** Reverses [list] in place, so the newest (last added) entry comes first. */
    fun <T> implements__2(list: MutableList<T>) {
        list.reverse()
    }
}
