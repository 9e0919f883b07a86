/*
 * Content provider that exposes the tables of one SQLite database through content URIs. onCreate
 * must run first: it sets PROVIDER_NAME from the app's package name, opens the writable database
 * through NetDBOpenHelper and registers one URI path per table, using the code from that table's
 * class. query, insert, update and delete each pass the URI to matchTable, which turns the matched
 * code back into a table name, and then call the matching SQLiteDatabase method on that table. A
 * URI that matches no path leaves the database untouched.
 */
package com.cynonex.common.mstb.net.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.protocol.ADTable;
import com.cynonex.common.mstb.net.protocol.ControllerTable;
import com.cynonex.common.mstb.net.protocol.HotMoveDBTable;
import com.cynonex.common.mstb.net.protocol.MSTBDBTable;
import com.cynonex.common.mstb.net.protocol.MarqueeTable;
import com.cynonex.common.mstb.net.protocol.RawDBTable;
import com.cynonex.common.mstb.net.protocol.SelectedSongTable;
import com.cynonex.common.mstb.net.protocol.SungSongTable;

public class NetContentProvider extends ContentProvider {

    /**
     * Not final: onCreate replaces it with the package name plus ".NetContentProvider". A URI
     * built from it before onCreate runs uses the default value here and will not match.
     */
    public static String PROVIDER_NAME = "com.cynonex.MobileKTV.NetContentProvider";
    private static final String MIME_TYPE = "vnd.cynonex.cursor.dir/com.cynonex.contentprovider";
    private static final String MIME_ITEM_TYPE = "vnd.cynonex.cursor.item/com.cynonex.contentprovider";
    
    private NetDBOpenHelper mDBHelper = null;
    private SQLiteDatabase mDB = null;
    private UriMatcher mMatcher = null;
    
    private String TAG = "#"+NetContentProvider.class.getSimpleName();
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // An unknown URI gives a null table name and a count of 0; selection and selectionArgs go
        // to SQLiteDatabase.delete unchanged.
        String tbName = matchTable(uri);
        if(tbName != null){
            count = mDB.delete(tbName, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tbName = matchTable(uri);
        if(tbName != null){
            mDB.insert(tbName, null, values);
        }
        // Returns null whether or not a row was inserted, so callers get no row URI or id back.
        return null;
    }

    @Override
    public boolean onCreate() {
        EvLog.v("onCreate");
        // Must come before the matcher is built, since every addURI call below uses PROVIDER_NAME
        // as the authority.
        PROVIDER_NAME = getContext().getPackageName() + ".NetContentProvider";
        mDBHelper = new NetDBOpenHelper(getContext());
        // The one open database handle that every query and write method below uses.
        mDB = mDBHelper.getWritableDatabase();
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI(PROVIDER_NAME, "RawDataTable", RawDBTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "HotMoveDBTable", HotMoveDBTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "MSTBDBTable", MSTBDBTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "SelectedSongTable", SelectedSongTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "SungSongTable", SungSongTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "ControllerTable", ControllerTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "MarqueeTable", MarqueeTable.MATCHER_START_CODE);
        mMatcher.addURI(PROVIDER_NAME, "ADTable", ADTable.MATCHER_START_CODE);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor mCursor = null;
        String tbName = matchTable(uri);
        if(tbName != null){
            // Passes null for groupBy and having, so only the selection and sortOrder shape the
            // result; an unknown URI returns a null cursor rather than an empty one.
            mCursor = mDB.query(tbName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return mCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String tbName = matchTable(uri);
        if(tbName != null){
            count = mDB.update(tbName, values, selection, selectionArgs);
        }

        return count;
    }
    
    /**
     * Maps a URI to its table name through the codes registered in onCreate. For example, a URI
     * whose path is "MarqueeTable" matches MarqueeTable.MATCHER_START_CODE and yields
     * "MarqueeTable"; anything else, including UriMatcher.NO_MATCH, yields null.
     */
    private String matchTable(Uri uri){
        String tableName = null;
        int tableId = mMatcher.match(uri);
        switch (tableId) {
            case RawDBTable.MATCHER_START_CODE:
                tableName = "RawDataTable";
                break;
            case MSTBDBTable.MATCHER_START_CODE:
                tableName = "MSTBDBTable";
                break;
           case ControllerTable.MATCHER_START_CODE:
                tableName = "ControllerTable";
                break;
           case SelectedSongTable.MATCHER_START_CODE:
                tableName = "SelectedSongTable";
                break;
           case SungSongTable.MATCHER_START_CODE:
                tableName = "SungSongTable";
                break;
           case MarqueeTable.MATCHER_START_CODE:
                tableName = "MarqueeTable";
                break;
           case HotMoveDBTable.MATCHER_START_CODE:
                tableName = "HotMoveDBTable";
                break;
           case ADTable.MATCHER_START_CODE:
                tableName = "ADTable";
                break;
            default:
                tableName = null;
                break;
        }
        return tableName;
    }
}
