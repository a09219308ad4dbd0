/*
 * Tests that SystemCall.copyRecurse copies a nested tree and keeps modification times, and that
 * deleteRecurse removes a tree containing a symbolic link without touching the link's target.
 */
package oracle.opatch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SystemCallTest {

    @Test
    public void copyRecurseCopiesTheTreeAndDeleteRecurseRemovesIt() throws Exception {
        File tmp = Files.createTempDirectory("syscall").toFile();
        File src = new File(tmp, "src");
        new File(src, "a/b").mkdirs();
        Files.write(new File(src, "top.txt").toPath(), "top".getBytes());
        Files.write(new File(src, "a/b/deep.txt").toPath(), "deep".getBytes());
        // A fixed timestamp, checked on the copy to show that copyRecurse keeps modification
        // times.
        new File(src, "top.txt").setLastModified(1000000000000L);
        File outside = new File(tmp, "outside.txt");
        Files.write(outside.toPath(), "keep".getBytes());
        // The link inside src points at a file outside it, so deleting src shows whether
        // deleteRecurse follows links.
        Files.createSymbolicLink(new File(src, "link").toPath(), outside.toPath());

        File dst = new File(tmp, "dst");
        SystemCall.copyRecurse(src, dst, false);
        assertEquals("deep", new String(Files.readAllBytes(new File(dst, "a/b/deep.txt").toPath())));
        assertEquals(1000000000000L, new File(dst, "top.txt").lastModified());

        // the link is removed, not followed
        SystemCall.deleteRecurse(tmp.getPath(), "1", src, false);
        assertFalse(src.exists());
        // outside.txt must still exist after src is deleted, so only the link itself was removed.
        assertTrue(outside.exists());
        // Deleting tmp itself removes what is left, outside.txt and dst included.
        SystemCall.deleteRecurse(tmp.getPath(), "1", tmp, false);
        assertFalse(tmp.exists());
    }
}
