package oracle.opatch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Base class of every action of a patch component (copy, jar, archive, make, scripts):
 * owning component, line in actions.xml, raw entry text, and the apply/rollback status flags.
 */
public abstract class PatchAction {

    protected PatchComponent owningComponent;
    protected int lineNumber;
    protected String rawActionEntry;

    /**
     * Both flags start true and can only be cleared; no method sets them back.
     */
    private boolean appliedOK = true;
    private boolean rollbackOK = true;

    protected PatchAction(PatchComponent pc, int lineNumber) {
        this.owningComponent = pc;
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getRawActionEntry() {
        return rawActionEntry;
    }

    /**
     * Sets the text of the action's element in actions.xml, shown in messages.
     */
    public void setRawActionEntry(String rawActionEntry) {
        this.rawActionEntry = rawActionEntry;
    }

    /**
     * "name, version" of the owning component, "" when the action has none.
     */
    public String getOwningComponentDesc() {
        if (owningComponent == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer(owningComponent.getName());
        buff.append(", ");
        buff.append(owningComponent.getVersion());
        return buff.toString();
    }

    public boolean isAppliedOK() {
        return appliedOK;
    }

    public void setApplyFailed() {
        appliedOK = false;
    }

    public boolean isRollbackOK() {
        return rollbackOK;
    }

    public void setRollbackFailed() {
        rollbackOK = false;
    }

    /**
     * True when the two streams hold the same bytes. The caller closes the streams.
     */
    protected boolean fileCompare(InputStream src, InputStream dst) throws IOException {
        // readBlock returns fewer bytes than the buffer only at the end of a stream. Equal streams
        // therefore give equal counts each round, while a short read on one side alone would
        // compare blocks out of step. A count mismatch means the lengths differ; 0 on both sides
        // means both streams ended together.
        byte[] srcBuf = new byte[8192];
        byte[] dstBuf = new byte[8192];
        while (true) {
            int n = readBlock(src, srcBuf);
            int m = readBlock(dst, dstBuf);
            if (n != m) {
                return false;
            }
            if (n == 0) {
                return true;
            }
            for (int i = 0; i < n; i++) {
                if (srcBuf[i] != dstBuf[i]) {
                    return false;
                }
            }
        }
    }

    /**
     * Logs that the action's result in the home (dst) differs from the patch's file (src).
     */
    protected static void printVerificationFailure(PatchAction pa, String src, String dst) {
        StringBuffer buff = new StringBuffer("Verification failed for the action at line ");
        buff.append(pa.getLineNumber());
        buff.append(" (");
        buff.append(pa.getOwningComponentDesc());
        buff.append("): \"");
        buff.append(src);
        buff.append("\" and \"");
        buff.append(dst);
        buff.append("\" are not identical.\n  ");
        buff.append(pa.toString());
        OLogger.printlnOnLog(OLogger.INFO, buff.toString());
    }

    // fills buf as far as the stream allows; returns the count, 0 at the end
    private static int readBlock(InputStream in, byte[] buf) throws IOException {
        // Loops because one read may return fewer bytes than asked before the end.
        int n = 0;
        while (n < buf.length) {
            int r = in.read(buf, n, buf.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /**
     * Reads the stream to its end (without closing it).
     */
    static byte[] readAll(InputStream in) throws IOException {
        // Holds the whole stream in memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) >= 0) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    /**
     * Runs cmd in dir (null: the current one) with env added to the environment, stdin closed.
     * With outFile, standard output goes to it; the other output (the error output, or all of it
     * without outFile) is appended to output, or printed line by line when output is null.
     * Returns the exit code.
     */
    static int runCommand(String[] cmd, String dir, HashMap env, File outFile, StringBuffer output)
            throws IOException {
        StringBuffer buff = new StringBuffer("PatchAction::runCommand() \"");
        // Arguments are joined with spaces, for the log only; the process gets them as separate
        // strings.
        for (int i = 0; i < cmd.length; i++) {
            buff.append(i == 0 ? "" : " ").append(cmd[i]);
        }
        buff.append("\" in \"").append(dir).append("\"");
        OLogger.debug(buff);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (dir != null) {
            pb.directory(new File(dir));
        }
        if (env != null) {
            // The entries are added to the inherited environment and replace any variable of the
            // same name.
            pb.environment().putAll(env);
        }
        if (outFile != null) {
            pb.redirectOutput(outFile);
        } else {
            // Without outFile, the error output is merged into standard output, so a single stream
            // is read below.
            pb.redirectErrorStream(true);
        }
        Process p = pb.start();
        // Closing stdin makes a child that reads input see end of file rather than wait.
        p.getOutputStream().close();
        InputStream in = (outFile != null) ? p.getErrorStream() : p.getInputStream();
        // Decoded with the platform's default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        // The stream is drained before waitFor, so the child cannot block on a full pipe.
        while ((line = reader.readLine()) != null) {
            if (output != null) {
                output.append(line).append("\n");
            } else {
                OLogger.println(line);
            }
        }
        reader.close();
        try {
            return p.waitFor();
        } catch (InterruptedException e) {
            // The child is killed and the interrupt becomes an IOException naming the command.
            p.destroy();
            throw new IOException("Interrupted while waiting for \"" + cmd[0] + "\"");
        }
    }

    /** Shows a readme file of the patch to the user; nothing when the patch has none. */
    static void showReadMe(String kind, String readMeLocation) {
        OLogger.debug(new StringBuffer("PatchAction::showReadMe() ").append(kind).append(" \"")
                .append(readMeLocation).append("\""));
        if (readMeLocation == null || !new File(readMeLocation).isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(readMeLocation);
            try {
                // Decoded with the platform's default charset.
                OLogger.println(new String(readAll(in)));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A readme that cannot be read is only a warning; the operation goes on.
            OLogger.warn("OUI-67124", new Object[]{"Cannot read the file " + readMeLocation});
        }
    }

    /**
     * Runs a script of the patch (init, pre or post) with its arguments through sh (cmd on
     * Windows) and returns its exit code; 0 when the patch has no such script. The script gets
     * the operation and patch that started it in OPATCH_TOP_LEVEL_OPERATION and
     * OPATCH_TOP_LEVEL_PATCH_ID.
     */
    static int runScript(String kind, String scriptLocation, String arguments,
                         String topLevelOperation, String topLevelPatchID) {
        StringBuffer buff = new StringBuffer("PatchAction::runScript() ");
        buff.append(kind).append(" script \"").append(scriptLocation).append("\"");
        OLogger.debug(buff);
        if (scriptLocation == null || !new File(scriptLocation).isFile()) {
            OLogger.debug(new StringBuffer("  no ").append(kind).append(" script, nothing to run"));
            return 0;
        }
        String args = (arguments == null) ? "" : arguments.trim();
        // Arguments are split on runs of whitespace after trimming: " -a  b " gives ["-a", "b"].
        // Null or blank gives no arguments.
        String[] argList = args.equals("") ? new String[0] : args.split("\\s+");
        String[] shell = OPatchEnv.isWindows() ? new String[]{"cmd", "/c"} : new String[]{"sh"};
        // Layout: shell words, script, arguments. For example ["sh", script, "-a", "b"], or on
        // Windows ["cmd", "/c", script, "-a", "b"].
        String[] cmd = new String[shell.length + 1 + argList.length];
        System.arraycopy(shell, 0, cmd, 0, shell.length);
        cmd[shell.length] = scriptLocation;
        System.arraycopy(argList, 0, cmd, shell.length + 1, argList.length);

        HashMap env = new HashMap();
        if (topLevelOperation != null) {
            env.put("OPATCH_TOP_LEVEL_OPERATION", topLevelOperation);
        }
        if (topLevelPatchID != null) {
            env.put("OPATCH_TOP_LEVEL_PATCH_ID", topLevelPatchID);
        }
        buff = new StringBuffer("Running the ");
        buff.append(kind).append(" script \"").append(scriptLocation).append("\" ").append(args);
        OLogger.info("OUI-67124", new Object[]{buff.toString()});
        try {
            // Runs in the current directory with the output printed line by line.
            int rc = runCommand(cmd, null, env, null, null);
            OLogger.debug(new StringBuffer("  ").append(kind).append(" script returned ").append(rc));
            return rc;
        } catch (IOException e) {
            OLogger.printStackTrace(e);
            buff = new StringBuffer("Cannot run the ");
            buff.append(kind).append(" script \"").append(scriptLocation).append("\": ").append(e.getMessage());
            OLogger.warn("OUI-67124", new Object[]{buff.toString()});
            // -1 means the script could not be run. It is distinct from 0, which also covers a
            // patch with no such script.
            return -1;
        }
    }
}
