package com.xt.callshow.excellentcolor.home

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

/**
 * The host's MediaStore for the tests: video rows (_id, duration) in SQLite, queried with the
 * app's own selection, and a thumbnail for the ids in `thumbs` only.
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private var thumbs = setOf<Long>()

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, duration INTEGER)")
        return true
    }

    fun uri(id: Long): Uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query("video", projection, selection, args, null, null, sort)

    override fun openTypedAssetFile(uri: Uri, mime: String, opts: Bundle?, signal: CancellationSignal?): AssetFileDescriptor {
        if (ContentUris.parseId(uri) !in thumbs) throw FileNotFoundException("no thumbnail for $uri")
        val png = File.createTempFile("thumb", ".png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY), 0, png.length())
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        fun install(context: Context, durations: Map<Long, Int>, thumbs: Set<Long>): FakeMediaStore {
            val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
            durations.forEach { (id, ms) -> store.db.execSQL("INSERT INTO video VALUES (?, ?)", arrayOf(id, ms)) }
            store.thumbs = thumbs
            return store
        }
    }
}
