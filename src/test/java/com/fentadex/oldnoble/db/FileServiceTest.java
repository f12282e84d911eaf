/*
 * Checks FileService's save and get round trip in the application's private storage. A shorter
 * save must fully replace a longer one, and repeated reads must not pile up open descriptors.
 * Reading a name that was never saved must throw FileNotFoundException.
 */
package com.fentadex.oldnoble.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileService saves text to a private file, replacing what was there, and reads it back, closing it. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {

    @Test
    public void savesReplacesAndReadsAPrivateFile() throws Exception {
        FileService files = new FileService(RuntimeEnvironment.getApplication());
        StringBuilder longText = new StringBuilder();
        // Three characters plus the index, 300 times, give well over a thousand characters, so a
        // read that stopped after one chunk would fail the comparison.
        for (int i = 0; i < 300; i++) {
            longText.append("养老金").append(i);
        }
        files.save("user.txt", longText.toString());
        assertEquals(longText.toString(), files.get("user.txt"));
        // The short text must replace the long one entirely; an append or a partial overwrite
        // would leave the old tail behind.
        files.save("user.txt", "张三");
        assertEquals("张三", files.get("user.txt"));
        // Counts this process's open descriptors by listing /proc/self/fd, which needs a
        // Linux-style proc file system.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            files.get("user.txt");
        }
        // A margin of 50 over 100 reads allows for unrelated descriptors but fails if most reads
        // leave their stream open.
        assertTrue("reads leave files open", new File("/proc/self/fd").list().length < open + 50);
        try {
            files.get("missing.txt");
            throw new AssertionError("a missing file was read");
        } catch (FileNotFoundException expected) {
            // nothing saved under that name
        }
    }
}
