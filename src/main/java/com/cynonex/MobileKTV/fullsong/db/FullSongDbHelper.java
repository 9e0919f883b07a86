/*
 * Creates and opens the SQLite database for local songs through one shared helper instance.
 * getInstance builds the helper lazily, and SQLiteOpenHelper calls onCreate the first time the
 * database file is created, which builds the single LocalSong table from the names in
 * LocalSongTable. Its columns mirror MediaData's metadata, path, checksum and volBanlance fields.
 */
package com.cynonex.MobileKTV.fullsong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class FullSongDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "FullSong.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade when an existing
     * database at a lower version is opened.
     */
    public static final int DB_VERSION = 1;

    private static FullSongDbHelper sInstance = null;

    /**
     * Synchronized so concurrent first calls build only one helper; the Context from the first
     * call is kept and contexts passed later are ignored.
     */
    public static synchronized FullSongDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FullSongDbHelper(context);
        }
        return sInstance;
    }

    private FullSongDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID comes from BaseColumns and autoincrements; IF NOT EXISTS keeps the statement
        // harmless if the table is already present.
        String createLocalSongTableSql = "CREATE TABLE IF NOT EXISTS " + LocalSongTable.TABLE_NAME + " ("
                + LocalSongTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LocalSongTable.COLUMN_SONG_NAME + " TEXT, "
                + LocalSongTable.COLUMN_SINGER_NAME + " TEXT, "
                + LocalSongTable.COLUMN_ALBUM + " TEXT, "
                + LocalSongTable.COLUMN_BITRATE + " INTEGER, "
                + LocalSongTable.COLUMN_DURATION + " INTEGER, "
                + LocalSongTable.COLUMN_SIZE + " INTEGER, "
                + LocalSongTable.COLUMN_ORI_SONGPATH + " TEXT, "
                + LocalSongTable.COLUMN_ORI_LRCPATH + " TEXT, "
                + LocalSongTable.COLUMN_ORI_SONG_MD5 + " TEXT, "
                + LocalSongTable.COLUMN_ORI_LRC_MD5 + " TEXT, "
                + LocalSongTable.COLUMN_CONVERTED_SONG_PATH + " TEXT, "
                + LocalSongTable.COLUMN_CONVERTED_LRC_PATH + " TEXT, "
                + LocalSongTable.COLUMN_VOL_BANLANCE + " DOUBLE"
                + ");";
        db.execSQL(createLocalSongTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Implements BaseColumns to inherit the _ID column name; these constants and the create
     * statement above must stay in step.
     */
    public class LocalSongTable implements BaseColumns {

        public static final String TABLE_NAME = "LocalSong";

        public static final String COLUMN_SONG_NAME = "songName";
        public static final String COLUMN_SINGER_NAME = "singerName";
        public static final String COLUMN_ALBUM = "album";
        public static final String COLUMN_BITRATE = "bitrate";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_SIZE = "size";
        public static final String COLUMN_ORI_SONGPATH = "oriSongPath";
        public static final String COLUMN_ORI_LRCPATH = "oriLrcPath";
        public static final String COLUMN_ORI_SONG_MD5 = "oriSongMd5";
        public static final String COLUMN_ORI_LRC_MD5 = "oriLrcMd5";
        public static final String COLUMN_CONVERTED_SONG_PATH = "convertedSongPath";
        public static final String COLUMN_CONVERTED_LRC_PATH = "convertedLrcPath";
        public static final String COLUMN_VOL_BANLANCE = "volBanlance";
    }

}
