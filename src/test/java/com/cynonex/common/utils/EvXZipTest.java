/*
 * Checks that EvXZip.UnZipFolder writes a zip's files and folders, including an explicit folder
 * entry, into a target folder that does not exist yet, and that EvFilePath.searchDir finds a file
 * name below any subfolder of a root.
 */
package com.cynonex.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An emoticon pack unpacked with its folders into a folder that does not exist yet, and a name found below such folders. */
public class EvXZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksFilesAndFolders() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"emojis\":[]}".getBytes(StandardCharsets.UTF_8));
            // The explicit folder entry has no data, and it comes before the file stored inside
            // that folder.
            out.putNextEntry(new ZipEntry("emojis/"));
            out.putNextEntry(new ZipEntry("emojis/smile.png"));
            out.write(new byte[] {1, 2, 3});
        }
        // Neither Temp nor 17 exists, so the unpacking must create the whole target path.
        File dir = new File(tmp.getRoot(), "Temp/17");

        EvXZip.UnZipFolder(zip.getPath(), dir.getPath());

        assertEquals("{\"emojis\":[]}", new String(Files.readAllBytes(new File(dir, "config.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(dir, "emojis/smile.png").length());
    }

    @Test
    public void findsTheFolderHoldingANameBelowAnyOfTheSubfolders() throws Exception {
        for (String name : new String[] {"a", "b", "c"}) {
            new File(tmp.getRoot(), name + "/emojis").mkdirs();
        }
        String[] listed = tmp.getRoot().list();
        // The order from File.list is not fixed, so the last name listed is used to keep the match
        // away from whichever folder comes first.
        File holder = new File(tmp.getRoot(), listed[listed.length - 1] + "/emojis"); // not below the first one listed
        new File(holder, "config.json").createNewFile();

        // The expected result is the holding folder's path with a trailing slash.
        assertEquals(holder.getPath() + "/", EvFilePath.searchDir(tmp.getRoot().getPath(), "config.json"));
    }
}
