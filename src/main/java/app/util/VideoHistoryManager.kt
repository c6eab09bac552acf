/*
 * Keeps a list of video entries as one Gson JSON string stored through MmkvUtils under
 * "history_manager". Each method rereads and parses the whole string via getAll, then writes back
 * with saveAll or by storing "" when the list ends up empty.
 */
package app.util

import android.text.TextUtils
import app.download.DownloadFiles
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xt.callshow.excellentcolor.model.VideoListBean

object VideoHistoryManager {
    /**
     * Only leading entries are tested, so the first match and everything after it stay.
     */
    fun removeUnmatchedVideos() {
        val historyList = getAll()
        val iterator = historyList.iterator()
        // Drops leading entries until one points at the current call video
        while (iterator.hasNext() && DownloadFiles.getVideoPath(iterator.next().url) != MmkvUtils.getString(
                "CallPhoneVideo")) {
            iterator.remove()
        }
        // If nothing matches, every entry is removed; saveAll skips an empty list, so it is
        // written directly.
        if (historyList.isEmpty()) MmkvUtils.put("history_manager", "") else saveAll(historyList)
    }

    /**
     * Returns true even when no id matches, and false only if reading, parsing or saving throws;
     * with duplicate ids, only the last match is removed.
     */
    fun remove(bean: VideoListBean.DataDTO): Boolean {
        return try {
            val historyList = getAll()
            var oldBean: VideoListBean.DataDTO? = null
            for (item in historyList) {
                if (item.id == bean.id) {
                    oldBean = item
                }
            }

            if (oldBean != null) {
                historyList.remove(oldBean)
            }

            if (historyList.size > 0) {
                saveAll(historyList)
            } else {
                MmkvUtils.put("history_manager", "")
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * If several entries share the id, the last one wins.
     */
    fun getById(id: String): VideoListBean.DataDTO? {
        val historyList = getAll()
        var historyEntity: VideoListBean.DataDTO? = null
        if (historyList.size > 0) {
            for (item in historyList) {
                if (TextUtils.equals(id, item.id.toString())) {
                    historyEntity = item
                }
            }
        }
        return historyEntity
    }

    /**
     * Compares against the local path derived from each entry's url, not the raw url, and returns
     * the last match.
     */
    fun getIdByUrl(url: String): String? {
        var id: String? = null
        val historyList = getAll()
        if (historyList.size > 0) {
            for (item in historyList) {
                if (TextUtils.equals(url, DownloadFiles.getVideoPath(item.url))) {
                    id = item.id
                }
            }
        }
        return id
    }

    fun getAll(): MutableList<VideoListBean.DataDTO> {
        val historyString = MmkvUtils.getString("history_manager")
        return if (TextUtils.isEmpty(historyString)) {
            java.util.ArrayList<VideoListBean.DataDTO>()
        } else Gson().fromJson(
            historyString,
            HistoryListType().type
        )
    }

    /**
     * The subclass keeps the generic List type at runtime, so Gson builds DataDTO elements.
     */
    class HistoryListType :
        TypeToken<List<VideoListBean.DataDTO>>()

    /**
     * Appends without checking for an existing id, so duplicates can build up.
     */
    fun add(historyEntity: VideoListBean.DataDTO) {
        val historyList = getAll()
        historyList.add(historyEntity)
        saveAll(historyList)
    }

    fun saveAll(historyList: MutableList<VideoListBean.DataDTO>) {
        // Writes nothing for an empty list, so callers that clear the history store "" themselves.
        if (historyList.isEmpty()) return
        val historyString = Gson().toJson(historyList)
        MmkvUtils.put("history_manager", historyString)
    }
}
