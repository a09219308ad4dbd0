package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class of the OPatch sessions (apply, rollback, query, lsinventory, util, prereq) and the
 * entry point that OPatch.main calls: parses the command line, shows help or runs the selected
 * session, and leaves the exit code in OPatchEnv. Also holds the state the sessions share during
 * a run and the steps they share (make, custom SQL script).
 */
public class OPatchSession
{
    /** The session of the "apply" command. */
    public static final ApplySession APPLY = new ApplySession("apply", false);

    /** Nothing in this OPatch deploys: "apply -auto" in a middleware home is the apply session. */
    public static final ApplySession APPLYDEPLOY = APPLY;

    /** The session of the "rollback" command. */
    public static final RollbackSession ROLLBACK = new RollbackSession("rollback", false);

    /** Nothing in this OPatch deploys: "rollback -auto" in a middleware home is the rollback session. */
    public static final RollbackSession ROLLBACKDEPLOY = ROLLBACK;

    /** The session of the "lsinventory" command. */
    public static final LsInventorySession LSINVENTORY = new LsInventorySession("lsinventory", true);

    /** The session of the "query" command. */
    public static final QuerySession QUERY = new QuerySession("query", true);

    /** The session of "-fmw" (middleware help). */
    public static final OPatchSession FMW = new OPatchSession("fmw", true);

    /** The session of the "util" commands (napply, nrollback). */
    public static final UtilSession UTIL = new UtilSession("util", false);

    /** The session of the "prereq" command. */
    public static final PrereqSession PREREQ = new PrereqSession("prereq", true);

    /** Shows the general help ("-help", "-h"). */
    private static final OPatchSession HELP = new OPatchSession("opatch", true);

    /** Exit code of a failed run. */
    private static final int ERROR = 1;

    /** The version read from version.txt, once. */
    private static String version = null;

    /** The patch the current session works on. */
    private static PatchObject sessionPatchObject = null;

    /** The patches rolled back as a side effect of the current apply. */
    private static PatchObject[] triggeredPatchObjects = null;

    /** The session that reported a change to the Oracle Home, null while none did. */
    private static OPatchSession homeModifiedBy = null;

    /** True when a step of the run (make) failed without failing the run. */
    private static boolean warnings = false;

    /** Name of this session. */
    private String name = "";

    /** True when this session must not change the Oracle Home. */
    private boolean readOnly = false;

    /**
     * A session built this way has name "", so displayHelp looks for "_help.txt".
     */
    public OPatchSession()
    {
    }

    protected OPatchSession(String name, boolean readOnly)
    {
        this.name = name;
        this.readOnly = readOnly;
    }

    /**
     * Runs OPatch with the given command line: parses it, then reports a syntax or argument
     * error, shows help, or opens the log file, prints the header and runs the selected session
     * with the values the parser left in OPatchEnv. The exit code goes into OPatchEnv; this never
     * calls System.exit.
     */
    public static void main(String[] args)
        throws InvocationTargetException, IllegalAccessException
    {
        OLogger.debug(new StringBuffer("OPatchSession::main()"));
        // The parser may return null, for example for help alone; each branch below handles that.
        OPatchSession session = CmdLineParser.parse(args);

        // Errors are checked before help, so an error combined with -help reports the error and
        // sets exit code 1.
        if (OPatchEnv.isSyntaxError() || OPatchEnv.isArgumentError()) {
            StringBuffer msg = new StringBuffer();
            if (OPatchEnv.isSyntaxError()) {
                msg.append("Syntax Error... ").append(OPatchEnv.getSyntaxErrorMsg());
            } else {
                msg.append("Argument(s) Error... ").append(OPatchEnv.getArgumentErrorMsg());
            }
            OLogger.println(msg.toString());
            OLogger.println("Please use 'opatch -help' or 'opatch <command> -help' for the syntax.");
            failed(ERROR);
            return;
        }

        if (OPatchEnv.isHelp() || OPatchEnv.isFmwHelp()) {
            if (session == null) {
                // Help without a command shows the middleware help for -fmw, else the general
                // help. With a command, that session's help file is shown.
                session = OPatchEnv.isFmwHelp() ? FMW : HELP;
            }
            session.displayHelp();
            return;
        }

        // Nothing is run, no log is opened and the exit code is left as it is.
        if (session == null) {
            OLogger.debug(new StringBuffer("OPatchSession::main() no session to run"));
            return;
        }

        // The home is read first because the log file's location is derived from it.
        String oracleHomePath = OPatchEnv.getOracleHome();
        OLogger.openLogFile(OPatchEnv.getLogFileNameAndLocation(oracleHomePath));
        try {
            OPatchEnv.printOPatchHeader();

            String patchLocation = OPatchEnv.getPatchloc();
            // The runtime type chooses the overload. Sessions with no override keep the base
            // method, which throws UnsupportedOperationException and ends as a failed run.
            if (session instanceof ApplySession) {
                session.process(patchLocation, oracleHomePath);
            } else if (session instanceof RollbackSession) {
                session.process(patchLocation, OPatchEnv.getRollbackPatchid(), oracleHomePath);
            } else if (session instanceof QuerySession) {
                session.process(patchLocation);
            } else {
                session.process(patchLocation, oracleHomePath);
            }
        } catch (RuntimeException e) {
            sessionFailed(session, e);
            return;
        } catch (Error e) {
            sessionFailed(session, e);
            return;
        }

        // warnings is static and this code only ever sets it to true, so it stays set for later
        // runs in the same JVM. The success path leaves the exit code unchanged.
        if (warnings) {
            OLogger.println("\nOPatch completed with warnings.");
        } else {
            OLogger.println("\nOPatch succeeded.");
        }
    }

    /** Reports a session that threw and records the failure's exit code. */
    private static void sessionFailed(OPatchSession session, Throwable t)
    {
        OLogger.printStackTrace(t);
        // Some throwables carry no message, such as a bare NullPointerException; toString then
        // gives at least the class name.
        String msg = t.getMessage();
        if (msg == null) {
            msg = t.toString();
        }
        StringBuffer buff = new StringBuffer("\n");
        buff.append(session.getSessionName()).append(" failed: ").append(msg);
        OLogger.println(buff.toString());
        failed(ERROR);
    }

    /** Records the exit code of a failed run and says so. */
    private static void failed(int exitCode)
    {
        OPatchEnv.setOpatchExitCode(exitCode);
        OLogger.println("\nOPatch failed with error code " + exitCode);
    }

    /**
     * Returns the OPatch version: the digits and dots of the OPATCH_VERSION line of the resource
     * oracle/opatch/version.txt ("0" when it cannot be read).
     */
    public static String getVersion()
    {
        // The result is cached, including the "0" fallback, so a failed read is not retried.
        if (version != null) {
            return version;
        }
        String ver = "";
        try {
            // A missing resource gives null here. The reader then throws, the catch below handles
            // it, and the version becomes "0".
            InputStream is = OPatchSession.class.getResourceAsStream("version.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("OPATCH_VERSION")) {
                    // Every character that is not a digit or a dot is dropped, so "OPATCH_VERSION:
                    // 1.2-beta3" gives "1.23". Without a ':' the scan starts at index 0.
                    int idx = line.indexOf(':');
                    StringBuffer v = new StringBuffer();
                    for (int i = idx + 1; i < line.length(); i++) {
                        char c = line.charAt(i);
                        if (Character.isDigit(c) || c == '.') {
                            v.append(c);
                        }
                    }
                    ver = v.toString();
                    break;
                }
            }
            br.close();
        } catch (Throwable t) {
            OLogger.debug(new StringBuffer("OPatchSession::getVersion() cannot read version.txt"));
        }
        version = ver.equals("") ? "0" : ver;
        return version;
    }

    public String getSessionName()
    {
        return name;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    protected static void setSessionPatchObject(PatchObject patchObject)
    {
        sessionPatchObject = patchObject;
    }

    protected static void setTriggeredPatchObjects(PatchObject[] patchObjects)
    {
        triggeredPatchObjects = patchObjects;
    }

    /**
     * Only whether a session is recorded is ever tested, not which one it is.
     */
    protected static void setOracleHomeHasBeenModified(OPatchSession session)
    {
        homeModifiedBy = session;
    }

    protected static boolean isOracleHomeHasBeenModified()
    {
        return homeModifiedBy != null;
    }

    /**
     * Runs the user's custom SQL script (-sqlscript) on the database instances, if one was given.
     */
    protected static void runCustomScript()
    {
        if (!OPatchEnv.isSqlScript()) {
            return;
        }
        String script = OPatchEnv.getSqlScriptFilePath();
        OLogger.println("\nExecuting the custom sql script \"" + script + "\" given by the user...");
        OPatchSessionHelper.runSqlScript(script);
    }

    /**
     * Runs the make commands of the given patches' make actions, each in its folder. A failed
     * command does not stop the run: the failures are reported together at the end.
     */
    protected void runMake(String sessionName, String oracleHomePath, PatchObject[] patchObjects)
    {
        StringBuffer buff = new StringBuffer("OPatchSession::runMake() for ");
        buff.append(sessionName);
        OLogger.debug(buff);

        MakeAction[] makeActions =
            OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, patchObjects);
        StringBuffer failures = new StringBuffer();
        for (int i = 0; i < makeActions.length; i++) {
            String[] cmdAndDir = makeActions[i].getLocalMakeCommandEntryForMakeTxt(oracleHomePath);
            // entry is only used for messages. The command itself runs with cmdAndDir[1] as its
            // working directory, not through "cd".
            String entry = "cd " + cmdAndDir[1] + ";" + cmdAndDir[0];
            // In report mode the commands are only listed and are not counted as failures.
            if (!Rules.SystemWrite_continue()) {
                OLogger.println("Make command not run (report mode): " + entry);
                continue;
            }
            OLogger.println("Running make for target " + makeActions[i].getMakeTarget());
            String failure = runCommand(cmdAndDir[0], cmdAndDir[1]);
            if (failure != null) {
                failures.append("   ").append(entry).append("\n").append(failure).append("\n");
            }
        }
        // Failed make commands only set warnings, and the run still ends as "completed with
        // warnings".
        if (failures.length() > 0) {
            warnings = true;
            OLogger.warn(new StringBuffer(sessionName)
                         .append(": these make commands failed; please run them by hand:\n")
                         .append(failures).toString());
        }
    }

    /** Runs cmd with the shell in dir; returns null when it exits with 0, else what went wrong. */
    private static String runCommand(String cmd, String dir)
    {
        StringBuffer out = new StringBuffer();
        try {
            // The command goes through the shell, so it may use shell syntax such as ';' or
            // redirection.
            String[] shell = OPatchEnv.isWindows()
                ? new String[] { "cmd", "/C", cmd }
                : new String[] { "sh", "-c", cmd };
            int rc = PatchAction.runCommand(shell, dir, null, null, out);
            // The command's output goes only to the log, not to the console.
            OLogger.printlnOnLog(out.toString());
            if (rc == 0) {
                return null;
            }
            // A failed command's output is followed, for example, by "Return code = 2".
            return out.append("Return code = ").append(rc).toString();
        } catch (Exception e) {
            // A null message is appended as the text "null".
            return out.append(e.getMessage()).toString();
        }
    }

    /**
     * Checks that every node named in a connect string (-connectstring sid:user:passwd:node) is
     * the local node or one of the remote nodes of this home.
     */
    protected void validateConnectStringNodes(String localNode, String[] remoteNodes)
    {
        String[] dbNodes = OPatchEnv.getDBNodes();
        for (int i = 0; dbNodes != null && i < dbNodes.length; i++) {
            String node = dbNodes[i];
            // Null, empty and local node names need no check.
            if (node == null || node.equals("") || node.equals(localNode)) {
                continue;
            }
            boolean found = false;
            for (int j = 0; remoteNodes != null && j < remoteNodes.length; j++) {
                // The comparison is exact and case-sensitive.
                if (node.equals(remoteNodes[j])) {
                    found = true;
                }
            }
            // The first node that is not found stops the check; later nodes are not examined.
            if (!found) {
                throw new RuntimeException(new StringBuffer("The node \"").append(node)
                    .append("\" given in the connect string is not a node of this Oracle Home.")
                    .toString());
            }
        }
    }

    /**
     * Prints the help of this session: the resource <session name>_help.txt beside this class.
     */
    public void displayHelp()
    {
        String helpFile = getSessionName() + "_help.txt";
        StringBuffer helpM = new StringBuffer("\n");
        try {
            // getClass() looks the file up in the package of the runtime class. A missing file
            // gives null, the reader throws, and message OUI-67108 is printed instead.
            InputStream is = getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine).append("\n");
            }
            br.close();
            OLogger.println(helpM.toString());
        } catch (Exception e) {
            OLogger.println(OLogger.getString("OUI-67108", new Object[] { helpFile }));
        }
    }

    protected void process(String patchLocation)
        throws RuntimeException
    {
        // These defaults throw an unchecked exception, which main reports as the session failing
        // with exit code 1.
        throw new UnsupportedOperationException(getSessionName()
                                                + " does not run on a patch location alone");
    }

    protected void process(String patchLocation, String oracleHomePath)
        throws RuntimeException
    {
        throw new UnsupportedOperationException(getSessionName()
                                                + " does not run on a home");
    }

    protected void process(String patchLocation, String patchID, String oracleHomePath)
        throws RuntimeException
    {
        throw new UnsupportedOperationException(getSessionName()
                                                + " does not run on a patch ID");
    }
}
