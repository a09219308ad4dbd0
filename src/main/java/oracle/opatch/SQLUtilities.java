package oracle.opatch;

/**
 * Runs SQL against the database instances of a home: startup, shutdown and scripts.
 */
public class SQLUtilities
{
    public static void shutdownAllDB(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Starts the given instance (in migrate mode if asked); returns false when it did not start.
     */
    public static boolean startupDB(String oracleHomePath, boolean migrate, String user,
                                    String passwd, String sid)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static SystemCall.ExecReturn runSqlScript(String oracleHomePath, String sqlFilePath,
                                                     String user, String passwd, String sid)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
