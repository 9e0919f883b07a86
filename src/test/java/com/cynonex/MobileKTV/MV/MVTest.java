/*
 * Drives the MV path end to end under Robolectric: an MV info request to the bound box, the record
 * stored through ResManager, the file fetched by MVDownloadManager or BaseHttpDownloadCore, and
 * the 我的MV and download-list pages that show, resume and delete downloads. The second and fourth
 * tests serve the MV from a com.sun HttpServer on a free loopback port and compare the file on
 * disk byte for byte. Each test after the first builds an MVData by hand with status 4 to stand
 * for a download that stopped. The box state sits in EvAppState, so unbind runs after every test
 * to clear the room bind code.
 */
package com.cynonex.MobileKTV.MV;

import static com.cynonex.MobileKTV.AppStarter.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.MV.Loaded.MVLoadedPage;
import com.cynonex.MobileKTV.MV.Loading.MVLoadingPage;
import com.cynonex.MobileKTV.Stb.MVInfoOperation;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpDownload.BaseHttpDownloadCore;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.Load.MVDownload.MVDownloadUtil;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.StandIns;

/** A sung song's MV: its info from the box (E436), the download over HTTP, the list of downloaded MVs, the download list. */
@RunWith(RobolectricTestRunner.class)
public class MVTest {
    /**
     * Runs after every test so the next test's startOnWifi and bind begin without the previous
     * room bind code.
     */
    @After
    public void unbind() {
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    /**
     * Follows one MV through its whole life: info fetched, row inserted, file downloaded, listed,
     * cut in half and resumed from the download list.
     */
    @Test
    public void downloadsASungSongsMvListsItAndResumesIt() throws Exception {
        HomeActivity home = startOnWifi();
        bind(home, StandIns.BIND_CODE_LOOPBACK);
        MVInfoOperation.MVInfoOperationParam param = new MVInfoOperation.MVInfoOperationParam();
        param.mvId = "mv113";                                    // the videoid of a sung record (E412)
        // A one-element array, because the observer lambda cannot assign a plain local; waitUntil
        // then polls it for non-null.
        MVInfoOperation.MVInfoOperationResult[] info = {null};
        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.setOwner(this);
        observer.onFinishListener = data -> info[0] = (MVInfoOperation.MVInfoOperationResult) data.result;
        MVInfoOperation.getInstance().start(param, observer);
        AppStarter.waitUntil(() -> info[0] != null);

        // what the sung list's MV button does with the reply
        info[0].data.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        // The local path is derived from remote path, company code and remote id, the same three
        // inputs the other tests pass, so each MV lands at a path the test can read back.
        info[0].data.localPath = MVDownloadUtil.getMVLocalPath(info[0].data.remotePath, info[0].data.companyCode, info[0].data.remoteId);
        info[0].data.time = System.currentTimeMillis();
        // insertMVInfo returns the row id as a long; the download manager and ResManager calls
        // below take it as an int.
        long id = ResManager.getInstance().insertMVInfo(info[0].data);
        MVDownloadManager.getInstance().download((int) id, null);
        File mv = new File(info[0].data.localPath);
        // Both conditions are needed: a non-empty file alone could mean the download is still
        // running, so the id must also have left the download list.
        AppStarter.waitUntil(() -> mv.length() > 0 && !MVDownloadManager.getInstance().getDownloadList().containsKey((int) id));

        MVLoadedPage page = open(home, MVLoadedPage.class, new EvPage.EvPageParam(0));
        waitText(root(page), "光辉岁月");
        assertTrue(mv.isFile());

        // an interrupted download: half the file is there (its first byte marked); the next download fetches the rest (Range)
        byte[] whole = Files.readAllBytes(mv.toPath());
        // For example, a 1000-byte file keeps bytes 0 to 499; the resume must then supply bytes
        // 500 to 999.
        byte[] half = Arrays.copyOf(whole, whole.length / 2);
        // Flipping the first byte's bits makes the kept half tell-able from a fresh copy: if the
        // resume refetched from byte 0, resumed[0] would match whole[0] again.
        half[0] ^= 0x55;
        Files.write(mv.toPath(), half);
        // Status 4 makes 我的MV count the row as downloading, which gives the 正在下载(1) entry tapped
        // below.
        ResManager.getInstance().updateMVData((int) id, 4);      // what a stopped download leaves (MVDownloadThread)
        // 我的MV shows it as downloading; 正在下载 opens the download list, and a tap on its row resumes it
        page = open(home, MVLoadedPage.class, new EvPage.EvPageParam(0));
        tapText(root(page), "正在下载(1)");
        MVLoadingPage loading = front(home, MVLoadingPage.class);
        tapText(root(loading), "光辉岁月");
        AppStarter.waitUntil(() -> mv.length() == whole.length && !MVDownloadManager.getInstance().getDownloadList().containsKey((int) id));
        byte[] resumed = Files.readAllBytes(mv.toPath());
        // The marked byte surviving shows the first half was kept, not overwritten.
        assertEquals(half[0], resumed[0]);
        // Only the tail is compared, from half.length to the end, since the head is the marked
        // copy checked above.
        assertArrayEquals(Arrays.copyOfRange(whole, half.length, whole.length), Arrays.copyOfRange(resumed, half.length, whole.length));
    }

    @Test
    public void resumesFromABoxThatSendsTheWholeMv() throws Exception {
        HomeActivity home = startOnWifi();
        // 48 * 1024 = 49152 bytes from a fixed seed; the file on disk starts with its first 24576.
        byte[] whole = new byte[48 * 1024];
        new Random(5).nextBytes(whole);
        // Port 0 lets the system pick a free port, read back through getAddress().getPort();
        // backlog 0 takes the system default.
        HttpServer box = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // a box whose HTTP takes no Range
        // The handler ignores any Range header and always answers 200 with all 49152 bytes.
        box.createContext("/", x -> {
            x.sendResponseHeaders(200, whole.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(whole);
            }
        });
        box.start();
        try {
            MVData mv = new MVData();                             // a download that stopped half-way (status 4)
            mv.remoteId = "mv115";
            mv.name = "后来";
            mv.remotePath = "http://127.0.0.1:" + box.getAddress().getPort() + "/mv/mv115.mp4";
            mv.companyCode = "10001";
            mv.localPath = MVDownloadUtil.getMVLocalPath(mv.remotePath, mv.companyCode, mv.remoteId);
            mv.time = System.currentTimeMillis();
            mv.status = 4;
            long id = ResManager.getInstance().insertMVInfo(mv);
            File file = new File(mv.localPath);
            // mkdirs creates the MV folder, since no download has yet written to this path.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Arrays.copyOf(whole, whole.length / 2));

            MVLoadingPage loading = open(home, MVLoadingPage.class, new EvPage.EvPageParam(0));
            tapText(root(loading), "后来");
            // Status 1 marks the download as finished, replacing the 4 set above.
            AppStarter.waitUntil(() -> ResManager.getInstance().getMVData((int) id).status == 1);
            // The file must equal the whole MV exactly: appending the full 200 body to the 24576
            // bytes kept would give 73728 bytes and fail here.
            assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            box.stop(0);
        }
    }

    @Test
    public void deletesADownloadFromTheDownloadList() {
        HomeActivity home = startOnWifi();
        MVData mv = new MVData();                                 // a download that stopped (status 4)
        mv.remoteId = "mv114";
        mv.name = "真的爱你";
        mv.remotePath = "/mv/mv114.mp4";
        mv.companyName = "星光KTV";
        mv.companyCode = "10001";
        mv.time = System.currentTimeMillis();
        mv.status = 4;
        long id = ResManager.getInstance().insertMVInfo(mv);

        MVLoadingPage loading = open(home, MVLoadingPage.class, new EvPage.EvPageParam(0));
        waitText(root(loading), "真的爱你");
        // Clicks the delete control of the first row, the only row this test inserts.
        find(root(loading), v -> v.getId() == R.id.right_deleteview).get(0).performClick();
        clickText("=确定");                                       // 是否删除该MV
        // The row is gone once getMVData returns null for its id.
        AppStarter.waitUntil(() -> ResManager.getInstance().getMVData((int) id) == null);
    }

    @Test
    public void downloadTellsItsListenerTheFileIsThere() throws Exception {
        // Only the app's start is needed here; the download is driven directly, with no box bound
        // and no row inserted.
        startOnWifi();
        byte[] whole = new byte[16 * 1024];
        new Random(9).nextBytes(whole);
        HttpServer box = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        box.createContext("/", x -> {
            x.sendResponseHeaders(200, whole.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(whole);
            }
        });
        box.start();
        try {
            BaseDownloadParam p = new BaseDownloadParam();
            p.url = "http://127.0.0.1:" + box.getAddress().getPort() + "/mv/mv116.mp4";
            p.localPath = MVDownloadUtil.getMVLocalPath(p.url, "10001", "mv116");
            new File(p.localPath).getParentFile().mkdirs();
            BaseLoadResult[] finished = {null};
            // The download runs on its own thread while the test thread waits on finished.
            new Thread(() -> new BaseHttpDownloadCore().download(p, r -> {
                // Only the Complete report is kept; any earlier report from the same listener is
                // ignored.
                if (r.status == LoadStatus.LoadStatus_Complete)
                    finished[0] = r;
            })).start();
            AppStarter.waitUntil(() -> finished[0] != null);
            // Reads the path the result reports rather than p.localPath, so the check also covers
            // where the core says it wrote.
            assertArrayEquals(whole, Files.readAllBytes(new File(finished[0].filePath).toPath()));
        } finally {
            box.stop(0);
        }
    }
}
