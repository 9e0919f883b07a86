/*
 * Extracts the entries of a zip file under a target folder, one entry at a time, through a single
 * shared 8 KB buffer. An IOException is logged rather than thrown, and files already written
 * before the failure stay on disk.
 */
package com.cynonex.common.utils;

import com.cynonex.EvFramework.util.EvLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压
 */
public class EvXZip {
    private static final String TAG = "EvXZip";

    /**
     * Unpacks the zip file into outPath (made if missing), keeping the folders of the archive.
     */
    public static void UnZipFolder(String zipFileString, String outPath) {
        File outDir = new File(outPath);
        byte[] buffer = new byte[8192];
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFileString));
            // The trailing separator makes the prefix test match whole folder names: with target
            // /data/out, the path /data/outside/x does not count as inside.
            String outCanon = outDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                // An entry whose name resolves outside the target, such as ../x, is skipped with a
                // warning and not written.
                if (!file.getCanonicalPath().startsWith(outCanon)) {
                    EvLog.w(TAG, "skip entry outside target: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates any missing parent folders, the target itself included, because an
                // archive need not list its folders as entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // Reads from a ZipInputStream stop at the end of the current entry, so each
                    // file gets only its own bytes.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            EvLog.w(TAG, "unzip fail: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
