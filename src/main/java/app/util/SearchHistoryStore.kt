/*
 * Keeps a search history list in MMKV and rebuilds it with Gson on every read. Each change reads
 * the stored list, edits it and writes the whole list back.
 */
package app.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 历史记录列表，以 JSON 形式保存在 ssls_lb 中
 */
class SearchHistoryStore {

    fun getHistory(): MutableList<String> {
        val history = MmkvUtils.getString("ssls_lb")
        // An empty stored value, including the one saved for an empty list, reads back as a new
        // empty list.
        if (TextUtils.isEmpty(history))
            return mutableListOf()
        val type = object: TypeToken<List<String>>() { }.type
        return  Gson().fromJson(history, type)
    }

    /** The same list as getHistory(), in the property form the ring screen reads. */
    val history: MutableList<String>
        @JvmName("history") get() = getHistory()

    /**
     * An empty list is stored as "" rather than "[]", which getHistory then treats as no history.
     */
    fun saveHistory(list: List<String>) {
        if (list.isEmpty())
            MmkvUtils.put("ssls_lb", "")
        else
            MmkvUtils.put("ssls_lb", Gson().toJson(list))
    }

    /**
     * Removes every existing copy of the name before appending it. The list therefore has no
     * duplicates, and the most recent entry is at the end.
     */
    fun addHistory(name: String) {
        val history = getHistory()
        val iterator = history.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (it == name) {
                iterator.remove()
            }
        }
        history.add(name)
        saveHistory(history)
    }

    /**
     * Returns the list as saved, so a caller can show it without reading it again.
     */
    fun removeHistory(name: String): MutableList<String> {
        val history = getHistory()
        val iterator = history.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (it == name) {
                iterator.remove()
            }
        }
        saveHistory(history)
        return history
    }

    fun clearSearchHistory() {
        MmkvUtils.put("ssls_lb", "")
    }
}
