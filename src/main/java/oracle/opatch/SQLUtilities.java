package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Runs SQL against the database instances of a home through the database's command-line client,
 * <home>/bin/sqlplus: startup, shutdown, a status query and the patches' scripts. The instance is
 * chosen with ORACLE_SID in the client's environment and the logon is given on the client's
 * standard input, so the statements written here carry no values. Without -runsql there is
 * nothing to do.
 */
public class SQLUtilities
{
    /**
     * The client prints the status to standard output, and isUp looks for OPEN in it.
     */
    private static final String STATUS_SQL = "SELECT STATUS FROM V$INSTANCE;";

    /**
     * Shuts down the database instances of this node given with -connectstring (only with
     * -runsql). Instances already down are left alone; a failure is only a warning, as callers
     * call this from finally blocks.
     */
    public static void shutdownAllDB(String oracleHomePath)
    {
        if (!OPatchEnv.isRunSql()) {
            return;
        }
        // These arrays are read in parallel by index, so each must be at least as long as sids.
        String[] sids = OPatchEnv.getDBSIDs();
        String[] users = OPatchEnv.getDBUsers();
        String[] passwds = OPatchEnv.getDBPasswds();
        String[] nodes = OPatchEnv.getDBNodes();
        String localNode = OPatchEnv.getLocalNode();
        for (int i = 0; i < sids.length; i++) {
            // A null or empty node means the local node. For example, with nodes {"", "n2"} on
            // node "n1", only the first instance is handled.
            if (nodes[i] != null && !nodes[i].equals("") && !nodes[i].equals(localNode)) {
                continue;
            }
            try {
                // Only an instance that reports OPEN is shut down. Any other state is skipped.
                if (!isUp(oracleHomePath, users[i], passwds[i], sids[i])) {
                    continue;
                }
                SystemCall.ExecReturn ret = runClient(oracleHomePath, users[i], passwds[i], sids[i],
                                                      "SHUTDOWN IMMEDIATE");
                if (ret.getReturnCode() != 0) {
                    // A non-zero exit is turned into an exception so it takes the same warning
                    // path below.
                    throw new RuntimeException(ret.getNormalMessage().trim());
                }
            } catch (RuntimeException e) {
                OLogger.printStackTrace(e);
                StringBuffer buff = new StringBuffer("Unable to shut down the DB instance \"");
                buff.append(sids[i]).append("\": ").append(e.getMessage());
                OLogger.warn("OUI-67124", new Object[]{buff.toString()});
            }
        }
    }

    /**
     * Starts the given instance (in migrate, i.e. upgrade, mode if asked) unless it is already
     * open; returns false when it did not start.
     */
    public static boolean startupDB(String oracleHomePath, boolean migrate, String user,
                                    String passwd, String sid)
    {
        // Only an OPEN status counts as up. A mounted instance gets STARTUP as well.
        if (isUp(oracleHomePath, user, passwd, sid)) {
            return true;
        }
        SystemCall.ExecReturn ret = runClient(oracleHomePath, user, passwd, sid,
                                              migrate ? "STARTUP UPGRADE" : "STARTUP");
        OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
        return ret.getReturnCode() == 0;
    }

    /**
     * Runs the SQL script on the instance. The client stops at the first SQL or OS error; a
     * non-zero exit is thrown as a RuntimeException carrying the client's output.
     */
    public static SystemCall.ExecReturn runSqlScript(String oracleHomePath, String sqlFilePath,
                                                     String user, String passwd, String sid)
    {
        SystemCall.ExecReturn ret = runClient(oracleHomePath, user, passwd, sid,
                                              "@" + sqlFilePath);
        OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
        if (ret.getReturnCode() != 0) {
            StringBuffer buff = new StringBuffer("The sql script \"");
            buff.append(sqlFilePath).append("\" failed on \"").append(sid).append("\" (exit code ");
            buff.append(ret.getReturnCode()).append("):\n").append(ret.getNormalMessage().trim());
            throw new RuntimeException(buff.toString());
        }
        return ret;
    }

    /** @return true when the instance answers the status query with OPEN */
    public static boolean isUp(String oracleHomePath, String user, String passwd, String sid)
    {
        SystemCall.ExecReturn ret = runClient(oracleHomePath, user, passwd, sid, STATUS_SQL);
        // A failed logon exits non-zero through WHENEVER SQLERROR, so it also counts as down.
        return ret.getReturnCode() == 0 && ret.getNormalMessage().indexOf("OPEN") >= 0;
    }

    /** @return the database client of the home: <home>/bin/sqlplus (sqlplus.exe on Windows) */
    public static String getClientPath(String oracleHomePath)
    {
        // For example, "/oh" gives "/oh/bin/sqlplus" on Unix.
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator).append("bin").append(File.separator).append("sqlplus");
        if (OPatchEnv.isWindows()) {
            buff.append(".exe");
        }
        return buff.toString();
    }

    /**
     * Runs "sqlplus -S -L /nolog" with ORACLE_HOME and ORACLE_SID set, writing the logon and the
     * command on its standard input; the output (standard output and error) is the normal
     * message of the result.
     */
    private static SystemCall.ExecReturn runClient(String oracleHomePath, String user,
                                                   String passwd, String sid, String command)
    {
        String client = getClientPath(oracleHomePath);
        StringBuffer buff = new StringBuffer("SQLUtilities::runClient() ");
        buff.append(client).append(" on \"").append(sid).append("\": ").append(command);
        OLogger.debug(buff);
        // A missing client is thrown, not returned as a failed result. shutdownAllDB catches it,
        // but startupDB and isUp pass it on.
        if (!new File(client).isFile()) {
            throw new RuntimeException(new StringBuffer("The database client \"").append(client)
                                       .append("\" is missing.").toString());
        }
        StringBuffer input = new StringBuffer();
        // These two lines come first, so a failed CONNECT or command ends the client with a
        // non-zero code, which every caller tests.
        input.append("WHENEVER SQLERROR EXIT FAILURE\n");
        input.append("WHENEVER OSERROR EXIT FAILURE\n");
        // With no user, the client connects through operating-system authentication.
        if (user == null || user.equals("")) {
            input.append("CONNECT / AS SYSDBA\n");
        } else {
            // The double quotes let the password carry characters the client would otherwise split
            // on.
            input.append("CONNECT ").append(user).append("/\"").append(passwd == null ? "" : passwd)
                 .append("\" AS SYSDBA\n");
        }
        // EXIT ends the client after the command instead of leaving it waiting for input.
        input.append(command).append("\nEXIT\n");
        try {
            // /nolog starts the client without a connection, so the logon comes only from standard
            // input. -L stops a failed logon from prompting again and reading the following lines
            // as credentials.
            ProcessBuilder pb = new ProcessBuilder(new String[]{client, "-S", "-L", "/nolog"});
            Map env = pb.environment();
            env.put("ORACLE_HOME", oracleHomePath);
            env.put("ORACLE_SID", sid);
            // Error output is merged into standard output. That lets one read drain everything,
            // and it is why the error message of the result is always "".
            pb.redirectErrorStream(true);
            Process p = pb.start();
            Writer w = new OutputStreamWriter(p.getOutputStream());
            try {
                w.write(input.toString());
                // Closing standard input tells the client that no more input follows.
                w.close();
            } catch (IOException e) {
                // the client ended before reading all of it; its output tells why
                OLogger.debug(new StringBuffer("SQLUtilities::runClient() ").append(e.getMessage()));
            }
            InputStream in = p.getInputStream();
            // Output is read fully before waitFor, so a full pipe cannot block the client forever.
            String out = new String(PatchAction.readAll(in));
            in.close();
            int rc = p.waitFor();
            return new SystemCall.ExecReturn(rc, out, "");
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("Cannot run \"").append(client).append("\": ")
                                       .append(e.getMessage()).toString(), e);
        } catch (InterruptedException e) {
            throw new RuntimeException(new StringBuffer("Interrupted while running \"").append(client)
                                       .append("\"").toString(), e);
        }
    }
}
