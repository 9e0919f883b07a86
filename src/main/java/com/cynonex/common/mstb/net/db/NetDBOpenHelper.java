/*
 * Creates and opens the SQLite database behind NetContentProvider. Because the name passed to
 * SQLiteOpenHelper is null, the database lives in memory rather than in a file. Its contents last
 * only while it stays open, and a newly opened one starts empty and goes through onCreate.
 */
package com.cynonex.common.mstb.net.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynonex.EvFramework.util.EvLog;

public class NetDBOpenHelper extends SQLiteOpenHelper {

    private static final String NET_DATABASE_NAME = null;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the schema as it is.
     */
    private static final int DB_VERSION = 1;

    public NetDBOpenHelper(Context context) {
        super(context, NET_DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EvLog.v("onCreate(SQLiteDatabase db)--path:" + db.getPath());
        // Every CREATE uses IF NOT EXISTS, so running these statements against tables that already
        // exist does not fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS RawDataTable(" + "id integer primary key autoincrement,"
                + "msgID1 integer," + "msgID2 integer," + "content varchar(4096)" + ");");

        // 点歌机信息

        db.execSQL("CREATE TABLE IF NOT EXISTS MSTBDBTable(" + "id integer primary key autoincrement,"
                + "roomName varchar(64)," + "roomStatus integer," + "openTime varchar(32)," + "currentTime varchar(32)," + "playstopStatus integer,"
                + "muteStatus integer," + "oriOrAccStatus integer," + "serviceCall integer," + "selectedSongOrder integer," + "leadStatus integer,"
                + "fullscreenMsgData varchar(256)," + "showTVSongList integer," + "VIPSongBank varchar(256)," + "stbVolumn integer,"
                + "microphoneVolumn integer," + "amplifierVolumn integer," + "tone integer," + "soundEffect integer," + "BBEStatus integer" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ControllerTable(" + "id integer primary key autoincrement,"
                + "CCStatus integer," + "CCBMode integer," + "newLightStatus integer," + "newLightTurnon integer,"
                + "newLightBrightness integer," + "airconditionerStatus integer," + "airexhaustStatus integer," + "smokingStatus integer," +
                "lighting1Status integer,"+ "lighting2Status integer,"+ "lighting3Status integer,"+"lighting4Status integer,"+"lighting5Status integer,"+"lighting6Status integer" + ");");


        // 当前点歌列表,支持效果

        db.execSQL("CREATE TABLE IF NOT EXISTS SungSongTable(" + "id integer primary key autoincrement," +"songSerialNum varchar(16));");
        db.execSQL("CREATE TABLE IF NOT EXISTS SelectedSongTable(" + "id integer primary key autoincrement," +"songSerialNum varchar(16));");

        // Seeds one row into MSTBDBTable and one into ControllerTable (id 1 in an empty table), so
        // later updates have a row to change without an insert first.
        String sInsertCommand = "insert into %s (%s) VALUES (%s)";
        String sInsert1 = String.format(sInsertCommand, "MSTBDBTable", "roomName", "'cynonex'");
        db.execSQL(sInsert1);
        String sInsert2 = String.format(sInsertCommand, "ControllerTable", "CCStatus", "'cynonex'");
        db.execSQL(sInsert2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
}
