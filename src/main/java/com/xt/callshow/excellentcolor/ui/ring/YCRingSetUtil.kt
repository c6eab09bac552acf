/*
 * Sets a downloaded track as the default phone ringtone. It maps the url to its local file with
 * DownloadFiles.getRingPath, then looks up the MediaStore row whose _data equals that path. If no
 * row exists, it inserts one flagged as a ringtone. The row's uri is passed to RingtoneManager,
 * and the listener hears only about success; every failure shows a toast.
 */
package com.xt.callshow.excellentcolor.ui.ring

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import app.download.DownloadFiles
import app.util.LogUtils

object YCRingSetUtil {

    /**
     * Has a success callback only; failures are reported by toast, not to the listener.
     */
    interface Listener {
        fun onSuccess();
    }

    fun setDefaultRing(activity: Activity?, path: String?, title: String?, artist: String?, listener: Listener?) {
        // Any exception, such as missing write-settings permission, ends in the failure toast
        // and no listener call. The cursor is closed on every way out.
        var mCur: Cursor? = null
        try {
            val mMusicName = DownloadFiles.getRingPath(path)
            val mUri = MediaStore.Audio.Media.getContentUriForPath(mMusicName);
            mCur = activity!!.contentResolver.query(mUri, arrayOf("_id"), "_data=? ", arrayOf(mMusicName), null);
            var mUriMusic: Uri?
            if (mCur?.moveToFirst() == true) {
                mUriMusic = Uri.withAppendedPath(mUri, "" + mCur.getInt(mCur.getColumnIndex("_id")))
                LogUtils.logError("ring uri 111$mUriMusic")
                if (mUriMusic == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, mUriMusic)
                    listener?.onSuccess()
                }
            } else {
                // For a new row, it is flagged as both ringtone and music, not as notification or
                // alarm.
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, mMusicName)
                values.put(MediaStore.MediaColumns.TITLE, title)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.Audio.Media.ARTIST, artist)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                if (activity.contentResolver == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                mUriMusic = activity.contentResolver.insert(mUri, values)
                LogUtils.logError("ring uri 222$mUriMusic")
                if (mUriMusic == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, mUriMusic)
                    listener?.onSuccess()
                }
            }
        } catch (e: Exception) {
            activity?.let { Toast.makeText(it, "设置铃声失败！", Toast.LENGTH_SHORT).show() }
        } finally {
            mCur?.close()
        }
    }
}
