package com.xt.callshow.excellentcolor.ring

import android.content.ContentValues
import android.media.RingtoneManager
import android.provider.MediaStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RingScratchTest {
    @Test
    fun scratch() {
        val app = RuntimeEnvironment.getApplication()
        val path = "/sdcard/callshow/Ring/x.aac"
        val uri = MediaStore.Audio.Media.getContentUriForPath(path)
        println("SCRATCH uri=$uri")
        try {
            val c = app.contentResolver.query(uri, arrayOf("_id"), "_data=? ", arrayOf(path), null)
            println("SCRATCH cursor=${c?.count}")
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, path)
            values.put(MediaStore.MediaColumns.TITLE, "t")
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
            values.put(MediaStore.Audio.Media.ARTIST, "a")
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
            values.put(MediaStore.Audio.Media.IS_ALARM, false)
            values.put(MediaStore.Audio.Media.IS_MUSIC, true)
            val r = app.contentResolver.insert(uri, values)
            println("SCRATCH inserted=$r")
            RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, r)
            println("SCRATCH set=" + RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        } catch (e: Exception) {
            println("SCRATCH ex"); e.printStackTrace(System.out)
        }
    }
}
