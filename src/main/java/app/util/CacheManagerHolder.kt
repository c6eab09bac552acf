/*
 * Measures, formats and clears the app's internal and external cache directories, and compares
 * dotted version strings. The external cache is counted and cleared only while external storage is
 * mounted.
 */
package app.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

class CacheManagerHolder {

    companion object {

        fun clearAppCache(context: Context) {
            deleteDir(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteDir(context.externalCacheDir)
            }
        }

        /**
         * Deletes depth-first, then removes the directory itself. It returns false on null or on
         * the first child that fails, which leaves the remaining entries in place.
         */
        fun deleteDir(dir: File?): Boolean {
            if (dir == null)
                return false

            if (dir.isDirectory) {
                val children = dir.list()
                if (children != null) {
                    for (i in children.indices) {
                        val success = deleteDir(File(dir, children[i]))
                        if (!success) {
                            return false
                        }
                    }
                }
            }
            return dir.delete()
        }

        fun getTotalCacheSize(context: Context): String {
            var cacheSize = getFolderSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                cacheSize += getFolderSize(context.externalCacheDir)
            }
            return formatSize(cacheSize)
        }

        /**
         * Sums the lengths of files at every depth. A null or unreadable directory counts as 0.
         */
        fun getFolderSize(file: File?): Long {
            var size: Long = 0
            file?.listFiles()?.forEach {
                size += if (it.isDirectory) {
                    getFolderSize(it)
                } else {
                    it.length()
                }
            }
            return size
        }

        /**
         * Divides by 1024 until the value drops below 1 in the next unit, then rounds half-up to
         * two places. For example, 1536 bytes gives 1.5 KB, returned as "1.50KB".
         */
        fun formatSize(size: Long): String {
            val kiloByte = size / 1024.0
            if (kiloByte < 1.0) {
                return BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "B"
            }

            val megaByte = kiloByte / 1024.0
            if (megaByte < 1.0) {
                return BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
            }

            val gigaByte = megaByte / 1024.0
            if (gigaByte < 1.0) {
                return BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
            }

            val teraByte = gigaByte / 1024.0
            if (teraByte < 1.0) {
                return BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
            }

            return BigDecimal(teraByte).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB"
        }



        /**
         * Compares one numeric segment at a time, as far as the latest version has segments.
         * Current "1.2" against latest "1.2.1" gives true, because the missing segment counts as
         * 0. Current "1.2.1" against latest "1.2" gives false, because extra current segments are
         * ignored. A segment that is not a number throws NumberFormatException.
         */
        fun isNewerVersion(currentVersion: String?, latestVersion: String?): Boolean {
            if (currentVersion == null || latestVersion == null)
                return false

            val currentParts= currentVersion.split("\\.".toRegex())
            val newParts= latestVersion.split("\\.".toRegex())

            newParts.forEachIndexed { index, s ->
                // 当前版本号段数较少时，缺少的段按 0 处理
                val currentPart = currentParts.getOrNull(index)?.toInt() ?: 0
                if (s.toInt() > currentPart)
                    return true

                if (s.toInt() < currentPart)
                    return false
            }

            return false
        }
    }
}
