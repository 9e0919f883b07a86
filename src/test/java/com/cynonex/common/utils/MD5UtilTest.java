/*
 * Hashes the text abc as a string, as a File and as a file path, expecting the same 32-digit
 * digest from each. It also checks empty input and a missing file.
 */
package com.cynonex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The MD5 the upload and full-song messages carry: 32 lower-case hex digits, same for bytes and file. */
public class MD5UtilTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hashesTextBytesAndFiles() throws Exception {
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, MD5Util.getMD5String("abc"));
        File file = tmp.newFile("a.lrc");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(abc, MD5Util.getFileMD5String(file));
        assertEquals(abc, MD5Util.getMD5WithFilePath(file.getPath()));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.getMD5String(new byte[0]));
        // A path to a file that does not exist yields null, not an exception.
        assertNull(MD5Util.getMD5WithFilePath(new File(tmp.getRoot(), "missing").getPath()));
    }
}
