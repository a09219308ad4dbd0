package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File-system and process helpers: copy, back up, recursive copy and delete, empty file creation,
 * and running a command. A copy creates the destination's parent folders, replaces an existing
 * destination and keeps the source's permissions and time stamp (unless asked to update it).
 * Failures are RuntimeExceptions.
 */
public class SystemCall {

    /** Output, error output and exit code of a command run by runtimeExec. */
    public static class ExecReturn {
        private int returnCode;
        private String normalMessage;
        private String errorMessage;

        ExecReturn(int returnCode, String normalMessage, String errorMessage) {
            this.returnCode = returnCode;
            this.normalMessage = normalMessage;
            this.errorMessage = errorMessage;
        }

        /** The exit code of the command. */
        public int getReturnCode() {
            return returnCode;
        }

        /** What the command wrote on its standard output. */
        public String getNormalMessage() {
            return normalMessage;
        }

        /** What the command wrote on its standard error. */
        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /** Copies src to dst, keeping src's time stamp. */
    public static void copyFile(File src, File dst) {
        copyFile(src, dst, false);
    }

    /** Copies src to dst; with updateTimeStamp the copy gets the current time, else src's. */
    public static void copyFile(File src, File dst, boolean updateTimeStamp) {
        File parent = dst.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new RuntimeException(new StringBuffer("Cannot create directory \"").append(parent)
                    .append("\"").toString());
        }
        try {
            if (updateTimeStamp) {
                Files.copy(src.toPath(), dst.toPath(), new StandardCopyOption[]{StandardCopyOption.REPLACE_EXISTING});
                dst.setExecutable(src.canExecute(), false);
            } else {
                Files.copy(src.toPath(), dst.toPath(), new StandardCopyOption[]{
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES});
            }
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot copy \"").append(src).append("\" to \"")
                    .append(dst).append("\": ").append(e.toString()).toString(), e);
        }
    }

    /** Copies src to dst as it is (time stamp and permissions kept). */
    public static void backupFile(File src, File dst) {
        copyFile(src, dst, false);
    }

    /** Copies what the folder src holds into the folder dst (src itself when it is a file). */
    public static void backupRecurse(File src, File dst, boolean debug) {
        copyRecurse(src, dst, debug);
    }

    /** Copies what the folder src holds into the folder dst (src itself when it is a file). */
    public static void copyRecurse(File src, File dst, boolean debug) {
        if (!src.isDirectory()) {
            if (debug) {
                OLogger.debug(new StringBuffer("SystemCall: copy \"").append(src).append("\" to \"")
                        .append(dst).append("\""));
            }
            copyFile(src, dst, false);
            return;
        }
        if (!dst.isDirectory() && !dst.mkdirs()) {
            throw new RuntimeException(new StringBuffer("Cannot create directory \"").append(dst)
                    .append("\"").toString());
        }
        String[] names = src.list();
        if (names == null) {
            throw new RuntimeException(new StringBuffer("Cannot list directory \"").append(src)
                    .append("\"").toString());
        }
        for (int i = 0; i < names.length; i++) {
            copyRecurse(new File(src, names[i]), new File(dst, names[i]), debug);
        }
    }

    /**
     * Deletes dir and everything under it (a symbolic link is removed, not followed). oracleHome
     * and id only name the work in the messages.
     */
    public static void deleteRecurse(String oracleHome, String id, File dir, boolean debug) {
        if (debug) {
            OLogger.debug(new StringBuffer("SystemCall: delete \"").append(dir).append("\" (")
                    .append(id).append(" in ").append(oracleHome).append(")"));
        }
        delete(dir);
    }

    private static void delete(File f) {
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] children = f.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                delete(children[i]);
            }
        }
        if (!f.delete() && (f.exists() || Files.isSymbolicLink(f.toPath()))) {
            throw new RuntimeException(new StringBuffer("Cannot delete \"").append(f).append("\"").toString());
        }
    }

    /** Creates an empty file (and its parent folders); an existing file is left as it is. */
    public static void createNewFile(String path) {
        File f = new File(path);
        File parent = f.getAbsoluteFile().getParentFile();
        try {
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            f.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot create file \"").append(path)
                    .append("\": ").append(e.getMessage()).toString(), e);
        }
    }

    /** Runs a command line (split on blanks) in the current folder. */
    public static ExecReturn runtimeExec(String cmd) {
        return runtimeExec(new String[]{cmd}, null);
    }

    /**
     * Runs a command in runDir (the current folder when null) and waits for it. A single-element
     * cmd is a command line split on blanks; several elements are the program and its arguments.
     */
    public static ExecReturn runtimeExec(String[] cmd, String runDir) {
        StringBuffer buff = new StringBuffer("SystemCall::runtimeExec() ");
        for (int i = 0; i < cmd.length; i++) {
            buff.append("\"").append(cmd[i]).append("\" ");
        }
        buff.append("in ").append(runDir);
        OLogger.debug(buff);
        File dir = (runDir == null) ? null : new File(runDir);
        try {
            Process p;
            if (cmd.length == 1) {
                p = Runtime.getRuntime().exec(cmd[0], null, dir);
            } else {
                p = Runtime.getRuntime().exec(cmd, null, dir);
            }
            p.getOutputStream().close();
            StreamReader err = new StreamReader(p.getErrorStream());
            err.start();
            String out = read(p.getInputStream());
            int rc = p.waitFor();
            err.join();
            return new ExecReturn(rc, out, err.text);
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot run \"").append(cmd[0]).append("\": ")
                    .append(e.getMessage()).toString(), e);
        } catch (InterruptedException e) {
            throw new RuntimeException(new StringBuffer("Interrupted while running \"").append(cmd[0])
                    .append("\"").toString(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        String text = new String(PatchAction.readAll(in));
        in.close();
        return text;
    }

    /** Reads a stream to its end on its own thread (a command's error output). */
    private static class StreamReader extends Thread {
        private InputStream in;
        private String text = "";

        StreamReader(InputStream in) {
            this.in = in;
        }

        public void run() {
            try {
                text = read(in);
            } catch (IOException e) {
                text = e.getMessage();
            }
        }
    }
}
