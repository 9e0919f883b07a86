/*
 * Runs MusicUtils.volCancel on a fixed MP3 in external storage when the button is tapped, writing
 * the result beside it. A background task does the work while a progress dialog shows the stage
 * and progress numbers the listener reports. The click stores both the task and the dialog in
 * fields, so cancelling the dialog or destroying the activity can stop the task and close the
 * dialog.
 */
package com.cynonex.MobileKTV.fullsong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.intonation.utils.MusicUtils;
import com.cynonex.MobileKTV.intonation.utils.VolCancelProgressListener;
import com.cynonex.common.os.AsyncTaskCompat;

import java.io.File;

public class FullSongTestTimeActivity extends Activity {

    /**
     * Each click replaces this, so dialog cancel and onDestroy only reach the latest task.
     */
    private AsyncTaskCompat<Object, Object, Object> mTask;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_song_test_time);

        findViewById(R.id.val_cancel_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A final local lets the progress callbacks and onPostExecute keep using this
                // dialog even after the field is replaced.
                final ProgressDialog progressDialog = new ProgressDialog(FullSongTestTimeActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在转换...");
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, such as with the back key, asks the task to stop
                        // with interruption.
                        if (mTask != null) {
                            mTask.cancel(true);
                        }
                    }
                });
                progressDialog.show();
                mProgressDialog = progressDialog;

                mTask = new AsyncTaskCompat<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        String inputFile = new File(Environment.getExternalStorageDirectory(),
                                "tuodiao.mp3").getAbsolutePath();
                        // The suffix is appended to the full name, so x.mp3 yields
                        // x.mp3.vol_cancel.mp3.
                        String outputFile = inputFile + ".vol_cancel.mp3";
                        MusicUtils.volCancel(inputFile, outputFile, new VolCancelProgressListener() {
                            @Override
                            public void onVolCancelProgress(final int stage, final int progress) {
                                // This listener runs inside doInBackground, so dialog updates are
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setMessage("s = " + stage + ", p = " + progress);
                                    }
                                });
                            }
                        });
                        // No result is passed on, because onPostExecute only closes the dialog.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        progressDialog.dismiss();
                    }
                }.executeParallely();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        // A dialog still showing is dismissed before the activity goes, so its window is not left
        // attached.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }
}
