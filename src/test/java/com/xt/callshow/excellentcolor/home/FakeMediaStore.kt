/*
 * Backs the MediaStore authority in Robolectric tests with an in-memory SQLite database holding a
 * video table and an audio table. install registers the provider, seeds video rows and sets a
 * thumbnail bitmap. Queries and inserts then pick a table from the uri path, so a uri with an
 * "audio" segment goes to audio and every other uri goes to video. Delete and update change
 * nothing and report 0 rows.
 */
package com.xt.callshow.excellentcolor.home

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaStore

/**
 * The host's MediaStore for the tests, in SQLite: video rows (_id, duration) queried with the app's
 * own selection, and audio rows the app inserts and looks up by _data.
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) makes an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, duration INTEGER)")
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, artist TEXT," +
            " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)")
        return true
    }

    /**
     * Reads no instance state, so a bare FakeMediaStore() can build the same uri as the installed
     * one.
     */
    fun uri(id: Long): Uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)

    private fun table(uri: Uri) = if (uri.pathSegments.contains("audio")) "audio" else "video"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query(table(uri), projection, selection, args, null, null, sort)

    /**
     * Returns the given uri with the new row id appended; the first audio insert on a fresh store
     * gets id 1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** Video rows id -> duration in ms; every video has a thumbnail. */
        fun install(durations: Map<Long, Int>): FakeMediaStore {
            val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
            // Seeding goes through the returned instance's db, which setupContentProvider has
            // already created by calling onCreate.
            durations.forEach { (id, ms) -> store.db.execSQL("INSERT INTO video VALUES (?, ?)", arrayOf(id, ms)) }
            // The stub makes every thumbnail lookup return an 8x8 bitmap, whatever the id.
            ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
            return store
        }
    }
}
