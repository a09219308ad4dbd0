package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The home's lock owner file, <home>/.patch_storage/patch_locked, written when a session loads
 * the inventory (who holds the home: patch, session, user, time) and deleted at its end. A file
 * left by an earlier run is overwritten.
 */
public class Locker {

    private static final String LOCK_FILE = "patch_locked";

    private static File getLockFile(String oracleHome) {
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHome), LOCK_FILE);
    }

    public static void writeOwnerInfo(String oracleHome, String patchID, String sessionName)
            throws IOException {
        File f = getLockFile(oracleHome);
        // The result of mkdirs is ignored. If the folder still does not exist, the FileWriter
        // below fails with an IOException that reaches the caller.
        f.getParentFile().mkdirs();
        StringBuffer info = new StringBuffer();
        info.append("patch=").append(patchID).append("\n");
        info.append("session=").append(sessionName).append("\n");
        info.append("user=").append(System.getProperty("user.name")).append("\n");
        info.append("time=").append(new Date()).append("\n");
        OLogger.debug(new StringBuffer("Locker::writeOwnerInfo() ").append(f));
        // The FileWriter opens without append, so it truncates any file left by an earlier run and
        // leaves only this session's four lines.
        FileWriter w = new FileWriter(f);
        try {
            w.write(info.toString());
        } finally {
            w.close();
        }
    }

    public static void release(String oracleHome) {
        File f = getLockFile(oracleHome);
        OLogger.debug(new StringBuffer("Locker::release() ").append(f));
        // The result of delete is ignored, so releasing a home that has no lock file does nothing.
        f.delete();
    }
}
