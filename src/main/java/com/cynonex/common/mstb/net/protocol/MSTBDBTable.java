/*
 * Defines the column names, SQL types, content URI and creation statement for one SQLite table
 * that holds set-top box room, playback, volume and sound-effect state. The parser in this package
 * writes these columns through the content URI, and CREATE_CMD builds the schema from the same
 * name and type constants, so the two stay in step.
 */
package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

public class MSTBDBTable {
    public static final String TABLE_NAME = "MSTBDBTable";
    public static final Uri CONTENT_URI = Uri.parse("content://" + NetContentProvider.PROVIDER_NAME + "/" + TABLE_NAME);
    public static final int MATCHER_START_CODE = 0x00000100;

    //房间名称
    public static final String COLUMN1 = "roomName";
    /**
     * Every *_TYPE value starts with a space because CREATE_CMD joins name and type with no
     * separator, giving "roomName varchar(64)". Without the space the two would fuse into one
     * token and the SQL would be invalid.
     */
    public static final String COLUMN1_TYPE = " varchar(64)";

    // 房间开关状态
    public static final String COLUMN2 = "roomStatus";
    public static final String COLUMN2_TYPE = " integer";

    // 开房时间
    public static final String COLUMN3 = "openTime";
    public static final String COLUMN3_TYPE = " varchar(32)";

    // 当前时间
    public static final String COLUMN4 = "currentTime";
    public static final String COLUMN4_TYPE = " varchar(32)";

    // 播放状态，播放或停止
    public static final String COLUMN5 = "playstopStatus";
    public static final String COLUMN5_TYPE = " integer";

    // 静音状态
    public static final String COLUMN6 = "muteStatus";
    public static final String COLUMN6_TYPE = " integer";

    // 原唱/伴唱状态
    public static final String COLUMN7 = "oriOrAccStatus";
    public static final String COLUMN7_TYPE = " integer";

    // 服务餐牌信息
    public static final String COLUMN8 = "serviceCall";
    public static final String COLUMN8_TYPE = " integer";

    // 已点歌曲时候有歌曲插播
    public static final String COLUMN9 = "selectedSongOrder";
    public static final String COLUMN9_TYPE = " integer";

    // 引导状态
    public static final String COLUMN10 = "leadStatus";
    public static final String COLUMN10_TYPE = " integer";

    //跑马灯信息
    public static final String COLUMN11 = "fullscreenMsgData";
    public static final String COLUMN11_TYPE = " varchar(256)";

    //显示是否显示电视供应歌曲
    public static final String COLUMN12 = "showTVSongList";
    public static final String COLUMN12_TYPE = " integer";

    //电视供应歌曲
    public static final String COLUMN13 = "VIPSongBank";
    public static final String COLUMN13_TYPE = " varchar(256)";

    //音量信息
    public static final String COLUMN14 = "stbVolumn";
    public static final String COLUMN14_TYPE = " integer";
    public static final String COLUMN15 = "microphoneVolumn";
    public static final String COLUMN15_TYPE = " integer";
    public static final String COLUMN16 = "amplifierVolumn";
    public static final String COLUMN16_TYPE = " integer";

    //音效类型
    public static final String COLUMN17 = "tone";
    public static final String COLUMN17_TYPE = " integer";
    public static final String COLUMN18 = "soundEffect";
    public static final String COLUMN18_TYPE = " integer";

    // BBE特效状态
    public static final String COLUMN19 = "BBEStatus";
    public static final String COLUMN19_TYPE = " integer";


    /**
     * IF NOT EXISTS lets this statement run at every start without failing when the table already
     * exists. An autoincrement id comes first, then the nineteen columns in numeric order. Each
     * column is followed by a comma except the last one before the closing parenthesis, so a new
     * column needs both constants and its own line here.
     */
    public static final String CREATE_CMD =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    "id integer primary key autoincrement," +
                    COLUMN1 + COLUMN1_TYPE + "," +
                    COLUMN2 + COLUMN2_TYPE + "," +
                    COLUMN3 + COLUMN3_TYPE + "," +
                    COLUMN4 + COLUMN4_TYPE + "," +
                    COLUMN5 + COLUMN5_TYPE + "," +
                    COLUMN6 + COLUMN6_TYPE + "," +
                    COLUMN7 + COLUMN7_TYPE + "," +
                    COLUMN8 + COLUMN8_TYPE + "," +
                    COLUMN9 + COLUMN9_TYPE + "," +
                    COLUMN10 + COLUMN10_TYPE + "," +
                    COLUMN11 + COLUMN11_TYPE + "," +
                    COLUMN12 + COLUMN12_TYPE + "," +
                    COLUMN13 + COLUMN13_TYPE + "," +
                    COLUMN14 + COLUMN14_TYPE + "," +
                    COLUMN15 + COLUMN15_TYPE + "," +
                    COLUMN16 + COLUMN16_TYPE + "," +
                    COLUMN17 + COLUMN17_TYPE + "," +
                    COLUMN18 + COLUMN18_TYPE + "," +
                    COLUMN19 + COLUMN19_TYPE +
                    ");";
}
