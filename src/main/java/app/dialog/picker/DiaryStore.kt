/*
 * Keeps every diary entry as one Gson JSON list under the key "diary" through MmkvUtils. Save and
 * remove each load the whole list, edit it and write it all back.
 */
package app.dialog.picker

import android.text.TextUtils
import app.util.MmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DiaryStore {

    @JvmStatic
    fun loadDiaries(): ArrayList<ItemData> {
        val json = MmkvUtils.getString("diary")
        if (TextUtils.isEmpty(json)) return ArrayList()

        val type = object : TypeToken<List<ItemData>>() {}.type
        return Gson().fromJson(json, type)
    }

    fun saveDiary(item: ItemData) {
        val list = loadDiaries()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            // Matching is by index, so saving an edited entry drops its old copy and re-adds it at
            // the end of the list.
            if (iterator.next().index == item.index) {
                iterator.remove()
            }
        }
        list.add(item)
        persistDiaries(list)
    }

    fun removeDiary(item: ItemData) {
        val list = loadDiaries()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().index == item.index) {
                iterator.remove()
            }
        }
        persistDiaries(list)
    }

    private fun persistDiaries(list: List<ItemData>) {
        // An empty list is written as a blank value, which loadDiaries turns back into a new empty
        // list without parsing.
        if (list.isEmpty()) {
            MmkvUtils.put("diary", "")
        } else {
            val gson = Gson()
            MmkvUtils.put("diary", gson.toJson(list))
        }

    }
}
