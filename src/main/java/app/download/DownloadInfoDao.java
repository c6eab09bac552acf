/*
 * Reads and writes download rows in table_download while keeping an in-memory copy in entityCache,
 * keyed by the hash code of each downloadId. The constructor opens a writable database and loads
 * every row into the cache. After that, getEntity reads only from the cache, and each write method
 * updates the cache and then the table. update decides between an SQL UPDATE and an INSERT by
 * checking the cache, not the database. The list form of update applies every entity inside one
 * transaction.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

public class DownloadInfoDao {
    /**
     * Opened once in the constructor and kept for the dao's whole lifetime.
     */
    public SQLiteDatabase database;

    public DownloadInfoDao(Context context) {
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper(context);
        database = downloadDbHelper.getWritableDatabase();
        // entityCache is non-null here even though it is declared below, because Java runs
        // instance field initializers before the constructor body.
        loadAll();
    }


    /**
     * 上层读取数据时调用，避免了上层的 I/O 操作
     */
    public final SparseArray<DownloadEntity> entityCache = new SparseArray<>();

    /**
     * The keys match the column names created by DownloadDbHelper.createTable. Sizes and status
     * come from primitive fields, so they are never null.
     */
    public final ContentValues toContentValues(DownloadEntity object) {
        ContentValues values = new ContentValues();
        values.put("DOWNLOAD_ID", object.getDownloadId());
        values.put("COMPLETED_SIZE", object.getCompletedSize());
        values.put("TOTAL_SIZE", object.getTotalSize());
        values.put("SAVE_DIR_PATH", object.getSaveDirPath());
        values.put("URL", object.getUrl());
        values.put("FILE_NAME", object.getFileName());
        values.put("DOWNLOAD_STATUS", object.getDownloadStatus());
        return values;
    }

    /**
     * Returns null for an id that was never loaded or written, and throws if id is null. Only the
     * cache is consulted.
     */
    public DownloadEntity getEntity(String id) {
        return entityCache.get(id.hashCode());
    }

    public final void loadAll() {
        long startTime = System.currentTimeMillis();
        String sql = "SELECT * FROM " + "table_download";
        // Every column is found by name through getColumnIndex, so the order of columns in the
        // table does not matter.
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                DownloadEntity entity = new DownloadEntity();
                entity.setDownloadId(cursor.getString(cursor.getColumnIndex("DOWNLOAD_ID")));
                entity.setTotalSize(cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE")));
                entity.setCompletedSize(cursor.getLong(cursor.getColumnIndex("COMPLETED_SIZE")));
                entity.setSaveDirPath(cursor.getString(cursor.getColumnIndex("SAVE_DIR_PATH")));
                entity.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                entity.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                entity.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATUS")));
                // A row with a null DOWNLOAD_ID would throw here, and the finally block still
                // closes the cursor.
                entityCache.put(entity.getDownloadId().hashCode(), entity);
            }
        } finally {
            // Closing and timing sit in finally so the cursor is released and the elapsed
            // milliseconds are logged even if a row fails to read.
            cursor.close();
            long cost = System.currentTimeMillis() - startTime;
            Log.i("DownloadInfoDao", String.format("检索时间为：%d 毫秒", cost));
        }
    }

    // 删除
    public boolean delete(DownloadEntity entity) {
        // The cache entry is dropped even when no row matches. The method returns true only if
        // SQLite deleted at least one row.
        entityCache.remove(entity.getDownloadId().hashCode());
        return database.delete("table_download", "DOWNLOAD_ID = ?", new String[]{entity.getDownloadId()}) != 0;
    }

    // 插入
    public void insert(DownloadEntity entity) {
        // The cache is filled before the database write, so getEntity sees the entity immediately.
        entityCache.put(entity.getDownloadId().hashCode(), entity);
        database.insert("table_download", null, toContentValues(entity));
    }

    // 更新
    public void update(DownloadEntity entity) {
        if (entity == null) {
            return;
        }
        // An entity already in the cache gets an SQL UPDATE, and an unknown id falls through to
        // insert.
        DownloadEntity downloadEntity = getEntity(entity.getDownloadId());
        if (downloadEntity != null) {
            entityCache.remove(entity.getDownloadId().hashCode());
            entityCache.put(entity.getDownloadId().hashCode(), entity);
            database.update("table_download", toContentValues(entity), "DOWNLOAD_ID = ? ", new String[]{entity.getDownloadId()});
        } else {
            insert(entity);
        }

    }

    /**
     * 更新或插入数据
     *
     * @param entities 数据集合
     */
    public void update(List<DownloadEntity> entities) {
        // A null list is a no-op.
        if (entities == null) {
            return;
        }
        // endTransaction in finally commits only if setTransactionSuccessful was reached. If any
        // entity throws first, the table changes are rolled back.
        database.beginTransaction();
        try {
            // Each entity is handled like the single-entity update: a cached id is replaced and
            // updated in SQL, and an unknown id is cached and inserted.
            for (DownloadEntity entity : entities) {
                DownloadEntity downloadEntity = getEntity(entity.getDownloadId());
                if (downloadEntity != null) {
                    entityCache.remove(entity.getDownloadId().hashCode());
                    entityCache.put(entity.getDownloadId().hashCode(), entity);
                    database.update("table_download", toContentValues(entity), "DOWNLOAD_ID = ? ", new String[]{entity.getDownloadId()});
                } else {
                    entityCache.put(entity.getDownloadId().hashCode(), entity);
                    database.insert("table_download", null, toContentValues(entity));
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


}
