/*
 * Builds small SQLite song databases in a temporary folder and hands them to OfflineDBManager as a
 * box's package would arrive. The first test zips one database, unpacks it under an md5 name,
 * registers it with updateOfflineDBFile and queries it by pinyin initials. The second test
 * registers two databases in turn, deletes the first from disk, and checks that a fresh init picks
 * the one that remains. Both tests report external storage as mounted and set the storage root and
 * the db directory before initOfflineDBManager. tearDown finishes the singleton so the next test
 * starts over.
 */
package com.cynonex.common.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.utils.EvFilePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The box's zipped song database, unpacked and queried as the offline song pages do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDBManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        OfflineDBManager.finiOfflineDBManager();
    }

    @Test
    public void findsSongsByPinyinInTheUnzippedDb() throws Exception {
        // newFile only supplies a unique path inside the folder. The file is then deleted so the
        // database is created from scratch at that path.
        File songDb = tmp.newFile("song.db");
        songDb.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(songDb, null);
        db.execSQL("create table song(id text, songname text, songnamejp text, singerid0 int, singerid1 int,"
                + " singerid2 int, singerid3 int, singername text, hotrate int, pftype int)");
        // A query for Y should match songnamejp YLDBWDX and YBXYQ but not TMM, giving two rows.
        // hotrate 90 puts 1002 ahead of 1001 at 50.
        db.execSQL("insert into song values('1001','月亮代表我的心','YLDBWDX',7,0,0,0,'邓丽君',50,2)");
        db.execSQL("insert into song values('1002','月半小夜曲','YBXYQ',8,0,0,0,'李克勤',90,0)");
        db.execSQL("insert into song values('1003','甜蜜蜜','TMM',7,0,0,0,'邓丽君',70,0)");
        db.close();
        File zip = tmp.newFile("offlinepackage.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             FileInputStream in = new FileInputStream(songDb)) {
            // The zip entry is named song.db, while the manager is given the md5 0123abcd and the
            // file name 0123abcd.db. The names the test checks afterwards therefore follow the
            // md5.
            out.putNextEntry(new ZipEntry("song.db"));
            in.transferTo(out);
        }

        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EvFilePath.setAppStorageRootDir("/MobileKTV");
        new File(EvFilePath.getDBFileDir()).mkdirs();
        OfflineDBManager.initOfflineDBManager(context);
        OfflineDBManager manager = OfflineDBManager.getInstance();
        // The last argument is true here for a zip archive; the second test passes an unzipped
        // database file with false.
        assertTrue(manager.unzipFile(zip.getPath(), "0123abcd", true));
        manager.updateOfflineDBFile("0123abcd.db", true);

        AppData.RequestSongParam param = new AppData.RequestSongParam();
        param.songPY = "Y";
        List<SongInfo> songs = manager.getSongInfos(param);
        assertEquals(2, songs.size());
        assertEquals("1002", songs.get(0).songId);      // hottest first
        assertEquals("月亮代表我的心", songs.get(1).songName);
        assertEquals("邓丽君", songs.get(1).singerName);
        assertEquals("8", songs.get(1).kp);              // pftype 2: graded
        // getDBMd5 reports the md5 given at unzip, without the .db suffix.
        assertEquals("0123abcd", manager.getDBMd5());
    }

    @Test
    public void opensAgainAfterANewBoxDbReplacedOnesGoneFromTheCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EvFilePath.setAppStorageRootDir("/MobileKTV");
        new File(EvFilePath.getDBFileDir()).mkdirs();
        OfflineDBManager.initOfflineDBManager(context);
        OfflineDBManager manager = OfflineDBManager.getInstance();
        // Each pass registers a new empty database under its md5 and then deletes aaaa0001.db. On
        // the second pass that file is already gone, so delete just returns false.
        for (String md5 : new String[] {"aaaa0001", "bbbb0002"}) {
            File songDb = tmp.newFile(md5 + ".song.db");
            songDb.delete();
            SQLiteDatabase.openOrCreateDatabase(songDb, null).close();
            assertTrue(manager.unzipFile(songDb.getPath(), md5, false));
            manager.updateOfflineDBFile(md5 + ".db", true);
            // the earlier box's db is cleared from the card before the next one comes
            new File(EvFilePath.getDBFileDir(), "aaaa0001.db").delete();
        }

        // the next bind opens the manager again from the stored list
        OfflineDBManager.initOfflineDBManager(context);
        // Only bbbb0002.db is left in the db directory, and it was registered last, so the
        // reopened manager must report bbbb0002.
        assertEquals("bbbb0002", OfflineDBManager.getInstance().getDBMd5());
    }
}
