package oracle.opatch;

/**
 * Configuration-manager (OCM) support: tells whether OCM is installed and configured for a home
 * and configures it.
 */
public class SCM
{
    public static boolean isEBSHome(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean needToConfigureOHInMiddleware(GenericInventory genericInventory)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isInstalled(String home)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isConfigured(String home)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static boolean isOCMBundledOPatch(String opatchDir, String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getRespUtilityPath(String opatchDir)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Configures OCM for an Oracle Home inside a middleware home.
     */
    public static void processMiddlewareOCM(String mwHome, String oracleHomePath,
                                            GenericInventory genericInventory)
        throws OCMException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Configures OCM for an Oracle Home.
     */
    public static void processOCM(String oracleHomePath)
        throws OCMException
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Deletes the OCM response file; returns false when it could not be deleted.
     */
    public static boolean deleteResponseFile(String respFile)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
