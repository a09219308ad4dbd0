package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import oracle.opatch.opatchext.SecurePrompter;

/**
 * Configuration-manager (OCM) support: tells whether OCM is installed (the home's "ccr" folder)
 * and configured (ccr/state) for a home, and configures it with its own tool
 * (ccr/bin/configure [-r <response file>]). A home without OCM installed needs nothing.
 */
public class SCM
{
    /** Home-relative folder of an installed configuration manager. */
    private static final String CCR = "ccr";

    /** The configuration manager's own set-up tool, relative to its ccr folder (stand-in: stubs/ccr). */
    private static final String CONFIG_TOOL = "bin" + File.separator + "configure";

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
        // A middleware home's own OCM is configured separately in processMiddlewareOCM.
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
        // A null opatchDir gives false rather than testing the path "null/ocm/bin/emocmrsp".
        return opatchDir != null && new File(getRespUtilityPath(opatchDir)).isFile();
    }

    public static String getRespUtilityPath(String opatchDir)
    {
        // For example, "/opt/OPatch" gives "/opt/OPatch/ocm/bin/emocmrsp" on Unix.
        return opatchDir + File.separator + RESP_UTILITY;
    }

    /**
     * Configures OCM for an Oracle Home inside a middleware home: the middleware home's shared one
     * (<mwHome>/utils/ccr), then the home's own when it has one installed.
     */
    public static void processMiddlewareOCM(String mwHome, String oracleHomePath,
                                            GenericInventory genericInventory)
        throws OCMException
    {
        // The middleware home's shared OCM is done first. An OCMException here also skips the
        // home's own OCM.
        processOCM(new StringBuffer(mwHome).append(File.separator).append("utils").toString());
        if (needToConfigureOHInMiddleware(genericInventory)) {
            processOCM(oracleHomePath);
        }
    }

    /**
     * Configures OCM for an Oracle Home with its own tool, ccr/bin/configure: nothing to do when
     * it is not installed or already configured, with -report, or when the embedding caller (EM,
     * the installer) configures it. The tool gets the -ocmrf response file; without one a silent
     * run configures without an account, and an interactive run asks for the account and passes
     * it in a response file written to the patch storage (deleted after the session's OCM step).
     * A failure of the tool, or a home still not configured after it, throws OCMException.
     */
    public static void processOCM(String oracleHomePath)
        throws OCMException
    {
        // These checks come before the tool check, so a home without OCM, or one already
        // configured, never needs the tool.
        if (!isInstalled(oracleHomePath) || isConfigured(oracleHomePath) || OPatchEnv.isReport()
            || OPatchEnv.isEmOcmSkip()) {
            OLogger.debug(new StringBuffer("SCM::processOCM() nothing to configure in ")
                          .append(oracleHomePath));
            return;
        }
        String tool = new StringBuffer(oracleHomePath).append(File.separator).append(CCR)
                      .append(File.separator).append(CONFIG_TOOL).toString();
        if (!new File(tool).isFile()) {
            throw new OCMException(new StringBuffer("\nOCM is installed in \"").append(oracleHomePath)
                                   .append("\" but its configuration tool \"").append(tool)
                                   .append("\" is missing.").toString());
        }
        String respFile = null;
        // -ocmrf wins. Without it, only an interactive run asks. A silent run passes no -r and
        // configures without an account.
        if (OPatchEnv.isOCMResponseFile()) {
            respFile = OPatchEnv.getOCMResponseFileLoc();
        } else if (!OPatchEnv.isSilent()) {
            respFile = askResponseFile(oracleHomePath);
        }
        String[] cmd = (respFile == null) ? new String[]{tool} : new String[]{tool, "-r", respFile};
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd, oracleHomePath);
        OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
        // A zero exit alone does not count as success. ccr/state must exist afterwards.
        if (ret.getReturnCode() != 0 || !isConfigured(oracleHomePath)) {
            StringBuffer buff = new StringBuffer("\nConfiguring OCM in \"").append(oracleHomePath);
            buff.append("\" failed (exit code ").append(ret.getReturnCode()).append("):\n");
            buff.append(ret.getNormalMessage().trim()).append(" ").append(ret.getErrorMessage().trim());
            throw new OCMException(buff.toString());
        }
        OLogger.println(new StringBuffer("\nOCM configured in \"").append(oracleHomePath).append("\".").toString());
    }

    /**
     * Asks for the support account; an empty answer gives null (configure without one). Else
     * writes <patch storage>/ocmRespFile (EMAIL=, PASSWORD= lines, readable by the owner only),
     * marks it for deletion and returns its path.
     */
    private static String askResponseFile(String oracleHomePath)
        throws OCMException
    {
        char[] email = SecurePrompter.readResponse(
            "Email address or user name of the support account for OCM (none: configure without one)",
            null, true);
        // An answer made only of blanks also means no account.
        if (new String(email).trim().length() == 0) {
            return null;
        }
        char[] passwd = SecurePrompter.readResponse("Password of the support account", null, false);
        File f = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), "ocmRespFile");
        try {
            f.getParentFile().mkdirs();
            FileWriter w = new FileWriter(f);
            // Clearing read access for everyone first, then granting it to the owner only, leaves
            // the owner as the only reader. The reverse order would leave no reader.
            f.setReadable(false, false);
            f.setReadable(true, true);
            w.write("EMAIL=" + new String(email).trim() + "\n");
            w.write("PASSWORD=" + new String(passwd) + "\n");
            w.close();
        } catch (IOException e) {
            throw new OCMException(new StringBuffer("\nCannot write the OCM response file \"").append(f)
                                   .append("\": ").append(e.getMessage()).toString());
        }
        // Overwrites the password characters once they are written.
        Arrays.fill(passwd, ' ');
        // Tells the session to delete this file after its OCM step.
        OPatchEnv.setOcmResponseFileDelete(true);
        return f.getPath();
    }

    /**
     * Deletes the OCM response file; returns false when it could not be deleted.
     */
    public static boolean deleteResponseFile(String respFile)
    {
        File f = new File(respFile);
        // A file that is already gone counts as deleted.
        return !f.exists() || f.delete();
    }
}
