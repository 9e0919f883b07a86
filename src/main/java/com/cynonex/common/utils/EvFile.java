/*
 * File helpers for renaming, recursive deletion on a background task, directory listing, a
 * cancellable buffered copy, a check for installed packages and a test for non-empty files. All
 * helpers but copyTo are static; copyTo belongs to an instance because it reads that instance's
 * cancel flag between chunks, and another thread can set the flag through setCancel.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.os.AsyncTaskCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EvFile {
    private static String TAG = "EvFile";
    /**
     * Shared between the copying thread and the caller of setCancel; both accessors synchronize on
     * this instance.
     */
    private boolean mCancel = false;

    public synchronized boolean isCancel() {
        return mCancel;
    }

    public synchronized void setCancel(boolean bCancel) {
        mCancel = bCancel;
    }

    /**
     * Returns the result of File.renameTo, where false means nothing was moved.
     */
    public static boolean rename(String oldFileName, String newFileName) {
        EvLog.v(TAG, "rename:" + oldFileName + "==>" + newFileName);
        File oldFile = new File(oldFileName);
        File newFile = new File(newFileName);
        return oldFile.renameTo(newFile);
    }

    public static void delete(String path) {
        delete(path, null);
    }

    /**
     * Returns at once and deletes on a parallel background task, with the listener called after
     * that task finishes. A null or empty path returns before any task starts, so its listener is
     * never called.
     */
    public static void delete(String path, IOnDeleteListener listener) {
        if (path == null || path.length() <= 0) {
            return;
        }
        final File file = new File(path);

        AsyncTaskCompat<Object, Object, Object> task = new AsyncTaskCompat<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                EvFile.delete(file);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onDelete();
                }
                super.onPostExecute(result);
            }

        };
        task.executeParallely();
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. Each delete result is ignored, so files that cannot be removed stay
     * without notice.
     */
    private static void delete(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i]);
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * File.list returns null when the path is not a readable directory, and callers check for
     * that.
     */
    public static String[] getFileList(String path) {
        File file = new File(path);
        return file.list();
    }

    /**
     * Returns true only when the source exists, no IOException occurs and no cancel was requested;
     * any existing destination is deleted first, and a cancelled copy leaves a partial destination
     * file.
     */
    public boolean copyTo(String sPath, String dPath) {

        boolean bRet = false;
        if (EvStringUtil.isEmpty(sPath) || EvStringUtil.isEmpty(dPath)) {
            EvLog.w(TAG, "spath or dpath is empty, please check");
            return bRet;
        }

        try {
            final File file = new File(dPath);
            final File sFile = new File(sPath);
            if (sFile.exists()) {
                if (file.exists()) {
                    EvLog.w(TAG, "file=" + dPath + " is exist,and delete it");
                    file.delete();
                }

                EvLog.w(TAG, "starting..." + sPath + " copy To " + dPath);
                BufferedOutputStream bOutputStream = new BufferedOutputStream(
                        new FileOutputStream(dPath));
                InputStream inputStream = new FileInputStream(sPath);
                BufferedInputStream bInputStream = new BufferedInputStream(
                        inputStream);

                long bufferCount = 0;
                // The loop stops once as many bytes as available() reported at open have been
                // copied, when read returns no data, or when cancel is seen, which is checked
                // before each 1024-byte chunk.
                long fileSize = bInputStream.available();
                EvLog.w(TAG, "fileSize = " + fileSize);
                while (true) {
                    if (isCancel()) {
                        break;
                    }
                    if (bufferCount >= fileSize) {
                        break;
                    }
                    byte[] buffer = new byte[1024];

                    int count = bInputStream.read(buffer);
                    if (count <= 0) {
                        break;
                    } else {
                        bufferCount += count;
                        bOutputStream.write(buffer, 0, count);
                    }

                }
                EvLog.w(TAG, "finish..." + sPath + " copy To " + dPath);
                bInputStream.close();
                bOutputStream.close();
                // Reading the flag again after the loop makes a cancel set during the final chunk
                // still return false.
                bRet = !isCancel();

            } else {
                EvLog.w(TAG, "src file=" + sPath + " is not exist");
            }
        } catch (IOException e) {
            EvLog.w(TAG, e.getMessage());
            bRet = false;
        }
        return bRet;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves packageInfo null and the result false.
     */
    public static boolean isAppExist(Context context, String packetName) {
        boolean isExist = false;
        if (context == null || packetName == null) {
            return isExist;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packetName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        if (packageInfo == null) {
            EvLog.i(TAG, packetName + "is not installed");
        } else {
            EvLog.i(TAG, packetName + "is installed");
            isExist = true;
        }
        return isExist;
    }

    /**
     * 判断给定的文件路径是否在系统中存在且不为空文件
     *
     * @param filePath 需要判断的文件绝对路径
     * @return true：存在且非空，false:不存在或为空
     */
    public static boolean isFileExistAndNotNull(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        File file = new File(filePath);
        // Zero-length files count as missing, so isNeedToLoadIconImage asks for an empty icon file
        // to be loaded again.
        return (file != null && file.exists() && file.length() > 0);
    }

    public interface IOnDeleteListener {
        public void onDelete();
    }
}
