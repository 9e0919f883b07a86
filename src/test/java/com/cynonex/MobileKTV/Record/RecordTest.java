/*
 * Tests of recordings in the cloud. The first test logs in and goes through the list, play,
 * comment and feedback pages, checking the rows each action writes to the tables in StandIns. The
 * upload tests first post chunk 0 through UploadUtil.HttpPostRequest, with isFirst set and chunks
 * at 3, and then run BaseHttpUploadCore in a FutureTask on its own thread. Meanwhile the test
 * thread polls with waitUntil, and get then returns the file id, which must appear in the uploads
 * table with the full size.
 */
package com.cynonex.MobileKTV.Record;

import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.SingScreen;
import com.cynonex.MobileKTV.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.Load.Core.Upload.UploadUtil;
import com.cynonex.common.Load.HttpUpload.BaseHttpUploadCore;
import com.cynonex.common.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;

/**
 * Recordings in the cloud: the list (D508), playing one (D348), commenting (D342) and feedback (D346);
 * a recording's chunked upload to D012's server resuming where the server says.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Test
    public void listPlayCommentAndFeedBack() {
        HomeActivity home = AppStarter.startAfresh();
        // Robolectric's MediaInfo takes a duration and a preparation delay: every data source
        // plays for 60000 ms and is ready at once, so the play page can start playback.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppStarter.loginAs(home, AppStarter.tab(home), "13800000002", "654321");

        AppStarter.open(home, RecordListPage.class, new RecordListPage.RecordListPageParam(AppStarter.tab(home)));
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "十年");
        // The wait needs both the play page at the top and its customer_name showing 小红, so the
        // record's details have loaded before anything is checked.
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof RecordPlayPage
                && "小红".equals(((TextView) AppStarter.top(home).onGetMainView().findViewById(R.id.customer_name)).getText().toString()));
        RecordPlayPage play = (RecordPlayPage) AppStarter.top(home);
        AppStarter.waitUntil(() -> play.onGetMainView().findViewById(R.id.pause_btn).isShown());
        // a scored record's type (D348 recordtype) shows its score
        assertEquals("93分", ((TextView) play.onGetMainView().findViewById(R.id.score)).getText().toString());

        play.onGetMainView().findViewById(R.id.comment_layout).performClick();
        // The wait covers the reply field as well as the page, since the text is typed into that
        // field next.
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof RecordCommentPage && SingScreen.field(home, "写回复") != null);
        SingScreen.field(home, "写回复").setText("唱得真好");
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "发送");
        AppStarter.waitUntil(() -> StandIns.dcTable("comments").stream().anyMatch(c -> c.contains("唱得真好")));

        AppStarter.top(home).finish();
        AppStarter.waitUntil(() -> AppStarter.top(home) == play);
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "反馈");
        AppStarter.waitUntil(() -> AppStarter.top(home) instanceof RecordFeedbackPage);
        AppStarter.idle(500);
        ((EditText) AppStarter.top(home).onGetMainView().findViewById(R.id.custom_input_view)).setText("音质不好");
        AppStarter.tapText(AppStarter.top(home).onGetMainView(), "提交");
        // The row must hold both 7001 and the typed text for the wait to end.
        AppStarter.waitUntil(() -> StandIns.dcTable("feedback").stream().anyMatch(f -> f.contains("7001") && f.contains("音质不好")));
    }

    @Test
    public void uploadResumesAtTheChunkTheServerNames() throws Exception {
        AppStarter.startAfresh();
        File rec = File.createTempFile("rec", ".mp3");
        // With 204800-byte chunks: 204800 + 204800 + 90400 = 500000, so three chunks, the last one
        // short.
        byte[] data = new byte[500000]; // three chunks of 200 KiB
        // A fixed seed fills the file with the same bytes on every run.
        new Random(7).nextBytes(data);
        Files.write(rec.toPath(), data);
        FutureTask<String> upload = new FutureTask<>(() -> {
            // an earlier attempt of this phone sent chunk 0 and broke off
            UploadUtil.HttpUloadRequestParam first = new UploadUtil.HttpUloadRequestParam();
            first.serverAddr = UploadUtil.getServerAddr();
            first.data = Arrays.copyOf(data, 204800);
            first.arg = "mp3";
            first.isFirst = true;
            first.chunks = 3;
            // The digest covers the whole file even though only chunk 0 is posted here.
            first.fileMD5 = MD5Util.getMD5WithFilePath(rec.getPath());
            UploadUtil.HttpPostRequest(first);
            BaseUploadParam p = new BaseUploadParam();
            p.filePath = rec.getPath();
            // Only filePath is set on the param; upload returns the file id that the assertion
            // then looks up.
            return new BaseHttpUploadCore().upload(p);
        });
        new Thread(upload).start();
        // Until the task completes, get would block; once it is done, get returns the id or
        // rethrows what the task threw, wrapped in an ExecutionException.
        AppStarter.waitUntil(upload::isDone);
        String id = upload.get();
        // the server checks the whole file's md5 at the last chunk: chunk 0 of the first attempt, 1 and 2 of this one
        assertTrue(StandIns.dcTable("uploads").stream().anyMatch(u -> u.contains("\"" + id + "\"") && u.contains("\"size\":500000")));
    }

    @Test
    public void uploadSyncResumesAtTheChunkTheServerNames() throws Exception {
        AppStarter.startAfresh();
        byte[] data = new byte[500000]; // three chunks of 200 KiB
        new Random(13).nextBytes(data);
        FutureTask<String> upload = new FutureTask<>(() -> {
            // an earlier attempt of this phone sent chunk 0 and broke off
            UploadUtil.HttpUloadRequestParam first = new UploadUtil.HttpUloadRequestParam();
            first.serverAddr = UploadUtil.getServerAddr();
            first.data = Arrays.copyOf(data, 204800);
            first.arg = "mp3";
            first.isFirst = true;
            first.chunks = 3;
            // With no file here, the digest is taken over the bytes in memory.
            first.fileMD5 = MD5Util.getMD5String(data);
            UploadUtil.HttpPostRequest(first);
            return new BaseHttpUploadCore().uploadSync(data, "mp3");
        });
        new Thread(upload).start();
        AppStarter.waitUntil(upload::isDone);
        String id = upload.get();
        assertTrue(StandIns.dcTable("uploads").stream().anyMatch(u -> u.contains("\"" + id + "\"") && u.contains("\"size\":500000")));

        // the same from a file
        File rec = File.createTempFile("rec", ".mp3");
        // The same array is refilled with another seed and written to a file, so the second upload
        // sends content that differs from the first.
        new Random(17).nextBytes(data);
        Files.write(rec.toPath(), data);
        FutureTask<String> fileUpload = new FutureTask<>(() -> {
            UploadUtil.HttpUloadRequestParam first = new UploadUtil.HttpUloadRequestParam();
            first.serverAddr = UploadUtil.getServerAddr();
            // Chunk 0 is copied from the refilled array, which now matches the file on disk.
            first.data = Arrays.copyOf(data, 204800);
            first.arg = "mp3";
            first.isFirst = true;
            first.chunks = 3;
            first.fileMD5 = MD5Util.getMD5WithFilePath(rec.getPath());
            UploadUtil.HttpPostRequest(first);
            return new BaseHttpUploadCore().uploadSync(rec.getPath());
        });
        new Thread(fileUpload).start();
        AppStarter.waitUntil(fileUpload::isDone);
        String fileId = fileUpload.get();
        assertTrue(StandIns.dcTable("uploads").stream().anyMatch(u -> u.contains("\"" + fileId + "\"") && u.contains("\"size\":500000")));
    }

    @Test
    public void uploadTellsItsListenerTheFileId() throws Exception {
        AppStarter.startAfresh();
        File rec = File.createTempFile("rec", ".mp3");
        // 204800 + 95200 = 300000, so one full chunk and one short one.
        byte[] data = new byte[300000]; // two chunks
        new Random(11).nextBytes(data);
        Files.write(rec.toPath(), data);
        BaseUploadParam p = new BaseUploadParam();
        p.filePath = rec.getPath();
        BaseLoadResult[] finished = {null};
        // The listener keeps only the result whose status is LoadStatus_Complete, ignoring any
        // other status it is called with.
        FutureTask<String> upload = new FutureTask<>(() -> new BaseHttpUploadCore().upload(p, r -> {
            if (r.status == LoadStatus.LoadStatus_Complete)
                finished[0] = r;
        }));
        new Thread(upload).start();
        AppStarter.waitUntil(() -> finished[0] != null);
        // The wait was on the listener; get then blocks until the task returns, and the id it
        // returns must equal the Complete result's msg.
        assertEquals(upload.get(), finished[0].msg);
    }
}
