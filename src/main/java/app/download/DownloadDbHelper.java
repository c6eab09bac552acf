/*
 * Opens the SQLite database file_download.db at version 1. When the database is first created, it
 * builds table_download, which holds one row per download keyed by DOWNLOAD_ID with the sizes,
 * URL, save directory, file name and status.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "file_download.db", null, 1);
    }


    /**
     * tableName is joined directly into the SQL text. With ifNotExists true the statement does
     * nothing if the table already exists, and with false it throws in that case.
     */
    public void createTable(SQLiteDatabase db, String tableName, boolean ifNotExists) {
        String sql;
        sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableName
                + "("
                + "DOWNLOAD_ID TEXT PRIMARY KEY NOT NULL ,"
                + "TOTAL_SIZE INTEGER,"
                + "COMPLETED_SIZE INTEGER,"
                + "URL TEXT,"
                + "SAVE_DIR_PATH TEXT,"
                + "FILE_NAME TEXT,"
                + "DOWNLOAD_STATUS INTEGER"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "table_download", false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
