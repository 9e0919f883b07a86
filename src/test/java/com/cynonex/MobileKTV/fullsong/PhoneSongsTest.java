/*
 * Checks the phone-song flow end to end: an MP3 is written to external storage with metadata
 * registered on Robolectric's retriever shadow, the app binds to a box through
 * StandIns.BIND_CODE_LOOPBACK, the local song page must list it, and each upload first converts
 * the song with LocalSongUtils.convertMediaData and then hands it to
 * FullSongPickSong.uploadMediaData. Results come back through listener callbacks, so each test
 * captures them in one-element arrays or lists and polls with AppStarter.waitUntil. One test
 * checks that SongTftpUploadManager.finish stops the pool threads an upload started, and another
 * checks that upload progress arrives on the main looper.
 */
package com.cynonex.MobileKTV.fullsong;

import static com.cynonex.MobileKTV.AppStarter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.LocalSong.LocalSongPage;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.Load.tftp.SongTFtpUpload.SongTftpUploadManager;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.StandIns;

/** Songs on the phone: the page lists the card's MP3s; one is uploaded to the box (MG02, FTP) and ordered (MG04). */
@RunWith(RobolectricTestRunner.class)
public class PhoneSongsTest {
    @After
    public void unbind() {
        // The room bind code lives in the EvAppState singleton, so it is cleared after each test
        // to make the next one start unbound.
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    /** A stereo MPEG-1 layer III file of silent frames, with the tags a phone's media scanner reads. */
    static File mp3(String title, String artist) throws Exception {
        // The name follows the "artist - title.mp3" pattern under Music, and mkdirs creates that
        // folder if the storage root lacks it.
        File f = new File(Environment.getExternalStorageDirectory(), "Music/" + artist + " - " + title + ".mp3");
        f.getParentFile().mkdirs();
        // By the MPEG audio rule of 144 × bitrate / sample rate, 144 × 128000 / 44100 gives 417
        // bytes per frame without padding, which matches the header bytes below.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;                               // 128 kbit/s, 44.1 kHz; byte 3 = 0: stereo
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Sixty identical frames make a 25020-byte file that is valid audio from its first
            // byte.
            for (int i = 0; i < 60; i++)
                out.write(frame);
        }
        String p = f.getAbsolutePath();
        // The shadow keys these values by absolute path, so a retriever opened on this file
        // reports them whatever the bytes hold, including the 200000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        return f;
    }

    @Test
    public void listsThePhonesSongsAndUploadsOneToTheBox() throws Exception {
        HomeActivity home = startOnWifi();
        mp3("我的歌", "手机歌手");
        bind(home, StandIns.BIND_CODE_LOOPBACK);
        LocalSongPage page = open(home, LocalSongPage.class, new LocalSongPage.LocalSongPageParam(0));
        waitText(root(page), "我的歌");                      // found on the card (FullSong.db LocalSong)

        // A lambda cannot assign a local, so the result goes in a one-element array. Only the
        // final statuses 1 and -1 are kept and every other status is stored as 0, so a progress
        // call keeps the wait going and the assert then requires success (1).
        int[] converted = {0};                                // vocal removal first (native MusicUtils)
        LocalSongUtils.convertMediaData(home, LocalSongUtils.getLocalSongs(home).get(0),
                (status, stage, percent) -> converted[0] = status == 1 || status == -1 ? status : 0);
        AppStarter.waitUntil(() -> converted[0] != 0);
        assertEquals(1, converted[0]);

        List<MediaData> songs = LocalSongUtils.getLocalSongs(home);
        // done[0] records that onPickSong fired at all, and done[1] keeps its ok flag for the
        // assert.
        boolean[] done = {false, false};
        FullSongPickSong.uploadMediaData(home, songs.get(0), new FullSongPickSong.UploadStatusListener() {
            public void onPickSong(FullSongPickSong.PickSongStatus status, boolean ok, String err) {
                done[0] = true;
                done[1] = ok;
            }

            public void onUploadStatus(com.cynonex.common.Load.Core.LoadStatus status, int percent) {
            }
        });
        AppStarter.waitUntil(() -> done[0]);
        assertTrue(done[1]);
        List<String> queue = StandIns.boxQueue();
        // If the queue is empty, the ordered song may already be playing, so the box's "current"
        // entry is checked instead of the queue's tail.
        String last = queue.isEmpty() ? StandIns.boxState().get("current") : queue.get(queue.size() - 1);
        assertTrue(last, last.startsWith("L"));              // the phone's song, ordered by MG04
    }

    @Test
    public void finishingTheSongUploadManagerEndsItsUploadThreads() throws Exception {
        // A snapshot of the live threads taken before the upload lets the threads the upload
        // starts be picked out by difference.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SongTftpUploadManager.getInstance().upload(1, result -> {
        });
        List<Thread> workers = new ArrayList<>();             // the upload thread's pool, started by the upload
        // Each poll adds any new thread named with the default executor prefix "pool-", skipping
        // ones already collected, and the wait ends once at least one worker is seen.
        AppStarter.waitUntil(() -> {
            Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> !before.contains(t) && t.getName().startsWith("pool-") && !workers.contains(t))
                    .forEach(workers::add);
            return !workers.isEmpty();
        });
        SongTftpUploadManager.finish();                       // the next getInstance builds a manager of its own
        // Each join is capped at five seconds so a worker that never stops fails the assert below
        // instead of hanging the test.
        for (Thread t : workers)
            t.join(5000);
        assertTrue(workers.toString(), workers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void uploadProgressReachesTheListenerOnTheMainThread() throws Exception {
        HomeActivity home = startOnWifi();
        // The file is opened in append mode, so these bytes go after the silent frames and the
        // file's content differs from that of a bare mp3() file.
        try (FileOutputStream out = new FileOutputStream(mp3("进度歌", "手机歌手"), true)) {
            out.write("a song of its own".getBytes("UTF-8"));   // not on the box yet, so it goes up
        }
        bind(home, StandIns.BIND_CODE_LOOPBACK);
        LocalSongPage page = open(home, LocalSongPage.class, new LocalSongPage.LocalSongPageParam(0));
        tapText(root(page), "同步");                          // the card is searched again
        waitText(root(page), "进度歌");
        int[] converted = {0};
        // The song is picked by name rather than by list position; get() throws if the rescan did
        // not find it.
        LocalSongUtils.convertMediaData(home, LocalSongUtils.getLocalSongs(home).stream()
                .filter(m -> m.songName.equals("进度歌")).findFirst().get(),
                (status, stage, percent) -> converted[0] = status == 1 || status == -1 ? status : 0);
        AppStarter.waitUntil(() -> converted[0] != 0);
        assertEquals(1, converted[0]);

        boolean[] done = {false};
        // percents records every progress value, and offMain records a description of each
        // callback that ran off the main looper.
        List<String> offMain = new ArrayList<>();
        List<Integer> percents = new ArrayList<>();
        FullSongPickSong.uploadMediaData(home, LocalSongUtils.getLocalSongs(home).stream()
                .filter(m -> m.songName.equals("进度歌")).findFirst().get(), new FullSongPickSong.UploadStatusListener() {
            public void onPickSong(FullSongPickSong.PickSongStatus status, boolean ok, String err) {
                done[0] = true;
            }

            public void onUploadStatus(com.cynonex.common.Load.Core.LoadStatus status, int percent) {
                percents.add(percent);
                // On a plain worker thread myLooper() returns null, which also differs from the
                // main looper, so such callbacks are counted too.
                if (Looper.myLooper() != Looper.getMainLooper())
                    offMain.add(status + " " + percent + " on " + Thread.currentThread().getName());
            }
        });
        AppStarter.waitUntil(() -> done[0]);
        // The list is passed as the message so a failure shows which percentages did arrive.
        assertTrue(percents.toString(), percents.contains(100));  // the file went up
        assertTrue(offMain.toString(), offMain.isEmpty());   // the page's views are touched only on the main thread
    }
}
