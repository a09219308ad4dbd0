package oracle.opatch;

import java.io.File;

/**
 * Configuration-manager (OCM) support: tells whether OCM is installed and configured for a home
 * (its "ccr" folder) and configures it. A home without OCM installed needs nothing.
 */
public class SCM
{
    /** Home-relative folder of an installed configuration manager. */
    private static final String CCR = "ccr";

    /** Response-file tool of an OPatch that bundles the configuration manager, relative to it. */
    private static final String RESP_UTILITY = "ocm" + File.separator + "bin" + File.separator + "emocmrsp";

    /** An E-Business Suite home configures OCM its own way; none here is one. */
    public static boolean isEBSHome(String oracleHomePath)
    {
        return false;
    }

    /** A home inside a middleware home needs its own OCM only when it has one installed. */
    public static boolean needToConfigureOHInMiddleware(GenericInventory genericInventory)
    {
        return isInstalled(genericInventory.getOracleHomePath());
    }

    /** @return true when the configuration manager is installed in the home (its ccr folder) */
    public static boolean isInstalled(String home)
    {
        return new File(home, CCR).isDirectory();
    }

    /** @return true when the installed configuration manager has been configured (ccr/state) */
    public static boolean isConfigured(String home)
    {
        return new File(new File(home, CCR), "state").isDirectory();
    }

    /** @return true when the running OPatch bundles the configuration manager's response tool */
    public static boolean isOCMBundledOPatch(String opatchDir, String oracleHomePath)
    {
        return opatchDir != null && new File(getRespUtilityPath(opatchDir)).isFile();
    }

    public static String getRespUtilityPath(String opatchDir)
    {
        return opatchDir + File.separator + RESP_UTILITY;
    }

    /**
     * Configures OCM for an Oracle Home inside a middleware home: the home's own, if installed.
     */
    public static void processMiddlewareOCM(String mwHome, String oracleHomePath,
                                            GenericInventory genericInventory)
        throws OCMException
    {
        processOCM(oracleHomePath);
    }

    /**
     * Configures OCM for an Oracle Home: nothing to do when it is not installed or already
     * configured.
     */
    public static void processOCM(String oracleHomePath)
        throws OCMException
    {
        if (!isInstalled(oracleHomePath) || isConfigured(oracleHomePath)) {
            OLogger.debug(new StringBuffer("SCM::processOCM() nothing to configure in ")
                          .append(oracleHomePath));
            return;
        }
        throw new UnsupportedOperationException("TODO: configuring OCM (issue 8)");
    }

    /**
     * Deletes the OCM response file; returns false when it could not be deleted.
     */
    public static boolean deleteResponseFile(String respFile)
    {
        File f = new File(respFile);
        return !f.exists() || f.delete();
    }
}
