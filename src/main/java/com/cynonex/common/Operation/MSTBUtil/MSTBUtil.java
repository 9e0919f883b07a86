/*
 * Reads the song serial numbers from the selected-song table of a content provider, using the app
 * context's ContentResolver. It also finds where a given song sits in that list. Both methods run
 * a new query on each call.
 */
package com.cynonex.common.Operation.MSTBUtil;

import android.content.ContentResolver;
import android.database.Cursor;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.common.mstb.net.protocol.SelectedSongTable;

import java.util.ArrayList;
import java.util.List;

public class MSTBUtil
{
    public static List<Integer> getSelectedSongIdList()
    {
        List<Integer> songIDs = new ArrayList<Integer>();

        String[] SELECTEDSONG_PROJECTION = new String[]
        { "songSerialNum" };

        ContentResolver contentResolver = EvAppContext.getAppContext().getContentResolver();
        // No selection and no sort order are given, so the order is whatever the provider returns;
        // a null cursor yields an empty list.
        Cursor cursor = contentResolver.query(SelectedSongTable.CONTENT_URI, SELECTEDSONG_PROJECTION, null, null, null);
        if (null != cursor)
        {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                songIDs.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return songIDs;
    }

    public static int findSelectedSongIndex(int songID)
    {
        List<Integer> songIDs = getSelectedSongIdList();
        int size = songIDs.size();
        for (int i = 0; i < size; ++i)
        {
            // The Integer from the list is unboxed for the compare; the first match wins, so a
            // duplicate ID returns its earliest index.
            if (songID == songIDs.get(i))
            {
                return i;
            }
        }

        // -1 means the ID is not in the selected list, and also covers the case of an empty list
        // or a null cursor.
        return -1;
    }
}
