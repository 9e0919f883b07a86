/*
 * Scans external storage for mp3 and lyric files, pairs each song with a lyric file, and syncs the
 * result into the LocalSong table. It also runs a queue of conversions that turn each song's lyric
 * into an .ercu file and its audio into a vocal-cancelled mp3, reporting progress to listeners.
 * walkdir fills the static mMp3s, mAllLrcs and mDigitLrcs lists through matchFileExt;
 * createMediaDatas then reads them, and updateLocalSongsToDb diffs the result against the table,
 * so a search must run in that order. The mConvertDatas queue holds one entry per song, and the
 * entry at index 0 is the one being converted. mConvertTask holds the single running task, which
 * on finishing or cancelling removes its entry and starts the next.
 */
package com.cynonex.MobileKTV.fullsong;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.KmBuildConfig;
import com.cynonex.MobileKTV.fullsong.db.FullSongDbHelper;
import com.cynonex.MobileKTV.intonation.utils.MusicUtils;
import com.cynonex.MobileKTV.intonation.utils.VolCancelProgressListener;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 本地已下载歌曲操作类。 1、搜索本地歌曲，并添加至Sqlite数据库中 2、对本地歌曲进行查询 3、对本地歌曲进行update、delete操作
 */
public class LocalSongUtils {
    private static final String TAG = LocalSongUtils.class.getSimpleName();
    /**
     * When false, every log call wrapped in "if (DEBUG)" is skipped; the song-name log in
     * createMediaDatas is not wrapped and always runs.
     */
    private static final boolean DEBUG = false;
    /** 同一目录下连续超过此数目的文件既不是歌曲也不是歌词时，停止搜索该目录 */
    private static final int NOT_FOUND_FILE_MAX_NUM = 3;
    private static final long MIN_BITRATE = 128000l;
    /**
     * Compared with the lowercased file name, so ".MP3" matches too.
     */
    private static final String[] MP3EXTS = { ".mp3" };
    /**
     * Also compared with the lowercased name; a name that is only digits plus ".lrc" goes to
     * mDigitLrcs, and every other match goes to mAllLrcs.
     */
    private static final String[] LRCEXTS = { ".lrc", ".krc", ".trc" };

    /**
     * onSearch fires for each mp3 found during the directory walk, but not for lyric files;
     * onFilter fires with one of the FILTER_REASON codes when createMediaDatas drops a song.
     */
    public interface SearchListener {
        /**
         * Reported when setDataSource fails, or when reading the tags throws, for example when the
         * bitrate or duration tag is missing and cannot be parsed as a number.
         */
        public static final int FILTER_REASON_MP3_INFO_ERROR = 0;
        public static final int FILTER_REASON_MP3_SONG_OR_SINGER_NAME_NOT_FOUND = 1;
        /**
         * Reported for songs shorter than 60000 ms; this check runs before the name and channel
         * checks.
         */
        public static final int FILTER_REASON_MP3_DURATION_TOO_SHORT = 2;
        /**
         * Reported when MusicUtils.getMp3Channel returns anything other than 2.
         */
        public static final int FILTER_REASON_MP3_CHANNEL_NOT_FIT = 3;

        void onSearch(String searchingPath);

        void onFilter(String filterPath, int reason);
    }

    /**
     * status is one of the MediaData STATUS_ values; stage and percent come from the queued
     * ConvertData, or are 0 for final or database-derived states.
     */
    public interface ConvertStatusListener {
        void onConvertStatus(int status, int convertingStage, int convertedPercent);
    }

    /**
     * Filled by matchFileExt during walkdir and cleared at the start of each search, so it holds
     * only the latest scan.
     */
    private static List<File> mMp3s = new ArrayList<File>();
    /**
     * Every lyric file found except all-digit ".lrc" names; createMediaDatas matches these by file
     * name only.
     */
    private static List<File> mAllLrcs = new ArrayList<File>();
    /**
     * file name like "123.lrc", check whether has id3 tag
     */
    private static List<File> mDigitLrcs = new ArrayList<File>();
    /**
     * Set by each searchAndUpdateLocalSongs call and kept afterwards; it may be null, so every
     * call through it is null-checked.
     */
    private static SearchListener mSearchListener;
    /**
     * Cache of parsed lyric tags keyed by absolute path, cleared at the start of createMediaDatas,
     * so each digit-named lyric is read at most once per scan even though every unmatched song
     * tests all of them.
     */
    private static Map<String, LrcIdTags> mLrcIdTagsMap = new HashMap<String, LrcIdTags>();

    /**
     * One queued conversion. mediaData may be swapped for a newer instance of the same song by
     * addConvertStatusListenerInner, and convertingStage and convertedPercent are updated from the
     * volCancel progress callback.
     */
    private static class ConvertData {
        public MediaData mediaData;
        public ConvertStatusListener listener;
        public int convertingStage = 0;
        public int convertedPercent = 0;
    }

    /**
     * Conversion queue, looked up by oriSongPath. Index 0 is treated as converting and every later
     * index as waiting, both here and in getLocalSongs.
     */
    private static List<ConvertData> mConvertDatas = new ArrayList<LocalSongUtils.ConvertData>();
    /**
     * The running conversion task, or null. startConvertTask starts a new one only when this is
     * null or finished, which keeps conversions one at a time.
     */
    private static AsyncTaskCompat mConvertTask;

    /**
     * 更新LocalSong表数据项
     * 
     * @param context
     */
    public static void updateLocalSong(Context context, MediaData mediaData) {
        // Every column is written from mediaData, including nulls, so a caller must hold a fully
        // loaded MediaData or it will blank stored MD5s and converted paths.
        ContentValues cv = createContentValuesFromMediaData(mediaData);
        SQLiteDatabase db = FullSongDbHelper.getInstance(context).getWritableDatabase();
        // The row is found by oriSongPath alone, so all rows sharing that path are overwritten.
        db.update("LocalSong", cv, "oriSongPath=?",
                new String[] { mediaData.oriSongPath });
        db.close();
    }

    /**
     * 删除本地一首歌曲
     * 
     * @param context
     */
    public static void removeLocalSong(Context context, MediaData mediaData) {
        // Cancelling first takes the song out of the queue, or stops its running task, before its
        // output files are deleted below.
        cancelConvertMediaData(context, mediaData);
        // After a failed vocal cancellation, startConvertTask stores the original mp3 path in
        // convertedSongPath, so this path is not always a generated file; deletion is skipped
        // whenever isNotAccompany() is true.
        if (!TextUtils.isEmpty(mediaData.convertedSongPath) && !mediaData.isNotAccompany()) {
            new File(mediaData.convertedSongPath).delete();
        }

        if (!TextUtils.isEmpty(mediaData.convertedLrcPath)) {
            new File(mediaData.convertedLrcPath).delete();
        }

        SQLiteDatabase db = FullSongDbHelper.getInstance(context).getWritableDatabase();
        db.delete("LocalSong", "oriSongPath=?",
                new String[] { mediaData.oriSongPath });
        db.close();
    }

    /**
     * 搜索并更新本地MP3歌曲到数据库
     * 
     * @param context
     */
    public static void searchAndUpdateLocalSongs(Context context, SearchListener searchListener) {
        // All of the search runs on the calling thread and reads the whole external storage tree,
        // so the call can take a long time.
        mSearchListener = searchListener;
        // The three result lists are static and shared across calls; clearing them keeps files
        // from an earlier scan from being inserted again.
        mAllLrcs.clear();
        mDigitLrcs.clear();
        mMp3s.clear();
        File searchRootDir = Environment.getExternalStorageDirectory();
        long begin = System.currentTimeMillis();
        walkdir(searchRootDir);
        if (DEBUG)
            EvLog.i(TAG, "Search Time = " + (System.currentTimeMillis() - begin));
        // Returns null below API 10, in which case updateLocalSongsToDb leaves the table unchanged
        // rather than emptying it.
        List<MediaData> mediaDatas = createMediaDatas();
        if (DEBUG && mediaDatas != null) {
            EvLog.i(TAG, "MedisDatas size = " + mediaDatas.size());
        }

        updateLocalSongsToDb(context, mediaDatas);
    }

    /**
     * Syncs the table with a scan. A stored row is kept only if some scanned entry has the same
     * song path, lyric path, bitrate, duration and size; otherwise the row and its converted files
     * are removed. Scanned entries left unmatched are inserted. For example, if a song is
     * re-tagged and its size changes, its old row is deleted and a fresh row is inserted with no
     * MD5 or converted paths, so it has to be converted again.
     */
    private static void updateLocalSongsToDb(Context context, List<MediaData> mediaDatas) {
        if (mediaDatas != null) {
            List<MediaData> curMediaDatas = getLocalSongs(context);
            // Working copy: matched entries are removed from it, and what remains is the set to
            // insert; the caller's list is left as it is.
            List<MediaData> newMediaDatas = new ArrayList<MediaData>(mediaDatas);
            List<MediaData> delMediaDatas = new ArrayList<MediaData>();

            for (MediaData curMediaData : curMediaDatas) {
                boolean isFound = false;
                for (MediaData mediaData : newMediaDatas) {
                    if (TextUtils.equals(curMediaData.oriSongPath, mediaData.oriSongPath)
                            && TextUtils.equals(curMediaData.oriLrcPath, mediaData.oriLrcPath)
                            && curMediaData.bitrate == mediaData.bitrate
                            && curMediaData.duration == mediaData.duration
                            && curMediaData.size == mediaData.size) {
                        // The break right after the removal stops the for-each before its iterator
                        // moves on, so the change does not disturb the loop. Each scanned entry
                        // can also match at most one stored row.
                        newMediaDatas.remove(mediaData);
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    // Stored rows whose file vanished, or whose path, lyric or audio properties
                    // changed.
                    delMediaDatas.add(curMediaData);
                }
            }

            SQLiteDatabase db = FullSongDbHelper.getInstance(context).getWritableDatabase();
            try {
                // Deletes and inserts commit together; if anything throws, endTransaction runs
                // without setTransactionSuccessful and the database changes roll back. File
                // deletions below are not part of the transaction and are not undone.
                db.beginTransaction();
                for (MediaData mediaData : delMediaDatas) {
                    // Deletes run before inserts on purpose: the delete matches only oriSongPath,
                    // so a changed song re-inserted first would be deleted again here.
                    db.delete("LocalSong", "oriSongPath=?",
                            new String[] { mediaData.oriSongPath });
                    // 删除音轨文件 //@{
                    if (!TextUtils.isEmpty(mediaData.convertedSongPath)
                            && !mediaData.isNotAccompany()) {
                        new File(mediaData.convertedSongPath).delete();
                    }
                    if (!TextUtils.isEmpty(mediaData.convertedLrcPath)) {
                        new File(mediaData.convertedLrcPath).delete();
                    } // @}
                }

                for (MediaData mediaData : newMediaDatas) {
                    ContentValues cv = createContentValuesFromMediaData(mediaData);
                    // New rows come straight from createMediaDatas, so their MD5 and
                    // converted-path columns are null until a conversion fills them.
                    db.insert("LocalSong", null, cv);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Depth-first walk. Directories are visited before the files of the same directory, so the
     * early stop in the file loop never skips subdirectories.
     */
    private static void walkdir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles returns null for a path that is not a directory or cannot be read; such a
        // directory is skipped.
        File[] tmpListFile = dir.listFiles();

        if (tmpListFile == null) {
            return;
        }

        // A LinkedList keeps the head insertions below cheap.
        List<File> listFile = new LinkedList<File>();

        // 先list出文件夹，后list文件。
        for (File file : tmpListFile) {
            if (file.isDirectory()) {
                // Each directory goes to the front, so directories are visited in the reverse of
                // listFiles order; files are appended and keep their order.
                listFile.add(0, file);
            } else {
                listFile.add(listFile.size(), file);
            }
        }

        // Counts consecutive files that are neither songs nor lyrics. For example, with a.txt,
        // b.txt, c.txt, d.txt, song.mp3 the count reaches 4 at d.txt, which is above
        // NOT_FOUND_FILE_MAX_NUM (3), so the loop breaks and song.mp3 is never seen.
        int notFoundCount = 0;
        for (File file : listFile) {
            // 只搜索非隐藏文件，跳过本应用的存储目录
            if (!file.isHidden()
                    && !file.getAbsolutePath().contains(KmBuildConfig.APP_STORAGE_ROOT_DIR)
                    && !file.getAbsolutePath().contains("MobileKTV")) {
                if (file.isDirectory()) {
                    walkdir(file);
                } else {
                    if (matchFileExt(file)) {
                        notFoundCount = 0;
                    } else {
                        notFoundCount++;
                        if (notFoundCount > NOT_FOUND_FILE_MAX_NUM) {
                            // In the storage root the count is reset instead of breaking, so every
                            // file directly under the root is checked.
                            if (TextUtils.equals(file.getParent(),
                                    Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                // 根目录下不因此停止搜索
                                notFoundCount = 0;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 过滤指定类型文件
     * 
     * @param file
     * @return
     */
    private static boolean matchFileExt(File file) {
        // Besides returning the match result, this adds the file to the matching result list, so a
        // file is recorded at most once, mp3 taking priority over lyric.
        boolean result = false;
        if (file != null) {
            // Lowercasing makes every extension test and the digit-name pattern case-insensitive.
            String fileName = file.getName().toLowerCase();
            for (String ext : MP3EXTS) {
                if (fileName.endsWith(ext)) {
                    if (DEBUG)
                        EvLog.i(TAG, "找到一首mp3歌=" + file.getAbsolutePath());
                    mMp3s.add(file);
                    if (mSearchListener != null) {
                        mSearchListener.onSearch(file.getAbsolutePath());
                    }
                    return true;
                }
            }

            for (String ext : LRCEXTS) {
                if (fileName.endsWith(ext)) {
                    if (DEBUG)
                        EvLog.i(TAG, "找到一首歌词=" + file.getAbsolutePath());
                    // matches() must cover the whole name. "123.lrc" goes to mDigitLrcs, while
                    // "123.krc" and "a1.lrc" go to mAllLrcs. Digit-named lyrics are therefore
                    // never matched by file name, only by their tags in
                    // matchLrcFileByParseLrcIdTags.
                    if (fileName.matches("\\d+\\.lrc")) {
                        mDigitLrcs.add(file);
                    } else {
                        mAllLrcs.add(file);
                    }
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * 根据歌曲文件找到与歌曲文件名称相同的歌词并设置到mediaData中。 约定：歌曲名称，歌词名相同 1、mp3文件 2、lrc文件
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    @TargetApi(10)
    private static List<MediaData> createMediaDatas() {
        // MediaMetadataRetriever needs API 10. Returning null instead of an empty list keeps
        // updateLocalSongsToDb from treating every stored song as removed.
        if (Build.VERSION.SDK_INT <= 9) {
            return null;
        }

        // A new scan may find changed lyric files, so tags cached by the previous scan are
        // dropped.
        mLrcIdTagsMap.clear(); //清除一下lrc解析后的记录

        List<MediaData> mediaDatas = new ArrayList<MediaData>();
        // One retriever is reused for every file and released once after the loop.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        for (File songFile : mMp3s) {
            MediaData mediaData = new MediaData();
            try {
                // An unreadable or unsupported file makes setDataSource throw; the song is
                // reported as an info error and skipped.
                mmr.setDataSource(songFile.getAbsolutePath());
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (DEBUG)
                    EvLog.e(TAG, "mp3文件信息读取错误，跳过此歌曲=" + songFile.getAbsolutePath());
                if (mSearchListener != null) {
                    mSearchListener.onFilter(songFile.getAbsolutePath(),
                            SearchListener.FILTER_REASON_MP3_INFO_ERROR);
                }
                continue;
            }

            // Integer.valueOf and Long.valueOf throw on a null or non-numeric tag; that is caught
            // below and reported as an info error, so a song with no duration tag is dropped.
            try {
                mediaData.songName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                mediaData.singerName = mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                mediaData.album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                String albumArtist = mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                // METADATA_KEY_BITRATE is read only from API 14; earlier versions store bitrate 0,
                // which is also part of the comparison key in updateLocalSongsToDb.
                if (Build.VERSION.SDK_INT >= 14) {
                    mediaData.bitrate = Integer.valueOf(mmr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                } else {
                    mediaData.bitrate = 0;
                }
                mediaData.duration = Long.valueOf(mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaData.size = songFile.length();
                mediaData.oriSongPath = songFile.getAbsolutePath();

                // Falls back to the album artist when the artist tag is empty.
                if (TextUtils.isEmpty(mediaData.singerName)) {
                    mediaData.singerName = albumArtist;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG)
                    EvLog.e(TAG, "mp3文件信息读取错误2，跳过此歌曲=" + songFile.getAbsolutePath());
                if (mSearchListener != null) {
                    mSearchListener.onFilter(songFile.getAbsolutePath(),
                            SearchListener.FILTER_REASON_MP3_INFO_ERROR);
                }
                continue;
            }

            if (DEBUG)
                EvLog.i(TAG, "MediaData=" + mediaData.toString());
            // For songs under kgmusic or DUOMI paths this can replace the tag names with names
            // taken from the file name, before the name checks below.
            parseSongAndSingerName(songFile, mediaData);

            // 过滤歌曲
            if (mediaData.duration < 60000) {
                if (DEBUG)
                    EvLog.e(TAG, "歌曲时长小于1分钟，跳过此歌曲=" + songFile.getAbsolutePath());
                if (mSearchListener != null) {
                    mSearchListener.onFilter(songFile.getAbsolutePath(),
                            SearchListener.FILTER_REASON_MP3_DURATION_TOO_SHORT);
                }
            } else if (TextUtils.isEmpty(mediaData.songName)
                    || TextUtils.isEmpty(mediaData.singerName)) {
                if (DEBUG)
                    EvLog.e(TAG, "歌曲歌名或歌手名为空，跳过此歌曲=" + songFile.getAbsolutePath());
                if (mSearchListener != null) {
                    mSearchListener
                            .onFilter(
                                    songFile.getAbsolutePath(),
                                    SearchListener.FILTER_REASON_MP3_SONG_OR_SINGER_NAME_NOT_FOUND);
                }
            } else {
                EvLog.i(TAG, "songname=" + mediaData.songName);

                // Only stereo files (channel count 2) are kept; the channel check runs only after
                // the cheaper tag checks have passed.
                int channel = MusicUtils.getMp3Channel(mediaData.oriSongPath);
                if (channel != 2) {
                    if (DEBUG)
                        EvLog.e(TAG, "声道数非2，跳过此歌曲=" + songFile.getAbsolutePath());
                    if (mSearchListener != null) {
                        mSearchListener.onFilter(songFile.getAbsolutePath(),
                                SearchListener.FILTER_REASON_MP3_CHANNEL_NOT_FIT);
                    }
                } else if (matchDuomiLrc(mediaData)) {
                    mediaDatas.add(mediaData);
                } else {
                    // 找lrc的mediaData
                    boolean isSongNameMatchedLrc = false;
                    List<File> matchedLrcs = new ArrayList<File>();
                    for (File lrcFile : mAllLrcs) {
                        String lrcName = lrcFile.getName();
                        // Compares the names without extensions and ignoring case, so "Hello.mp3"
                        // matches "hello.krc".
                        if (lrcFileNameExactMatch(lrcName, songFile.getName())) {
                            // 完全匹配
                            mediaData.oriLrcPath = lrcFile.getAbsolutePath();
                            mediaDatas.add(mediaData);
                            if (DEBUG)
                                EvLog.d(TAG, "找到一个歌词完全匹配=" + lrcFile.getAbsolutePath());
                            isSongNameMatchedLrc = true;
                            break;
                        } else {
                            // Each part must equal the string, not merely contain it. "Adele -
                            // Hello.lrc" splits into "Adele" and "Hello" and matches singer Adele
                            // with song Hello, while a song title that itself contains "-" can
                            // never match.
                            if (lrcFileNameContains(lrcName, mediaData.songName)
                                    && lrcFileNameContains(lrcName, mediaData.singerName)) {
                                if (DEBUG)
                                    EvLog.d(TAG, "找到一个歌词匹配=" + lrcFile.getAbsolutePath()
                                            + ",加入替补列表");
                                matchedLrcs.add(lrcFile);
                            }
                        }
                    }
                    if (!isSongNameMatchedLrc) {
                        // The song is added even if the tag search finds nothing, leaving
                        // oriLrcPath null, so songs without lyrics are still listed.
                        if (matchedLrcs.size() == 0) { //一个都没匹配到，需要用id3 tag进行文件匹配
                            matchLrcFileByParseLrcIdTags(mediaData);
                            mediaDatas.add(mediaData);
                        } else {
                            List<File> filterMatchedLrcs = new ArrayList<File>();
                            //找到歌名，歌手名，专辑名均匹配的歌词
                            if (mediaData.album != null) {
                                for (File lrcFile : matchedLrcs) {
                                    String lrcName = lrcFile.getName();
                                    if (lrcFileNameContains(lrcName, mediaData.album)) {
                                        filterMatchedLrcs.add(lrcFile);
                                    }
                                }
                            }

                            // 找到了最后的替补列表
                            if (filterMatchedLrcs.size() != 0) {
                                matchedLrcs = filterMatchedLrcs;
                            }

                            // 找到其中的LRC文件
                            File matchedLrcFile = null;
                            // Prefers a ".lrc" candidate over ".krc" or ".trc", taking the first
                            // in mAllLrcs order.
                            for (File f : matchedLrcs) {
                                if (f.getName().toLowerCase().endsWith(".lrc")) {
                                    matchedLrcFile = f;
                                    break;
                                }
                            }

                            // 没有LRC文件，就用替补列表的第一个
                            if (matchedLrcFile == null) {
                                // matchedLrcs cannot be empty here: it was non-empty in this
                                // branch, and the album filter only replaces it with a non-empty
                                // list.
                                matchedLrcFile = matchedLrcs.get(0);
                            }

                            mediaData.oriLrcPath = matchedLrcFile.getAbsolutePath();
                            mediaDatas.add(mediaData);
                            if (DEBUG)
                                EvLog.e(TAG, "找到一个歌词最后匹配=" + mediaData.oriLrcPath);
                        }
                    }
                }
            }
        }
        // Frees the retriever's native resources once all songs have been read.
        try {
            mmr.release(); // SDK 29+ 声明抛出 IOException
        } catch (java.io.IOException e) {
        }

        return mediaDatas;
    }

    /**
     * 试解析歌名，歌手名
     * 
     * @param songFile
     * @param mediaData
     */
    private static void parseSongAndSingerName(File songFile, MediaData mediaData) {
        // 只针对kgmusic和DUOMI目录下的歌曲进行歌名，歌手名解析
        String songFilePath = songFile.getAbsolutePath();
        // The contains checks are case-sensitive. "Adele-Hello.mp3" yields singer "Adele" and song
        // "Hello"; with more parts, as in "A-B-C.mp3", only the first two are used, and a name
        // without "-" leaves the tag values unchanged.
        if (songFilePath.contains("kgmusic") || songFilePath.contains("DUOMI")) {
            String[] strs = removeFileExt(songFile.getName()).split("-");
            if (strs != null && strs.length >= 2) {
                mediaData.singerName = strs[0].trim();
                mediaData.songName = strs[1].trim();
            }
        }
    }

    /**
     * 歌词文件名精确匹配
     * 
     * @param lrcFileName
     * @param songFileName
     * @return
     */
    private static boolean lrcFileNameExactMatch(String lrcFileName, String songFileName) {
        // Only the last extension is removed from each name, so "a.b.lrc" compares as "a.b".
        lrcFileName = removeFileExt(lrcFileName);
        songFileName = removeFileExt(songFileName);
        return EvStringUtil.equalsIgnoreCase(lrcFileName, songFileName);
    }

    /**
     * 歌词文件名是否包含字符串
     * 
     * @param lrcFileName
     * @param containStr
     * @return
     */
    private static boolean lrcFileNameContains(String lrcFileName, String containStr) {
        boolean result = false;
        // split never returns null, so the check below always passes; a name with no "-" is tested
        // as a single part.
        String[] nameSplits = removeFileExt(lrcFileName).split("-");
        if (nameSplits != null) {
            for (String name : nameSplits) {
                if (EvStringUtil.equalsIgnoreCase(name.trim(), containStr)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * DUOMI歌曲的歌词信息放在同目录下同名的隐藏".dms"文件里面。
     * 
     * @param mediaData
     */
    private static boolean matchDuomiLrc(MediaData mediaData) {
        boolean result = false;
        // For a song at /x/DUOMI/music/song.mp3, the index file is /x/DUOMI/music/.song.mp3.dms,
        // and the lyric named on its first line is looked up as /x/DUOMI/lyric/<name>.lrc. Only
        // paths containing "DUOMI" are tried.
        if (mediaData.oriSongPath.contains("DUOMI")) {
            File songPath = new File(mediaData.oriSongPath);
            String dmsFilePath = songPath.getParent() + "/." + songPath.getName() + ".dms";
            File dmsFile = new File(dmsFilePath);
            if (dmsFile.exists()) {
                BufferedReader br;
                try {
                    br = new BufferedReader(new FileReader(dmsFile));
                    String lrcFileName = br.readLine();
                    br.close();
                    if (lrcFileName != null) {
                        // 去掉第一个字符
                        lrcFileName = lrcFileName.substring(1);
                        // 歌词在上一层目录中的lyric文件夹
                        File lrcFile = new File(songPath.getParentFile().getParent()
                                + "/lyric/" + lrcFileName + ".lrc");
                        // oriLrcPath is set, and true returned, only if the lyric file exists;
                        // otherwise createMediaDatas falls back to file-name matching.
                        if (lrcFile.exists()) {
                            if (DEBUG)
                                EvLog.d(TAG, "匹配到DUOMI歌曲歌词：" + lrcFile.getAbsolutePath());
                            mediaData.oriLrcPath = lrcFile.getAbsolutePath();
                            result = true;
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 去除文件扩展名
     * 
     * @param fileName
     * @return
     */
    private static String removeFileExt(String fileName) {
        // Cuts at the last dot, so "song.live.mp3" becomes "song.live"; a name with no dot is
        // returned unchanged.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            fileName = fileName.substring(0, index);
        }
        return fileName;
    }

    /**
     * 通过解析歌词id3tag进行匹配
     * 
     * @return
     */
    private static boolean matchLrcFileByParseLrcIdTags(MediaData mediaData) {
        // Tries every digit-named lyric. The title must equal the song name, either bare or
        // wrapped in 《》, and the artist must equal the singer. An album match takes that file and
        // stops; otherwise each later match overwrites the path. For example, if 1.lrc and 2.lrc
        // both match without the album, 2.lrc is chosen, and if 1.lrc also matches the album,
        // 1.lrc is chosen.
        boolean result = false;
        for (File lrcFile : mDigitLrcs) {
            LrcIdTags lrcIdTags = parseLrcIdTags(lrcFile);
            if (lrcIdTags != null) {
                if ((EvStringUtil.equalsIgnoreCase(mediaData.songName, lrcIdTags.ti) || EvStringUtil
                        .equalsIgnoreCase("《" + mediaData.songName + "》", lrcIdTags.ti))
                        && EvStringUtil.equalsIgnoreCase(mediaData.singerName, lrcIdTags.ar)) {
                    if (EvStringUtil.equalsIgnoreCase(mediaData.album, lrcIdTags.al)) {
                        if (DEBUG)
                            EvLog.d(TAG, "找到一个歌词专辑匹配=" + lrcFile.getAbsolutePath());
                        result = true;
                        mediaData.oriLrcPath = lrcFile.getAbsolutePath();
                        break;
                    } else {
                        // 最后的替补列表
                        if (DEBUG)
                            EvLog.d(TAG, "找到一个歌词最后匹配=" + lrcFile.getAbsolutePath());
                        result = true;
                        mediaData.oriLrcPath = lrcFile.getAbsolutePath();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 解析数字文件名lrc文，返回id3tag对应内容
     * 
     * @param lrcFile
     * @return
     */
    private static LrcIdTags parseLrcIdTags(File lrcFile) {
        // Cache hit: the file is not read again within the same scan.
        LrcIdTags lrcIdTags = mLrcIdTagsMap.get(lrcFile.getAbsolutePath());
        if (lrcIdTags != null) { //之前解析过，则返回解析的结果，省去文件解析的过程
            return lrcIdTags; 
        }

        try {
            BufferedReader br = new BufferedReader(new FileReader(lrcFile));
            StringBuilder sb = new StringBuilder();
            // Only the first six lines are read and joined without separators, so a tag that
            // appears later is not found and comes back null.
            for (int i = 0; i < 6; i++) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            br.close();

            String lrcContent = sb.toString();
            lrcIdTags = new LrcIdTags();
            lrcIdTags.ti = getLrcIdTagValue(lrcContent, "ti");
            lrcIdTags.al = getLrcIdTagValue(lrcContent, "al");
            lrcIdTags.ar = getLrcIdTagValue(lrcContent, "ar");
            // Only successful parses are cached; a file that fails to open is retried for each
            // song that reaches the tag search.
            mLrcIdTagsMap.put(lrcFile.getAbsolutePath(), lrcIdTags); //存储起来下次不必重复解析
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            lrcIdTags = null;
        } catch (IOException e) {
            // Any IOException ends the parse and returns null, so matchLrcFileByParseLrcIdTags
            // skips this file.
            e.printStackTrace();
            lrcIdTags = null;
        }

        return lrcIdTags;
    }

    /**
     * Returns the text between the first "[tag:" and the next "]", untrimmed. For
     * "[ti:Hello][ar:Adele]" and tag "ar", that is "Adele"; the result is null when the tag or its
     * closing bracket is missing.
     */
    private static String getLrcIdTagValue(String lrcContent, String tag) {
        String tagValue = null;
        String startStr = "[" + tag + ":";
        int firstIndex = lrcContent.indexOf(startStr);
        if (firstIndex != -1) {
            int lastIndex = lrcContent.indexOf("]", firstIndex);
            if (lastIndex != -1) {
                tagValue = lrcContent.substring(firstIndex + startStr.length(), lastIndex);
            }
        }

        return tagValue;
    }

    /**
     * 查询本地歌曲
     * 
     * @return
     */
    public static List<MediaData> getLocalSongs(Context context) {
        // The stored rows carry no status, so it is derived here: converted files on disk give
        // HAS_CONVERTED; otherwise the song's queue position gives NOT_CONVERT if absent,
        // CONVERTING with live progress at the head, and WAIT_CONVERT further back.
        List<MediaData> mediaDatas = new ArrayList<MediaData>();
        SQLiteDatabase db = FullSongDbHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query("LocalSong", null, null, null, null, null,
                null);
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                MediaData mediaData = createMediaDataFromCursor(cursor);
                if (isConverted(mediaData)) {
                    mediaData.status = MediaData.STATUS_HAS_CONVERTED;
                } else {
                    // getConvertData returns null when the song is not queued; indexOf(null) then
                    // gives -1, because only non-null entries are ever added to the queue.
                    ConvertData convertData = getConvertData(mediaData);
                    int index = mConvertDatas.indexOf(convertData);
                    if (index == -1) {
                        mediaData.status = MediaData.STATUS_NOT_CONVERT;
                    } else if (index == 0) {
                        mediaData.status = MediaData.STATUS_CONVERTING;
                        mediaData.convertingStage = convertData.convertingStage;
                        mediaData.convertedPercent = convertData.convertedPercent;
                    } else {
                        mediaData.status = MediaData.STATUS_WAIT_CONVERT;
                    }
                }
                mediaDatas.add(mediaData);
            }
            if (DEBUG)
                EvLog.e(TAG, "已下载歌曲个数=" + cursor.getCount());
            db.close();
        } else {
            db.close();
        }
        return mediaDatas;
    }

    /**
     * Fills only the stored columns; status, stage and percent keep their MediaData defaults until
     * the caller sets them.
     */
    private static MediaData createMediaDataFromCursor(Cursor cursor) {
        MediaData mediaData = new MediaData();
        mediaData.songName = cursor.getString(cursor.getColumnIndex("songName"));
        mediaData.singerName = cursor.getString(cursor.getColumnIndex("singerName"));
        mediaData.album = cursor.getString(cursor.getColumnIndex("album"));
        mediaData.bitrate = cursor.getLong(cursor.getColumnIndex("bitrate"));
        mediaData.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        mediaData.size = cursor.getLong(cursor.getColumnIndex("size"));
        mediaData.oriSongPath = cursor.getString(cursor.getColumnIndex("oriSongPath"));
        mediaData.oriLrcPath = cursor.getString(cursor.getColumnIndex("oriLrcPath"));
        mediaData.oriSongMd5 = cursor.getString(cursor.getColumnIndex("oriSongMd5"));
        mediaData.oriLrcMd5 = cursor.getString(cursor.getColumnIndex("oriLrcMd5"));
        mediaData.convertedSongPath = cursor.getString(cursor.getColumnIndex("convertedSongPath"));
        mediaData.convertedLrcPath = cursor.getString(cursor.getColumnIndex("convertedLrcPath"));
        mediaData.volBanlance = cursor.getDouble(cursor.getColumnIndex("volBanlance"));
        return mediaData;
    }

    /**
     * Status and progress are not written to the table; they are recomputed on every read.
     */
    private static ContentValues createContentValuesFromMediaData(MediaData mediaData) {
        ContentValues cv = new ContentValues();
        cv.put("songName", mediaData.songName);
        cv.put("singerName", mediaData.singerName);
        cv.put("album", mediaData.album);
        cv.put("bitrate", mediaData.bitrate);
        cv.put("duration", mediaData.duration);
        cv.put("size", mediaData.size);
        cv.put("oriSongPath", mediaData.oriSongPath);
        cv.put("oriLrcPath", mediaData.oriLrcPath);
        cv.put("oriSongMd5", mediaData.oriSongMd5);
        cv.put("oriLrcMd5", mediaData.oriLrcMd5);
        cv.put("convertedSongPath", mediaData.convertedSongPath);
        cv.put("convertedLrcPath", mediaData.convertedLrcPath);
        cv.put("volBanlance", mediaData.volBanlance);
        return cv;
    }

    /**
     * Built from song, singer, album and bitrate and stripped of ':', '/', '\' and ';'. For song
     * "A/B", singer "C", a null album and bitrate 320000, the name is "AB-C-null-320000". Two
     * songs with the same four values share output files.
     */
    private static String getConvertedFileName(MediaData mediaData) {
        String fileName = mediaData.songName + "-" + mediaData.singerName + "-" + mediaData.album
                + "-" + mediaData.bitrate;
        fileName = fileName.replaceAll("[:/\\\\;]", "");
        return fileName;
    }

    /**
     * 生成转换后的原唱歌曲文件的路径
     * 
     * @param mediaData
     * @return
     */
    public static String getConvertedSongFilePath(MediaData mediaData) {
        // The mp3 produced by vocal cancellation is written to this path.
        return EvFilePath.getLocalSongPath() + "/" + getConvertedFileName(mediaData) + (".mp3");
    }

    /**
     * 生成转换后的歌词文件的路径
     * 
     * @param mediaData
     * @return
     */
    public static String getConvertedLrcFilePath(MediaData mediaData) {
        // The .ercu file produced from the lyric is written to this path.
        return EvFilePath.getLocalSongPath() + "/" + getConvertedFileName(mediaData) + (".ercu");
    }

    /**
     * 判断歌曲是否已经完成格式转换
     * 
     * @param mediaData
     * @return true 已转换 false 未转换
     */
    public static boolean isConverted(MediaData mediaData) {
        // && binds tighter than ||, so the converted lyric file is required only when hasLrc() is
        // true; the converted song file is always required to exist.
        return !TextUtils.isEmpty(mediaData.convertedSongPath)
                && new File(mediaData.convertedSongPath).exists()
                && (!mediaData.hasLrc() || !TextUtils.isEmpty(mediaData.convertedLrcPath)
                        && new File(mediaData.convertedLrcPath).exists());
    }

    /**
     * 添加转换状态监听器
     * 
     * @param mediaData
     * @param listener
     */
    public static void addConvertStatusListener(Context context, MediaData mediaData,
            ConvertStatusListener listener) {
        // Only attaches a listener and reports status; it never adds the song to the queue.
        addConvertStatusListenerInner(context, mediaData, listener, false);
    }

    /**
     * Three cases: the song is not queued and startConvert is set, so it is appended; it is not
     * queued but its status still says converting or waiting, so the database is checked in the
     * background; or it is already queued, so the queued entry adopts the caller's MediaData and
     * listener. In each queued case the current status is reported at once.
     */
    private static void addConvertStatusListenerInner(final Context context,
            final MediaData mediaData, ConvertStatusListener listener, boolean startConvert) {
        ConvertData convertData = getConvertData(mediaData);
        if (convertData == null) {
            // Appended at the tail, so the song waits behind every earlier request; a song already
            // queued is never added twice.
            if (startConvert) {
                convertData = new ConvertData();
                convertData.mediaData = mediaData;
                convertData.listener = listener;
                mConvertDatas.add(convertData);
            } else if (mediaData.status == MediaData.STATUS_CONVERTING
                    || mediaData.status == MediaData.STATUS_WAIT_CONVERT) {
                // 内存中没有转换任务数据时，从数据库查询
                new AsyncTaskCompat<Object, Object, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        SQLiteDatabase db = FullSongDbHelper.getInstance(context)
                                .getReadableDatabase();

                        // A null lyric path needs "IS NULL", because "oriLrcPath=?" can never
                        // match a NULL value in SQL.
                        Cursor cursor = mediaData.oriLrcPath == null ? db.query("LocalSong", null,
                                "oriSongPath=? AND oriLrcPath IS NULL",
                                new String[] { mediaData.oriSongPath }, null, null, null)
                                : db.query("LocalSong", null,
                                "oriSongPath=? AND oriLrcPath=?", new String[] {
                                        mediaData.oriSongPath, mediaData.oriLrcPath },
                                null, null, null);
                        // Stays NOT_CONVERT when no row exists, for example after the song was
                        // removed from the table.
                        Integer status = MediaData.STATUS_NOT_CONVERT;
                        if (cursor != null && cursor.moveToFirst()) {
                            MediaData tmpData = createMediaDataFromCursor(cursor);
                            if (tmpData != null) {
                                // 将转换后的文件信息更新到当前信息中
                                mediaData.oriSongMd5 = tmpData.oriSongMd5;
                                mediaData.oriLrcMd5 = tmpData.oriLrcMd5;
                                mediaData.convertedSongPath = tmpData.convertedSongPath;
                                mediaData.convertedLrcPath = tmpData.convertedLrcPath;
                                mediaData.volBanlance = tmpData.volBanlance;
                            }
                            // A row whose converted files are missing is reported as
                            // CONVERT_ERROR, not as not converted.
                            status = isConverted(mediaData) ? MediaData.STATUS_HAS_CONVERTED : MediaData.STATUS_CONVERT_ERROR; //完成或失败
                        }
                        return status;
                    }

                    @Override
                    protected void onPostExecute(Integer status) {
                        // Exceptions thrown by the listener are caught and printed instead of
                        // escaping the callback.
                        try {
                            if (listener != null) {
                                listener.onConvertStatus(status, 0, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.executeParallely();
            }
        } else {
            // The queued instance holds the latest results, so they are copied into the caller's
            // instance, which then replaces it in the queue. Later progress and the final results
            // from startConvertTask then reach the object the caller holds. Any earlier listener
            // is replaced, so each song has one listener.
            mediaData.oriSongMd5 = convertData.mediaData.oriSongMd5;
            mediaData.oriLrcMd5 = convertData.mediaData.oriLrcMd5;
            mediaData.convertedSongPath = convertData.mediaData.convertedSongPath;
            mediaData.convertedLrcPath = convertData.mediaData.convertedLrcPath;
            mediaData.volBanlance = convertData.mediaData.volBanlance;
            mediaData.status = convertData.mediaData.status;
            mediaData.convertingStage = convertData.mediaData.convertingStage;
            mediaData.convertedPercent = convertData.mediaData.convertedPercent;
            // 处理数据替换
            convertData.mediaData = mediaData;
            convertData.listener = listener;
        }
        // Reached with null only in the database-check and no-op cases, where no immediate status
        // is sent.
        if (convertData == null) {
            return;
        }
        // Position 0 is reported as converting and any later position as waiting, matching
        // getLocalSongs.
        int pos = mConvertDatas.indexOf(convertData);
        int status = pos == 0 ? MediaData.STATUS_CONVERTING : MediaData.STATUS_WAIT_CONVERT;
        if (listener != null) {
            listener.onConvertStatus(status, convertData.convertingStage,
                    convertData.convertedPercent);
        }
    }

    /**
     * 获取歌词MD5
     * 
     * @param mediaData
     * @return
     */
    public static String getLrcMd5(Context context, MediaData mediaData) {
        // Returns the stored MD5 when present; otherwise it reads the whole lyric file on the
        // calling thread and saves the hash to the table so later calls skip the read. On
        // IOException it returns null and stores nothing.
        String lrcMd5 = null;
        if (mediaData != null && !TextUtils.isEmpty(mediaData.oriLrcPath)) {
            lrcMd5 = mediaData.oriLrcMd5;
            if (TextUtils.isEmpty(lrcMd5)) { // md5还没计算
                try {
                    long begin = System.currentTimeMillis();
                    lrcMd5 = MD5Util.getFileMD5String(new File(mediaData.oriLrcPath));
                    if (DEBUG)
                        EvLog.d(TAG, "计算歌词MD5耗时=" + (System.currentTimeMillis() - begin));
                    mediaData.oriLrcMd5 = lrcMd5;
                    updateLocalSong(context, mediaData); //更新到数据库
                } catch (IOException e) {
                    lrcMd5 = null;
                }
            }
        }
        return lrcMd5;
    }

    /**
     * 获取原唱歌曲MD5
     * 
     * @param mediaData
     * @return
     */
    public static String getSongMd5(Context context, MediaData mediaData) {
        // Same scheme as getLrcMd5, applied to the original song file, which is usually much
        // larger and slower to hash.
        String songMd5 = null;
        if (mediaData != null && !TextUtils.isEmpty(mediaData.oriSongPath)) {
            songMd5 = mediaData.oriSongMd5;
            if (TextUtils.isEmpty(songMd5)) { // md5还没计算
                try {
                    long begin = System.currentTimeMillis();
                    songMd5 = MD5Util.getFileMD5String(new File(mediaData.oriSongPath));
                    if (DEBUG)
                        EvLog.d(TAG, "计算原唱歌曲MD5耗时=" + (System.currentTimeMillis() - begin));
                    mediaData.oriSongMd5 = songMd5;
                    updateLocalSong(context, mediaData);
                } catch (IOException e) {
                    e.printStackTrace();
                    songMd5 = null;
                }
            }
        }

        return songMd5;
    }

    /**
     * 删除一个转换状态监听器
     */
    public static void removeConvertStatusListener(MediaData mediaData) {
        // Clears only the first entry with the same song path. The entry stays queued and its
        // conversion continues without callbacks.
        for (int i = 0; i < mConvertDatas.size(); i++) {
            ConvertData convertData = mConvertDatas.get(i);
            if (TextUtils.equals(convertData.mediaData.oriSongPath, mediaData.oriSongPath)) {
                convertData.listener = null;
                break;
            }
        }
    }

    /**
     * 删除所有歌曲的转换状态监听器
     */
    public static void removeAllConvertStatusListener() {
        // Listeners are cleared but the queue is kept, so conversions keep running without
        // callbacks.
        for (int i = 0; i < mConvertDatas.size(); i++) {
            mConvertDatas.get(i).listener = null;
        }
    }

    /**
     * 取消歌曲解析，要么从转换队列中移除，要么如果是正在解析的，则取消
     * 
     * @param mediaData
     */
    public static void cancelConvertMediaData(Context context, MediaData mediaData) {
        // For example, with queue [A, B, C], cancelling B removes it at once, while cancelling A
        // stops the running task and leaves its removal, and the start of B, to the task's
        // onCancelled.
        ConvertData convertData = getConvertData(mediaData);
        if (convertData != null) {
            if (mConvertDatas.indexOf(convertData) == 0) {
                // Sent through MusicUtils so the vocal cancellation work inside the task is told
                // to stop.
                MusicUtils.setVolCancelRunning(false);
                if (mConvertTask != null) {
                    mConvertTask.cancel(true);
                    mConvertTask = null;
                }
            } else { // 不是正在解析的歌曲
                mConvertDatas.remove(convertData);
            }
        }
    }

    /**
     * 取消所有歌曲的解析操作
     */
    public static void cancelAllConvertMediaData(Context context) {
        // The queue is cleared before cancelling, so the task's onCancelled removes nothing and
        // finds no next entry to start.
        mConvertDatas.clear();
        MusicUtils.setVolCancelRunning(false);
        if (mConvertTask != null) {
            mConvertTask.cancel(true);
            mConvertTask = null;
        }
    }

    /**
     * 转换MediaData Listener监听转换过程
     * 
     * @param mediaData
     * @param listener
     */
    public static void convertMediaData(final Context context, final MediaData mediaData,
            ConvertStatusListener listener) {
        // Enqueues first and then starts. If a task is already running, startConvertTask does
        // nothing and the new entry waits until the current task calls it again.
        addConvertStatusListenerInner(context, mediaData, listener, true);
        startConvertTask(context);
    }

    /**
     * Returns the first queued entry with the same oriSongPath, or null.
     */
    private static ConvertData getConvertData(MediaData mediaData) {
        ConvertData result = null;
        for (ConvertData convertData : mConvertDatas) {
            if (TextUtils.equals(convertData.mediaData.oriSongPath, mediaData.oriSongPath)) {
                result = convertData;
                break;
            }
        }
        return result;
    }

    /**
     * Position of the song in the queue by oriSongPath, or -1 if it is not queued.
     */
    private static int getConvertDataIndex(MediaData mediaData) {
        int index = -1;
        for (int i = 0; i < mConvertDatas.size(); i++) {
            ConvertData convertData = mConvertDatas.get(i);
            if (TextUtils.equals(convertData.mediaData.oriSongPath, mediaData.oriSongPath)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private static void startConvertTask(final Context context) {
        // Starts at most one task; a finished task is replaced, and onPostExecute also resets the
        // field to null before calling here again.
        if (mConvertTask == null || mConvertTask.getStatus() == AsyncTaskCompat.Status.FINISHED) {
            if (mConvertDatas.size() > 0) {
                // The head stays in the queue while it converts, so status reads show it as
                // converting until the task removes it.
                final ConvertData convertingData = mConvertDatas.get(0);
                final MediaData mediaData = convertingData.mediaData;
                // The two fields record the output paths chosen in this run, so onCancelled
                // deletes only files this run started to write.
                mConvertTask = (AsyncTaskCompat) new AsyncTaskCompat<Object, Integer, Boolean>() {
                    String convertedSongPath;
                    String convertedLrcPath;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The lyric is converted first, so progress starts in the lyric stage at 0
                        // percent.
                        convertingData.convertingStage = MediaData.CONVERTING_STAGE_LRC;
                        convertingData.convertedPercent = 0;
                        if (convertingData.listener != null) {
                            convertingData.listener.onConvertStatus(MediaData.STATUS_CONVERTING,
                                    convertingData.convertingStage, convertingData.convertedPercent);
                        }
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        // Cancellation is checked only between steps; once a conversion call has
                        // started, it is stopped through the flag set by cancelConvertMediaData.
                        if (isCancelled()) {
                            return false;
                        }
                        // 转换歌词
                        if (!TextUtils.isEmpty(mediaData.oriLrcPath)) {
                            // The lyric MD5 is computed and saved before conversion; if the file
                            // cannot be read, the task fails without converting anything.
                            String lrcMd5 = mediaData.oriLrcMd5;
                            if (TextUtils.isEmpty(lrcMd5)) {
                                try {
                                    lrcMd5 = MD5Util
                                            .getFileMD5String(new File(mediaData.oriLrcPath));
                                    mediaData.oriLrcMd5 = lrcMd5;
                                    updateLocalSong(context, mediaData);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                            if (isCancelled()) {
                                return false;
                            } else {
                                // A lyric whose converted file still exists is not converted
                                // again, and convertedLrcPath stays null in that case.
                                if (TextUtils.isEmpty(mediaData.convertedLrcPath)
                                        || !new File(mediaData.convertedLrcPath).exists()) {
                                    convertedLrcPath = getConvertedLrcFilePath(mediaData);
                                    int result = MusicUtils.convertLrcToErcu(mediaData.oriLrcPath,
                                            convertedLrcPath);
                                    if (DEBUG)
                                        EvLog.i(TAG, "convert lrc  end=" + result);
                                    // A non-zero result clears the song's lyric path and MD5 in
                                    // the table and ends the task as failed, so the audio is not
                                    // converted in this run.
                                    if (result != 0) {
                                        // 转换错误
                                        mediaData.oriLrcMd5 = "";
                                        mediaData.oriLrcPath = "";
                                        updateLocalSong(context, mediaData);
                                        return false;
                                    }
                                    mediaData.convertedLrcPath = convertedLrcPath;
                                    updateLocalSong(context, mediaData);
                                } else {
                                    // 转换好的本地缓存文件已经存在
                                }
                            }
                        }

                        // 转换原唱
                        String songMd5 = mediaData.oriSongMd5;
                        // As with the lyric, the song MD5 is saved to the table before conversion.
                        if (TextUtils.isEmpty(songMd5)) {
                            try {
                                songMd5 = MD5Util.getFileMD5String(new File(mediaData.oriSongPath));
                                mediaData.oriSongMd5 = songMd5;
                                updateLocalSong(context, mediaData);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                        if (isCancelled()) {
                            return false;
                        } else {
                            if (TextUtils.isEmpty(mediaData.convertedSongPath)
                                    || !new File(mediaData.convertedSongPath).exists()) {
                                convertedSongPath = getConvertedSongFilePath(mediaData);
                                // The callback stores stage and percent in convertingData and
                                // calls publishProgress without values, so onProgressUpdate reads
                                // them back from convertingData.
                                double bVol = MusicUtils.volCancel(mediaData.oriSongPath,
                                        convertedSongPath, new VolCancelProgressListener() {
                                            @Override
                                            public void onVolCancelProgress(int stage,
                                                    int convertedPercent) {
                                                convertingData.convertingStage = stage;
                                                convertingData.convertedPercent = convertedPercent;
                                                publishProgress();
                                            }
                                        });
                                if (DEBUG)
                                    EvLog.d(TAG, "convert original song end");
                                // A negative result is not treated as a failure: the original file
                                // is stored as the converted song with a fixed volBanlance of
                                // 85.0, and the task still returns true.
                                if (bVol < 0) {
                                    // 转换错误
                                    mediaData.convertedSongPath = mediaData.oriSongPath;
                                    mediaData.volBanlance = 85.0;
                                    updateLocalSong(context, mediaData);
                                } else {
                                    mediaData.convertedSongPath = convertedSongPath;
                                    mediaData.volBanlance = bVol;
                                    updateLocalSong(context, mediaData);
                                }
                            } else {
                                // 转换好的本地缓存文件已经存在
                            }
                        }
                        // Also reached when both outputs already existed and nothing was
                        // converted.
                        return true;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        if (DEBUG)
                            EvLog.i(TAG, "Stage = " + convertingData.convertingStage
                                    + ", Percent = " + convertingData.convertedPercent);
                        if (convertingData.listener != null) {
                            convertingData.listener.onConvertStatus(MediaData.STATUS_CONVERTING,
                                    convertingData.convertingStage, convertingData.convertedPercent);
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // 将转换后的文件信息更新到当前信息中
                        convertingData.mediaData.oriSongMd5 = mediaData.oriSongMd5;
                        convertingData.mediaData.oriLrcMd5 = mediaData.oriLrcMd5;
                        convertingData.mediaData.convertedSongPath = mediaData.convertedSongPath;
                        convertingData.mediaData.convertedLrcPath = mediaData.convertedLrcPath;
                        convertingData.mediaData.volBanlance = mediaData.volBanlance;
                        convertingData.mediaData.status = MediaData.STATUS_HAS_CONVERTED;
                        convertingData.mediaData.convertingStage = mediaData.convertingStage;
                        convertingData.mediaData.convertedPercent = mediaData.convertedPercent;

                        // 更改状态
                        mConvertDatas.remove(convertingData);

                        if (convertingData.listener != null) {
                            // The listener gets HAS_CONVERTED on success; on failure it gets
                            // CONVERT_ERROR with the stage and percent reached.
                            if (result) {
                                convertingData.listener.onConvertStatus(MediaData.STATUS_HAS_CONVERTED, 0, 0);
                            } else {
                                convertingData.listener.onConvertStatus(MediaData.STATUS_CONVERT_ERROR,
                                        convertingData.convertingStage,
                                        convertingData.convertedPercent);
                            }
                        }

                        // Cleared before the restart so the guard in startConvertTask lets the
                        // next task start.
                        mConvertTask = null;
                        if (DEBUG)
                            EvLog.d(TAG, "convert onPostExecute");
                        startConvertTask(context);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        if (DEBUG)
                            EvLog.d(TAG, "convert task cancelled");
                        // Deletes only outputs this run began to write. Files skipped because they
                        // already existed keep their paths null and are left in place. A lyric
                        // already converted and saved in this run is deleted too, so isConverted
                        // reports the song as not converted.
                        if (!TextUtils.isEmpty(convertedSongPath)) {
                            new File(convertedSongPath).delete();
                        }
                        if (!TextUtils.isEmpty(convertedLrcPath)) {
                            new File(convertedLrcPath).delete();
                        }
                        // The cancelled entry leaves the queue without any listener callback, and
                        // the next queued song starts.
                        mConvertDatas.remove(convertingData);
                        startConvertTask(context);
                    }

                }.executeParallely();
            }
        }
    }
}
