/*
 * Holds the schema of the controller table in the network content provider. It defines the table
 * name, a content URI built from the provider name, the first URI-matcher code, fourteen column
 * names with their SQL types, and the CREATE statement that joins them. Each column pair is used
 * only inside CREATE_CMD here. Renaming or retyping a column therefore changes the created table
 * directly.
 */
package com.cynonex.common.mstb.net.protocol;

import android.net.Uri;

import com.cynonex.common.mstb.net.db.NetContentProvider;

/**
 * 控制接口表接口文件
 *         
 */
public class ControllerTable {

    public static final String TABLE_NAME = "ControllerTable";
    public static final Uri CONTENT_URI = Uri.parse("content://"
                    + NetContentProvider.PROVIDER_NAME + "/" + TABLE_NAME);

    //匹配标号开始
    public static final int MATCHER_START_CODE = 512;

    public static final String COLUMN1 = "CCStatus";
    /**
     * Every type string starts with a space, so joining name and type gives "CCStatus integer".
     * Without the space the column name and type would run together.
     */
    public static final String COLUMN1_TYPE = " integer";

    public static final String COLUMN2 = "CCBMode"; 
    public static final String COLUMN2_TYPE = " integer"; 
   
    public static final String COLUMN3 = "newLightStatus";
    public static final String COLUMN3_TYPE = " integer";

    public static final String COLUMN4 = "newLightTurnon";
    public static final String COLUMN4_TYPE = " integer";

    public static final String COLUMN5 = "newLightBrightness";
    public static final String COLUMN5_TYPE = " integer";

    public static final String COLUMN6 = "airconditionerStatus";
    public static final String COLUMN6_TYPE = " integer";

    public static final String COLUMN7 = "airexhaustStatus";
    public static final String COLUMN7_TYPE = " integer";
 
    public static final String COLUMN8 = "smokingStatus";
    public static final String COLUMN8_TYPE = " integer";

    public static final String COLUMN9 = "lighting1Status";
    public static final String COLUMN9_TYPE = " integer";

    public static final String COLUMN10 = "lighting2Status";
    public static final String COLUMN10_TYPE = " integer";

    public static final String COLUMN11 = "lighting3Status";
    public static final String COLUMN11_TYPE = " integer";

    public static final String COLUMN12 = "lighting4Status";
    public static final String COLUMN12_TYPE = " integer";

    public static final String COLUMN13 = "lighting5Status";
    public static final String COLUMN13_TYPE = " integer";

    public static final String COLUMN14 = "lighting6Status";
    public static final String COLUMN14_TYPE = " integer";

    /**
     * Creates an autoincrement integer "id" key, then the fourteen integer columns in order,
     * COLUMN1 to COLUMN14. Because of IF NOT EXISTS, running it on a database that already has the
     * table does nothing, so adding a column here will not change an existing table. Each new
     * column needs its own COLUMNn entry in the concatenation, followed by a comma except the
     * last, which closes with ");".
     */
    public static final String CREATE_CMD = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + "id integer primary key autoincrement,"
                    + COLUMN1 + COLUMN1_TYPE + ","
                    + COLUMN2 + COLUMN2_TYPE + "," 
                    + COLUMN3 + COLUMN3_TYPE + ","
                    + COLUMN4 + COLUMN4_TYPE + ","
                    + COLUMN5 + COLUMN5_TYPE + ","
                    + COLUMN6 + COLUMN6_TYPE + ","
                    + COLUMN7 + COLUMN7_TYPE + ","
                    + COLUMN8 + COLUMN8_TYPE + ","
                    + COLUMN9 + COLUMN9_TYPE + ","
                    + COLUMN10 + COLUMN10_TYPE + ","
                    + COLUMN11 + COLUMN11_TYPE + ","
                    + COLUMN12 + COLUMN12_TYPE + ","
                    + COLUMN13 + COLUMN13_TYPE + ","
                    + COLUMN14 + COLUMN14_TYPE + ");";
}
