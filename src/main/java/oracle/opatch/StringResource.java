package oracle.opatch;

import java.io.File;

/**
 * Fixed names and tables of OPatch: folders and files under the home, the jar command inside a
 * JDK, and the run-time option tables of the util and prereq sessions.
 */
public class StringResource {

    /** Log folder of OPatch, relative to the home. */
    public static final String CENTRAL_LOG_DIR = "cfgtoollogs" + File.separator + "opatch";

    /** Libraries that must exist under <home>/oui/jlib. */
    public static final String[] REQUIRED_JLIBS = { "OraInstaller.jar", "share.jar" };

    /** Appended to a JDK folder with no separator. */
    public static final String JDK_BIN_JAR_CMD_WINDOWS = "\\bin\\jar.exe";

    /** Appended to a JDK folder with no separator. */
    public static final String JDK_BIN_JAR_CMD_UNIX = "/bin/jar";

    /** JRE folder, relative to the home. */
    public static final String JRE_DIRECTORY = "jdk" + File.separator + "jre";

    /** Option class of the util session: one public field per option (each takes a string). */
    public static final String[] UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME = {
        "oracle.opatch.opatchutil.CmdLineOptions"
    };

    /** Parser handles of the util options, filled by CmdLineParser/CmdLineHelper. */
    public static final OPatchCmdLineParser.Option[][] UTIL_OPTIONS =
        new OPatchCmdLineParser.Option[UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME.length][];

    /** Names of the util options, filled by CmdLineParser. */
    public static final String[][] UTIL_LITERAL_OPTIONS =
        new String[UTIL_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME.length][];

    /** Option class of the prereq session: one public field per option (each takes a string). */
    public static final String[] PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME = {
        "oracle.opatch.opatchprereq.CmdLineOptions"
    };

    /** Parser handles of the prereq options, filled by CmdLineParser/CmdLineHelper. */
    public static final OPatchCmdLineParser.Option[][] PREREQ_OPTIONS =
        new OPatchCmdLineParser.Option[PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME.length][];

    /** Names of the prereq options, filled by CmdLineParser. */
    public static final String[][] PREREQ_LITERAL_OPTIONS =
        new String[PREREQ_PACKAGE_CLASS_CMDLINEOPTIONS_CLASSNAME.length][];

    /**
     * The home as the user gave it, not canonicalised: -oh on the command line, else the
     * ORACLE_HOME environment value, else the OPatch.ORACLE_HOME system property, else the home
     * OPatchEnv settled on.
     */
    public static String getLiteralOracleHome() {
        // Each source is used only when the one before it is null or empty. The result is null if
        // every source is.
        String oh = OPatchEnv.getCmdOracleHome();
        if (oh == null || oh.equals("")) {
            oh = OPatchEnv.getEnvOracleHome();
        }
        if (oh == null || oh.equals("")) {
            oh = System.getProperty("OPatch.ORACLE_HOME");
        }
        if (oh == null || oh.equals("")) {
            oh = OPatchEnv.getOracleHome();
        }
        // This is not canonicalised, so it may differ from the OPatchEnv.getOracleHome() form, for
        // example by a trailing separator or a link.
        return oh;
    }
}
