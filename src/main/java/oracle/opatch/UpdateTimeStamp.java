package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Rebuilds an archive (a zip-format file: .jar, .zip, .war, .ear) with every entry stamped with a
 * given time, before it is copied.
 */
public class UpdateTimeStamp {

    private static final String[] ARCHIVE_SUFFIXES = {".jar", ".zip", ".war", ".ear"};

    public static boolean isArchive(String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < ARCHIVE_SUFFIXES.length; i++) {
            if (lower.endsWith(ARCHIVE_SUFFIXES[i])) {
                return true;
            }
        }
        return false;
    }

    /** Writes dst, a copy of the archive src whose entries all carry time (ms since the epoch). */
    public static void updateTime(String src, String dst, long time) {
        File dstFile = new File(dst);
        dstFile.getAbsoluteFile().getParentFile().mkdirs();
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(src));
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dstFile));
            try {
                byte[] b = new byte[8192];
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    ZipEntry copy = new ZipEntry(entry.getName());
                    copy.setTime(time);
                    out.putNextEntry(copy);
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.closeEntry();
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot update the time stamps of \"").append(src)
                    .append("\": ").append(e.getMessage()).toString(), e);
        }
        dstFile.setLastModified(time);
    }
}
