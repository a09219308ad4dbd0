/*
 * Holds the patching session's state in static fields and builds file-system paths from it, so
 * every caller in the JVM reads and changes the same values. Argument and environment handling
 * push homes, flags and lists in through the setters, and later code reads them back;
 * getOracleHome resolves and caches the home that most path builders are given. The path builders
 * lay out a .patch_storage tree under a home, with per-patch backup, files, scratch, rac and
 * dbScripts directories and a shared verify area, and the setup methods create those directories
 * and seed property files. Console prompts check the silent flag: in silent mode they sleep and
 * auto-answer instead of reading stdin. Class loading sets the oracle.installer.clusterEnabled and
 * oracle.installer.invPtrLoc system properties, and createRestoreFile writes a shell or batch
 * script that copies the backup area back over the home.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;

/**
   This file provides all the convenient functions to provide
   various information.
   Such as
   1) whether a session runs under SILENT mode
   2) patch backup location, patch restore location
   3) file map location etc.
**/
public class OPatchEnv
{
    /**
     * Total milliseconds spent blocked on stdin reads. Only waitForUserInput adds to it, so
     * silent-mode prompts, which sleep instead of reading, never count toward it.
     */
    private static long totalTimeSpentOnUserInput = 0;

    /**
     * Raw home candidates; each setter trims the value and strips trailing separators.
     * getOracleHome checks cmdOracleHome before envOracleHome, while rspOracleHome is read only by
     * getRspOracleHome and getToString.
     */
    private static String envOracleHome = "";
    private static String cmdOracleHome = "";
    private static String rspOracleHome = "";
    /**
     * Resolved home. Once it is non-empty, getOracleHome returns it at once, so later changes to
     * cmdOracleHome or envOracleHome have no effect unless setOracleHome overwrites this value.
     */
    private static String oracleHome = "";

    /**
     * Read once at class load; isWindows and isLinux test this cached value. Because it is
     * declared above oraInstLoc, it is already set when getDefault_OraInst runs during static
     * initialisation.
     */
    private static String osName =
        System.getProperties().getProperty("os.name");

    /**
     * Header values recorded by printOPatchHeader: the home, inventory display text, tool version,
     * installer version and location, and log file. hCentralInv and hOUIVer are set only on that
     * method's central-inventory path, so after a stand-alone or no-inventory header they stay
     * empty.
     */
    protected static String hOracleHome = "";
    protected static String hCentralInv = "";
    protected static String hOPatchVer = "";
    protected static String hOUIVer = "";
    protected static String hOUILoc = "";
    protected static String hLogLoc = "";
    /**
     * product.xml path for a stand-alone home, stored through setProductLoc when printOPatchHeader
     * finds a readable file; when none is found, the previous value stays.
     */
    private static String hProductLoc = "";

    // Set when the patch storage directory was created by this session.
    // Default is set to be false.
    private static boolean isPatchStorageCreatedBySession = false;

    /**
     * Initialised during class loading by getDefault_OraInst, which gives a readable default
     * pointer path, the text n/a on Windows, or an empty string. The static block below publishes
     * it, and setInvPtrLoc later replaces and republishes it.
     */
    private static String oraInstLoc = getDefault_OraInst();

    /**
     * Root of per-home patch storage. Paths take the form home/.patch_storage/cookedPatchID/...,
     * so for home /h and ID 1_2 the backup area is /h/.patch_storage/1_2/backup and the rollback
     * files area is /h/.patch_storage/1_2/files.
     */
    private final static String PATCH_STORAGE_DIRECTORY = ".patch_storage";
    /**
     * The restore script copies everything under this backup subdirectory back over the home,
     * after first deleting the files subdirectory named by FILES_DIRECTORY.
     */
    public final static String BACKUP_DIRECTORY = "backup";
    private final static String FILES_DIRECTORY = "files";
    private final static String PATCH_BACKUP = "original_patch";
    /**
     * Per-patch scratch subdirectory; getPatchScratchDirectoryPath creates it on lookup if it is
     * absent.
     */
    public final static String PATCH_SCRATCH = "scratch";
    private final static String PATCH_RAC = "rac";
    /**
     * File name placed inside the per-patch rac subdirectory. getModeFileName returns only this
     * name, and the getPatchStorageRacModeFile overloads join it onto a path.
     */
    private final static String PATCH_RAC_FILE = "mode.txt";
    /**
     * The verify area is shared by all patches, not kept per patch:
     * home/.patch_storage/verify/kind, where kind is jar, archive, copy, make, pre, post or
     * generic, as chosen in getPatchStorageVerifyDirectoryPath.
     */
    public final static String VERIFY_DIRECTORY = "verify";
    private final static String VERIFY_JAR_SUBDIR = "jar";
    private final static String VERIFY_AR_SUBDIR = "archive";
    private final static String VERIFY_COPY_SUBDIR = "copy";
    private final static String VERIFY_MAKE_SUBDIR = "make";
    private final static String VERIFY_PRE_SUBDIR = "pre";
    private final static String VERIFY_POST_SUBDIR = "post";
    private final static String VERIFY_GENERIC_SUBDIR = "generic";

    public static final String N_APPLY_SESSION_NAME = "NApply";
    public static final String N_ROLLBACK_SESSION_NAME = "NRollback";
    /**
     * Directory under home/.patch_storage into which getPatchloc extracts a zipped patch.
     */
    public static final String PATCH_UNZIP_LOCATION = "patch_unzip";

    /**
     * Empty until setSessionType is called; checkNeededHeaderValidation compares it with prereq to
     * decide whether header checks may be relaxed.
     */
    private static String sessionType = "";
    private static boolean help = false;
    private static boolean fmwHelp = false;

    private static String jreLoc = "";
    private static String jdkLoc = "";

    /**
     * Both default to true. printOPatchHeader treats invmod false as no inventory and prints n/a
     * in the inventory fields.
     */
    private static boolean sysmod = true;
    private static boolean invmod = true;
    private static boolean verbose = false;
    private static boolean silent = false;
    private static boolean isBeaHome = false;
    private static int delay = 120;    // 2 minutes
    /**
     * maxLockingWait is computed once at class load as 120 * 30 = 3600. setDelay and setRetry
     * change its parts later without recomputing it, so only setMaxLockingWait alters it.
     */
    private static int retry = 30;    // 30 times
    //hang for 1 hour
    private static int maxLockingWait = delay * retry;
    private static boolean force = false;

    //flag to force overwrite file conflicts
    private static boolean force_conflict = false;

    //flag to see if the inventory pointer location is specified or not
    private static boolean invPtrLocSpecified = false;

    private static String saSelectedProduct = "";
    private static String saSelectedVersion = "";

    /**
     * Set through setLocal and read by isLocal and getToString.
     */
    private static boolean local = false;

    private static boolean minDowntime = false;

    private static boolean allNode = false;

    // Customized definitions for PreOpt, InitOpt and PostOpt
    private static String preopt = "";        // PreOpt definition
    private static String initopt = "";       // InitOpt definition
    private static String postopt = "";       // PostOpt definition

    private static boolean nolink = false;
    private static boolean patchChecksum = false;
    /**
     * Seconds that silent prompts sleep before auto-answering: 3 becomes Thread.sleep(3 * 1000), a
     * 3000 ms pause, in proceedWithOperation and waitForUserInput.
     */
    private static int SILENT_PAUSE = 3; //defines wait time in seconds.
    /**
     * Patch location as given, either a directory or a .zip file. On first use, getPatchloc
     * replaces a zip path with the extracted top-level directory.
     */
    private static String patchloc = "";
    private static String lsInvRegExpression = "";
    /**
     * Patch ID with its packaging timestamp; the per-patch path builders use it as the directory
     * name under .patch_storage.
     */
    private static String cookedPatchID = "";
    private static boolean lsinv_all = false;
    private static boolean lsinv_detail = false;
    private static boolean lsinv_xml = false;
    private static String lsinv_xml_loc = "";
    private static boolean lsinv_patch = false;
    /**
     * Sort orders are kept as plain strings. The setters store any text without checking it; the
     * defaults are desc for patches and bugs and asc for IDs.
     */
    private static String lsinv_patch_order = "desc";
    private static boolean lsinv_patch_id = false;
    private static String lsinv_patch_id_order = "asc";
    private static boolean isSortByBugsFixed = false;
    private static String lsinv_bug_order = "desc";
    private static boolean lsinv_match = false;
    private static boolean report = false;

    /**
     * The two-argument setSyntaxError and setArgumentError set each flag and message as a pair;
     * the one-argument forms leave the other half unchanged.
     */
    private static boolean syntaxError = false;
    private static String syntaxErrorMsg = "";
    private static boolean argError = false;
    private static String argErrorMsg = "";

    /**
     * Component and version for an update. The component has a default value, while the version
     * starts empty until setUpdateVersion is called.
     */
    private static String updateComponent = "oracle.swd.opatch";
    private static String updateVersion = "";

    private static boolean util_all = false;
    private static String utilOption = "";
    private static String prereqOption = "";

    /**
     * Explicit path from setBeaHomePath; while it is empty, getBeaHomePath falls back to
     * getMiddlewareHome.
     */
    private static String beaHome = "";
    private static String profileMask = "";
    private static String bsuOutput = "";

    /**
     * setWlsPrereqOneOffsList stores the caller's list by reference. The getter returns a fresh
     * array from toArray, so callers cannot change the stored list through it.
     */
    private static ArrayList wlsPrereqOneOffsList = new ArrayList();

    /* No bug superset, patches with no bugs in the set is deleted from the result */
    private static boolean noBugSuperSet = false;
    private static boolean skipSubset = false;
    private static boolean skipDuplicate = false;
    private static boolean ignoreConflict = false;
    private static boolean ignoreMissingComponent = false;

    /* Group the patches by the date of application */
    private static boolean groupByDate = false;

    /**
     * Both start as empty arrays so the length checks in the getters work before any setter runs.
     * setUserSuppliedRemoteNodes can store null, which isUserSuppliedRemoteNodes treats as nothing
     * supplied.
     */
    private static String[] remoteNodes = new String[0];
    private static String[] patchIDs = new String[0];

    /**
     * Set as a side effect of getSkipPlatformId: true only after it has parsed
     * OPatch.SKIP_VERIFY_PLATFORM as an integer, so isPlatformSkip is meaningful only once that
     * method has run.
     */
    private static boolean isPlatformSkipValueValid = false;

    // Local node name supplied by the user
    private static String localNode = "";

    // Local node name detected by OPatch
    private static String detectedLocalNode = "";
    private static boolean isCFS = false;

    private static boolean createRacFile = true;

    // For OPatch.properties. not that it is NOT OPatchSession.properties
    private static String propertyFile = "";
    /**
     * Starts empty and is replaced as a whole by setOPatchProperties. isOPATCH_SKIP_VERIFY,
     * isOPATCH_SKIP_VERIFY_SPACE and getSkipPlatformId read from it, and dumpEnvironmentVariables
     * reads OPatch.PATH from it.
     */
    private static Properties opatchProperties = new Properties();

    // For program environment variables
    private static Properties envVariables = null;

    // For ocm response file
    private static boolean ocmResponseFile = false;
    /**
     * Response-file location and its flag, which setOCMResponseFileLoc sets together; nothing here
     * clears the flag again. isOcmRespFileDelete and isEmOcmSkip are separate flags with their own
     * setters.
     */
    private static String ocmResponseFileLoc = "";
    private static boolean isOcmRespFileDelete = false;
    private static boolean isEmOcmSkip = false;

    //for implementing different exit codes
    private static int opatchExitCode = 0;

    /**
     * Defaults to true until setInvExists records otherwise.
     */
    private static boolean inventoryExists = true;

    /**
     * Stand-alone home flag. It switches getPatchFilemapInfoLoc to the sainventory directory and
     * sends printOPatchHeader down its stand-alone branch.
     */
    private static boolean saHome = false;

    /**
     * Suffix added to the echoed choice when promptUserSelections answers by itself. autoYes and
     * autoNo are printed by the yes/no prompts in silent mode.
     */
    private static final String autoAns = " (auto-answered by -force, -silent)";
    private static final String autoYes = "Y (auto-answered by -silent)";
    private static final String autoNo = "N (auto-answered by -silent)";
    /**
     * One of these is logged at INFO after every yes/no prompt, whether the answer was typed or
     * came from silent mode.
     */
    private static final String userYes = "User Responded with: Y";
    private static final String userNo = "User Responded with: N";
    private static final String choiceValue = "User Responded with: ";

    /**
     * Guards getPatchloc so a zip patch is extracted at most once; it is set only after an
     * extraction passes all checks.
     */
    private static boolean patchUnzipped = false;

    // NApply base directory
    private static String nApplyBaseDir = "";

    // Store original command of the session
    private static String originalCommand = "";

    // Database user names, passwords, SIDs and nodes used for sql actions
    private static String[] databaseUserNames = new String[0];
    private static String[] databasePasswds = new String[0];
    private static String[] databaseSIDs = new String[0];
    private static String[] databaseNodes = new String[0];
    private static boolean runSql = false;
    private static boolean sqlMigrate = false;

    //Holds info if product.xml is there and whether creating will be necessary.
    private static boolean needProductXMLCreation = false;

    /**
     * Raw path the user gave for the inventory pointer. It is kept even when setInvPtrLoc rejects
     * the file, so printOPatchHeader can quote it in message OUI-67106.
     */
    private static String userSpecifiedInvPtrLoc = "";

    // Holds info whether the platform validation has to
    // be done through platform.xml file or not
    private static boolean isPlatformValidationByPlatformXML = false;

    /* Holds platform.xml object */
    private static PlatformXMLSA platformObject = null;

    private static boolean isAutoRollback = false;
    private static String autoRollbackCookedPatchID = "";

    private static boolean dbError = false;
    /**
     * Accumulated SID text built by setSIDSubsetValue, which adds two spaces before each new part.
     */
    private static String subsetSIDInfo = "";

    /*NApply session implementation*/
    private static boolean isNApply = false;
    private static boolean isNRollback = false;

    // Session flag for db scripts
    private static boolean isSqlScript = false;
    private static String sqlScriptFile = "";

    // Information for portal patches
    private static String ptlSchema = "";
    private static String ptlPassword = "";
    private static String ptlConnect = "";

    /**
     * Replaced by reference through setSidInformation; getSidInformation returns the same set, so
     * every caller shares it.
     */
    private static HashSet sidInfo = new HashSet();

    private static String portalPatchID = "";

    private static boolean isRollingPatch = false;
    private static boolean isPortalPatch = false;
    private static boolean isOnlinePatch = false;
    private static boolean isComponent = false;
    private static boolean isBaseBug = false;
    private static boolean isAutoPatch = false;
    private static boolean isGetProductFamily = false;
    private static boolean isOs = false;
    private static boolean isDate = false;
    private static boolean isSqlAction = false;
    /**
     * Unlike the other query flags, this one defaults to true.
     */
    private static boolean isQueryAll = true;

    private static boolean isGetPatchType = false;

    private static boolean isPatchsetUpdate = false;
    private static boolean isUpdateComponent = false;

    // Flag for executing Apply/Rollback by OPatch SDK
    private static boolean isOPatchSDKApplyRollback = false;

    // Flag for showing the runtime execution message
    private static boolean isRunTimeExecMessageNeeded = true;

    // Flag for auto mode
    private static boolean isAuto = false;

    /* Store FMW targets info */
    private static HashSet targetList = null;

    /* Get the FMW type of the target given by the user at cmd line.
    ** Not to be confused with FMW type of the target in usual execution */
    private static String cmdTargetType = null;

    /* Hold the FMW Domain home information from the -domain command line */
    private static String domaindir = null;

    /* Hold the FMW Domain name from the -domainname command line */
    private static String domainname = null;

    /* Hold the WLS home information input from command line */
    private static String wlsHome = null;

    /* Hold the MW Home information as given from the command line */
    private static String cmdMiddlewareHome = "";

    /* Hold the MW Home information for the environment variable */
    private static String envMiddlewareHome = "";

    /* Hold the MW Home information for the session */
    private static String theMiddlewareHome = "";

    /**
     * Runs once at class load, after every field initialiser above it. It forces
     * oracle.installer.clusterEnabled to false and publishes the resolved oraInstLoc as
     * oracle.installer.invPtrLoc before any code outside class initialisation can use the class.
     */
    static
    {
        // OPatch should not be using cluster inventory
        System.getProperties().setProperty("oracle.installer.clusterEnabled",
                                           "false");

        // This is to ensure that OUI and OPatch will behave in the same way
        // to look up the inventory location
        System.setProperty("oracle.installer.invPtrLoc", oraInstLoc);
    }

    /**
     * Instances can only be created inside this class; all state lives in static fields, and
     * toString just delegates to the static getToString.
     */
    private OPatchEnv()
    {
        ;
    }

    /**
     * Builds home/.patch_storage/interim_inventory.txt as a string only; nothing on disk is
     * created or checked.
     */
    public static String getInterimInventoryFileLoc(String oracleHomePath)
    {
        StringBuffer fInterim = new StringBuffer();

        fInterim.append(getPatchStorageDirectoryPath(oracleHomePath));
        fInterim.append(File.separator);
        fInterim
        .append("interim_inventory.txt");

        return fInterim.toString();
    }

    /**
     * Same layout as the interim file but ending in record_inventory.txt; it only builds the
     * string.
     */
    public static String getRecordInventoryFileLoc(String oracleHomePath)
    {
        StringBuffer fRecord = new StringBuffer();

        fRecord.append(getPatchStorageDirectoryPath(oracleHomePath));
        fRecord.append(File.separator);
        fRecord
        .append("record_inventory.txt");

        return fRecord.toString();
    }

    /**
     * Returns the bare file name mode.txt, not a path.
     */
    public static String getModeFileName()
    {
        return PATCH_RAC_FILE;
    }

    public static String getOriginalCommand()
    {
        return originalCommand;
    }

    /**
     * Stored as given for later callers; getToString does not include it.
     */
    public static void setOriginalCommand(String s)
    {
        originalCommand = s;
    }

    protected static void setAutoMode()
    {
        isAuto = true;
    }
    protected static void resetAutoMode()
    {
        isAuto = false;
    }

    /**
     * Keeps the caller's set itself, and getFMWTargetList returns that same reference; it is null
     * until this is called.
     */
    protected static void setFMWTargetList(HashSet targets)
    {
        targetList = targets;
    }

    protected static void setFMWCmdTargetType(String cmdTargetType)
    {
        OPatchEnv.cmdTargetType = cmdTargetType;
    }

    public static void setFMWDomainName(String domainname)
    {
        OPatchEnv.domainname = domainname;
    }

    protected static void setFMWDomainDir(String domaindir)
    {
        OPatchEnv.domaindir = domaindir;
    }

    /**
     * Trims whitespace, then strips every trailing separator, so on Unix /mw/wls// becomes /mw/wls
     * and a bare / becomes an empty string. A null argument throws NullPointerException from trim.
     */
    protected static void setWlsHome(String webLogicHome)
    {
        String tmpS = webLogicHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        wlsHome = tmpS;
    }

    /**
     * Same normalisation as setWlsHome. getMiddlewareHome prefers this command-line value over the
     * environment one.
     */
    protected static void setCmdMiddlewareHome(String cmdMiddlewareHome)
    {
        String tmpS = cmdMiddlewareHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchEnv.cmdMiddlewareHome = tmpS;
    }

    protected static void setEnvMiddlewareHome(String envMiddlewareHome)
    {
        String tmpS = envMiddlewareHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchEnv.envMiddlewareHome = tmpS;
    }

    public static HashSet getFMWTargetList()
    {
        return targetList;
    }

    static String getFMWCmdTargetType()
    {
        return cmdTargetType;
    }

    protected static String getCmdMiddlewareHome()
    {
        return cmdMiddlewareHome;
    }

    protected static String getEnvMiddlewareHome()
    {
        return envMiddlewareHome;
    }

    /**
     * Order of precedence: command line, then environment, then the OPatch.MW_HOME system
     * property, then an empty string. For example, an empty command-line value and an environment
     * value of /mw return /mw without reading the property. Nothing is cached, so every call works
     * it out again.
     */
    public static String getMiddlewareHome()
    {
        if (!cmdMiddlewareHome.trim().equals(""))
        {
            return cmdMiddlewareHome;
        }
        else if (!envMiddlewareHome.trim().equals(""))
        {
            return envMiddlewareHome;
        }
        else
        {
            String sysPropMwHome = System.getProperty("OPatch.MW_HOME");
            if (sysPropMwHome == null)
            {
                sysPropMwHome = "";
            }

            return sysPropMwHome;
        }
    }

    public static String getFMWDomainDir()
    {
        return domaindir;
    }

    public static String getFMWDomainName()
    {
        return domainname;
    }

    public static String getWlsHome()
    {
        return wlsHome;
    }

    protected static boolean getisAuto()
    {
        return isAuto;
    }

    /**
     * Fixed path per platform, chosen by isWindows; the java.io.tmpdir property is not consulted.
     */
    public static String getTmpDir()
    {
        String tmpDir = "/tmp";
        if (isWindows())
        {
            tmpDir = "C:\\temp";
        }

        return tmpDir;
    }

    /**
     * Like the show and is pairs that follow, this only stores a flag for callers to read back; it
     * has no side effects.
     */
    protected static void queryAll(boolean in)
    {
        isQueryAll = in;
    }

    protected static boolean isQueryAll()
    {
        return isQueryAll;
    }

    protected static boolean isComponent()
    {
        return isComponent;
    }

    protected static void showComponent(boolean in)
    {
        isComponent = in;
    }

    protected static boolean isBaseBug()
    {
        return isBaseBug;
    }

    protected static void showBaseBug(boolean in)
    {
        isBaseBug = in;
    }

    protected static boolean isAutoPatch()
    {
        return isAutoPatch;
    }

    protected static void setAutoPatch(boolean in)
    {
        isAutoPatch = in;
    }

    protected static boolean isDate()
    {
        return isDate;
    }

    protected static void showDate(boolean in)
    {
        isDate = in;
    }

    protected static boolean isOS()
    {
        return isOs;
    }

    protected static void showOS(boolean in)
    {
        isOs = in;
    }

    protected static boolean isRollingPatch()
    {
        return isRollingPatch;
    }

    protected static void showRollingPatch(boolean in)
    {
        isRollingPatch = in;
    }

   protected static boolean isPatchType()
    {
        return isGetPatchType;
    }

    protected static void showPatchType(boolean in)
    {
        isGetPatchType = in;
    }

    protected static boolean isProductFamily()
    {
        return isGetProductFamily;
    }

    protected static void showProductFamily(boolean in)
    {
        isGetProductFamily = in;
    }

    protected static boolean isOnlinePatch()
    {
        return isOnlinePatch;
    }

    protected static void showOnlinePatch(boolean in)
    {
        isOnlinePatch = in;
    }

    protected static boolean isPortalPatch()
    {
        return isPortalPatch;
    }

    protected static void showPortalPatch(boolean in)
    {
        isPortalPatch = in;
    }

    protected static boolean isSqlAction()
    {
        return isSqlAction;
    }

    protected static void showSqlPresence(boolean in)
    {
        isSqlAction = in;
    }

   protected static boolean isPatchsetUpdate()
    {
        return isPatchsetUpdate;
    }

    protected static void setPatchsetUpdate(boolean in)
    {
        isPatchsetUpdate = in;
    }

    protected static boolean isUpdateComponent()
    {
        return isUpdateComponent;
    }

    protected static void setUpdateComponent(boolean in)
    {
        isUpdateComponent = in;
    }

    // Function to get the sorting order of query bug
    protected static boolean isSortByBugsFixed()
    {
        return isSortByBugsFixed;
    }

    protected static void setSortByBugsFixed(boolean in)
    {
        isSortByBugsFixed = in;
    }

    /* Method to set the flag before OPatchSession.main() is called from OPatchSDK */
    public static void setOPatchSDKMode(boolean in)
    {
        isOPatchSDKApplyRollback = in;
    }

    // Method to get the flag to see if OPatchSDK calls OPatchSession.main()
    public static boolean isOPatchSDKMode()
    {
        return isOPatchSDKApplyRollback;
    }

    public static String getUpdateComponent()
    {
        return updateComponent;
    }

    static void setUpdateComponent(String in)
    {
        updateComponent = in;
    }

    public static String getUpdateVersion()
    {
        return updateVersion;
    }

    static void setUpdateVersion(String in)
    {
        updateVersion = in;
    }

    public static boolean isRunTimeExecMessageNeeded()
    {
        return isRunTimeExecMessageNeeded;
    }

    public static void setRunTimeExecMessageNeeded(boolean in)
    {
        isRunTimeExecMessageNeeded = in;
    }

    /**
     * Builds home/.patch_storage/OnlinePatch.properties, the same path at which
     * setupOnlinePropertyFile creates the file.
     */
    public static String getOnlinePropertyFilePath(String oracleHomePath)
    {
        String ONLINE_PROPERTIES = "OnlinePatch.properties";
        String patchStorage =
            getPatchStorageDirectoryPath(oracleHomePath);
        StringBuffer buff = new StringBuffer(patchStorage);
        buff.append(File.separator);
        buff.append(ONLINE_PROPERTIES);

        return buff.toString();
    }
    /**
     * Path of the per-patch sqlproperties file, the same one setupSqlPropertyFile creates or backs
     * up.
     */
    public static String getSqlPropertyFilePath(String oracleHomePath,
            String cookedPatchID)
    {
        String cookedDirPath =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer sqlPropertyFilePath = new StringBuffer(cookedDirPath);
        sqlPropertyFilePath.append(File.separator);
        sqlPropertyFilePath.append("sqlproperties");

        return sqlPropertyFilePath.toString();
    }

    /**
     * Target to which setupSqlPropertyFile hands an existing sqlproperties file; it sits beside
     * that file in the per-patch directory.
     */
    public static String getBackupSqlPropertyFilePath(String oracleHomePath,
            String cookedPatchID)
    {
        String cookedDirPath =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer backupSqlPropertyFilePath =
            new StringBuffer(cookedDirPath);
        backupSqlPropertyFilePath.append(File.separator);
        backupSqlPropertyFilePath
        .append("backup_sqlproperties");

        return backupSqlPropertyFilePath.toString();
    }

    protected static void setPortalPatchID(String patchID)
    {
        portalPatchID = patchID;
    }

    public static String getPortalPatchID()
    {
        return portalPatchID;
    }

    /**
     * Stores the caller's set by reference; getSidInformation returns it unchanged.
     */
    public static void setSidInformation(HashSet in)
    {
        sidInfo = in;
    }

    public static HashSet getSidInformation()
    {
        return sidInfo;
    }

    protected static long getTotalTimeSpentOnUserInput()
    {
        return totalTimeSpentOnUserInput;
    }

    /**
     * Resolution order: a cached oracleHome wins; otherwise cmdOracleHome, then envOracleHome, is
     * cached and returned; if both are empty, the OPatch.ORACLE_HOME system property is returned
     * without caching. With no command-line home, an environment home of /h and no property, the
     * first call caches /h, and every later call returns /h even if setCmdOracleHome runs
     * afterwards.
     */
    public static String getOracleHome() throws NoSuchElementException
    {
        // Read on every call, but it affects the result only when neither a command-line nor an
        // environment home is set.
        String oraHome = System.getProperty("OPatch.ORACLE_HOME"); // CRS

        if (oraHome == null)
        {
            oraHome = "";
        }

        if (!oracleHome.equals(""))
        {
            return oracleHome;
        }
        else if (cmdOracleHome.equals("") && envOracleHome.equals("") &&
                 oraHome.equals(""))
        {
            // Thrown only when the cache and all three sources are empty. Callers such as
            // getToString, setPlatformObject and getPatchUnzipLocation do not catch this unchecked
            // exception.
            throw new NoSuchElementException(
                "Cannot get any Oracle Home from cmd-line or environment");
        }
        else
        {
            if (!cmdOracleHome.equals(""))
            {
                oracleHome = cmdOracleHome;
            }
            // Reached with oracleHome still empty only when cmdOracleHome was empty, because the
            // step above would otherwise have filled it.
            if (oracleHome.equals("") && !envOracleHome.equals(""))
            {
                oracleHome = envOracleHome;
            }
        }

        //CRS
        return oracleHome.equals("") ? oraHome : oracleHome;
    }

    public static boolean isAutoRollbackBackup()
    {
        return isAutoRollback;
    }

    public static void setAutoRollbackBackup(boolean in)
    {
        isAutoRollback = in;
    }

    public static String getAutoRollbackCookedPatchID()
    {
        return autoRollbackCookedPatchID;
    }

    public static void setAutoRollbackPatchID(String in)
    {
        autoRollbackCookedPatchID = in;
    }

    public static void setNApply(boolean in)
    {
        isNApply = in;
    }

    public static boolean isNApply()
    {
        return isNApply;
    }

    public static void setNRollback(boolean in)
    {
        isNRollback = in;
    }

    public static boolean isNRollback()
    {
        return isNRollback;
    }

    protected static boolean isProductXMLCreationNeeded()
    {
        return needProductXMLCreation;
    }

    protected static void setProductXMLCreationNeeded(boolean input)
    {
        needProductXMLCreation = input;
    }

    /** Portal schema, password, ptlConnect.
    	This information is for portal specific patch. */
    public static String getPtlSchema()
    {
        return ptlSchema;
    }

    public static String getPtlPassword()
    {
        return ptlPassword;
    }

    public static String getPtlConnect()
    {
        return ptlConnect;
    }

    public static void setPtlSchema(String in)
    {
        ptlSchema = in;
    }
    public static void setPtlPassword(String in)
    {
        ptlPassword = in;
    }
    public static void setPtlConnect(String in)
    {
        ptlConnect = in;
    }

    protected static void setEnvInfo(Properties p)
    {
        envVariables = p;
    }

    protected static Properties getEnvInfo()
    {
        return envVariables;
    }

    /**
     * Reports isPatchStorageCreatedBySession, which the two-argument setupPatchStorage sets only
     * when it had to create .patch_storage itself.
     */
    protected static boolean getPatchStoragePresentValid()
    {
        return isPatchStorageCreatedBySession;
    }

    public static boolean isPlatformValidationFromPlatformXML()
    {
        return isPlatformValidationByPlatformXML;
    }

    /* Sets whether the platform validation is done through platform.xml */
    public static void setPlatformValidationFromPlatformXML(boolean input)
    {
        isPlatformValidationByPlatformXML = input;
    }

    /* Method to set the "platform" object to global variable only if it matches with the current platform.xml file */
    public static void setPlatformObject(PlatformXMLSA in)
    {
        // Keeps the object only when its file location equals home/platform.xml for the current
        // home, compared as exact strings, so /h/platform.xml and /h//platform.xml do not match;
        // otherwise the cached object becomes null. getOracleHome can throw NoSuchElementException
        // here, and a null argument throws NullPointerException.
        String platformFileLoc = in.getPlatformFileLocation();
        String currentPlatformLoc =
            getPlatformXMLLocation(getOracleHome());
        if (platformFileLoc.equals(currentPlatformLoc))
        {
            platformObject = in;
        }
        else
        {
            platformObject = null;
        }
    }

    public static PlatformXMLSA getPlatformObject()
    {
        return platformObject;
    }

    /**
     * Joins the home and platform.xml with the platform separator; there is no existence check.
     */
    public static String getPlatformXMLLocation(String oracleHomePath)
    {
        StringBuffer platformXMLLocation = new StringBuffer(oracleHomePath);
        platformXMLLocation.append(File.separator);
        platformXMLLocation.append("platform.xml");
        return platformXMLLocation.toString();
    }

    /**
     * Only a non-null location is recorded, and then the flag becomes true as well; a null call
     * leaves both unchanged, so an earlier location survives it.
     */
    protected static void setOCMResponseFileLoc(String loc)
    {
        if (loc != null)
        {
            ocmResponseFileLoc = loc;
            ocmResponseFile = true;
        }
    }

    protected static String getOCMResponseFileLoc()
    {
        return ocmResponseFileLoc;
    }

    protected static boolean isOCMResponseFile()
    {
        return ocmResponseFile;
    }

    protected static void setEmOcmFlag(boolean in)
    {
        isEmOcmSkip = in;
    }

    protected static boolean isEmOcmSkip()
    {
        return isEmOcmSkip;
    }

    protected static void setOcmResponseFileDelete(boolean in)
    {
        isOcmRespFileDelete = in;
    }

    public static boolean isOcmRespFileDelete()
    {
        return isOcmRespFileDelete;
    }

    protected static void setPatchStoragePresentValid(boolean val)
    {
        isPatchStorageCreatedBySession = val;
    }

    protected static boolean isPatchChecksum()
    {
        return patchChecksum;
    }

    protected static void setPatchChecksum(boolean val)
    {
        patchChecksum = val;
    }

    protected static boolean isUserSuppliedCFS()
    {
        return isCFS;
    }

    protected static void setUserSuppliedCFS(boolean b)
    {
        isCFS = b;
    }

    /**
     * True for any non-empty node name; nothing is trimmed, so a name made only of spaces counts
     * as supplied.
     */
    protected static boolean isUserSuppliedLocalNode()
    {
        if (localNode != null && !localNode.equals(""))
        {
            return true;
        }

        return false;
    }
    protected static String getProductLoc()
    {
        return hProductLoc;
    }

    protected static void setProductLoc(String productLoc)
    {
        hProductLoc = productLoc;
    }

    protected static String getSelectedProduct()
    {
        return saSelectedProduct;
    }

    protected static String getSelectedVersion()
    {
        return saSelectedVersion;
    }


    /**
     * Sets product and version together; promptUserSelections calls it with the row the user
     * chose.
     */
    protected static void setSelectedProductVersion(String product , String version)
    {
        saSelectedProduct = product;
        saSelectedVersion = version;
    }

    protected static String getUserSuppliedLocalNode()
    {
        return localNode;
    }

    protected static void setUserSuppliedLocalNode(String node)
    {
        localNode = node;
    }

    /**
     * False for a null array, an empty array or a null first element. Later elements are not
     * inspected, so an array whose second entry is null still counts as supplied.
     */
    public static boolean isUserSuppliedRemoteNodes()
    {
        if (remoteNodes == null || remoteNodes.length == 0 ||
            remoteNodes[0] == null)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a new array holding the same string references, so callers can reorder or clear it
     * without touching the stored nodes.
     */
    public static String[] getUserSuppliedRemoteNodes()
    {
        String[] retVal = new String[remoteNodes.length];

        for (int i = 0; i < remoteNodes.length; i++)
        {
            retVal[i] = remoteNodes[i];
        }

        return retVal;
    }

    /**
     * Copies into a fresh array, so later changes to the caller's array do not reach the stored
     * nodes; null is stored as null.
     */
    protected static void setUserSuppliedRemoteNodes(String[] nodes)
    {
        if (nodes == null)
        {
            remoteNodes = null;
        }
        else
        {
            remoteNodes = new String[nodes.length];

            for (int i = 0; i < nodes.length; i++)
            {
                remoteNodes[i] = nodes[i];
            }
        }
    }

    public static String[] getUserSuppliedPatchIDs()
    {
        String[] retVal = new String[patchIDs.length];

        for (int i = 0; i < patchIDs.length; i++)
        {
            retVal[i] = patchIDs[i];
        }

        return retVal;
    }

    /**
     * Unlike the remote-node setter, this keeps the caller's array itself, so later edits to it
     * show through getRollbackPatchid; getUserSuppliedPatchIDs still returns a copy.
     */
    protected static void setUserSuppliedPatchIDs(String[] ids)
    {
        patchIDs = ids;
    }

    /**
     * Null and empty arrays both mean no IDs. Unlike the remote-node check, a null first element
     * still counts as supplied.
     */
    public static boolean isUserSuppliedPatchIDs()
    {
        if (patchIDs == null || patchIDs.length == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Reads the OPatch.PLATFORM_ID system property; null and empty both come back as an empty
     * string.
     */
    protected static String getUserDefinedPlatformID()
    {
        String id =
            System.getProperties().getProperty("OPatch.PLATFORM_ID");

        if (id == null || id.equals(""))
        {
            return "";
        }

        return id;
    }

    /**
     * Reads OPatch.SKIP_VERIFY_PLATFORM from opatchProperties and records in
     * isPlatformSkipValueValid whether it parsed. Every failure returns -1 with the flag false: a
     * missing entry, an empty value, text such as abc, or 12 with a trailing space, since
     * Integer.parseInt does not trim.
     */
    protected static int getSkipPlatformId()
    {
        String platformString = null;
        int platformSkipId;

        try
        {
            platformString =
                opatchProperties.getProperty("OPatch.SKIP_VERIFY_PLATFORM");
        }
        catch (Exception e)
        {
            isPlatformSkipValueValid = false;
            return -1;
        }

        // Means nothing
        if (platformString == null || platformString.equals(""))
        {
            isPlatformSkipValueValid = false;
            return -1;
        }

        // parse the String as an integer
        try
        {
            StringBuffer buff = new StringBuffer(
                "OPatchEnv::getSkipPlatformId() parse the string ");
            buff.append(platformString);
            OLogger.debug(buff);
            // parseInt accepts a leading minus, so the text -1 parses as a valid value with the
            // flag true; callers need isPlatformSkip to tell that apart from the failure result.
            platformSkipId = Integer.parseInt(platformString);
        }
        catch (NumberFormatException e)
        {
            isPlatformSkipValueValid = false;
            return -1;
        }

        isPlatformSkipValueValid = true;
        return platformSkipId;
    }

    protected static boolean isPlatformSkip()
    {
        return isPlatformSkipValueValid;
    }

    /**
     * Stores the node found by the program in detectedLocalNode, separate from the user-supplied
     * localNode held by setUserSuppliedLocalNode.
     */
    protected static void setLocalNode(String localNode)
    {
        OPatchEnv.detectedLocalNode = localNode;
    }

    public static String getLocalNode()
    {
        return detectedLocalNode;
    }

    /**
     * Read from JVM system properties, whereas the two SKIP_VERIFY checks below read
     * opatchProperties. Any casing of true enables it, so TRUE and True do, while yes and 1 do
     * not.
     */
    protected static boolean isOPATCH_NO_FUSER()
    {
        String setStr =
            (System.getProperties()).getProperty("OPatch.NO_FUSER");

        if (setStr == null)
        {
            return false;
        }
        else
        {
            return (setStr.compareToIgnoreCase("true") == 0);
        }
    }

    /**
     * Reads opatchProperties, whereas dumpEnvironmentVariables prints the system property of the
     * same name, so the printed value and the one acted on can differ.
     */
    protected static boolean isOPATCH_SKIP_VERIFY()
    {
        String setStr =
            opatchProperties.getProperty("OPatch.SKIP_VERIFY");

        if (setStr == null)
        {
            return false;
        }
        else
        {
            return (setStr.compareToIgnoreCase("true") == 0);
        }
    }

    /**
     * Same case-insensitive test for true, applied to OPatch.SKIP_VERIFY_SPACE in
     * opatchProperties; a missing entry means false.
     */
    protected static boolean isOPATCH_SKIP_VERIFY_SPACE()
    {
        String setStr =
            opatchProperties.getProperty("OPatch.SKIP_VERIFY_SPACE");

        if (setStr == null)
        {
            return false;
        }
        else
        {
            return (setStr.compareToIgnoreCase("true") == 0);
        }
    }

    protected static int getRetry()
    {
        return retry;
    }
    protected static int getMaxLockingWait()
    {
        return maxLockingWait;
    }
    protected static void setMaxLockingWait(int i)
    {
        maxLockingWait = i;
    }
    protected static int getDelay()
    {
        return delay;
    }

    /**
     * Each database getter returns a fresh copy of its array, so callers cannot change the stored
     * names, passwords, SIDs or nodes; all four start as empty arrays.
     */
    public static String[] getDBSIDs()
    {
        String[] retVal = new String[databaseSIDs.length];

        for (int i = 0; i < databaseSIDs.length; i++)
        {
            retVal[i] = databaseSIDs[i];
        }

        return retVal;
    }

    /* Sets the DB Sids */
    protected static void setDBSids(String[] sids)
    {
        // Copies the caller's array. A null argument throws NullPointerException at sids.length,
        // and the same holds for setDBUsers, setDBPasswds and setDBNodes.
        databaseSIDs = new String[sids.length];

        for (int i = 0; i < sids.length; i++)
        {
            databaseSIDs[i] = sids[i];
        }
    }

    public static String[] getDBUsers()
    {
        String[] retVal = new String[databaseUserNames.length];

        for (int i = 0; i < databaseUserNames.length; i++)
        {
            retVal[i] = databaseUserNames[i];
        }

        return retVal;
    }

    /* ApplySql - Method to check if user wants to run sql scripts.
    */
    public static boolean isRunSql()
    {
        return runSql;
    }

    public static boolean isSqlScript()
    {
        return isSqlScript;
    }

    public static String getSqlScriptFilePath()
    {
        return sqlScriptFile;
    }

    protected static void setRunSql(boolean value)
    {
        runSql = value;
    }

    protected static void setSqlScriptPresence(boolean in)
    {
        isSqlScript = in;

    }

    protected static void setSqlScriptFilePath(String in)
    {
        sqlScriptFile = in;

    }

    public static boolean isSqlMigrate()
    {
        return sqlMigrate;
    }

    /**
     * Only ever turns the flag on: false is ignored, so once it is true it stays true for the
     * session.
     */
    protected static void setSqlMigrate(boolean value)
    {
        if (value)
        {
            sqlMigrate = value;
        }
    }

    protected static void setDBUsers(String[] dbUnames)
    {
        databaseUserNames = new String[dbUnames.length];

        for (int i = 0; i < dbUnames.length; i++)
        {
            databaseUserNames[i] = dbUnames[i];
        }
    }

    public static String[] getDBPasswds()
    {
        String[] retVal = new String[databasePasswds.length];

        for (int i = 0; i < databasePasswds.length; i++)
        {
            retVal[i] = databasePasswds[i];
        }

        return retVal;
    }

    protected static void setDBPasswds(String[] dbPasswds)
    {
        databasePasswds = new String[dbPasswds.length];

        for (int i = 0; i < dbPasswds.length; i++)
        {
            databasePasswds[i] = dbPasswds[i];
        }
    }

    public static String[] getDBNodes()
    {
        String[] retVal = new String[databaseNodes.length];

        for (int i = 0; i < databaseNodes.length; i++)
        {
            retVal[i] = databaseNodes[i];
        }

        return retVal;
    }

    protected static void setDBNodes(String[] dbNodes)
    {
        databaseNodes = new String[dbNodes.length];

        for (int i = 0; i < dbNodes.length; i++)
        {
            databaseNodes[i] = dbNodes[i];
        }
    }

    /**
     * True for any non-negative retry count, so 0 still counts as retry on; only a negative value
     * from setRetry turns it off.
     */
    protected static boolean isRetry()
    {
        return getRetry() >= 0;
    }

    /**
     * Always true; no state is consulted.
     */
    protected static boolean isReadOnlySession()
    {
        return true;
    }
    public static boolean isLocal()
    {
        return local;
    }
    /**
     * The caller name is fixed, while the version comes from OPatchSession.getVersion.
     */
    public static String getCallerName()
    {
        return "OPatch";
    }
    public static String getCallerVersion()
    {
        return OPatchSession.getVersion();
    }
    /**
     * Builds baseDir/CENTRAL_LOG_DIR and creates the directory chain if it is absent. The path is
     * returned whether or not mkdirs succeeds, and every caller, including the lsinv, log-name,
     * header and history builders, triggers that creation.
     */
    protected static String getLogFileLocation(String baseDir)
    {
        StringBuffer logFileLoc = new StringBuffer(baseDir);

        logFileLoc.append(File.separator);
        logFileLoc.append(StringResource.CENTRAL_LOG_DIR);

        File f = new File(logFileLoc.toString());

        if (!f.exists())
        {
            f.mkdirs();
        }

        return logFileLoc.toString();
    }

    /**
    	Returns lsinv output file location.
    */
    protected static String getLsInvOutputFileLocation(String baseDir)
    {
        // Returns baseDir/CENTRAL_LOG_DIR/lsinv; only the log directory is created, not lsinv
        // itself.
        StringBuffer fileLoc = new StringBuffer(getLogFileLocation(baseDir));
        fileLoc.append(File.separator);
        fileLoc.append("lsinv");
        return fileLoc.toString();
    }

    /**
    	Return complete log file name and its location
    */
    protected static String getLogFileNameAndLocation(String baseDir)
    {
        // Joins the log directory, created if needed, with the name returned by
        // OLogger.getLogFileName.
        String logFileLoc = getLogFileLocation(baseDir);
        String fileName = OLogger.getLogFileName();
        StringBuffer fileNamePath = new StringBuffer(logFileLoc);
        fileNamePath.append(File.separator);
        fileNamePath.append(fileName);

        return fileNamePath.toString();
    }

    /**
     * Reads oracle.installer.oui_loc back from the system properties, so it reflects
     * setOUILocation once that has run; n/a while unset.
     */
    protected static String getOUILocation()
    {
        String ouiLoc = System.getProperty("oracle.installer.oui_loc");

        if (ouiLoc == null)
        {
            return "n/a";
        }

        return ouiLoc;
    }
    /**
     * Points both oracle.installer.oui_loc and oracle.installer.startup_location at home/oui; for
     * home /h both become /h/oui.
     */
    protected static void setOUILocation(String oracleHomePath, String invPtrLoc)
    {
        StringBuffer ouiLocation = new StringBuffer(oracleHomePath);

        ouiLocation.append(File.separator);
        ouiLocation.append("oui");

        StringBuffer buff = new StringBuffer(
            "OPatchEnv.setOUILocation() to ");
        buff.append(ouiLocation.toString());
        OLogger.debug(buff);

        System.setProperty("oracle.installer.oui_loc",
                           ouiLocation.toString());
        System.setProperty("oracle.installer.startup_location",
                           ouiLocation.toString());
    }

    public static boolean isInvmod()
    {
        return invmod;
    }

    protected static void setInvmod(boolean invmod)
    {
        OPatchEnv.invmod = invmod;
    }

    protected static boolean isSysmod()
    {
        return sysmod;
    }

    protected static void setSysmod(boolean sysmod)
    {
        OPatchEnv.sysmod = sysmod;
    }

    public static String getSessionType()
    {
        return sessionType;
    }

    protected static void setSessionType(String sessionType)
    {
        OPatchEnv.sessionType = sessionType;
    }

    protected static boolean isInvExists()
    {
        return inventoryExists;
    }
    protected static void setInvExists(boolean value)
    {
        inventoryExists = value;
    }

    protected static String getJdkLoc()
    {
        return jdkLoc;
    }

    /**
     * True once setJdkLoc has stored any non-empty text; the path itself is not checked here.
     */
    protected static boolean isJdkOptionSpecified()
    {
        return !jdkLoc.equals("");
    }

    /**
    Returns $JDK_HOME/bin/jar(.exe)
    or "" if the file does not exist.
    */
    protected static String getJarCommandLoc()
    {
        // Appends the platform's jar suffix constant directly to jdkLoc, adding no separator here,
        // and returns the absolute path only if that file exists. Otherwise, or when no JDK
        // location is set, it returns an empty string.
        if (jdkLoc != null && !jdkLoc.equals(""))
        {
            StringBuffer cmd = new StringBuffer(jdkLoc);

            if (isWindows())
            {
                // jar.exe
                cmd.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
            }
            else
            {
                // jar
                cmd.append(StringResource.JDK_BIN_JAR_CMD_UNIX);
            }

            File f = new File(cmd.toString());

            if (f.exists())
            {
                return f.getAbsolutePath();
            }
            else
            {
                return "";
            }
        }
        else
        {
            return "";
        }
    }

    /**
    Returns true if the jar command exists under the given base directory.
    */
    protected static boolean isJarCommandAvailable(String baseDir)
    {
        // Same suffix rule as getJarCommandLoc but for any base directory; null gives false rather
        // than an exception.
        if (baseDir == null)
        {
            return false;
        }

        StringBuffer jar = new StringBuffer(baseDir);

        if (isWindows())
        {
            // jar.exe
            jar.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
        }
        else
        {
            // jar
            jar.append(StringResource.JDK_BIN_JAR_CMD_UNIX);
        }

        File f = new File(jar.toString());

        return f.exists();
    }

    /**
     * Leaves the lookup to OPatchProperty.getJarCommand for the current home. Any exception,
     * including NoSuchElementException from getOracleHome, counts as unavailable, as does a null
     * or empty result.
     */
    protected static boolean isJarCommandAvailable()
    {
        String jar = null;
        OPatchProperty opp = new OPatchProperty();

        try
        {
            jar = opp.getJarCommand(OPatchEnv.getOracleHome());
        }
        catch (Exception e)
        {
            StringBuffer buff =
                new StringBuffer("OPatchProperty::getJarCommand() raised exception");
            buff.append(" so returning false");
            OLogger.debug(buff);

            return false;
        }

        if (jar == null || jar.equals(""))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns the jar command followed by -xf and a trailing space so callers can append the
     * archive name; /j/bin/jar becomes "/j/bin/jar -xf ". getJarCommand runs twice, once inside
     * isJarCommandAvailable and once here, and a failure in either gives an empty string.
     */
    protected static String getJarCommand_ExtractOption()
    {
        if (isJarCommandAvailable())
        {
            OPatchProperty opp = new OPatchProperty();
            String jar = null;

            try
            {
                jar = opp.getJarCommand(OPatchEnv.getOracleHome());
            }
            catch (Exception e)
            {
                StringBuffer buff =
                    new StringBuffer("OPatchProperty::getJarCommand() raised exception");
                buff.append(" so returning empty string");
                OLogger.debug(buff);

                return "";
            }

            StringBuffer jarCmd_XF = new StringBuffer(jar);
            jarCmd_XF.append(" -xf ");

            StringBuffer buff = new StringBuffer(
                "getJarCommand_ExtractOption(): \"");
            buff.append(jarCmd_XF.toString());
            buff.append("\"");
            OLogger.debug(buff);

            return jarCmd_XF.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Mirror of getJarCommand_ExtractOption using -uf, giving for example "/j/bin/jar -uf " for
     * callers to append the archive and its entries.
     */
    protected static String getJarCommand_UpdateOption()
    {
        if (isJarCommandAvailable())
        {
            OPatchProperty opp = new OPatchProperty();
            String jar = null;

            try
            {
                jar = opp.getJarCommand(OPatchEnv.getOracleHome());
            }
            catch (Exception e)
            {
                StringBuffer buff =
                    new StringBuffer("OPatchProperty::getJarCommand() raised exception");
                buff.append(" so returning empty string");
                OLogger.debug(buff);

                return "";
            }

            StringBuffer jarCmd_UF = new StringBuffer(jar);
            jarCmd_UF.append(" -uf ");

            StringBuffer buff = new StringBuffer(
                "getJarCommand_UpdateOption(): \"");
            buff.append(jarCmd_UF.toString());
            buff.append("\"");
            OLogger.debug(buff);

            return jarCmd_UF.toString();
        }
        else
        {
            return "";
        }
    }

    protected static void setJdkLoc(String jdkloc)
    {
        jdkLoc = jdkloc;
    }

    protected static String getJreLoc()
    {
        return jreLoc;
    }

    protected static void setJreLoc(String jreLoc)
    {
        OPatchEnv.jreLoc = jreLoc;
    }

    /**
     * Sets the cached home directly, after the usual trimming and removal of trailing separators.
     * Because getOracleHome returns a non-empty cache first, this overrides the command-line and
     * environment candidates.
     */
    protected static void setOracleHome(String oracleHome)
    {
        String tmpS = oracleHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchEnv.oracleHome = tmpS;
    }

    protected static String getCmdOracleHome()
    {
        return cmdOracleHome;
    }

    /**
     * Normalised like the other home setters; it affects getOracleHome only while no home has been
     * cached yet.
     */
    protected static void setCmdOracleHome(String cmdOracleHome)
    {
        String tmpS = cmdOracleHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchEnv.cmdOracleHome = tmpS;
    }

    protected static String getEnvOracleHome()
    {
        return envOracleHome;
    }

    protected static void setEnvOracleHome(String envOracleHome)
    {
        String tmpS = envOracleHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchEnv.envOracleHome = tmpS;
    }

    protected static String getRspOracleHome()
    {
        return rspOracleHome;
    }

    protected static void setRspOracleHome(String rspOracleHome)
    {
        String tmpS = rspOracleHome.trim();

        //eliminate trailing file separator, if any
        while (tmpS.endsWith(File.separator))
        {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchEnv.rspOracleHome = tmpS;
    }

    /**
     * @return  boolean :  return true if an inventory pointer location was specified.
    */
    protected static boolean isInvPtrLocSpecified()
    {
        return invPtrLocSpecified;
    }

    /**
     * One-way: nothing here resets it. printOPatchHeader treats a pointer that was specified but
     * rejected as an error.
     */
    protected static void setInvPtrLocSpecified()
    {
        invPtrLocSpecified = true;
    }

    public static String getUserSpecifiedInvPtrLoc()
    {
        return userSpecifiedInvPtrLoc;
    }

    public static void setUserSpecifiedInvPtrLoc(String input)
    {
        userSpecifiedInvPtrLoc = input;
    }

    /**
     * Returns the accepted pointer path: empty when the user's file was rejected or no readable
     * default was found, and n/a by default on Windows.
     */
    public static String getInvPtrLoc()
    {
        return oraInstLoc;
    }

    /**
     * Returns the canonical form of the stored pointer path; an IOException gives an empty string.
     */
    protected static String getAbsoluteInvPtrLoc()
    {
        File f = new File(oraInstLoc);

        if (f == null)
        {
            return "";
        }

        String absOraInstLoc;

        try
        {
            absOraInstLoc = f.getCanonicalPath();
        }
        catch (IOException e)
        {
            absOraInstLoc = "";
        }

        return absOraInstLoc;
    }

    /**
    set the default path or the path from command line
    */
    protected static void setInvPtrLoc(String invPtrLoc)
    {
        // Null or empty clears the pointer. Any non-empty path is recorded as user-specified but
        // is accepted only if the file exists and is readable; otherwise the pointer becomes
        // empty. invPtrLocSpecified is not set here; setInvPtrLocSpecified does that separately.
        if (invPtrLoc == null || invPtrLoc.equals(""))
        {
            oraInstLoc = "";
        }
        else
        {
            setUserSpecifiedInvPtrLoc(invPtrLoc);

            File f = new File(invPtrLoc);

            if (f.exists() && f.canRead() )
            {
                oraInstLoc = invPtrLoc;
            }
            else
            {
                oraInstLoc = "";
            }
        }

        // Republished on every call, so code that reads oracle.installer.invPtrLoc sees the same
        // value, including an empty string after a rejection.
        System.setProperty("oracle.installer.invPtrLoc", oraInstLoc);
    }

    protected static boolean isVerbose()
    {
        return verbose;
    }

    protected static void setVerbose(boolean verbose)
    {
        OPatchEnv.verbose = verbose;
    }

    /**
     * In silent mode, every yes/no prompt sleeps SILENT_PAUSE seconds and answers from its default
     * instead of reading stdin.
     */
    public static boolean isSilent()
    {
        return silent;
    }

    protected static void setSilent(boolean silent)
    {
        OPatchEnv.silent = silent;
    }

    public static boolean isForce()
    {
        return force;
    }

    protected static void setForce(boolean force)
    {
        OPatchEnv.force = force;
    }

    public static boolean isForceConflict()
    {
        return force_conflict;
    }

    public static void setForceConflict(boolean force_conflict)
    {
        OPatchEnv.force_conflict = force_conflict;
    }

    // functions related to remote node and copy patch
    protected static void setLocal(boolean local)
    {
        OPatchEnv.local = local;
    }

    /**
     * Same value as getRollbackPatchid: the first stored patch ID, or an empty string when there
     * is none.
     */
    public static String getPatchIdForApplySql()
    {
        /*
        	Returns the first item of the list "patchIDs"
        */
        return getRollbackPatchid();
    }

    public static String getRollbackPatchid()
    {
        /*
        	Returns the first patch ID, or "" if no patch IDs are set
        */
        return patchIDs.length > 0 ? patchIDs[0] : "";
    }

    /* Sets the given ID as the only patch ID */
    protected static void setRollbackPatchid(String givenID)
    {
        // Discards any earlier list of IDs; afterwards the array holds exactly this one entry.
        patchIDs = new String[1];
        patchIDs[0] = givenID;
    }

    /* Set the patchLocation path for OPack */
    protected static void setPatchloc(String patchloc)
    {
        // Stores the raw location. patchUnzipped is not cleared, so once one zip has been
        // extracted, getPatchloc returns any later location as given.
        OPatchEnv.patchloc = patchloc;
    }

    /* Get the Cooked PatchID of the patch */
    public static String getCookedPatchID()
    {
        return cookedPatchID;
    }

    /* Sets the Cooked PatchID of the patch */
    protected static void initCookedPatchID(String cookedPatchID)
    {
        OPatchEnv.cookedPatchID = cookedPatchID;
    }

    /* Gets the post operation shell scripts */
    protected static String getPostopt()
    {
        return postopt;
    }

    /* Sets the post operation shell scripts */
    protected static void setPostopt(String postopt)
    {
        OPatchEnv.postopt = postopt;
    }

    /* Gets the PreOpt value */
    public static String getPreopt()
    {
        return preopt;
    }

    /* Sets the PreOpt value */
    protected static void setPreopt(String preopt)
    {
        OPatchEnv.preopt = preopt;
    }

    /* Gets the initOpt value */
    protected static String getInitopt()
    {
        return initopt;
    }
    /* Sets the initOpt value */
    protected static void setInitopt(String initopt)
    {
        OPatchEnv.initopt = initopt;
    }

    //--------------------------------------------  added for LsInv
    /* Used to provide lsinv with listing functionality */
    protected static boolean isLsinv_all()
    {
        return lsinv_all;
    }

    /* Used to provide lsinv with -details functionality */
    protected static boolean isLsinv_detail()
    {
        return lsinv_detail;
    }

    /* Used to provide lsinv with -patch functionality */
    protected static boolean isLsinv_patch()
    {
        return lsinv_patch;
    }
    /* Used to provide lsinv with -id functionality */
    protected static boolean isLsinv_patch_id()
    {
        return lsinv_patch_id;
    }

    // Flag for getting the lsinv output as xml file
    protected static boolean isLsinv_xml()
    {
        return lsinv_xml;
    }

    static void setLsinv_xml(boolean b)
    {
        lsinv_xml = b;
    }

    // Function to get the location of xml file
    static String getLsinv_xml_loc()
    {
        return lsinv_xml_loc;
    }
    // Function to set the xml file name and location
    static void setLsinv_xml_loc(String s)
    {
        lsinv_xml_loc = s;
    }

    /* No bug superset, patches with no bugs in the set is deleted from the result */
    static void setNoBugSuperset(boolean b)
    {
        noBugSuperSet = b;
    }

    public static boolean isNoBugSuperset()
    {
        return noBugSuperSet;
    }

    public static void setIgnoreConflict(boolean b)
    {
        ignoreConflict = b;
    }

    public static boolean isIgnoreConflict()
    {
        return ignoreConflict;
    }

    static void setIgnoreMissingComponent(boolean b)
    {
        ignoreMissingComponent = b;
    }

    public static boolean isIgnoreMissingComponent()
    {
        return ignoreMissingComponent;
    }

    /* Group the patches by the date of application */
    static void setGroupByDate(boolean b)
    {
        groupByDate = b;
    }

    public static boolean isGroupByDate()
    {
        return groupByDate;
    }

    public static boolean isSkipSubset()
    {
        return skipSubset;
    }

    public static void setSkipSubset(boolean b)
    {
        skipSubset = b;
    }

    public static boolean isSkipDuplicate()
    {
        return skipDuplicate;
    }

    public static void setSkipDuplicate(boolean b)
    {
        skipDuplicate = b;
    }

    public static String getNApplyBaseDir()
    {
        return nApplyBaseDir;
    }

    protected static void setNApplyBaseDir(String completePath)
    {
        nApplyBaseDir = completePath;
    }

    // Function to get the lsinv match flag
    protected static boolean isLsinv_match()
    {
        return lsinv_match;
    }

    // Function to set the lsinv match flag
    static void setLsInv_match(boolean b)
    {
        lsinv_match = b;
    }

    protected static String getLsInvRegExpression()
    {
        return lsInvRegExpression;
    }

    protected static void setLsInvRegExpression(String exp)
    {
        lsInvRegExpression = exp;
    }

    protected static void setLsinv_all(boolean lsinv_all)
    {
        OPatchEnv.lsinv_all = lsinv_all;
    }

    /* Sets the util_all flag */
    protected static void setUtil_all(boolean util_all)
    {
        OPatchEnv.util_all = util_all;
    }

    /* Gets the util_all flag */
    protected static boolean isutil_all()
    {
        return util_all;
    }

    protected static void setLsinv_detail(boolean lsinv_detail)
    {
        OPatchEnv.lsinv_detail = lsinv_detail;
    }

    protected static void setLsinv_patch(boolean lsinv_patch)
    {
        OPatchEnv.lsinv_patch = lsinv_patch;
    }

    protected static void setLsinv_patch_order(String order)
    {
        lsinv_patch_order = order;
    }
    protected static String getLsinv_patch_order()
    {
        return lsinv_patch_order;
    }
    protected static void setLsinv_patch_id(boolean lsinv_patch_id)
    {
        OPatchEnv.lsinv_patch_id = lsinv_patch_id;
    }

    protected static void setLsinv_patch_id_order(String order)
    {
        lsinv_patch_id_order = order;
    }
    protected static String getLsinv_patch_id_order()
    {
        return lsinv_patch_id_order;
    }

    // Function to set the sorting order of bugs fixed
    protected static void setLsinv_bug_order(String order)
    {
        lsinv_bug_order = order;
    }

    // Function to get the sorting order of bugs fixed
    protected static String getLsinv_bug_order()
    {
        return lsinv_bug_order;
    }

    protected static boolean isHelp()
    {
        return help;
    }
    protected static void setHelp(boolean help)
    {
        OPatchEnv.help = help;
    }

    protected static void setFmwHelp(boolean help)
    {
        fmwHelp = help;
    }

    protected static boolean isFmwHelp()
    {
        return fmwHelp;
    }

    /**
     * Changes the retry count only; maxLockingWait keeps its value from class load. setDelay
     * behaves the same way.
     */
    protected static void setRetry(int retry)
    {
        OPatchEnv.retry = retry;
    }
    protected static void setDelay(int delay)
    {
        OPatchEnv.delay = delay;
    }

    public static boolean isReport()
    {
        return report;
    }
    protected static void setReport(boolean b)
    {
        report = b;
    }

    protected static String getOSName()
    {
        return osName;
    }
    /**
     * Exact match that ignores case, so Linux is true and any longer os.name is false.
     */
    protected static boolean isLinux()
    {
        String osName = OPatchEnv.getOSName();

        return osName.equalsIgnoreCase("linux");
    }

    /**
     * Pattern over the cached os.name: a W or w, then indow, any number of s, then anything. So
     * Windows Server and windows match, while Linux does not.
     */
    public static boolean isWindows()
    {
        return osName.matches("[W|w]indows*.*");
    }
    /**
     * Bare directory name; every storage path is built through this getter.
     */
    public static String getPatchStorageName()
    {
        return PATCH_STORAGE_DIRECTORY;
    }

    /**
     * Builds home/.patch_storage/cookedPatchID/dbScripts, the directory that setupScriptStorage
     * creates.
     */
    public static String getPatchStorageScriptPath(String oracleHomePath, String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append("dbScripts");

        return buff.toString();
    }

    /**
     * home/.patch_storage with no trailing separator; the setupPatchStorage overloads create it.
     */
    public static String getPatchStorageDirectoryPath(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(getPatchStorageName());

        return buff.toString();
    }

    /**
     * These two fixed variants return the same shared verify directories that
     * getPatchStorageVerifyDirectoryPath gives for a JarAction and an ArchiveAction.
     */
    public static String getPatchStorageVerifyDirectoryPathForJar(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        String actionType = VERIFY_JAR_SUBDIR;

        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(VERIFY_DIRECTORY);
        buff.append(File.separator);
        buff.append(actionType);

        return buff.toString();
    }
    public static String getPatchStorageVerifyDirectoryPathForArchive(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        String actionType = VERIFY_AR_SUBDIR;

        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(VERIFY_DIRECTORY);
        buff.append(File.separator);
        buff.append(actionType);

        return buff.toString();
    }
    /**
     * Chooses the subdirectory from the action's runtime type, testing copy, jar, archive, make,
     * pre and post in that order, so the first match wins if one type extends another. null and
     * any other action fall through to generic, since instanceof is false for null.
     */
    public static String getPatchStorageVerifyDirectoryPath(String oracleHomePath, PatchAction pa)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        String actionType = VERIFY_GENERIC_SUBDIR;

        if (pa instanceof CopyAction)
        {
            actionType = VERIFY_COPY_SUBDIR;
        }
        else if (pa instanceof JarAction)
        {
            actionType = VERIFY_JAR_SUBDIR;
        }
        else if (pa instanceof ArchiveAction)
        {
            actionType = VERIFY_AR_SUBDIR;
        }
        else if (pa instanceof MakeAction)
        {
            actionType = VERIFY_MAKE_SUBDIR;
        }
        else if (pa instanceof PreScriptAction)
        {
            actionType = VERIFY_PRE_SUBDIR;
        }
        else if (pa instanceof PostScriptAction)
        {
            actionType = VERIFY_POST_SUBDIR;
        }

        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(VERIFY_DIRECTORY);
        buff.append(File.separator);
        buff.append(actionType);

        return buff.toString();
    }

    /**
     * Per-patch root home/.patch_storage/cookedPatchID; the backup, files, original_patch,
     * scratch, rac and dbScripts paths all build on it.
     */
    public static String getPatchStorageDirectoryPath(String oracleHomePath,
            String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);

        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(cookedPatchID);

        return buff.toString();
    }

    public static String getRacSubdirName()
    {
        return PATCH_RAC;
    }

    public static String getNApplySessionName()
    {
        return N_APPLY_SESSION_NAME;
    }

    public static String getNRollbackSessionName()
    {
        return N_ROLLBACK_SESSION_NAME;
    }

    /**
     * home/.patch_storage/cookedPatchID/rac; the mode-file builders add mode.txt to it.
     */
    public static String getPatchStorageRacDirectoryPath(String oracleHomePath,
            String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);

        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append(getRacSubdirName());

        return buff.toString();
    }

    protected static String getPatchStorageRacModeFile(String oracleHomePath,
            String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);

        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append(OPatchEnv.getRacSubdirName());
        buff.append(File.separator);
        buff.append(PATCH_RAC_FILE);

        return buff.toString();
    }
    /**
     * Variant for callers that already hold the rac directory: it only appends mode.txt.
     */
    public static String getPatchStorageRacModeFile(String patchStorageRacDir)
    {
        StringBuffer buff = new StringBuffer(patchStorageRacDir);
        buff.append(File.separator);
        buff.append(PATCH_RAC_FILE);
        return buff.toString();
    }
    public static boolean isCreateRacFile()
    {
        return createRacFile;
    }
    protected static void setCreateRacFile(boolean b)
    {
        createRacFile = b;
    }
    /**
     * Backup area home/.patch_storage/cookedPatchID/backup. setupPatchRestore and the two-argument
     * setupPatchStorage create it, and createRestoreFile uses it as the copy source.
     */
    public static String getBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append(BACKUP_DIRECTORY);

        return buff.toString();
    }

    /**
     * product.xml inside the backup area; only the path is built, nothing is created.
     */
    public static String getBackupProductXMLPath(String oracleHomePath,
            String cookedPatchID)
    {
        String productXMLBackup =
            getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(productXMLBackup);
        buff.append(File.separator);
        buff.append("product.xml");

        return buff.toString();
    }

    /**
     * home/.patch_storage/cookedPatchID/original_patch, the directory that setupPatchBackup
     * creates.
     */
    public static String getPatchBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append(PATCH_BACKUP);

        return buff.toString();
    }
    /**
     * Unlike the other path builders, this creates the scratch directory if it is missing; the
     * path is returned even if mkdirs fails.
     */
    public static String getPatchScratchDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append(PATCH_SCRATCH);

        File fileScratch = new File(buff.toString());
        if (!fileScratch.exists())
        {
            fileScratch.mkdirs();
        }

        return buff.toString();
    }
    /**
     * True when the original_patch path already exists, whether or not it is a directory, or when
     * mkdirs succeeds.
     */
    protected static boolean setupPatchBackup(String oracleHomePath, String cookedPatchID)
    {
        String patchStorage =
            getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
        File f = new File(patchStorage);
        boolean ok = true;

        if (!f.exists())
        {
            ok = f.mkdirs();
        }

        return ok;
    }

    /**
     * First runs the two-argument setupPatchStorage, which ensures .patch_storage and the backup
     * area, and returns false if that fails; then creates the dbScripts directory if it is absent.
     */
    public static boolean setupScriptStorage(String oracleHomePath, String cookedPatchID)
    {
        boolean ok = true;

        ok = setupPatchStorage(oracleHomePath, cookedPatchID);

        if (!ok)
        {
            return false;
        }

        String patchStorage =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer scriptStorage = new StringBuffer(patchStorage);
        scriptStorage.append(File.separator);
        scriptStorage.append("dbScripts");
        File f = new File(scriptStorage.toString());
        ok = true;

        if (!f.exists())
        {
            ok = f.mkdirs();
        }

        return ok;
    }

    /**
     * Ensures the backup area that createRestoreFile reads from exists; true if it was present or
     * has been created.
     */
    protected static boolean setupPatchRestore(String oracleHomePath, String cookedPatchID)
    {
        String patchStorage =
            getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        File f = new File(patchStorage);
        boolean ok = true;

        if (!f.exists())
        {
            ok = f.mkdirs();
        }

        return ok;
    }

    /**
     * home/.patch_storage/cookedPatchID/files; the restore script deletes this whole directory
     * before copying the backup back.
     */
    public static String getRollbackDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append(FILES_DIRECTORY);

        return buff.toString();
    }

    /**
     * The files subdirectory of a patch location rather than of a home, so both sides use the same
     * name.
     */
    public static String getPatchFilesDirectoryPath(String patchLocation)
    {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(File.separator);
        buff.append(FILES_DIRECTORY);

        return buff.toString();
    }
    /**
     * restore.bat on Windows and restore.sh elsewhere, placed directly in the per-patch storage
     * directory.
     */
    protected static String getRestoreFileLPath(String oracleHomePath, String cookedPatchID)
    {
        boolean isWindow = isWindows();
        String rbFileLoc =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer rtFilePath = new StringBuffer(rbFileLoc);
        rtFilePath.append(File.separator);

        if (isWindow)
        {
            rtFilePath.append("restore.bat");
        }
        else
        {
            rtFilePath.append("restore.sh");
        }

        return rtFilePath.toString();
    }

    /**
     * Builds the per-patch make.txt path home/.patch_storage/cookedPatchID/make.txt; nothing is
     * written here.
     */
    public static String getManualMakeFile(String oracleHomePath,
                                           String cookedPatchID)
    {
        String patchStorage =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer makeFile = new StringBuffer(patchStorage);
        makeFile.append(File.separator);
        makeFile.append("make.txt");

        return makeFile.toString();
    }

    /**
     * Make-file name for one auto-rollback patch: for autorbPatchID 5 and cookedPatchID 1_2 it is
     * home/.patch_storage/1_2/make_autorb_5.txt.
     */
    protected static String getManualAutoRollbackMakeFile(String oracleHomePath,
        String autorbPatchID,
        String cookedPatchID)
    {
        String patchStorage =
            getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer makeFile = new StringBuffer(patchStorage);
        makeFile.append(File.separator);
        makeFile.append("make_autorb");
        makeFile.append("_");
        makeFile.append(autorbPatchID);
        makeFile.append(".txt");

        return makeFile.toString();
    }

    /**
     * Creates the whole .patch_storage chain with mkdirs when it is missing, but unlike the
     * two-argument overload it does not mark the storage as created by this session.
     */
    protected static boolean setupPatchStorage(String oracleHomePath)
    {
        String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);
        File f = new File(patchStorage);
        boolean ok = true;

        if (!f.exists())
        {
            ok = f.mkdirs();
        }

        return ok;
    }

    /**
     * An existing file is left untouched and reported as success. A new file is created first,
     * then filled with a single PATCH_ID=unknown entry by Properties.store; any exception is
     * logged through OLogger.printStackTrace and gives false.
     */
    public static boolean setupOnlinePropertyFile(String oracleHomePath)
    {
        boolean ok = setupPatchStorage(oracleHomePath);

        if (!ok)
        {
            return false;
        }

        String onlinePropertyFilePath =
            getOnlinePropertyFilePath(oracleHomePath);
        File f = new File(onlinePropertyFilePath);

        if (f.exists())
        {
            return true;
        }

        try
        {
            ok = f.createNewFile();

            if (!ok)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);

            return false;
        }

        Properties prop = new Properties();

        prop.setProperty("PATCH_ID",
                         "unknown");

        try
        {
            FileOutputStream fout = new FileOutputStream(f);
            try
            {
                prop.store(fout, null);
            }
            finally
            {
                // Closing in finally releases the file even when store fails; an exception from
                // close lands in the outer catch and also gives false.
                fout.close();
            }
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);

            return false;
        }

        return true;
    }
    /**
     * Create a property file that contains the value of
     * -runSql or -connectString 
     * -username -password 
     * -sid and username values.
     * @return  - return true if created
    */
    public static boolean setupSqlPropertyFile(String oracleHomePath,
            String cookedPatchID)
    {
        // setupPatchStorage for the patch runs first to ensure .patch_storage and the backup area;
        // if it fails, no property file is attempted.
        String cookedDirPath = "";

        boolean ok = setupPatchStorage(oracleHomePath, cookedPatchID);

        if (ok)
        {
            cookedDirPath =
                getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);

        }
        else
        {
            return false;
        }

        StringBuffer sqlPropertyFilePath = new StringBuffer(cookedDirPath);
        sqlPropertyFilePath.append(File.separator);
        sqlPropertyFilePath.append("sqlproperties");
        File f = new File(sqlPropertyFilePath.toString());

        //Move existing sqlproperties to backup sqlproperties
        if (f.exists())
        {
            // An existing sqlproperties file is passed to SystemCall.backupFile with
            // backup_sqlproperties as the target, and the method returns true without writing new
            // defaults; only a RuntimeException from that call is caught.
            StringBuffer backupFile = new StringBuffer(cookedDirPath);
            backupFile.append(File.separator);
            backupFile.append("backup_sqlproperties");
            File bf = new File(backupFile.toString());

            try
            {
                SystemCall.backupFile(f, bf);
            }
            catch (RuntimeException e)
            {
                OLogger.printStackTrace(e);
                return false;
            }

            return true;
        }

        try
        {
            ok = f.createNewFile();

            if (!ok)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);

            return false;
        }

        Properties prop = new Properties();

        // A newly created file gets the placeholder entries RUNSQL and SID, both set to unknown.
        prop.setProperty("RUNSQL", "unknown");
        prop.setProperty("SID", "unknown");

        try
        {
            FileOutputStream fout = new FileOutputStream(f);
            try
            {
                prop.store(fout, null);
            }
            finally
            {
                fout.close();
            }
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);

            return false;
        }

        return true;
    }
    /**
     * Creates .patch_storage with mkdir, which needs the home itself to exist, and sets
     * isPatchStorageCreatedBySession only when this call made it. The backup area below is then
     * made with mkdirs; the result reflects that last step, or is true if the area already
     * existed.
     */
    protected static boolean setupPatchStorage(String oracleHomePath, String cookedPatchID)
    {
        String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);
        File f = new File(patchStorage);
        boolean ok = true;

        if (!f.exists())
        {
            ok = f.mkdir();

            // Returning here leaves the session flag unset, so getPatchStoragePresentValid stays
            // false after a failed creation.
            if (!ok)
            {
                return false;
            }
            // set the flag here to true
            setPatchStoragePresentValid(true);
        }

        String backup =
            getBackupDirectoryPath(oracleHomePath, cookedPatchID);

        f = new File(backup);

        if (!f.exists())
        {
            ok = f.mkdirs();
        }

        return ok;
    }

    /**
     * Builds home/inventory/oneoffs/patchID, or home/sainventory/oneoffs/patchID for a stand-alone
     * home. A null home is treated as empty, so on Unix the result starts at /inventory/oneoffs.
     */
    public static String getPatchFilemapInfoLoc(String oracleHomePath, String patchID)
    {
        String oh = null;

        if (oracleHomePath == null)
        {
            oh = "";
        }
        else
        {
            oh = oracleHomePath;
        }

        StringBuffer buff = new StringBuffer(oh);
        buff.append(File.separator);

        if (!isStandAloneHome())
        {
            buff.append("inventory");
        }
        else
        {
            buff.append("sainventory");
        }

        buff.append(File.separator);
        buff.append("oneoffs");
        buff.append(File.separator);
        buff.append(patchID);

        return buff.toString();
    }

    /**
     * Turns a zip path into a directory on first need. When patchloc is set, not yet extracted and
     * not a directory, it must end in .zip; it is unzipped into home/.patch_storage/patch_unzip
     * and replaced by that location plus the returned top-level name, so /p/1.zip with top entry 1
     * becomes /h/.patch_storage/patch_unzip/1. A directory, an empty location or an extracted one
     * is returned unchanged.
     */
    public static String getPatchloc()
    {
        // Cannot unzip zip file every time "getPatchloc()" is being called
        // otherwise the "-rb", "-id" ... will be too slow
        if (!patchUnzipped && !patchloc.equals(""))
        {
            File f = new File(patchloc);

            if (!f.isDirectory())
            {
                // The .zip test is case-sensitive, so a name ending in .ZIP is rejected here with
                // a RuntimeException.
                if (!patchloc.endsWith(".zip"))
                {
                    StringBuffer tBuff = new StringBuffer("The location \"");
                    tBuff.append(patchloc);
                    tBuff
                    .append("\" is not a directory or a valid patch zip file. ");
                    OLogger.println(tBuff.toString());

                    throw new RuntimeException("Invalid patch location.");
                }

                // getPatchUnzipLocation calls getOracleHome, so extraction needs a home that can
                // be resolved.
                String extractLoc = getPatchUnzipLocation();
                String topLevelDir;

                try
                {
                    // A failed unzip is reported with the location and the same exception is
                    // rethrown.
                    topLevelDir = ZipUtilities.unzip(patchloc, extractLoc);
                }
                catch (RuntimeException re)
                {
                    StringBuffer buff = new StringBuffer(
                        "Unable to extract the zip file : ");
                    buff.append(patchloc);
                    OLogger.println(buff.toString());

                    throw re;
                }

                String fullPath =
                    new StringBuffer().append(extractLoc).append(File.separator).append(topLevelDir)
                    .toString();

                f = new File(fullPath);

                // If the returned name does not resolve to an existing directory under the
                // extraction location, the zip is rejected with a RuntimeException.
                if (!f.exists() || !f.isDirectory())
                {
                    StringBuffer tBuff = new StringBuffer("The location \"");
                    tBuff.append(patchloc);
                    tBuff
                    .append("\" is not a valid patch zip file. Its extraction ");
                    tBuff.append("did not create a directory.");
                    OLogger.println(tBuff.toString());

                    throw new RuntimeException(tBuff.toString());
                }

                // Both fields change only after every check passes, so a failed extraction leaves
                // patchloc as the zip path and the next call tries again.
                patchloc = fullPath;
                patchUnzipped = true;
            }

            return patchloc;
        }
        else
        {
            return patchloc;
        }
    }

    /**
     * These public wrappers fix the silent-mode answer: DefaultNo answers N and DefaultYes answers
     * Y. In interactive mode the default is ignored and the user must type yes or no.
     */
    public static boolean proceedWithOperationDefaultNo(StringBuffer buff)
    {
        return proceedWithOperation(buff, false);
    }

    public static boolean proceedWithOperationDefaultYes(StringBuffer buff)
    {
        return proceedWithOperation(buff, true);
    }

    public static boolean proceedWithOperationDefaultNo(String question)
    {
        return proceedWithOperation(question, false);
    }
    public static boolean proceedWithOperationDefaultYes(String question)
    {
        return proceedWithOperation(question, true);
    }

    /**
     * Wraps the question in message OUI-67057 with a [y|n] hint, then either sleeps SILENT_PAUSE
     * seconds and uses silentResult, or blocks in waitForUserYesNo. The final answer is always
     * logged as User Responded with: Y or N. Reassigning buff changes only the local reference,
     * never the caller's buffer.
     */
    private static boolean proceedWithOperation(StringBuffer buff, boolean silentResult)
    {
        boolean result = false;

        String str =
            OLogger.getString("OUI-67057",
                              new Object[]{buff.toString(), "[y|n]"});
        OLogger.println(str);

        if (OPatchEnv.isSilent())
        {
            try
            {
                // An interruption or any other Throwable during the pause is swallowed, and the
                // silent answer still applies.
                Thread.sleep(SILENT_PAUSE * 1000);
            }
            catch (Throwable t)
            {
                ;

                //do nothing
            }

            result = silentResult;

            String autoAns = (result) ? autoYes : autoNo;
            OLogger.println(autoAns);
        }
        else
        {
            result = waitForUserYesNo();
        }

        if (result)
        {
            buff = new StringBuffer(userYes);
            OLogger.log(OLogger.INFO, buff.toString()); //grep for this
        }
        else
        {
            buff = new StringBuffer(userNo);
            OLogger.log(OLogger.INFO, buff.toString());
        }

        return result;
    }

    /**
     * Same flow as the StringBuffer overload, except that the question is printed exactly as
     * given, with no message wrapping.
     */
    private static boolean proceedWithOperation(String question, boolean silentResult)
    {
        boolean result = false;

        OLogger.println(question);

        if (OPatchEnv.isSilent())
        {
            try
            {
                Thread.sleep(SILENT_PAUSE * 1000);
            }
            catch (Throwable t)
            {
                ;

                //do nothing
            }

            result = silentResult;

            String autoAns = (result) ? autoYes : autoNo;
            OLogger.println(autoAns);
        }
        else
        {
            result = waitForUserYesNo();
        }

        if (result)
        {
            StringBuffer buff = new StringBuffer(userYes);
            OLogger.log(OLogger.INFO, buff.toString()); //grep for this
        }
        else
        {
            StringBuffer buff = new StringBuffer(userNo);
            OLogger.log(OLogger.INFO, buff.toString());
        }

        return result;
    }

    /**
     * In silent mode this returns an empty string after the 3-second pause, without touching
     * stdin. Otherwise the wait is timed, and the milliseconds are added to
     * totalTimeSpentOnUserInput. On IOException, OUI-67016 is logged and an empty string is
     * returned; at the end of the input, null.
     */
    protected static String waitForUserInput()
    {
        // Starts empty, so the silent return and an IOException both give empty text; only a null
        // from readLine at the end of the input changes that.
        String result = "";

        if (OPatchEnv.isSilent())
        {
            try
            {
                Thread.sleep(SILENT_PAUSE * 1000);
            }
            catch (Throwable t)
            {
                ;

                //do nothing
            }

            return result;
        }

        BufferedReader stdin =
            new BufferedReader(new InputStreamReader(System.in));

        StringBuffer ts;

        try
        {
            ts = new StringBuffer("Start to wait for user-input at ");
            OLogger.logTime(ts);

            // then and now surround only the readLine call; a reply typed after 4200 ms adds 4200
            // to totalTimeSpentOnUserInput.
            long then = System.currentTimeMillis();
            result = stdin.readLine();

            long now = System.currentTimeMillis();

            ts = new StringBuffer("Finish waiting for user-input at ");
            OLogger.logTime(ts);

            long elapsedTime = now - then;
            totalTimeSpentOnUserInput += elapsedTime;
        }
        catch (IOException e)
        {
            // On an IOException no time is added and result stays empty, which waitForUserYesNo
            // treats as unrecognised and so asks again.
            OLogger.error(
                "OUI-67016");
        }

        return result;
    }

    /**
     * This returns only on Y, YES, N or NO, in any case, or false at the end of the input. Anything
     * else prints a retry message and reads again. In silent mode every read yields an empty
     * string, so callers test isSilent() first, as proceedWithOperation does.
     */
    protected static boolean waitForUserYesNo()
    {
        while (true)
        {
            String result = waitForUserInput();

            // the end of the input answers no
            if (result == null)
            {
                return false;
            }
            // Upper-casing makes the match ignore case, so y, Yes and yES all continue; spaces
            // around the answer are not trimmed, so " y" is unrecognised.
            result = result.toUpperCase();
            if (result.equals("Y") || result.equals("YES"))
            {
                return true;    // continue
            }
            else if (result.equals("N") || result.equals("NO"))
            {
                return false;    // do not continue
            }
            else
            {
                OLogger.println(
                    "Could not recognize input. Please re-enter.");
            }
        }
    }

    /**
     * Blocks until a line arrives, or sleeps in silent mode, and ignores the text; it returns true
     * even at the end of the input.
     */
    protected static boolean waitForUserEnter()
    {
        waitForUserInput();

        return true;
    }

    /**
     * Returns information whether database error is there or not.
     * @return boolean as db error or not.
     */
    public static boolean isSqlDBError()
    {
        return dbError;
    }
    public static void setSqlDBError(boolean in)
    {
        dbError = in;
    }

    /* Gets the SubsetSIDValue */
    public static String getSIDSubsetValue()
    {
        return subsetSIDInfo;
    }
    /**
     * An empty string clears the value; any other text is appended after two spaces, even the
     * first time, so setting A and then B from empty gives "  A" and then "  A  B".
     */
    public static void setSIDSubsetValue(String in)
    {
        StringBuffer buff = new StringBuffer();
        if (in.equals(""))
        {
            subsetSIDInfo = in;
        }
        else
        {
            buff.append(subsetSIDInfo);
            buff.append("  ");
            buff.append(in);
            subsetSIDInfo = buff.toString();
        }

    }

    /**
     * Prints a numbered table of product and version pairs plus a final none-of-the-above entry,
     * then reads one choice. Returns true after a valid pick, stored with
     * setSelectedProductVersion, or after a confirmed none-of-the-above; returns false for input
     * out of range or not a number and for a declined none-of-the-above, so the caller can ask
     * again. version is read by the same index, so it needs at least as many entries as product.
     */
    protected static boolean promptUserSelections(ArrayList product, ArrayList version,
            String oracleHomePath) throws RuntimeException
    {
        String input = "";
        int intInput = -1;
        String msg = "";
        StringBuffer buff = null;

        buff = new StringBuffer("OPatchEnv::promptUserSelections called");
        OLogger.debug(buff);

        msg = OLogger.getString("OUI-67238");
        OLogger.println(msg);

        OLogger.println("\nChoice\t\t\t\tProduct\t\t\t\tVersion");
        OLogger.println("------\t\t\t\t-------\t\t\t\t-------");

        // Gaps are sized so the columns line up: after the choice number, (6 - length) + 26
        // spaces; after the product, (7 - length) + 25; both shrink when the text is longer.
        int i,
        choiceSize = 6,
        productSize = 7;

        for (i = 0; i < product.size(); i++)
        {
            int newLengthC = 0;
            int newLengthP = 0;

            String p = (String) product.get(i);
            String v = (String) version.get(i);
            String choice = new Integer(i + 1).toString();

            // (1) calculate the space length
            int tabSize = 26;

            // Choice 1 gets (6 - 1) + 26 = 31 spaces and choice 10 gets 30.
            if (choice.length() < choiceSize)
            {
                newLengthC = (choiceSize - choice.length()) + tabSize;
            }
            else if (choice.length() > choiceSize)
            {
                newLengthC = tabSize - (choice.length() - choiceSize);
            }
            else
            {
                newLengthC = tabSize;
            }

            tabSize = 25;

            // A product of length 2 gets (7 - 2) + 25 = 30 spaces; one of length 40 would get 25 -
            // 33 = -8, which getSpaceString turns into no padding.
            if (p.length() < productSize)
            {
                newLengthP = (productSize - p.length()) + tabSize;
            }
            else if (p.length() > productSize)
            {
                newLengthP = tabSize - (p.length() - productSize);
            }
            else
            {
                newLengthP = tabSize;
            }

            OLogger.println(((i + 1) + getSpaceString(newLengthC)) + p +
                            getSpaceString(newLengthP) + v);
        }

        OLogger.println("");
        msg = OLogger.getString("OUI-67240");
        // After the loop i equals product.size(), so i + 1 is both the number of the
        // none-of-the-above entry and the highest valid input.
        OLogger.println((i + 1) + ". " + msg);

        msg = OLogger.getString("OUI-67239",
                                new Object[]{new Integer(i + 1).toString()});
        OLogger.println(msg);

        BufferedReader stdin =
            new BufferedReader(new InputStreamReader(System.in));

        try
        {
            buff = new StringBuffer("");

            // When Rules.shouldCreateProductByForceSilent returns false, the choice is forced to
            // none-of-the-above and tagged as auto-answered. When instead
            // shouldCreateProductBySilent returns false, a RuntimeException carries message
            // OUI-67234 naming home/product.xml. Only when both return true is stdin read.
            if (!Rules.shouldCreateProductByForceSilent())
            {
                msg = OLogger.getString("OUI-67247");
                OLogger.log(OLogger.FINE, msg);
                intInput = i + 1;
                buff.append(autoAns);
            }
            else if (!Rules.shouldCreateProductBySilent())
            {
                //just end this method
                StringBuffer silentMsg = new StringBuffer(oracleHomePath);
                silentMsg.append(File.separator);
                silentMsg.append("product.xml");

                msg = OLogger.getString("OUI-67234", new Object[]{ silentMsg.toString() });
                throw new RuntimeException(msg);
            }
            else
            {
                input = stdin.readLine();
                // A null from readLine at the end of the input reaches Integer.parseInt, which
                // throws NumberFormatException for null just as for text such as two, so both
                // cases return false below.
                intInput = Integer.parseInt(input);
            }

            // Echoes the choice after the User Responded with: prefix, plus the auto-answer suffix
            // when it was not typed.
            OLogger.println(choiceValue + intInput + buff.toString());

            // With three products the valid inputs are 1 to 4; 0 or 5 prints OUI-67242 and returns
            // false.
            if (intInput < 1 || intInput > i + 1)
            {
                msg =
                    OLogger.getString("OUI-67242");
                OLogger.println(msg);

                // return false to ask again
                return false;
            }
            else if (intInput == i + 1)    // if choose none of above
            {
                // Confirmation goes through proceedWithOperationDefaultYes, so silent mode accepts
                // none-of-the-above on its own; the selected product and version are left
                // unchanged on this path.
                msg = OLogger.getString("OUI-67259", new Object[]{ "[y|n]"});
                boolean result = proceedWithOperationDefaultYes(msg);

                if (result)
                {
                    msg =
                        OLogger.getString("OUI-67249");
                        OLogger.println(msg);

                    return true;
                }
                else
                {
                    return false;
                }
            }

            // Choices count from 1, hence the minus one: input 2 selects product.get(1) and
            // version.get(1).
            String selProduct = (String) product.get(intInput - 1);
            String selVersion = (String) version.get(intInput - 1);

            buff =
                    new StringBuffer("Selected product : ");
            buff.append(selProduct);
            buff.append("\nSelected version : ");
            buff.append(selVersion);
            OLogger.debug(buff);

            setSelectedProductVersion( selProduct , selVersion );

            return true;
        }
        catch (IOException e)
        {
                buff = new StringBuffer(
                "Unable to parse the input given");
                buff.append("\n");
                buff.append(e.getMessage());
            OLogger.debug(buff);
            // A read failure is not retried: it becomes a RuntimeException with the original
            // IOException as its cause.
            throw new RuntimeException(buff.toString(), e);
        }
        catch (NumberFormatException e)
        {
            OLogger.println(choiceValue + input);
            msg = OLogger.getString("OUI-67242");
            OLogger.println(msg);

            // return false if the user does not enter a number
            return false;
        }
    }

    /**
     * Zero or negative sizes give an empty string, so an oversized column shortens the padding to
     * nothing instead of failing.
     */
    protected static String getSpaceString(int size)
    {
        StringBuffer buff = new StringBuffer("");

        for (int i = 0; i < size; i++)
        {
            buff.append(" ");
        }

        return buff.toString();
    }

    protected static boolean isSyntaxError()
    {
        return syntaxError;
    }

    protected static String getSyntaxErrorMsg()
    {
        return syntaxErrorMsg;
    }
    protected static boolean isArgumentError()
    {
        return argError;
    }

    protected static String getArgumentErrorMsg()
    {
        return argErrorMsg;
    }

    protected static void setSyntaxError(boolean syntaxError)
    {
        OPatchEnv.syntaxError = syntaxError;
    }

    protected static void setSyntaxErrorMsg(String msg)
    {
        syntaxErrorMsg = msg;
    }

    /**
     * Sets flag and message together; the one-argument overloads above change only one of them.
     */
    protected static void setSyntaxError(boolean syntaxError, String msg)
    {
        setSyntaxError(syntaxError);
        setSyntaxErrorMsg(msg);
    }

    protected static void setArgumentError(boolean argError)
    {
        OPatchEnv.argError = argError;
    }

    protected static void setArgumentErrorMsg(String msg)
    {
        argErrorMsg = msg;
    }

    protected static void setArgumentError(boolean argError, String msg)
    {
        setArgumentError(argError);
        setArgumentErrorMsg(msg);
    }
    /**
     * @return  boolean :  the nolink flag
     */
    public static boolean isNolink()
    {
        return nolink;
    }

    /**
     * Sets the nolink flag
    */
    protected static void setNolink(boolean b)
    {
        nolink = b;
    }

    public static boolean isMinDowntime()
    {
        return minDowntime;
    }

    protected static void setMinDowntime(boolean b)
    {
        minDowntime = b;
    }

    public static boolean isAllNode()
    {
        return allNode;
    }

    protected static void setAllNode(boolean b)
    {
        allNode = b;
    }

    /* Sets the fmw utilities options menu */
    protected static void setUtilOption(String option)
    {
        utilOption = option;
    }

    /* Gets the fmw utilities options menu */
    public static String getUtilOption()
    {
        return utilOption;
    }

    public static boolean isBeaHome()
    {
        return isBeaHome;
    }

    public static void setBeaHome(boolean in)
    {
        isBeaHome = in;
    }

    /**
     * An explicit path from setBeaHomePath wins; otherwise the precedence of getMiddlewareHome
     * applies, which can yield an empty string.
     */
    public static String getBeaHomePath()
    {
        if (beaHome != null && !beaHome.equals(""))
        {
            return beaHome;
        }
        else
        {
            return getMiddlewareHome();
        }
    }

    public static void setBeaHomePath(String in)
    {
        beaHome = in;
    }

    public static void setProfileMask(String s)
    {
        profileMask = s;
    }

    public static String getProfileMask()
    {
        return profileMask;
    }

    public static String getBsuCommandPath()
    {
        return getBsuCommandPath(getBeaHomePath());
    }

    /**
     * Builds middlewareHome/utils/bsu/bsu.cmd on Windows or bsu.sh elsewhere and returns it only
     * if the file exists, otherwise an empty string, so callers test for empty rather than catch
     * anything.
     */
    public static String getBsuCommandPath(String middlewareHome)
    {
        StringBuffer buff = new StringBuffer(middlewareHome);
        buff.append(File.separator);
        buff.append("utils");
        buff.append(File.separator);
        buff.append("bsu");
        buff.append(File.separator);

        if (isWindows())
        {
            buff.append("bsu.cmd");
        }
        else
        {
            buff.append("bsu.sh");
        }

        File f = new File(buff.toString());

        if (f.exists())
        {
            return buff.toString();
        }

        return "";
    }

    /**
     * Same directory as the script path above, but without an existence check and always based on
     * getBeaHomePath.
     */
    public static String getBsuCommandDirectoryPath()
    {
        StringBuffer buff = new StringBuffer(getBeaHomePath());
        buff.append(File.separator);
        buff.append("utils");
        buff.append(File.separator);
        buff.append("bsu");

        return buff.toString();
    }

    public static String getBsuOutput()
    {
        return bsuOutput;
    }

    public static Object[] getWlsPrereqOneOffsList()
    {
        return wlsPrereqOneOffsList.toArray();
    }

    public static void setWlsPrereqOneOffsList(ArrayList in)
    {
        wlsPrereqOneOffsList = in;
    }

    /* Sets the fmw prereq options menu */
    protected static void setPrereqOption(String option)
    {
        prereqOption = option;
    }

    /* Gets the fmw prereq options menu */
    protected static String getPrereqOption()
    {
        return prereqOption;
    }

    /**
    	Return this Object, displayed in a human readable form.
    	default toString().
    */
    public String toString()
    {
        // Reports the shared static state, so every instance prints the same text.
        return getToString();
    }

    /**
     * Besides formatting, this calls getOracleHome, which throws NoSuchElementException when no
     * home is known, and getPatchloc, which can unzip a zip patch or throw RuntimeException;
     * calling it has those same effects and failure modes.
     */
    protected static String getToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("[OPatchEnv: ");
        sb.append("OracleHome=\"").append(getOracleHome()).append("\"");
        sb.append(", force= ").append(isForce());
        sb.append(", report= ").append(isReport());

        sb.append(", inv. mod.= ").append(isInvmod());
        sb.append(", system mod.= ").append(isSysmod());
        sb.append(", local mode= ").append(isLocal());

        sb.append(", lsinv all= ").append(isLsinv_all());
        sb.append(", lsinv detail= ").append(isLsinv_detail());

        sb.append(", lsinv patch= ").append(isLsinv_patch());
        sb.append(", nolink= ").append(isNolink());

        sb.append(", Retry=").append(getRetry());
        sb.append(", Delay=").append(getDelay());

        sb.append(", CallerName=").append(getCallerName());
        sb.append(", CallerVersion=").append(getCallerVersion());

        sb.append(", SessionType=").append(getSessionType());
        sb.append(", JdkLoc=").append(getJdkLoc());
        sb.append(", JreLoc=").append(getJreLoc());
        sb.append(", OracleHome via -oh=").append(getCmdOracleHome());
        sb.append(", OracleHome via env.=").append(getEnvOracleHome());
        sb.append(", OracleHome via response file="
                  ).append(getRspOracleHome());
        sb.append(", OPatch recognised InvPtrLoc=").append(getInvPtrLoc());
        sb.append(", User specified InvPtrLoc=")
        .append(getUserSpecifiedInvPtrLoc());

        sb.append(", No relink="
                  ).append(isNolink());

        sb.append(", Patch ID used in Rollback="
                  ).append(getRollbackPatchid());

        sb.append(", Patch ID with OPack timestamp="
                  ).append(getCookedPatchID());

        sb.append(", PreOpt="
                  ).append(getPreopt());

        sb.append(", PostOpt="
                  ).append(getPostopt());

        sb.append(", OSName="
                  ).append(getOSName());

        sb.append(", IsWindows="
                  ).append(isWindows());

        sb.append(", .patch_storage="
                  ).append(getPatchStorageDirectoryPath(getOracleHome()));

        sb.append(", .patch_storage/<ID>="
                  ).append(getPatchStorageDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", Whole patch is saved to="
                  ).append(getPatchBackupDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", Backup for Restore path="
                  ).append(getBackupDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", Backup for Rollback path="
                  ).append(getRollbackDirectoryPath(getOracleHome(), getCookedPatchID()));

        // The literal text <Patch_ID> is passed as the patch ID, so the printed entry reads like
        // home/inventory/oneoffs/<Patch_ID>.
        sb.append(", FilesMap info from="
                  ).append(getPatchFilemapInfoLoc(getOracleHome(),
                                                  "<Patch_ID>"));

        sb.append(", PatchLoc="
                  ).append(getPatchloc());

        sb.append(", SyntaxErrorMsg="
                  ).append(getSyntaxErrorMsg());

        sb.append(" ]");

        return sb.toString();
    }
    /**
    * Method to get the default OraInst location
    */
    protected static String getDefault_OraInst()
    {
        // 1 Get unix default location
        String oraInstLoc = "";

        // Runs while oraInstLoc is initialised, so it can use only fields declared above that one.
        // On Windows no file is checked and n/a is returned; elsewhere the path chosen by the
        // current platform ID is returned only if the file exists and is readable, otherwise an
        // empty string. Any exception, noted only in the log, also gives an empty string.
        try
        {
            if (OPatchEnv.isWindows())
            {
                oraInstLoc = "n/a";
            }
            else
            {
                switch (OUIReplacer.Platform.getCurrentPlatform())
                {
                case 46:
                    oraInstLoc =
                            "/etc/oraInst.loc";
                    break;
                case 610:
                case 227:
                case 198:
                    oraInstLoc = "/etc/oraInst.loc";
                    break;
                default:
                    // Every platform ID not listed above gets this path.
                    oraInstLoc = "/var/opt/oracle/oraInst.loc";
                }

                if (oraInstLoc == null)
                {
                    return "";
                }

                File f = new File(oraInstLoc);

                if (!f.exists() || !f.canRead())
                {
                    return "";
                }
            }
        }
        catch (Exception e)
        {
            OLogger.printlnOnLog("Exception occured while getting the default oraInst.loc");

            return "";
        }

        return oraInstLoc;
    }

    /**
     *   Returns the central inventory location
     *   as in /etc/oraInst.loc
     *
     *   @return  return the central inventory location
     */
    public static String getCentralInvLoc(String oraInstLocFile)
    {
        // On Windows the location comes from OiipgPropertyLoader.getLocationFileLoc and the
        // argument is not read. Elsewhere the pointer file is loaded as a Java properties file and
        // inventory_loc is taken, so a line inventory_loc=/u01/inv gives /u01/inv.
        OiipgPropertyLoader loader = new OiipgPropertyLoader();
        String centralInvLoc = "n/a";

        try {
            if (OPatchEnv.isWindows()) {
                centralInvLoc = loader.getLocationFileLoc();
            } else {
                Properties prop = new Properties();
                FileInputStream fis = new FileInputStream(oraInstLocFile);
                try {
                    prop.load(fis);
                } finally {
                    // Closing in finally releases the stream even when load fails; the Throwable
                    // catch below still turns that failure into n/a.
                    fis.close();
                }

                String key = "inventory_loc";

                centralInvLoc = prop.getProperty(key);
            }
        }
        catch (Throwable t) {
            OLogger.printlnOnLog("Exception occured while getting the central inventory location.");
        }

        // A missing key or an empty value also becomes n/a, so callers need to test only for that
        // text.
        if (centralInvLoc == null || centralInvLoc.equals("")) {
            centralInvLoc = "n/a";
        }

        return centralInvLoc;
    }

    /**
     * Returns home/product.xml only if it exists and is readable, otherwise an empty string.
     */
    protected static String getSaProductXMLLocation(String oracleHomePath)
    {
        StringBuffer productXMLLocation = new StringBuffer("");

        productXMLLocation.append(oracleHomePath);
        productXMLLocation.append(File.separator);
        productXMLLocation.append("product.xml");

        File f = new File(productXMLLocation.toString());

        if (f.exists() && f.canRead())
        {
            return productXMLLocation.toString();
        }
        else
        {
            return "";
        }
    }

    /**
         * <p>dump out environment variables</p>
         */
    protected static void dumpEnvironmentVariables()
    {
        // Gathers chosen JVM system properties, the tool version and OPatch.PATH into one text
        // block; properties that are absent print as null. The block goes to OLogger.println in
        // debug mode and is logged at FINE otherwise.
        Properties prop = System.getProperties();

        if (prop == null)
        {
            return;
        }
        else
        {
            String oh = prop.getProperty("OPatch.ORACLE_HOME");
            String invPtrLoc = prop.getProperty("oracle.installer.invPtrLoc");
            String loc = prop.getProperty("oracle.installer.oui_loc");
            String libLoc =
                prop.getProperty("oracle.installer.library_loc");
            String startup =
                prop.getProperty("oracle.installer.startup_location");
            String id = prop.getProperty("OPatch.PLATFORM_ID");
            String os = prop.getProperty("os.name");
            String noFuser =
                prop.getProperty("OPatch.NO_FUSER");
            String skipVerify =
                prop.getProperty("OPatch.SKIP_VERIFY");
            String skipVerifySpace =
                prop.getProperty("OPatch.SKIP_VERIFY_SPACE");
            String clusterAble =
                prop.getProperty("oracle.installer.clusterEnabled");
            String tracingEnabled =
                prop.getProperty("TRACING.ENABLED");
            String tracingLevel =
                prop.getProperty("TRACING.LEVEL");
            String debug =
                prop.getProperty("OPatch.DEBUG");
            String mwHome =
                prop.getProperty("OPatch.MW_HOME");
            String wlHome =
                prop.getProperty("OPatch.WL_HOME");
            String mwCommonHome =
                prop.getProperty("OPatch.COMMON_COMPONENTS_HOME");

            StringBuffer buff = new StringBuffer("Environment:\n");
            buff.append("   ").append("OPatch.ORACLE_HOME").append("=");
            buff.append(oh);
            buff.append("\n");
            buff.append("   ").append(
                "oracle.installer.invPtrLoc").append("=").append(invPtrLoc);
            buff.append("\n");
            buff.append("   ").append(
                "oracle.installer.oui_loc").append("=").append(loc);
            buff.append("\n");
            buff.append("   ").append(
                "oracle.installer.library_loc").append("=").append(libLoc);
            buff.append("\n");
            buff.append("   ").append("oracle.installer.startup_location").append(
                "=");
            buff.append(startup);
            buff.append("\n");
            buff.append("   ").append("OPatch.PLATFORM_ID").append("=").append(id);
            buff.append("\n");
            buff.append("   ").append("os.name").append("=").append(os);
            buff.append("\n");
            buff.append("   ").append("OPatch.NO_FUSER").append("=").append(noFuser);
            buff.append("\n");
            buff.append("   ").append("OPatch.SKIP_VERIFY").append("=").append(skipVerify);
            buff.append("\n");
            buff.append("   ").append("OPatch.SKIP_VERIFY_SPACE").append("=").append(skipVerifySpace);
            buff.append("\n");
            buff.append("   ").append("oracle.installer.clusterEnabled").append("=").append(clusterAble);
            buff.append("\n");
            buff.append("   ").append("TRACING.ENABLED").append("=").append(tracingEnabled);
            buff.append("\n");
            buff.append("   ").append("TRACING.LEVEL").append("=").append(tracingLevel);
            buff.append("\n");
            buff.append("   ").append("OPatch.DEBUG").append("=").append(debug);
            buff.append("\n");
            buff.append("   ").append("OPATCH_VERSION").append("=");
            buff.append(OPatchSession.getVersion());
            buff.append("\n");
            buff.append("   ").append("Bundled OPatch Property File").append("=");
            buff.append("properties");
            buff.append("\n");
            buff.append("   ").append("Minimum OUI version: ").
            append("10.2");
            buff.append("\n");
            buff.append("   ").append("OPatch.PATH").append("=");
            // OPatch.PATH comes from opatchProperties rather than from the system properties read
            // above.
            buff.append(OPatchEnv.getOPatchProperties().getProperty(
                            "OPatch.PATH"));
            buff.append("\n");

            buff.append("Stand-Alone home : ").append(
                isStandAloneHome());
            buff.append("\n");

            buff.append("   ").append("OPatch.MW_HOME").append("=").
            append(mwHome);
            buff.append("\n");
            buff.append("   ").append("OPatch.WL_HOME").append("=").
            append(wlHome);
            buff.append("\n");
            buff.append("   ").append("OPatch.COMMON_COMPONENTS_HOME").
            append("=").append(mwCommonHome);
            buff.append("\n\n");

            if (OLogger.isDebug())
            {
                OLogger.println(buff.toString());
            }
            else
            {
                OLogger.log(OLogger.FINE, buff.toString());
            }
        }
    }

    /* This is required to check to not to check for stand-alone
       home and Oracle for a particular prereqs not to check for
       these two including Oracle Home invalid inventory message.
    */
    private static boolean checkNeededHeaderValidation()
    {
        // Only prereq sessions can skip validation, and only for the checkstandalonehome and
        // checkapplicableproduct options. The option is lower-cased first, so checkStandAloneHome
        // matches; every other session type or option returns true.
        String sessionType = OPatchEnv.getSessionType();
        String prereqOption = "";
        if (sessionType != null && sessionType.equals("prereq"))
        {
            prereqOption = OPatchEnv.getPrereqOption().toLowerCase();
            if (prereqOption != null &&
                prereqOption.equals("checkstandalonehome"))
            {
                return false;
            }
            else if (prereqOption != null &&
                     prereqOption.equals("checkapplicableproduct"))
            {
                return false;
            }
        }
        return true;
    }

    /**
         * <p>OPatch header related</p>
         * @exception RuntimeException
         */
    public static void printOPatchHeader() throws RuntimeException
    {
        // Records the h* fields, dumps the environment, then prints one of three reports:
        // stand-alone home, no inventory (invmod false) or central inventory. Only the last can
        // throw, when the inventory pointer cannot be used and checkNeededHeaderValidation says
        // validation is needed; otherwise those problems are only logged.
        String oracleHomePath = getOracleHome();
        String logFile = getLogFileNameAndLocation(oracleHomePath);
        String opatchVer = OPatchSession.getVersion();
        boolean noInventory = !isInvmod();
        String ouiLoc = getOUILocation();

        boolean needValidation = checkNeededHeaderValidation();


        // History path home/CENTRAL_LOG_DIR/opatch_history.txt, ending in a newline; building it
        // creates the log directory as a side effect of getLogFileLocation.
        String historyLoc =
            new StringBuffer().append(getLogFileLocation(
                    oracleHomePath)).append(File.separator).append(
                "opatch_history.txt").append("\n").toString();

        hOracleHome = oracleHomePath;
        hOPatchVer = opatchVer;
        hLogLoc = logFile;
        hOUILoc = ouiLoc;

        dumpEnvironmentVariables();

        // Stand-alone homes never consult the inventory pointer; with invmod false, both the
        // inventory and product.xml slots print n/a.
        if (isStandAloneHome())
        {
            if (noInventory)
            {
                OLogger.info(
                    "OUI-67226", new Object[] {
                        oracleHomePath , "n/a" , // no stand-alone inventory loc
                        opatchVer , "n/a" , // no product.xml loc
                        logFile
                    });
                OLogger.log(OLogger.INFO,
                              new StringBuffer().append("Patch history file: ").
                              append(historyLoc).toString());
                return;
            }

            String productXMLLocation =
                getSaProductXMLLocation(oracleHomePath);

            if (productXMLLocation == null || productXMLLocation.equals(""))
            {
                productXMLLocation = "n/a";
            }
            else
            {
                // Stored for getProductLoc only when found; when it is absent, the earlier value
                // stays and n/a is printed.
                setProductLoc(productXMLLocation);
            }

            StringBuffer saInventory = new StringBuffer(oracleHomePath);
            saInventory.append(File.separator);
            saInventory.append("sainventory");

            String saInventoryPath;

            try
            {
                File f = new File(saInventory.toString());
                // sainventory is reported only if it is an existing directory; any exception while
                // checking also gives n/a.
                if (f.exists() && f.isDirectory())
                {
                    saInventoryPath = saInventory.toString();
                }
                else
                {
                    saInventoryPath = "n/a";
                }
            }
            catch (Exception e)
            {
                saInventoryPath = "n/a";
            }

            OLogger.info("OUI-67226",
                new Object[] { oracleHomePath , saInventoryPath, 
                opatchVer , productXMLLocation , logFile
                              });
            OLogger.log(OLogger.INFO,
                          new StringBuffer().append("Patch history file: ").
                          append(historyLoc).toString());
            return;
        }

        // For a regular home with invmod false, every inventory and installer field prints n/a and
        // no pointer checks run.
        if (noInventory)
        {
            OLogger.info("OUI-67077", new Object[] {
                oracleHomePath , "n/a" , // no central inv
                "n/a" , // no oraInst
                opatchVer , "n/a" , // OUI Version
                "n/a" , // OUI Location
                logFile
                         });
            OLogger.log(OLogger.INFO,
                          new StringBuffer().append("Patch history file: ").
                          append(historyLoc).toString());
            return;
        }

        // Get the OUI version
        OiiiVersion ver = null;

        dumpEnvironmentVariables();

        try
        {
             // The version text comes from key INSTALLER_VERSION in the OUIVersion resource
             // bundle; a missing bundle or any other Throwable leaves ver null, and the header
             // then shows n/a.
             ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
             ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
        }
        catch( Throwable t)
        {
             OLogger.printlnOnLog("Exception occured while getting the OUI version.");
        }

        String ouiVer;

        if (ver != null)
        {
            ouiVer = ver.getVerString();
        }
        else
        {
            ouiVer = "n/a";
        }

        hOUIVer = ouiVer;

        // we have four CASES
        // 1. OH and OraInst.loc both NOT specified
        // 2. oratInst.loc specified , but OH not
        // 3. OH specified, but oraInst.loc NOT
        // 4 Both OH and oraInst.loc specified
        StringBuffer centralInvDisplay = null;
        String oraInstLoc = getInvPtrLoc();
        String centralInvLoc = "";

        // Specified but empty means setInvPtrLoc rejected the user's file, and the message names
        // the path the user gave. When validation is needed this throws before the header is
        // printed; otherwise the message is only logged.
        if (isInvPtrLocSpecified() && oraInstLoc.equals(""))
        {
            // Non-existed oraInst.loc specified
            String userSupply = getUserSpecifiedInvPtrLoc();
            String error = OLogger.getString(
                               "OUI-67106", new Object[]{ userSupply});
            if (needValidation)
            {
                OLogger.error(
                    "OUI-67106", new Object[]{ userSupply });
                throw new RuntimeException(error);
            }
            else
            {
                OLogger.printlnOnLog(OLogger.INFO, error);
            }
        }

        // True when there is no accepted pointer file or when the file yields no inventory_loc; a
        // readable file without that key gives n/a and so counts as bad.
        boolean badInvPtrLoc = false;

        if (!oraInstLoc.equals(""))
        {
            centralInvLoc = OPatchEnv.getCentralInvLoc(oraInstLoc);
            centralInvDisplay = new StringBuffer(centralInvLoc);
            if (centralInvLoc.equals("n/a"))
            {
                badInvPtrLoc = true;
            }
        }
        else
        {
            // With no pointer and validation needed, the log file slot also prints n/a.
            badInvPtrLoc = true;
            centralInvDisplay = new StringBuffer("n/a");
            if (needValidation)
                logFile = "n/a";
        }

        hCentralInv = centralInvDisplay.toString();

        String mwHome = "n/a";

        // Only valid MW detection process should come here
        if (isBeaHome())
        {
            // Shown only when isBeaHome is set; canonicalisation resolves links and dot segments,
            // and if it fails the path is kept as it was.
            mwHome = OPatchEnv.getMiddlewareHome();
            File mwHomeDir = new File(mwHome);

            try
            {
                mwHome = mwHomeDir.getCanonicalPath();
            }
            catch (Exception ex)
            {
                // eat it
                ;
            }
        }

        OLogger.info("OUI-67077", new Object[] {
            oracleHomePath ,
            centralInvDisplay.toString() ,
            oraInstLoc ,
            opatchVer ,
            ouiVer ,
            ouiLoc ,
            logFile
                     });
        OLogger.println(
            new StringBuffer().append("Patch history file: ").append(
                historyLoc).toString());

        // Display the detected Middleware Home
        if (!mwHome.equals("n/a"))
        {
            OLogger.println("");
            OLogger.println(
                new StringBuffer().append(
                    "OPatch detects the Middleware Home as \"").append(
                    mwHome).append("\"\n").toString());
        }

        // The pointer problem is raised only after the header and history path have been printed;
        // when validation is needed it throws OUI-67104 as a RuntimeException, otherwise it is
        // only logged.
        if (badInvPtrLoc)
        {
            String msg = OLogger.getString(
                             "OUI-67104");

            if (needValidation)
            {
                OLogger.error("OUI-67104");
                throw new RuntimeException(msg);
            }
            else
            {
                OLogger.printlnOnLog(OLogger.INFO, msg);
            }
        }
    }

    /*
    Methods to set opatchExitCode for errors
    */
    protected static int getOpatchExitCode()
    {
        return opatchExitCode;
    }
    protected static void setOpatchExitCode(int opatchExitCode)
    {
        OPatchEnv.opatchExitCode = opatchExitCode;
    }

    protected static String getPropertyFile()
    {
        return propertyFile;
    }

    protected static void setPropertyFile(String propertyFile)
    {
        OPatchEnv.propertyFile = propertyFile;
    }

    /**
     * Returns the live Properties object, so any change a caller makes is seen by every reader in
     * this class.
     */
    public static Properties getOPatchProperties()
    {
        return opatchProperties;
    }

    protected static void setOPatchProperties(Properties opatchProperty)
    {
        opatchProperties = opatchProperty;
    }

    public static boolean isStandAloneHome()
    {
        return saHome;
    }

    protected static void setStandAloneHome(boolean homeType)
    {
        saHome = homeType;
    }

    /**
     * home/.patch_storage/patch_unzip under the current home; throws NoSuchElementException from
     * getOracleHome when no home is known.
     */
    public static String getPatchUnzipLocation()
    {
        StringBuffer buff =
            new StringBuffer(getPatchStorageDirectoryPath(getOracleHome()));
        buff.append(File.separator);
        buff.append(PATCH_UNZIP_LOCATION);

        return buff.toString();
    }

    /**
     * Path of LatestOPatchSession.properties inside the home's .patch_storage; nothing is read or
     * created here.
     */
    public static String getSessionProperties(String oracleHomePath)
    {
        StringBuffer buff =
            new StringBuffer(getPatchStorageDirectoryPath(oracleHomePath));

        buff.append(File.separator);
        buff.append("LatestOPatchSession.properties");

        return buff.toString();
    }

    /**
     * Writes restore.sh or restore.bat into the per-patch storage directory. The script deletes
     * the patch's files area and copies the backup area back over the home, using $OH or %OH%,
     * taken from the ORACLE_HOME environment variable, instead of the literal home path, so it
     * acts on whatever that variable names when run. It asks for Y unless its first argument is
     * -silent and appends date, home and command lines to the history file.
     */
    protected static void createRestoreFile(String oracleHomePath,
                                            String cookedPatchID) throws IOException
    {
        StringBuffer buff = new StringBuffer(
            "OPatchEnv::createRestoreFile() ");
        OLogger.debug(buff);

        String rtFilePath = getRestoreFileLPath(oracleHomePath, cookedPatchID);

        buff = new StringBuffer("  creating file ");
        buff.append(rtFilePath);
        OLogger.debug(buff);

        String msg = "Creating script \"" + rtFilePath + "\"...";
        OLogger.log(OLogger.FINE, msg);

        File rbFile = new File(rtFilePath);
        boolean isWindow = isWindows();

        // The writer is opened before the try, so a failure to open propagates as IOException with
        // nothing to clean up.
        FileWriter fw = new FileWriter(rbFile);
        try
        {
            // Both areas start as absolute paths built from oracleHomePath and are rewritten below
            // to begin with the script variable.
            StringBuffer restoreArea =
                new StringBuffer(getBackupDirectoryPath(oracleHomePath,
                                                        cookedPatchID)); //equivalent to %OH%/.patch_storage/.../backup/<Any stuff>
            StringBuffer rollbackArea =
                new StringBuffer(getRollbackDirectoryPath(oracleHomePath,
                                 cookedPatchID));
            String varOH = null;


            if (isWindow)
            {
                varOH = "%OH%";
            }
            else
            {
                varOH = "$OH";
            }

            // One trailing slash or backslash is dropped so the prefix matches the paths built by
            // the storage helpers, which insert their own separator.
            if(oracleHomePath.endsWith("/") || oracleHomePath.endsWith("\\"))
            {
                oracleHomePath = oracleHomePath.substring(0, oracleHomePath.length()-1);
            }

            // The first occurrence is replaced unconditionally: for home /h and cookedPatchID 1_2,
            // /h/.patch_storage/1_2/backup becomes $OH/.patch_storage/1_2/backup. The search then
            // continues from the position of the inserted variable.
            int index = restoreArea.indexOf(oracleHomePath);

            if (index != -1)
            {
                restoreArea.replace(index, index + oracleHomePath .length(), varOH);
                index = restoreArea.indexOf(oracleHomePath, index);
            }

            // Later occurrences are replaced only when a space or newline comes just before them;
            // the loop stops at the first occurrence that does not meet this.
            while (index != -1 && (restoreArea.charAt(index - 1) == ' ' ||
                                   restoreArea.charAt(index - 1) == '\n'))
            {
                restoreArea.replace(index, index + oracleHomePath.length(),
                                    varOH);
                index = restoreArea.indexOf(oracleHomePath,
                                            index);
            }

            // Same rewrite for the files area, which the script deletes.
            index = rollbackArea.indexOf(oracleHomePath);

            if (index != -1)
            {
                rollbackArea.replace(index, index + oracleHomePath.length(), varOH);
                index = rollbackArea.indexOf(oracleHomePath, index);
            }

            while (index != -1 &&(rollbackArea.charAt(index - 1) == ' ' ||
                                   rollbackArea.charAt(index - 1) == '\n'))
            {
                rollbackArea.replace(index, index + oracleHomePath.length(),
                                     varOH);
                index = rollbackArea.indexOf(oracleHomePath, index);
            }

            String ohLiteral = "";
            StringBuffer dateAndTime = new StringBuffer("Date   Time : ");
            StringBuffer ohPath = new StringBuffer("Oracle Home : ");
            StringBuffer commandLine = new StringBuffer("Command     : ");

            // Each date expression is evaluated when the script runs, not now: %date% %time% in
            // batch and a backquoted date in sh.
            if (isWindows())
            {
                ohLiteral = "%OH%";
                ohPath.append(ohLiteral);
                commandLine.append("restore.bat");
                dateAndTime.append("%date% %time%");
            }
            else
            {
                ohLiteral = "$OH";
                ohPath.append(ohLiteral);
                commandLine.append("restore.sh");
                dateAndTime.append("`date`");
            }

            // History file inside the home's log directory, addressed through the script variable
            // rather than a literal path.
            StringBuffer historyFilename = new StringBuffer();
            historyFilename.append(ohLiteral);
            historyFilename.append(File.separator);
            historyFilename.append(StringResource.CENTRAL_LOG_DIR);
            historyFilename.append(File.separator);
            historyFilename.append("opatch_history.txt");

            // Three echo lines append to the history file with >> before any deletion in the
            // script.
            StringBuffer hBuff = new StringBuffer("\n");
            hBuff.append("echo");
            hBuff.append(" ");
            hBuff.append(dateAndTime);
            hBuff.append(" ").append(">>").append(
                " ");
            hBuff.append(historyFilename.toString());
            hBuff.append("\n");
            hBuff.append("echo");
            hBuff.append(" ");
            hBuff.append(ohPath);
            hBuff.append(" ").append(">>").append(
                " ");
            hBuff.append(historyFilename.toString());
            hBuff.append("\n");
            hBuff.append("echo");
            hBuff.append(" ");
            hBuff.append(commandLine);
            hBuff.append(" ").append(">>").append(
                " ");
            hBuff.append(historyFilename.toString());
            hBuff.append("\n\n");

            if (isWindow)
            {
                buff = new StringBuffer("@echo off\n");
                buff.append("REM ");
                buff.append(OLogger.getString("OUI-67213", new Object[] { "2010"}));
                buff.append("\n\n");
                buff.append(
                    "echo This script is going to restore the Oracle Home to the previous state.\necho It does not perform any of the following:\necho - Running init/pre/post scripts\necho - Customized steps performed manually by user\necho Please use this script with supervision from Oracle Technical Support.\n\n");
                buff.append("\n\n");
                // Batch prelude: it requires ORACLE_HOME and exits with 1 if it is unset, then
                // proceeds only on Y or y, or when the first argument is -silent; any other reply
                // exits 0 without changes.
                buff.append(
                    "REM # Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\nset OH=%ORACLE_HOME%\n\nREM # Error out if OH is not set\nif NOT \"%OH%\" == \"\"  goto MODIFY_FILES\n    echo Oracle Home is not set.\n    echo Please set env. variable ORACLE_HOME and try again.\n    echo Script failed to proceed.\n    set ERROR_LEVEL=1\n    exit %ERROR_LEVEL%\n\n:MODIFY_FILES\n\necho About to modify Oracle Home( %OH% )\necho Do you want to proceed? [Y/N]\nif \"%1\" == \"-silent\" goto PROCEED\nset /p response= ^>\n\nif \"%response%\" == \"Y\" goto PROCEED\nif \"%response%\" == \"y\" goto PROCEED\necho User responded with : %response%\nexit 0;\n\n:PROCEED\necho User responded with : Y\n\n");
                buff.append("\n\n");
                buff.append(hBuff);
                // rmdir /S /Q removes the files area recursively without asking; xcopy /E /Y /C
                // then copies all subdirectories, overwriting without prompts and continuing past
                // errors.
                buff.append("rmdir /S /Q ");
                buff.append(rollbackArea.toString());
                buff.append("\n\n");
                buff.append("xcopy ");
                buff.append(restoreArea.toString());
                buff.append(File.separator);
                buff.append("*.*");
                buff.append(" ");
                buff.append(varOH);
                buff.append(" /E /Y /C\n");
            }
            else
            {
                buff = new StringBuffer("#!/bin/sh\n");
                buff.append("# ");
                buff.append(OLogger.getString("OUI-67213", new Object[] { "2010"}));
                buff.append("\n\n");
                buff.append(
                    "echo This script is going to restore the Oracle Home to the previous state.\necho It does not perform any of the following:\necho - Running init/pre/post scripts\necho - Oracle binary re-link\necho - Customized steps performed manually by user\necho Please use this script with supervision from Oracle Technical Support.\n\n");
                buff.append("\n\n");
                // Shell prelude mirroring the batch one: exit 1 without ORACLE_HOME, then continue
                // only on y, Y or -silent.
                buff.append(
                    "# Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\nOH=${ORACLE_HOME}\n\n# Error out if OH is not set\nif [ \"$OH\" = \"\" ]; then\n    echo Oracle Home is not set.\n    echo Please set env. variable ORACLE_HOME and try again.\n    echo Script failed to proceed.\n    exit 1\nfi\n\necho \"About to modify Oracle Home( $OH )\"\necho \"Do you want to proceed? [Y/N]\"\nif [ \"$1\" = \"-silent\" ]; then\n   response=\"Y\"\nelse\n    read response;\nfi\n\nif [ $response = \"y\" ] || [ $response = \"Y\" ]; then\n    echo \"User responded with : Y\"\nelse\n    echo \"User responded with : $response\"\n    exit 0\nfi\n\n");
                buff.append("\n\n");
                buff.append(hBuff);
                // The backslash before rm, ls and cp bypasses shell aliases, so aliases with
                // interactive options cannot make the script prompt.
                buff.append("\\rm -rf ");
                buff.append(rollbackArea.toString());
                buff.append("\n\n");

                // If the cd into the backup area fails, the script exits with 1, so the copy loop
                // never runs in the wrong directory.
                buff.append("cd ");
                buff.append(restoreArea.toString());
                buff.append(" || exit 1\n");

                // ls -1A lists one name per line, including hidden entries; IFS= read -r keeps
                // leading spaces and backslashes, and each entry is copied recursively and with
                // force into $OH.
                buff.append("\\ls -1A | while IFS= read -r dname ; do");
                buff.append("\n");
                buff.append("    \\cp -fR \"$dname\" ");
                buff.append(varOH);
                buff.append(" ;");
                buff.append("\n");
                buff.append("done");
                buff.append("\n");
            }

            // Both platforms' bodies are followed by the same completion echo.
            fw.write(buff.toString());

            fw.write("\n");
            fw.write("echo Restore script completed.\n");

            // The writer is closed before changePermission so the file is complete on disk; the
            // finally block closes it again, which has no effect on a closed stream.
            fw.flush();
            fw.close();

            OUIReplacer.changePermission(rtFilePath, 0710);
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            fw.close();
        }
    }
}
