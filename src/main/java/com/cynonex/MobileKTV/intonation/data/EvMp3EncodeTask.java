/*
 * Encodes PCM chunks into an MP3 file on a dedicated thread. Set the path, call start(), then push
 * chunks with addData(), which drops data whenever no thread is running. stop() queues an empty
 * sentinel and joins, so the encoder has been flushed and the file closed by the time it returns.
 * mThread is then cleared, so later addData calls are ignored until the next start().
 */
package com.cynonex.MobileKTV.intonation.data;

import com.cynonex.EvFramework.util.EvLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 编码线程：把录音 PCM（16 位小端）按顺序编码成 MP3 写入文件，编码交给 jump3r（LAME 的 Java 版）。
 */
public class EvMp3EncodeTask {
    private static final String TAG = EvMp3EncodeTask.class.getSimpleName();
    /**
     * Matched by identity, so a genuine empty chunk is not taken as the end.
     */
    private static final byte[] END = new byte[0];

    private final int mSampleRate;
    private final int mBitRate;
    private final int mQuality;
    private final int mChannels;
    private String mFilePath;
    private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>();
    private Thread mThread = null;

    public EvMp3EncodeTask(int sampleRate, int bitRate, int quality, int channels) {
        mSampleRate = sampleRate;
        mBitRate = bitRate;
        mQuality = quality;
        mChannels = channels;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void addData(byte[] data) {
        if (mThread != null) {
            mQueue.add(data);
        }
    }

    public void start() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encode();
            }
        }, TAG);
        mThread.start();
    }

    // 编码完剩余数据后返回
    public void stop() {
        if (mThread == null) {
            return;
        }
        mQueue.add(END);
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mThread = null;
    }

    private void encode() {
        // Signed and not big-endian, so the input is read as 16-bit little-endian PCM; one channel
        // selects mono mode, any other count auto mode.
        LameEncoder encoder = new LameEncoder(new AudioFormat(mSampleRate, 16, mChannels, true, false),
                mBitRate, mChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
                mQuality, false);
        // The output buffer is sized by the encoder for one encodeBuffer call, which is why input
        // is fed at most pcmMax bytes at a time.
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int pcmMax = encoder.getPCMBufferSize();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFilePath);
            while (true) {
                byte[] pcm = mQueue.take();
                if (pcm == END) {
                    break;
                }
                // If pcmMax were 4096, a 6174-byte chunk would go in as 4096 and then 2078 bytes.
                for (int pos = 0; pos < pcm.length; pos += pcmMax) {
                    int n = encoder.encodeBuffer(pcm, pos, Math.min(pcmMax, pcm.length - pos), mp3);
                    out.write(mp3, 0, n);
                }
            }
            // After the sentinel, encodeFinish flushes the frames the encoder still holds.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException e) {
            // A write error ends encoding; chunks still queued are left unread, but the thread
            // exits, so stop()'s join still returns.
            EvLog.e(TAG, "mp3 write error: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            encoder.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    EvLog.e(TAG, e.getMessage());
                }
            }
        }
    }
}
