package oracle.opatch;

import java.io.File;

/**
 * File-system and process helpers: copy, back up, recursive copy and delete, empty file creation,
 * and running a command. Failures are RuntimeExceptions.
 */
public class SystemCall {

    /** Output and exit code of a command run by runtimeExec. */
    public static class ExecReturn {

        public String getNormalMessage() {
            throw new UnsupportedOperationException("TODO");
        }
    }

    public static void copyFile(File src, File dst) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void copyFile(File src, File dst, boolean updateTimeStamp) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void backupFile(File src, File dst) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void backupRecurse(File src, File dst, boolean debug) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void copyRecurse(File src, File dst, boolean debug) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void deleteRecurse(String oracleHome, String id, File dir, boolean debug) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void createNewFile(String path) {
        throw new UnsupportedOperationException("TODO");
    }

    public static ExecReturn runtimeExec(String cmd) {
        throw new UnsupportedOperationException("TODO");
    }

    public static ExecReturn runtimeExec(String[] cmd, String runDir) {
        throw new UnsupportedOperationException("TODO");
    }
}
