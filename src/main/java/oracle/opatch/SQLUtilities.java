package oracle.opatch;

/**
 * Runs SQL against the database instances of a home: startup, shutdown and scripts. Without
 * -runsql there is nothing to do.
 */
public class SQLUtilities
{
    /**
     * Shuts down the database instances of the home given with -connectstring (only with
     * -runsql).
     */
    public static void shutdownAllDB(String oracleHomePath)
    {
        if (!OPatchEnv.isRunSql()) {
            return;
        }
        throw new UnsupportedOperationException("TODO: -runsql (issue 8)");
    }

    /**
     * Starts the given instance (in migrate mode if asked); returns false when it did not start.
     */
    public static boolean startupDB(String oracleHomePath, boolean migrate, String user,
                                    String passwd, String sid)
    {
        throw new UnsupportedOperationException("TODO: -runsql (issue 8)");
    }

    public static SystemCall.ExecReturn runSqlScript(String oracleHomePath, String sqlFilePath,
                                                     String user, String passwd, String sid)
    {
        throw new UnsupportedOperationException("TODO: -runsql (issue 8)");
    }
}
