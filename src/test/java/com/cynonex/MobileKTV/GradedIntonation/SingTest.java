/*
 * Drives pitch-scored singing of song 101, both end to end and at the grading task itself.
 * Robolectric's AudioRecord shadow reads PCM from Voice, which makes sine tones for the notes in
 * the song's .erc file. Two tests open IntonationPage as a logged-in member and let Voice sing.
 * They then advance past the 30 s media length given to ShadowMediaPlayer so grading finishes, and
 * check the shown score, the uploaded record and the takes kept on the phone. The third test feeds
 * EvGradeTask 70 ms pieces directly and checks their order and a single report; quiet() unhooks
 * the voice after each test.
 */
package com.cynonex.MobileKTV.GradedIntonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.Record.RecordUploadPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.intonation.data.Config;
import com.cynonex.MobileKTV.intonation.data.EvGradeTask;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Singing with pitch scoring (song 101 from the DC stand-in, scored by the native stand-in): the
 * microphone is Robolectric's AudioRecord, fed with a voice that sings the song's notes.
 */
@RunWith(RobolectricTestRunner.class)
public class SingTest {
    /**
     * Read by every Voice constructor; the directory comes from the standin.dir system property,
     * else from a path relative to the working directory.
     */
    private static final File ERC = new File(System.getProperty("standin.dir", "stubs/server"), "data/intonation/101.erc");

    /** A voice singing the notes of a song file (one word a line: on off midi word), time-lapsed. */
    static class Voice implements ShadowAudioRecord.AudioRecordSource {
        /**
         * rate is samples per second, skipMs is how long the voice stays silent before song time
         * 0, and untilMs is the song time in ms at which reading stops.
         */
        final int rate, skipMs;
        final long untilMs;
        /**
         * Each entry is {on ms, off ms, midi note}, taken from one line of the song file.
         */
        final List<long[]> notes = new ArrayList<>();
        /**
         * Count of samples produced so far, which fixes the song time of the next read; the grade
         * test writes it directly to jump to a chosen time.
         */
        long samples;
        /**
         * Volatile because the recording thread sets them while the test thread polls them; done
         * never resets, so each take needs a new Voice.
         */
        volatile boolean started, done;

        Voice(int rate, int skipMs, long untilMs) throws Exception {
            this.rate = rate;
            this.skipMs = skipMs;
            this.untilMs = untilMs;
            // Keeps only lines with at least three whitespace-separated fields that don't begin
            // with '#'; the first three must parse as longs, or NumberFormatException ends the
            // constructor. The '#' check is made on the untrimmed line.
            for (String l : Files.readAllLines(ERC.toPath())) {
                String[] p = l.trim().split("\\s+");
                if (p.length >= 3 && !l.startsWith("#"))
                    notes.add(new long[] {Long.parseLong(p[0]), Long.parseLong(p[1]), Long.parseLong(p[2])});
            }
        }

        @Override
        public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
            started = true;
            // Song time of the first sample in this read, shifted back by the silent lead-in: at
            // rate 8000 with skipMs 700, after 8000 samples t is 1000 - 700 = 300 ms. While t is
            // negative no note starts that early, so the lead-in is silence.
            long t = samples * 1000 / rate - skipMs;
            // Past the end it returns 0 bytes and sleeps briefly, so a reading loop doesn't spin.
            if (t >= untilMs) {
                done = true;
                sleep(20);
                return 0;
            }
            long midi = 0;
            // One note is chosen per read, so a whole buffer holds a single pitch; where notes
            // overlap the last one listed wins, and a gap leaves midi 0.
            for (long[] n : notes)
                if (t >= n[0] && t < n[1])
                    midi = n[2];
            // Equal-tempered pitch from the MIDI number: 69 gives 440 Hz and 81 gives 880 Hz.
            double f = 440 * Math.pow(2, (midi - 69) / 12.0);
            // Writes 16-bit little-endian mono samples at amplitude 8000, low byte first; an odd
            // final byte is left untouched, and midi 0 writes zeros.
            for (int i = 0; i + 1 < len; i += 2, samples++) {
                short s = midi == 0 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * f * samples / rate));
                b[off + i] = (byte) s;
                b[off + i + 1] = (byte) (s >> 8);
            }
            // Sleeps a tenth of the sound's length: 1120 bytes at 8000 Hz are 560 samples, or 70
            // ms of sound, so it sleeps 560 * 100 / 8000 = 7 ms.
            sleep(len / 2 * 100 / rate); // a tenth of real time
            return len;
        }
    }

    static void sleep(long ms) {
        try {
            // The catch restores the interrupt flag instead of swallowing it.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @After
    public void quiet() {
        // Detaches the voice so a later test's AudioRecord doesn't read this one.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void singsSong101ShowsTheScoreAndUploadsTheTake() throws Exception {
        HomeActivity home = AppStarter.startAfresh();
        AppStarter.loginAs(home, AppStarter.tab(home), "13800000002", "654321");
        // Every media file reports 30000 ms, so the accompaniment runs 30 s of scheduler time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0)); // a take long enough to keep
        Config config = Config.getConfig(home);
        // Silent for getDelayStep() times 70 ms, then sings song time 0 up to 7000 ms.
        Voice voice = new Voice(config.getSampleRate(), config.getDelayStep() * 70, 7000);
        ShadowAudioRecord.setSource(voice);

        IntonationPage.IntonationPageParam p = new IntonationPage.IntonationPageParam(AppStarter.tab(home));
        p.songId = "101";
        p.songName = "晴天";
        p.singerId = "1";
        p.singerName = "周杰伦";
        home.requestCreate(IntonationPage.class, p);
        // downloads 101.erc and the two tracks (D504), then starts playing and recording
        AppStarter.waitUntil(() -> voice.started);
        // A real-time wait of up to 10 s; since Voice sleeps a tenth of what it sings, 7 s of song
        // costs about 0.7 s of sleeps plus the lead-in.
        long end = System.currentTimeMillis() + 10000;
        while (!voice.done && System.currentTimeMillis() < end)
            sleep(50);
        assertTrue("the first sentence was sung", voice.done);
        // Advances Robolectric's clock 31 s, past the 30 s length set above.
        AppStarter.idle(31000); // the accompaniment ends: grading completes, the result shows
        AppStarter.waitUntil(() -> home.findViewById(R.id.IntonationPageResultView_songScoreText) != null
                && home.findViewById(R.id.IntonationPageResultView_songScoreText).isShown());
        String text = ((TextView) home.findViewById(R.id.IntonationPageResultView_songScoreText)).getText().toString();
        // The text is the score followed by 分; any other text makes parseInt throw and fails the
        // test.
        assertTrue(text, Integer.parseInt(text.replace("分", "")) >= 60);

        // upload: saved, sent in chunks to D012's server, then named to the DC (D506)
        home.findViewById(R.id.IntonationPageResultView_uploadButton).performClick();
        AppStarter.waitUntil(() -> StandIns.dcTable("records").stream().anyMatch(r -> r.contains("\"songid\":\"101\"")));
    }

    @Test
    public void reSingingAfterAnUploadSavesTheNewTake() throws Exception {
        HomeActivity home = AppStarter.startAfresh();
        AppStarter.loginAs(home, AppStarter.tab(home), "13800000002", "654321");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Config config = Config.getConfig(home);
        IntonationPage.IntonationPageParam p = new IntonationPage.IntonationPageParam(AppStarter.tab(home));
        p.songId = "101";
        p.songName = "晴天";
        p.singerId = "1";
        p.singerName = "周杰伦";
        List<DataItem> takes = new ArrayList<>();
        for (int take = 1; take <= 2; take++) {
            // A new Voice for each take, since done never resets.
            Voice voice = new Voice(config.getSampleRate(), config.getDelayStep() * 70, 7000);
            ShadowAudioRecord.setSource(voice);
            if (take == 1) {
                home.requestCreate(IntonationPage.class, p);
            } else {
                // back from the upload page, the singer taps re-sing
                AppStarter.top(home).finish();
                // Waits for the singing page to be back on top before tapping re-sing on its
                // result view.
                AppStarter.waitUntil(() -> AppStarter.top(home) instanceof IntonationPage);
                home.findViewById(R.id.IntonationPageResultView_restartButton).performClick();
            }
            AppStarter.waitUntil(() -> voice.started);
            long end = System.currentTimeMillis() + 10000;
            while (!voice.done && System.currentTimeMillis() < end)
                sleep(50);
            AppStarter.idle(31000);
            AppStarter.waitUntil(() -> home.findViewById(R.id.IntonationPageResultView_uploadButton) != null
                    && home.findViewById(R.id.IntonationPageResultView_uploadButton).isShown());
            home.findViewById(R.id.IntonationPageResultView_uploadButton).performClick();
            AppStarter.waitUntil(() -> AppStarter.top(home) instanceof RecordUploadPage);
            if (take == 1) {
                // Snapshot of the kept takes after the first upload, taken before the second take
                // starts.
                ResManager.getInstance().getLiangefangRecordList(takes);
            }
        }
        // the new take is kept on the phone beside the first
        List<DataItem> after = new ArrayList<>();
        ResManager.getInstance().getLiangefangRecordList(after);
        assertEquals(takes.size() + 1, after.size());
    }

    @Test
    public void gradeTaskScoresPiecesInOrderAndCompletesOnce() throws Exception {
        // unit is 70 ms of 16-bit mono at 8000 Hz: 8000 * 70 / 1000 = 560 samples, times 2 = 1120
        // bytes.
        int rate = 8000, unit = rate * 70 / 1000 * 2;
        EvGradeTask task = new EvGradeTask(rate, unit);
        // Path for the task's second file; the test never reads it back.
        File eur = File.createTempFile("sing", ".eur");
        task.setFiles(ERC.getAbsolutePath(), eur.getAbsolutePath());
        List<Long> scored = new ArrayList<>();
        List<EvReport> reports = new ArrayList<>();
        task.setOnGradeListener(new EvGradeTask.OnGradeListener() {
            @Override
            public void onUpdateGrade(EvCurScore score) {
                // Records each scored piece's start time, to compare with the order they were sent
                // in.
                scored.add(score.timeOn);
            }

            @Override
            public void onGradeCompleted(EvReport report) {
                reports.add(report);
            }
        });
        task.start();
        // No lead-in and no end time, so done is never set.
        Voice voice = new Voice(rate, 0, Long.MAX_VALUE);
        List<Long> sent = new ArrayList<>();
        // Twenty pieces, starting at song times 3000, 3070 and so on up to 4330 ms.
        for (long t = 3000; t < 4400; t += 70) {
            // Jumps the voice to song time t: t = 3000 gives 24000 samples.
            voice.samples = t * rate / 1000;
            byte[] piece = new byte[unit];
            voice.readInByteArray(piece, 0, unit, true);
            task.addData(new EvGradeTask.GradeData(piece, unit, t, 70));
            sent.add(t);
        }
        AppStarter.waitUntil(() -> scored.size() >= sent.size());
        // Pieces must be scored in the order, and with the start times, they were added.
        assertEquals(sent, scored);
        task.stop();
        // A second stop must not report again: exactly one report is expected.
        task.stop();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).totalScore > 60);
    }
}
