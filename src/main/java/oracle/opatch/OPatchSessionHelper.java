/*
 * Static helpers that patch sessions call while applying and rolling back patches. They group a
 * patch's jar and archive actions, configure and validate OCM, and fill interview variables from
 * properties, the environment or prompts. They also check OPatch versions and WLS prerequisites,
 * verify applied actions, run ordered prerequisite checks, and order patches by dependents and
 * overlays. Much of their input comes from the global session settings in OPatchEnv and Rules,
 * such as silent, report and force modes and the database SIDs with their nodes, so results depend
 * on what the session has set there. Per-patch state lives in properties files under the Oracle
 * home: the online patch file maps "<patchID>_ONLINE_SID" to SID lists and PATCH_ID to a comma
 * list, and the SQL file holds SID and RUNSQL. backupProductXMLForRestore and restoreProductXML
 * work as a pair on one backup path per cooked patch ID, and performProductPrereq sets the
 * creation flag that restoreProductXML later reads.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;

import oracle.opatch.opatchext.SecurePrompter;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Holds no fields of its own; state passes between these methods through arguments, the shared
 * OPatchEnv settings, PatchObject.clubbedJars and the properties files they read and write. The
 * nested LocalInfo is the only type here that keeps instance data.
 */
public class OPatchSessionHelper
{
    /**
     * Walks the included components of the patch in order and, for each, the immediate actions to
     * execute, picking out ArchiveActions. The map is local to the call, so the grouping persists
     * only through the club calls made on the first action seen for each archive path.
     */
    public static void clubArchiveActions(PatchObject po)
    {
        OLogger.debug(new StringBuffer("OPatchSessionHelper::clubArchiveActions() called"));

        HashMap archives = new HashMap();

        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        for (int i = 0; i < includedComponents.length; i++) {
            PatchComponent pc = includedComponents[i];
            PatchAction[] applicablePatchActions = po.getImmediatePatchActionsToExecuteForComponent(pc);
            for (int j = 0; j < applicablePatchActions.length; j++) {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof ArchiveAction) {
                    ArchiveAction aa = (ArchiveAction) p;
                    String archive = aa.getRelativeArchivePath();
                    // The first ArchiveAction seen for a relative archive path becomes the keeper,
                    // and each later action with an equal path string is handed to the keeper's
                    // club method. Component order, then action order, decides which action keeps.
                    // Example: if components C1 and C2 both touch "lib/x.a", C1's action receives
                    // the club call with C2's action.
                    if (archives.containsKey(archive)) {
                        ((ArchiveAction) archives.get(archive)).club(aa);
                    }
                    else {
                        archives.put(archive, aa);
                    }
                }
            }
        }
    }

    /**
     * Groups the single-level jar actions of the patch by the full path of the jar they touch,
     * records the groups in po.clubbedJars, then logs each group at FINE level. Entries already in
     * clubbedJars from an earlier call are kept and extended, since this method does not clear the
     * map.
     */
    public static void clubAllOneLevelJarActions(PatchObject po, String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::clubAllOneLevelJarActions() called");
        OLogger.debug(buff);

        PatchComponent[] includedComponents = po.getIncludedPatchComponents();
        PatchAction[] applicablePatchActions = new PatchAction[0];

        int includedLen = includedComponents.length;
        for (int i = 0; i < includedLen; i++) {
            PatchComponent pc = includedComponents[i];
            applicablePatchActions = po.getImmediatePatchActionsToExecuteForComponent(pc);

            for (int j = 0; j < applicablePatchActions.length; j++) {
                PatchAction p = applicablePatchActions[j];
                if (p instanceof JarAction) {
                    JarAction ja = (JarAction) p;
                    // Multi-level jar actions are left out of clubbing; verifyPatchAction likewise
                    // keeps them apart from single-level ones.
                    if (!ja.isMultiLevel()) {
                        // The key joins the home path, jar path and jar name with the platform
                        // separator. Example on a Unix-style system: home "/oh", path "lib" and
                        // name "a.jar" give "/oh/lib/a.jar", so two actions on that jar from
                        // different components share one list.
                        StringBuffer key = new StringBuffer(oracleHomePath);
                        key.append(File.separator);
                        key.append(ja.getJarPath());
                        key.append(File.separator);
                        key.append(ja.getJarName());
                        String jarKey = key.toString();

                        if (po.clubbedJars.containsKey(jarKey)) {
                            ArrayList presentValue = (ArrayList) po.clubbedJars.get(jarKey);
                            // contains relies on JarAction.equals. An action equal to one already
                            // listed is not added again but is marked duplicate, so it can be told
                            // apart later while the first one stays in the group.
                            if (!presentValue.contains(ja)) {
                                presentValue.add(ja);
                            } else {
                                ja.setDuplicate(true);
                            }
                            po.clubbedJars.put(jarKey, presentValue);
                        } else {
                            ArrayList newValue = new ArrayList();
                            newValue.add(ja);
                            po.clubbedJars.put(jarKey, newValue);
                        }
                    }
                }
            }
        }

        // From here the method only logs: for each jar key it prints the child paths of the
        // clubbed actions, which shows which actions were merged for that jar.
        Set jaSet = po.clubbedJars.keySet();

        Iterator itr = jaSet.iterator();
        OLogger.log(OLogger.FINE, "\nLet us see if we can club jar actions and patch.");
        while (itr.hasNext()) {
            String myKey = (String) itr.next();
            ArrayList listAct = (ArrayList) po.clubbedJars.get(myKey);
            OLogger.log(OLogger.FINE, new StringBuffer().append("Jar Path -> ").append(myKey).toString());
            OLogger.log(OLogger.FINE, "--- Clubbed Actions for this Jar Path -> ");
            for (int i = 0; i < listAct.size(); i++) {
                JarAction ja = (JarAction) listAct.get(i);
                OLogger.log(OLogger.FINE, ja.getChildPath());
            }

            OLogger.log(OLogger.FINE, "\n");
        }
    }

    /**
     * Configures OCM either for the middleware home, which also receives the Oracle home and the
     * inventory, or for the OUI based Oracle home alone, as Rules decides. An OCMException reaches
     * the caller, while any other exception is logged with its stack trace and swallowed, so the
     * session goes on. The finally block runs in every case.
     */
    public static void processOCM(GenericInventory genericInventory, String oracleHomePath)
            throws OCMException, Exception
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::processOCM()");
        OLogger.debug(buff);
        try {
            // When Rules selects the middleware case, the middleware home comes from OPatchFmwEnv,
            // not from OPatchEnv.
            if (Rules.shouldDoMiddlewareHomeOCM()) {
                OLogger.justlog(OLogger.INFO, "Need to look into Middleware Home to configure OCM");
                String mwHome = OPatchFmwEnv.getMwHome();
                SCM.processMiddlewareOCM(mwHome, oracleHomePath, genericInventory);
            }
            else {
                OLogger.justlog(OLogger.INFO, "Need to look only in the OUI based Oracle Home to configure OCM");
                SCM.processOCM(oracleHomePath);
            }
        }
        catch (OCMException excep) {
            // Rethrown before the general catch below can take it, so OCM failures still stop the
            // caller.
            throw excep;
        }
        catch (Exception e) {
            // Other failures are only logged; the caller cannot tell them from success.
            OLogger.printStackTrace(e);
        }
        finally {
            // When the session asks for it, the response file at "<patch storage>/ocmRespFile" is
            // removed whether configuration succeeded or not. A failed deletion is logged with
            // message OUI-67299 and not raised.
            if (OPatchEnv.isOcmRespFileDelete()) {
                StringBuffer ocmRespFile = new StringBuffer();
                ocmRespFile.append(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
                ocmRespFile.append(File.separator);
                ocmRespFile.append("ocmRespFile");
                boolean ocmDelSuccess = SCM.deleteResponseFile(ocmRespFile.toString());
                if (!ocmDelSuccess) {
                    OLogger.printlnOnLog(OLogger.INFO, OLogger.getString("OUI-67299", new Object[]{ocmRespFile.toString()}));
                }
            }
        }
    }

    /**
     * Fills each interview context variable in place, taking values from the OPatch properties,
     * the environment or a secure console prompt. It fails with a RuntimeException when a required
     * value stays empty. In silent mode nothing is prompted: the names of missing values are
     * collected in sb and reported together in one exception after the loop. defaultVals may be
     * null; it only supplies the defaults shown at the prompt.
     */
    public static void interviewUser(InterviewContextVar[] icv, HashMap defaultVals)
            throws RuntimeException
    {
        try {
            StringBuffer buff = new StringBuffer("OPatchSessionHelper::interviewUser()");
            OLogger.debug(buff);
            // A null or empty array is rejected up front, since there is nothing to interview.
            if ((icv == null) || (icv.length == 0)) {
                throw new RuntimeException("Got corrupt Interview Object as input.");
            }

            // sb stays null until the first missing name is found; a non-null sb at the end means
            // the interview failed.
            StringBuffer sb = null;

            // These properties are read here and also written to below, so later readers of the
            // OPatch properties see the admin and NodeManager values set in this call.
            Properties userProps = OPatchEnv.getOPatchProperties();

            // If userConfigFile and userKeyFile are available, overwrite
            // AdminUser and AdminPassword with their values.
            String userConfigFile = userProps.getProperty("userConfigFile");
            String userKeyFile = userProps.getProperty("userKeyFile");
            // userConfigFile and userKeyFile count only as a pair of non-blank values. When both
            // are set they are trimmed, written into the matching interview variables, and stored
            // as AdminUser and AdminPassword in the properties, so the prompt step below finds
            // those two variables already answered.
            if (userConfigFile != null && userConfigFile.trim().length() > 0) {
                if (userKeyFile != null && userKeyFile.trim().length() > 0) {
                    for (int i = 0; i < icv.length; i++) {
                        InterviewContextVar curObj = icv[i];
                        String var = curObj.getContextVarName();
                        if ("userConfigFile".equals(var)) {
                            curObj.setContextVarValue(userConfigFile.trim().toCharArray());
                        } else if ("userKeyFile".equals(var)) {
                            curObj.setContextVarValue(userKeyFile.trim().toCharArray());
                        }
                    }
                    userProps.setProperty("AdminUser", userConfigFile.trim());
                    userProps.setProperty("AdminPassword", userKeyFile.trim());
                } else {
                    // Only the config half is set. In silent mode the missing key file name is
                    // recorded; interactively nothing is recorded and the prompt step handles the
                    // variables.
                    if (OPatchEnv.isSilent()) {
                        sb = new StringBuffer("userKeyFile");
                    }
                }
            } else {
                // With no config file, silent mode records only userConfigFile when the key file
                // is set, and both names otherwise.
                if (OPatchEnv.isSilent()) {
                    if (userKeyFile != null && userKeyFile.trim().length() > 0) {
                        sb = new StringBuffer("userConfigFile");
                    } else {
                        sb = new StringBuffer("userConfigFile").append(", ").append("userKeyFile");
                    }
                }
            }

            String nmConfigFile = userProps.getProperty("NodeManagerConfigFile");
            String nmKeyFile = userProps.getProperty("NodeManagerKeyFile");
            String error = null;
            // The NodeManager pair follows the same rules: it fills NodeManagerConfigFile and
            // NodeManagerKeyFile and stores the paths as NodeManagerUsername and
            // NodeManagerPassword. Its missing names go to error instead of sb and are merged
            // below.
            if (nmConfigFile != null && nmConfigFile.trim().length() > 0) {
                if (nmKeyFile != null && nmKeyFile.trim().length() > 0) {
                    for (int i = 0; i < icv.length; i++) { // overwrite
                        InterviewContextVar curObj = icv[i];
                        String var = curObj.getContextVarName();
                        if ("NodeManagerConfigFile".equals(var)) {
                            curObj.setContextVarValue(nmConfigFile.trim().toCharArray());
                        } else if ("NodeManagerKeyFile".equals(var)) {
                            curObj.setContextVarValue(nmKeyFile.trim().toCharArray());
                        }
                    }
                    // update OPatchProperties accordingly
                    userProps.setProperty("NodeManagerUsername", nmConfigFile.trim());
                    userProps.setProperty("NodeManagerPassword", nmKeyFile.trim());
                } else {
                    if (OPatchEnv.isSilent()) {
                        error = "NodeManagerKeyFile";
                    }
                }
            } else {
                if (OPatchEnv.isSilent()) {
                    if (nmKeyFile != null && nmKeyFile.trim().length() > 0) {
                        error = "NodeManagerConfigFile";
                    } else {
                        error = "NodeManagerConfigFile, NodeManagerKeyFile";
                    }
                }
            }

            // Merges the two reports. Example: a silent run with only userConfigFile set and no
            // NodeManager files yields "userKeyFile,NodeManagerConfigFile, NodeManagerKeyFile",
            // where the join between the two groups has no space.
            if (error != null) {
                if (sb == null) {
                    sb = new StringBuffer(error);
                } else {
                    sb = sb.append(",").append(error);
                }
            }

            // Each variable is handled in this order: environment, then properties, then prompt,
            // then the required check. A value found at an earlier step makes the later lookup
            // steps skip the variable, because they only act on an empty value.
            for (int i = 0; i < icv.length; i++) {
                InterviewContextVar curObj = icv[i];
                String val = new String(curObj.getContextVarValue());
                String var = curObj.getContextVarName();
                String desc = curObj.getContextVarDesc();
                boolean isVisible = curObj.isVisible();
                // Only variables flagged as environment-backed and still empty are looked up. The
                // value read replaces val, so the prompt step below sees it.
                if (curObj.isEnv() && val.equals("")) {
                    OLogger.println(new StringBuffer().append("Trying to get value for \"").append(var)
                                                      .append("\" from the environment...").toString());
                    val = OUIReplacer.getEnv(curObj.getContextVarName());
                    curObj.setContextVarValue(val.toCharArray());
                }
                // Prompt-flagged variables that are still empty are first answered from the OPatch
                // property of the same name, trimmed; a blank property counts as absent.
                if (curObj.isPrompt() && val.equals("")) {

                    String valueFromUserProps = userProps.getProperty(var);
                    if (valueFromUserProps != null && valueFromUserProps.trim().length() > 0) {
                        curObj.setContextVarValue(valueFromUserProps.trim().toCharArray());
                    } else {
                        // The four admin and NodeManager names are not listed here, because the
                        // file-pair checks above already report their absence.
                        if (OPatchEnv.isSilent()) {
                            // In silent mode missing values are collected and reported together.
                            if (!("AdminUser".equals(var)) && !("AdminPassword".equals(var)) &&
                                !("NodeManagerUsername".equals(var)) && !("NodeManagerPassword".equals(var))) {
                                if (sb == null) {
                                    sb = new StringBuffer(var);
                                } else {
                                    sb.append(", ").append(var);
                                }
                            }
                        } else {
                            // Interactive mode asks through SecurePrompter with the variable's
                            // description, its default from defaultVals when a map is given, and
                            // whether the input is echoed. The answer is stored as a char array.
                            try {
                                char[] secureStr = SecurePrompter.readResponse(desc,
                                                                               defaultVals != null ? (String) defaultVals.get(var) :
                                                                               null, isVisible);
                                curObj.setContextVarValue(secureStr);
                            }
                            catch (RuntimeException e) {
                                throw e;
                            }
                        }
                    }
                }
                char[] secureVal = curObj.getContextVarValue();
                // A required variable with a null or empty value ends the interview at once,
                // before the names collected in silent mode are reported.
                if (curObj.isRequired() && ((secureVal == null) || (secureVal.length == 0))) {
                    throw new RuntimeException(new StringBuffer().append("\nYou cannot have a null (or) empty value for this variable \"").append(var).append("\"").toString());
                }
            }

            // Once every variable has passed, the collected names are reported in one message,
            // OUI-67715, so a silent run lists everything it lacked.
            if (sb != null) {
                throw new RuntimeException(OLogger.getString("OUI-67715", new Object[]{sb.toString()}));
            }

        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Ensures that the running OPatch is at least as new as the minimum each patch declares.
     * Versions must be digits and dots, and are compared numerically, dot by dot. For example,
     * "11.2.0.3.0" is newer than "10.2.0.4.10". A patch without a minimum is skipped.
     */
    public static void checkMinOPatchVersions(PatchObject[] patchObjects)
            throws RuntimeException
    {

        StringBuffer buff = new StringBuffer("OPatchSessionHelper::checkMinOPatchVersions()");
        OLogger.debug(buff);
        // A null array is an error. An empty array only checks that the running version parses.
        if (patchObjects == null) {
            throw new RuntimeException("Got null array of Patch Objects as input");
        }

        String[] patchIDs = new String[patchObjects.length];
        String[] minVersions = new String[patchObjects.length];
        // The three arrays run parallel to patchObjects, index for index.
        long[] longVal = new long[patchObjects.length];

        StringBuffer requiredVersions = new StringBuffer();
        for (int i = 0; i < patchObjects.length; i++) {
            if (patchObjects[i] == null) {
                throw new RuntimeException("\nGot a null patch object");
            }

            patchIDs[i] = patchObjects[i].getPatchID();

            String minOPatchVersion = patchObjects[i].getPatchInventory().getMinOPatchVersion();
            // A null or empty minimum leaves the patch out of requiredVersions.
            if (minOPatchVersion != null && !minOPatchVersion.equals("")) {
                minVersions[i] = minOPatchVersion;

                try {
                    // Stripping the dots and parsing the rest as a long checks that only digits
                    // and dots were given. "11.2.0.3.0" becomes "112030" and parses, while
                    // "11.2.0a" throws and is reported with the patch ID. A digit string too long
                    // for a long also fails.
                    longVal[i] = Long.parseLong(minVersions[i].replaceAll("\\.", ""));
                }
                catch (NumberFormatException e) {
                    OLogger.printStackTrace(e);
                    throw new RuntimeException(new StringBuffer().append("\nPatch ID ").append(patchIDs[i]).append(" has an invalid minimum OPatch version.").toString());
                }

                // Every patch with a minimum is listed here, whether it is met or not, and the
                // whole list goes into the error text if any minimum fails.
                requiredVersions.append("Patch ").append(patchIDs[i]);
                requiredVersions.append(" requires OPatch version ");
                requiredVersions.append(minOPatchVersion).append(".\n");
            } else {
                minVersions[i] = "";
            }
        }

        // The raw dotted version is kept for the comparison and the message; the stripped copy
        // only serves the format check.
        String rawCurVersion = OPatchEnv.getCallerVersion();
        // The running version must be digits and dots too.
        String curVersion = rawCurVersion.replaceAll("\\.", "");

        long curLongVersion;
        try {
            // An unparsable running version stops the check before any comparison.
            curLongVersion = Long.parseLong(curVersion);
        }
        catch (NumberFormatException e) {
            OLogger.printStackTrace(e);
            throw new RuntimeException("\nCurrent OPatch version is invalid.");
        }

        boolean errFlag = false;
        for (int i = 0; i < minVersions.length; i++) {
            // The empty-string marker keeps patches without a minimum out of the comparison.
            if (!minVersions[i].equals("")) {
                // compareVersions works on the dotted strings; a positive result means the patch
                // minimum is newer than the running OPatch. The loop does not stop at the first
                // failure, but one failure is enough to raise the error.
                if (GenericInventory.compareVersions(minVersions[i], rawCurVersion) > 0) {
                    errFlag = true;
                }
            }
        }
        if (errFlag) {
            StringBuffer err = new StringBuffer("\n\n");
            err.append(requiredVersions.toString());
            err.append("The OPatch version being used (");
            err.append(rawCurVersion).append(") doesn't meet the ");
            err.append("minimum version required by the patch(es). ");
            err.append("Please download latest OPatch from My Oracle Support.\n");
            throw new RuntimeException(err.toString());
        }
    }

    /**
     * When a given patch lists WLS patches as prerequisites, this finds the bsu command, runs it
     * with -report and hands the patch and patch-set IDs found in its output to OPatchEnv as the
     * session's WLS one-off list. Without such patches it returns at once. Problems found here end
     * in a RuntimeException.
     */
    public static void getWlsPatchProfile(PatchObject[] patchObjects)
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getWlsPatchProfile()");
        OLogger.debug(buff);
        if (patchObjects == null) {
            throw new RuntimeException("Got null array of Patch Objects as input.");
        }

        boolean errFlag = false;
        boolean isWLS = false;
        // buff is reused to collect the IDs of patches with WLS prerequisites, each followed by a
        // space, e.g. " 101 102 ".
        buff = new StringBuffer(" ");
        StringBuffer errBuff = new StringBuffer();
        for (int i = 0; i < patchObjects.length; i++) {
            if (patchObjects[i] == null) {
                throw new RuntimeException("\nGot a null patch object");
            }
            if (patchObjects[i].hasWlsPrereqOneOffs()) {
                isWLS = true;
                buff.append(new StringBuffer().append(patchObjects[i].getPatchID()).append(" ").toString());
            }
        }
        if (!isWLS) {
            return;
        }

        // bsu file exists?
        String bsuCommand = OPatchEnv.getBsuCommandPath();
        // A missing bsu command, or a directory at its path, counts as not found.
        File bsuFile = new File(bsuCommand);
        if (bsuFile == null || !bsuFile.exists() || bsuFile.isDirectory()) {
            errBuff.append("\nThe following patch(es) lists WLS patch(es) as prerequisites. ");
            errBuff.append("\n");
            errBuff.append(new StringBuffer().append("\"").append(buff.toString()).append("\"").toString());
            // Silent mode cannot ask for a location, so the missing command ends the run with the
            // list of affected patches.
            if (OPatchEnv.isSilent()) {
                errBuff.append(OLogger.getString("OUI-67611"));
                throw new RuntimeException(errBuff.toString());
            }

            OLogger.printlnOnLog(OLogger.INFO, errBuff.toString());
            errBuff = new StringBuffer(OLogger.getString("OUI-67610"));

            // Interactive loop: reads a directory, derives the bsu path from it and stops once a
            // regular file exists there. Otherwise it asks whether to retry, and any answer other
            // than y or Y aborts.
            while (true) {
                OLogger.println(errBuff.toString());
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
                try {
                    String input = "";
                    input = stdin.readLine();
                    input = input.trim();

                    // the user enters the BEA home holding the BSU command
                    bsuCommand = OPatchEnv.getBsuCommandPath(input);
                    bsuFile = new File(bsuCommand);
                    if (bsuFile != null && bsuFile.exists() && !bsuFile.isDirectory()) {
                        // Records the accepted directory as the BEA home in OPatchEnv, so the rest
                        // of the session uses it.
                        OPatchEnv.setBeaHome(true);
                        OPatchEnv.setBeaHomePath(input);
                        break;
                    } else {
                        OLogger.println(OLogger.getString("OUI-67609", new Object[]{input, "(y|n)"}));
                        String yesNo = stdin.readLine();
                        yesNo = yesNo.trim();
                        if (!(yesNo.equals("y")) && !(yesNo.equals("Y"))) {
                            throw new RuntimeException(OLogger.getString("OUI-67611"));
                        } else {
                            continue;
                        }
                    }
                }
                catch (IOException e) {
                    OLogger.printStackTrace(e);
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
        StringBuffer completeCmd = new StringBuffer(bsuCommand);
        completeCmd.append(" ");
        completeCmd.append("-report");
        String profileMask = OPatchEnv.getProfileMask();
        if (profileMask != null && !profileMask.equals("")) {
            completeCmd.append(" ");
            completeCmd.append("-profile_mask=");
            completeCmd.append(profileMask);
        }
        String[] cmd = new String[1];
        String runDir = OPatchEnv.getBsuCommandDirectoryPath();

        // On Windows the whole line is wrapped as cmd /C "..." so the shell runs it.
        if (OPatchEnv.isWindows()) {
            cmd[0] = new StringBuffer().append("cmd /C \"").append(completeCmd.toString()).append("\"").toString();
        } else {
            cmd[0] = completeCmd.toString();
        }

        SystemCall.ExecReturn ret = null;
        // Report mode only prints the command and its directory; this call then does not set the
        // WLS one-off list in OPatchEnv.
        if (OPatchEnv.isReport()) {
            OLogger.println(new StringBuffer().append("[Report: Skip calling \"")
                                              .append(cmd[0])
                                              .append("\" under \"")
                                              .append(runDir)
                                              .append("\"]")
                                              .toString());
            return;
        }

        OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Invoking \"").append(cmd[0]).append("\" under \"").append(runDir).append("\"").toString());
        OLogger.println(OLogger.getString("OUI-67608", new Object[]{OPatchEnv.getBeaHomePath()}));
        // The command runs in the bsu command directory; its normal output is parsed below.
        ret = SystemCall.runtimeExec(cmd, runDir);

        try {
            String bsuOutput = ret.getNormalMessage();
            String delimiter = "\n";
            // Splits the output into lines at "\n". A line matches when it is a label, one or more
            // dots and a single non-space token, with optional spaces around them.
            String[] tokens = bsuOutput.split(delimiter);
            String patchIDStr = "Patch ID";
            String patchsetIDStr = "Patch Set ID";
            ArrayList wlsOneoffs = new ArrayList();

            OLogger.justlog(OLogger.INFO, bsuOutput);

            if (tokens != null) {
                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i];
                    if (token != null) {

                        // Both patterns are rebuilt for every line; they differ only in the label,
                        // "Patch ID" or "Patch Set ID".
                        Pattern p1 = Pattern.compile(new StringBuffer().append("\\s*").append(patchIDStr).append("\\.+\\s*\\S+\\s*").toString());

                        Pattern p2 = Pattern.compile(new StringBuffer().append("\\s*").append(patchsetIDStr).append("\\.+\\s*\\S+\\s*").toString());

                        Matcher m1 = p1.matcher(token);
                        Matcher m2 = p2.matcher(token);

                        if (m1.matches() || m2.matches()) {
                            // Splitting on runs of dots separates the label from the value.
                            // Example: "  Patch ID........ 12345" gives "  Patch ID" and " 12345";
                            // the label part is skipped, and "12345" trimmed becomes a WLSPatch
                            // constructed with true.
                            String[] partStr = token.split("\\.+");
                            for (int j = 0; (partStr != null && j < partStr.length); j++) {
                                if (partStr[j] != null && !partStr[j].trim().equals(patchIDStr) &&
                                !partStr[j].trim().equals(patchsetIDStr)) {
                                    if (m1.matches()) {
                                        OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Patch found in WLS home is : ").append(partStr[j].trim()).toString());
                                    } else if (m2.matches()) {
                                        OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Patchset found in WLS home is : ").append(partStr[j].trim()).toString());
                                    }

                                    WLSPatch wp = new WLSPatch(partStr[j].trim(),
                                                               true);
                                    wlsOneoffs.add(wp);
                                }

                            }
                        }

                    }

                }
            }
            // The list is handed to OPatchEnv and is empty when no line matched.
            OPatchEnv.setWlsPrereqOneOffsList(wlsOneoffs);
        } catch (Exception e) {
            // Parsing failures are rethrown as a RuntimeException carrying only the message; the
            // stack trace goes to the log.
            OLogger.printStackTrace(e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Writes one line per installed patch of the inventory to interimInvObj, after a header
     * comment naming the session. A null file or inventory writes nothing. Write errors are logged
     * and not raised, so lines already flushed stay in the file.
     */
    public static void writeRecordedEntries(File interimInvObj, String session, GenericInventory genericInventory)
    {
        if (interimInvObj == null) {
            return;
        }
        if (genericInventory == null) {
            return;
        }

        FileWriter fw = null;
        BufferedWriter interimWrite = null;
        try {
            // FileWriter replaces any earlier content of the file.
            fw = new FileWriter(interimInvObj);
            interimWrite = new BufferedWriter(fw);
            String comment = new StringBuffer().append("# ").append(session).append(": list of patches installed in Oracle Home.\n").toString();
            interimWrite.write(comment);

            OneOffEntry[] installedOneOffs = genericInventory.getInstalledPatches();
            for (int i = 0; i < installedOneOffs.length; i++) {
                StringBuffer line = new StringBuffer();

                OneOffEntry oneoff = installedOneOffs[i];
                String id = oneoff.getID();
                // The line format is "<id>:recorded:<bug,bug,...>". Example: patch 123 fixing bugs
                // 7 and 9 gives "123:recorded:7,9", and a patch with no bugs gives
                // "123:recorded:".
                line.append(id).append(":recorded:");
                String[] bugs = oneoff.getBugIDsFixed();

                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j];
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }

                line.append("\n");
                interimWrite.write(line.toString());
                // Flushing after each line keeps the completed entries on disk even when a later
                // patch fails.
                interimWrite.flush();
            }
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
        }
        finally {
            try {
                if (interimWrite != null) {
                    interimWrite.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                OLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Throws OCMException when a silent, non-report run without an OCM response file would need
     * OCM configuration and the running OPatch bundles OCM; the message points to the
     * response-file utility. Otherwise it returns without effect.
     */
    public static void validateOCMOption(String oracleHomePath, GenericInventory gInv)
            throws OCMException
    {
        StringBuffer buff = new StringBuffer();
        // First level: silent mode, no response file, not report mode and OCM not skipped for EM;
        // all four must hold.
        boolean shouldValidateFirstLevel = OPatchEnv.isSilent() && !OPatchEnv.isOCMResponseFile() &&
                                           !OPatchEnv.isReport() && !OPatchEnv.isEmOcmSkip();

        // For an OUI home, an EBS home is exempt. In the middleware case the EBS exemption applies
        // only when this Oracle home needs its own configuration; otherwise the first-level result
        // stands.
        if (!Rules.shouldDoMiddlewareHomeOCM()) {
            shouldValidateFirstLevel = shouldValidateFirstLevel && !SCM.isEBSHome(oracleHomePath);
        } else {
            if (SCM.needToConfigureOHInMiddleware(gInv)) {
                shouldValidateFirstLevel = shouldValidateFirstLevel && !SCM.isEBSHome(oracleHomePath);
            }
        }

        if (shouldValidateFirstLevel) {
            // The system property OPatch.RUNNING_DIR names where the running OPatch lives; it
            // feeds the bundle check and the utility path lookup below.
            String runningDir = System.getProperty("OPatch.RUNNING_DIR");
            boolean shouldValidateSecondLevel = true;

            if (!Rules.shouldDoMiddlewareHomeOCM()) {
                // OUI based Oracle Home: check whether OCM is installed and configured there
                shouldValidateSecondLevel = shouldValidateSecondLevel &&
                        (!SCM.isInstalled(oracleHomePath) || !SCM.isConfigured(oracleHomePath));
            }
            else {
                // Middleware home: check the OCM under the parent "utils" directory
                String parentCCR = new StringBuffer().append(OPatchEnv.getMiddlewareHome())
                                                     .append(File.separator)
                                                     .append("utils").toString();
                // Middleware case: validation is needed when OCM under "<middleware home>/utils"
                // is missing or not configured.
                shouldValidateSecondLevel = shouldValidateSecondLevel &&
                        (!SCM.isInstalled(parentCCR) || !SCM.isConfigured(parentCCR));

                if (!shouldValidateSecondLevel) {
                    // The parent is configured; still check this Oracle home
                    // if it needs its own configuration.
                    if (SCM.needToConfigureOHInMiddleware(gInv)) {
                        // Here the outcome depends on the Oracle home alone.
                        shouldValidateSecondLevel = !SCM.isInstalled(oracleHomePath) || !SCM.isConfigured(oracleHomePath);
                    }
                }
            }

            // Even when configuration is needed, the error is raised only if OCM came bundled with
            // this OPatch.
            if (shouldValidateSecondLevel && SCM.isOCMBundledOPatch(runningDir, oracleHomePath)) {
                String utilityPath = SCM.getRespUtilityPath(runningDir);
                buff = new StringBuffer(OLogger.getString("OUI-67300",
                                                          new Object[]{utilityPath}));
                throw new OCMException(buff.toString());
            }
        }
    }

    /**
     * Builds the argument string for an init script on apply: "-apply <patchID> <init options>".
     * Example: ID "123" with options "-x" gives "-apply 123 -x"; empty options leave a trailing
     * space.
     */
    public static String getInitScriptActionArgument(String patchID)
    {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getInitopt());
        return tmpSb.toString();
    }

    /**
     * Same layout as the apply variant with "-rollback" first, so init scripts get the same
     * options on both paths.
     */
    public static String getInitScriptActionArgumentForRollBack(String patchID)
    {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getInitopt());
        return tmpSb.toString();
    }

    /**
     * Pre-script argument for apply, using the session's pre options: "-apply <patchID> <pre
     * options>".
     */
    public static String getPreScriptActionArgument(String patchID)
    {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPreopt());
        return tmpSb.toString();
    }

    /**
     * Pre-script argument for rollback: "-rollback <patchID> <pre options>", with the same options
     * as on apply.
     */
    public static String getPreScriptActionArgumentForRollBack(String patchID)
    {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPreopt());
        return tmpSb.toString();
    }

    /**
     * Post-script argument for apply: "-apply <patchID> <post options>".
     */
    public static String getPostScriptActionArgument(String patchID)
    {
        StringBuffer tmpSb = new StringBuffer("-apply");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPostopt());
        return tmpSb.toString();
    }

    /**
     * Post-script argument for rollback: "-rollback <patchID> <post options>".
     */
    public static String getPostScriptActionArgumentForRollBack(String patchID)
    {
        StringBuffer tmpSb = new StringBuffer("-rollback");
        tmpSb.append(" ");
        tmpSb.append(patchID);
        tmpSb.append(" ");
        tmpSb.append(OPatchEnv.getPostopt());
        return tmpSb.toString();
    }

    /**
     * Returns a printable list of the database instances (SIDs) recorded for an online patch. With
     * an empty nodeName it reads the local online properties file and, on a multi-node RAC home,
     * adds one line per remote node by calling itself with that node's name. With a node name it
     * copies that node's file and reports that node only. Problems do not throw; they return "" or
     * a fixed sentence.
     */
    protected static String getInstancesPatched(String oracleHomePath,
                                                String patchID,
                                                boolean install,
                                                String nodeName)
    {
        StringBuffer buff = new StringBuffer();
        Properties p = null;
        boolean continueForRAC = true;

        // standalone homes have no instances to report
        if (OPatchEnv.isStandAloneHome()) {
            return "";
        }

        // A non-empty nodeName means a single remote node is queried. continueForRAC turns false
        // so this call does not fan out again, which limits the recursion to one level.
        if (!(nodeName.equals(""))) {
            // ONLINE_SID reporting needed for this node.
            // so get SID info from this node.
            continueForRAC = false;
            String srcOnlineFile = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
            String destOnlineFile = "";

            // The copy lands in the local patch storage directory as
            // "<node>_OnlinePatch.properties", so copies from different nodes do not clash.
            buff = new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
            buff.append(File.separator);
            buff.append(nodeName);
            buff.append("_");
            buff.append("OnlinePatch.properties");
            destOnlineFile = buff.toString();
            try {
                // check for existance of file on remote node
                boolean isFileExists = RacSrvm.isFileExistsOnNode(nodeName, srcOnlineFile);
                // A node without the file has nothing to report and yields "".
                if (isFileExists == false) {
                    return "";
                }
                RacSrvm.transferFileFromNode(nodeName, srcOnlineFile, destOnlineFile);
                // read the local copy of the node's properties file
                File f = new File(destOnlineFile);
                p = getOnlinePropertyFromSpecifiedFileObj(f, destOnlineFile);
                // remove local copy of the node's OnlinePatch.properties file
                boolean ok = f.delete();
                if (ok == false) {
                    OLogger.printlnOnLog(OLogger.INFO, new StringBuffer().append("Not able to delete file \"").append(destOnlineFile).append("\"").toString());
                }
            }
            catch (Exception e) {
                // A failed existence check, transfer or read gives a fixed sentence instead of an
                // exception.
                OLogger.printStackTrace(e);
                return "Not able to get Instances patched for this online patch";
            }
        } else {
            p = getOnlinePropertyFromFile(oracleHomePath);
        }
        // Unreadable properties: on apply the caller gets a sentence to print, on rollback "" so
        // that nothing is printed.
        if (p == null) {
            if (install)
                return "Not able to get Instances patched for this online patch";
            else
                return "";
        }
        // SIDs for a patch are stored under "<patchID>_ONLINE_SID" as a comma list, the same key
        // that setOnlinePropertyToFile writes.
        StringBuffer sidKey = new StringBuffer(patchID);
        sidKey.append("_ONLINE_SID");
        String sids = p.getProperty(sidKey.toString());
        if (sids == null || sids.equals("")) {
            if (install)
                return "There are no Instances patched for this online patch";
            else
                return "";
        }

        // sid output modification
        ArrayList sidList = new ArrayList();
        ArrayList cleanList = new ArrayList();
        ArrayList finalList = new ArrayList();
        // The list is split on commas without trimming, so "A, B" keeps " B" with its space.
        String[] sidStr = sids.split(",");
        for (int i = 0; i < sidStr.length; i++) {
            sidList.add(sidStr[i]);
        }
        // The running width starts at the node name plus 2 for ": ". Each new SID adds its length
        // plus 3 for the separator, the last SID its length only. Once the total passes 74, that
        // SID is put on a new indented line and the count restarts at 0. For example, with node
        // "n1" the count starts at 4, and a 4-character SID that is not the last brings it to 11.
        int tempLength = nodeName != null ? nodeName.length() + 2 : 0;
        int maxScreenLength = 74;
        for (int j = 0; j < sidList.size(); j++) {
            String sid = (String) sidList.get(j);
            // Repeated SIDs are dropped, keeping the first position, before their width is
            // counted.
            if (!(cleanList.contains(sid))) {
                cleanList.add(sid);
                tempLength = tempLength + sid.length();
                if (j != sidList.size() - 1) {
                    tempLength = tempLength + 3; //accounting for ,\n with spaces
                }
                if (tempLength > maxScreenLength) {
                    buff = new StringBuffer("\n     ");
                    buff.append(sid);
                    sid = buff.toString();
                    tempLength = 0;
                }
                finalList.add(sid);
            }
        }
        // ArrayList.toString gives "[A, B]"; the brackets become spaces and trim removes them,
        // leaving "A, B". Wrapped entries carry their own "\n     " prefix inside the list.
        String returnList = finalList.toString();
        returnList = returnList.replace('[', ' ');
        returnList = returnList.replace(']', ' ');
        returnList = returnList.trim();
        // Per-node results are prefixed with the node name, e.g. "n2: A, B".
        if (!nodeName.equals("")) {
            buff = new StringBuffer(nodeName);
            buff.append(": ");
            buff.append(returnList);
            returnList = buff.toString();
        }

        if (continueForRAC == false) {
            return returnList;
        }

        GenericInventory genericInventory = null;
        OracleHomeInventory oracleHomeInventory = null;
        OUIOracleHomeInfo homeInfo = null;
        Rac.RacType racType = null;
        try {
            // Only the local call gets here. The inventory is loaded in lsinventory mode to learn
            // the RAC type; if that fails for any reason, the local list is returned alone.
            genericInventory = GenericInventory.createInstance(oracleHomePath, "",
                                                               new LsInventorySession("lsinventory", true));

            oracleHomeInventory = (OracleHomeInventory) genericInventory;
            homeInfo = oracleHomeInventory.getOUIOracleHomeInfo();
            racType = Rac.getInstance(homeInfo);
        }
        catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            return returnList;
        }
        catch (Throwable t) {
            OLogger.printStackTrace(t);
            return returnList;
        }

        // With no RAC or a single node, the plain list is returned without a node prefix.
        if ((racType == Rac.RacType.NO_RAC) || (racType == Rac.RacType.SINGLE_NODE)) {
            return returnList;
        }

        String[] remoteNodes = racType.getRemoteNodes();

        // Multi-node: the local result is labeled with the local node name, and each non-empty
        // remote result goes on its own indented line. Example: "n1: A\n     n2: B".
        buff = new StringBuffer(racType.getLocalNode());
        buff.append(": ");
        buff.append(returnList);

        for (int i = 0; (remoteNodes != null && i < remoteNodes.length); i++) {
            String rNodesOnlineInfo = getInstancesPatched(oracleHomePath, patchID,
                                                          install, remoteNodes[i]);
            if ((rNodesOnlineInfo != null) && !(rNodesOnlineInfo.equals(""))) {
                buff.append("\n     ");
                buff.append(rNodesOnlineInfo);
            }
        }

        return buff.toString();
    }

    /**
     * Reports SIDs for online patches that the online properties file still lists in PATCH_ID but
     * that are absent from installedIDs, taken as rolled back. The result starts with a heading
     * line when at least one patch has SIDs, and is "" otherwise.
     */
    protected static String getInstancesPatchedForRolledBackPatches(String oracleHomePath,
                                                                    ArrayList installedIDs)
    {
        StringBuffer buff = new StringBuffer("");

        // standalone homes have no instances to report
        if (OPatchEnv.isStandAloneHome()) {
            return "";
        }

        Properties p = getOnlinePropertyFromFile(oracleHomePath);
        if (p == null) {
            return "";
        }
        String onlineIDs = p.getProperty("PATCH_ID");
        if (onlineIDs == null || onlineIDs.equals("")) {
            return "";
        }
        ArrayList onlineIdList = new ArrayList();
        String[] onlinePatches = onlineIDs.split(",");
        for (int i = 0; i < onlinePatches.length; i++) {
            onlineIdList.add(onlinePatches[i]);
        }
        ArrayList notInstalledOnlineIDs = new ArrayList();
        // removeAll compares with equals, so installedIDs must hold the IDs as strings in the same
        // form as PATCH_ID. Example: PATCH_ID "1,2,3" and installed ["1","3"] leave ["2"].
        // onlineIdList is changed in place and aliased as notInstalledOnlineIDs.
        onlineIdList.removeAll(installedIDs);
        notInstalledOnlineIDs = onlineIdList;

        for (int i = 0;
             (notInstalledOnlineIDs != null && i < notInstalledOnlineIDs.size());
             i++) {
            String id = (String) notInstalledOnlineIDs.get(i);
            // install=false makes missing data give "", so such patches are skipped. The empty
            // node name lets RAC homes include their remote nodes.
            String sidInfo = getInstancesPatched(oracleHomePath, id, false, "");
            if ((sidInfo != null) && !(sidInfo.equals(""))) {
                buff.append(new StringBuffer().append("\n   Patch ID : ").append(id).toString());
                buff.append("\n   Instances:");
                buff.append(new StringBuffer().append("\n     ").append(sidInfo).toString());
                buff.append("\n");
            }
        }

        StringBuffer tag = new StringBuffer("");
        if (!(buff.toString().equals(""))) {
            tag.append("\nList of Instances patched for the following rolled back online patch(es):");
        }
        tag.append(buff);

        return tag.toString();
    }

    /**
     * Reads the whole file into a string using FileReader's platform default charset, 1024
     * characters at a time. Open and read errors become RuntimeExceptions wrapping the cause; a
     * failed close is only logged.
     */
    public static String readTextFile(String fileName)
            throws RuntimeException
    {

        StringBuffer buff = new StringBuffer();
        BufferedReader readFile = null;
        try {
            readFile = new BufferedReader(new FileReader(fileName));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        char[] charArray = new char[1024];
        int numChars = 0;
        try {
            // read returns -1 at end of file. A chunk may be shorter than the buffer, so only
            // numChars characters are appended.
            while ((numChars = readFile.read(charArray)) > -1) {
                buff.append(String.valueOf(charArray, 0, numChars));
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            try {
                readFile.close();
            } catch (IOException e) {
                OLogger.printStackTrace(e);
            }
        }
        return buff.toString();
    }

    /**
     * Delegates to OPatchUtilHelper for the patches to roll back when no inventory is used;
     * exceptions pass through.
     */
    public static PatchObject[] getUtilPatchObjectsForNoInv()
            throws Exception, FileNotFoundException, IOException
    {
        return OPatchUtilHelper.getPatchesToRollbackNoInv();
    }

    /**
     * A new OPatchProperty is created per call and asked for the ptlpatch command; exceptions
     * reach the caller.
     */
    public static String getPtlToolLocation()
            throws Exception
    {
        OPatchProperty prop = new OPatchProperty();
        try {
            return prop.getPtlpatchCommand();
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Loads the SQL properties file for a cooked patch ID. Returns null when the file is missing,
     * unreadable or fails to load, so callers must test for null. The stream is closed in finally.
     */
    public static Properties getSqlPropertyFromFile(String oracleHomePath,
                                                   String cookedPatchID)
    {
        String sqlPropertyFilePath = OPatchEnv.getSqlPropertyFilePath(oracleHomePath,
                                                                      cookedPatchID);
        File f = new File(sqlPropertyFilePath);
        if (!f.exists() || !f.canRead()) {
            return null;
        }
        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(sqlPropertyFilePath);
            try {
                p.load(fin);
            } finally {
                fin.close();
            }
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
            return null;
        }
        return p;
    }

    /**
     * Same as getSqlPropertyFromFile, but for the home's online patch properties file; null means
     * there is no usable file.
     */
    public static Properties getOnlinePropertyFromFile(String oracleHomePath)
    {
        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
        File f = new File(onlinePropertyFilePath);
        if (!f.exists() || !f.canRead()) {
            return null;
        }
        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(onlinePropertyFilePath);
            try {
                p.load(fin);
            } finally {
                fin.close();
            }
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
            return null;
        }
        return p;
    }

    /**
     * Loads properties from a given file. Existence and readability are tested on f, but the
     * stream is opened on filePath, so both must name the same file, as getInstancesPatched passes
     * them. Returns null on any failure.
     */
    public static Properties getOnlinePropertyFromSpecifiedFileObj(File f, String filePath)
    {
        if (!f.exists() || !f.canRead()) {
            return null;
        }
        Properties p = new Properties();
        try {
            FileInputStream fin = new FileInputStream(filePath);
            p.load(fin);
            fin.close();
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
            return null;
        }
        return p;
    }

    /**
     * Overwrites the home's online patch properties file with p. The file is written only if it
     * already exists; this method does not create it. A write failure becomes warning OUI-67124
     * naming nodeName and the path, and is not thrown.
     */
    public static void setOnlinePropertyToFile(String oracleHomePath, Properties p, String nodeName)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::setOnlinePropertyToFile()");
        OLogger.debug(buff);

        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
        File f = new File(onlinePropertyFilePath);
        if (!f.exists()) {
            return;
        }
        try {
            FileOutputStream fout = new FileOutputStream(onlinePropertyFilePath);
            // store writes every entry of p and replaces the whole file, so p must hold the full
            // property set, not just the changed keys.
            p.store(fout, null);
            fout.close();
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
            buff = new StringBuffer("Unable to commit changes to the online patch properties file ");
            buff.append(new StringBuffer().append("for the node \"").append(nodeName).append("\"").toString());
            buff.append(new StringBuffer().append("\nThe online patch properties file is located at \"").append(onlinePropertyFilePath).append("\"").toString());
            buff.append("\nPlease refer log file for details.");
            OLogger.warn("OUI-67124", new Object[]{buff.toString()});
        }
    }

    /**
     * Records that patchID is now applied online on nodeName. It adds the ID to PATCH_ID if absent
     * and sets "<patchID>_ONLINE_SID" to the node's SIDs followed by those already stored. A
     * missing or unreadable properties file is an error.
     */
    public static void setOnlinePropertyToFile(String oracleHomePath,
                                               String nodeName,
                                               String patchID)
    throws RuntimeException
    {
        Properties newOnlineProp = new Properties();
        StringBuffer buff = new StringBuffer();
        Properties oldOnlineProp = getOnlinePropertyFromFile(oracleHomePath);
        // Without loadable properties the node cannot be recorded, and the RuntimeException names
        // it.
        if (oldOnlineProp == null) {
            throw new RuntimeException(new StringBuffer().append("Unable to setup the online properties file for the node \"").append(nodeName).append("\"").toString());
        }
        String patchIDs = oldOnlineProp.getProperty("PATCH_ID");
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        StringBuffer sidValue = new StringBuffer();
        // SIDs and their nodes are parallel arrays from OPatchEnv. A SID belongs to nodeName when
        // its node matches, or when its node is empty and nodeName is the local node. Example:
        // SIDs [A,B], nodes ["n1",""] and nodeName equal to the local node "n1" give "A,B".
        for (int sidCount = 0; sidCount < sidArray.length; sidCount++) {

            final String localNode = OPatchEnv.getLocalNode();

            if (dbNodes[sidCount].equals(nodeName)) {
                sidValue.append(sidArray[sidCount]);
                sidValue.append(",");
            } else if (dbNodes[sidCount].equals("") && (nodeName.equals(localNode))) {
                sidValue.append(sidArray[sidCount]);
                sidValue.append(",");
            }
        }
        // Drops the trailing comma the loop leaves.
        if (sidValue.toString().endsWith(",")) {
            String temp = sidValue.toString().substring(0, sidValue.toString().length() - 1);
            sidValue = new StringBuffer(temp);
        }
        String sidKey = "";
        buff = new StringBuffer(patchID);
        buff.append("_ONLINE_SID");
        sidKey = buff.toString();
        String oldSids = oldOnlineProp.getProperty(sidKey);
        if (oldSids == null) {
            oldSids = "";
        }
        // Older SIDs follow the new ones. Repeats are not removed here; getInstancesPatched drops
        // them when displaying.
        if (!oldSids.equals("")) {
            sidValue.append(",");
            sidValue.append(oldSids);
        }
        // newOnlineProp now refers to the loaded object, so the updates below change it in place.
        newOnlineProp = oldOnlineProp;
        // An absent, empty or "unknown" PATCH_ID is replaced by this ID alone. Otherwise the ID is
        // appended after a comma if the check below finds it missing.
        if ((patchIDs == null) || (patchIDs.equals("")) ||
            (patchIDs.equals("unknown"))) {
            newOnlineProp.setProperty("PATCH_ID", patchID);
        } else {
            String existingIDs = patchIDs;

            buff = new StringBuffer(existingIDs);
            String pattern1 = new StringBuffer().append(",").append(patchID).append(",").toString();
            String pattern2 = new StringBuffer().append(",").append(patchID).toString();
            String pattern3 = new StringBuffer().append(patchID).append(",").toString();
            String pattern4 = patchID;
            boolean addPatchID = true;
            // With several IDs, the ID counts as present only when it appears delimited by commas:
            // in the middle (",id,"), at the end (",id") or at the start ("id,"). A single ID
            // must equal it, so "123" is not present in "1234".
            if (existingIDs.indexOf(",") != -1) {
                addPatchID = (existingIDs.indexOf(pattern1) == -1) &&
                !existingIDs.endsWith(pattern2) &&
                !existingIDs.startsWith(pattern3);
            } else {
                addPatchID = !existingIDs.equals(pattern4);
            }

            // Example: PATCH_ID "100,200" and ID "20". Neither ",20," inside, ",20" at the end nor
            // "20," at the start matches, so the result is "100,200,20".
            if (addPatchID) {
                buff.append(",");
                buff.append(patchID);
            }
            newOnlineProp.setProperty("PATCH_ID", buff.toString());
        }
        newOnlineProp.setProperty(sidKey, sidValue.toString());

        String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
        File f = new File(onlinePropertyFilePath);
        // As in the three-argument overload, the file must already exist; otherwise the method
        // returns without writing.
        if (!f.exists()) {
            return;
        }
        try {
            FileOutputStream fout = new FileOutputStream(onlinePropertyFilePath);
            try {
                newOnlineProp.store(fout, null);
            } finally {
                fout.close();
            }
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
            buff = new StringBuffer("Unable to commit changes to the online patch properties file ");
            buff.append(new StringBuffer().append("for the node \"").append(nodeName).append("\"").toString());
            buff.append(new StringBuffer().append("\nThe online patch properties file is located at \"").append(onlinePropertyFilePath).append("\"").toString());
            buff.append("\nPlease refer log file for details.");
            OLogger.warn("OUI-67124", new Object[]{buff.toString()});
        }
    }

    /**
     * For each online patch in po, removes the SIDs that belong to nodeName from its
     * "<patchID>_ONLINE_SID" entry and writes the whole property set back. oldOnlineProp is
     * changed in place and may be written several times, once per patch that had SIDs to remove.
     * Non-online patches are skipped, and a missing SID entry is only logged.
     */
    public static void removeOnlineRollbackSids(Properties oldOnlineProp,
                                                PatchObject[] po,
                                                String nodeName,
                                                String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer();

        for (int i = 0;
             (po != null && i < po.length); i++) {
            // With null properties, the else branch logs a note for every patch, online or not.
            if (po[i].isOnlinePatch() && oldOnlineProp != null) {
                StringBuffer sidKey = new StringBuffer(po[i].getPatchID());
                sidKey.append("_ONLINE_SID");
                String sidValues = oldOnlineProp.getProperty(sidKey.toString());
                if (sidValues == null || sidValues.equals("")) {
                    buff = new StringBuffer("Not able to remove SIDs from online patch properties file ");
                    buff.append(new StringBuffer().append("for node ").append(nodeName).toString());
                    OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                } else {
                    ArrayList appliedSet = new ArrayList();
                    // The stored list is split on commas. StringTokenizer skips empty tokens, so
                    // "A,,B" gives A and B.
                    StringTokenizer strTok = new StringTokenizer(sidValues, ",");
                    while (strTok.hasMoreTokens()) {
                        String temp = strTok.nextToken();
                        appliedSet.add(temp);
                    }
                    ArrayList rollbackSet = new ArrayList();
                    String[] dbSids = OPatchEnv.getDBSIDs();
                    String[] dbNodes = OPatchEnv.getDBNodes();
                    final String localNode = OPatchEnv.getLocalNode();
                    for (int j = 0; (dbSids != null && j < dbSids.length);
                         j++) {
                        // Same node rule as setOnlinePropertyToFile: a matching node, or an empty
                        // node when nodeName is the local node. Null node entries are ignored.
                        if (dbNodes[j] != null) {
                            if (dbNodes[j].equals(nodeName)) {
                                rollbackSet.add(dbSids[j]);
                            } else if (dbNodes[j].equals("") && (localNode.equals(nodeName))) {
                                rollbackSet.add(dbSids[j]);
                            }
                        }
                    }
                    // When the node owns no SIDs, nothing changes and nothing is written. Example:
                    // stored "A,B,C" with the node owning B gives "A,C".
                    if (rollbackSet.size() != 0) {
                        appliedSet.removeAll(rollbackSet);
                        StringBuffer newSids = new StringBuffer("");
                        for (int j = 0; j < appliedSet.size(); j++) {
                            newSids.append((String) appliedSet.get(j));
                            if (j != appliedSet.size() - 1) {
                                newSids.append(",");
                            }
                        }
                        oldOnlineProp.setProperty(sidKey.toString(), newSids.toString());
                        // Each write stores the whole object, including changes made for earlier
                        // patches in this loop.
                        setOnlinePropertyToFile(oracleHomePath, oldOnlineProp, nodeName);
                    }
                }
            } else if (oldOnlineProp == null) {
                buff = new StringBuffer().append("Got online patch property as NULL for the node ").append(nodeName);
                OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            }
        }
    }

    /**
     * Writes p to the SQL properties file of the cooked patch, and only if that file exists. A SID
     * stored in the file carries over into p unless p's RUNSQL is "true" in any case, as
     * Boolean.valueOf reads it; in that case p is written as given. Write errors are only logged.
     */
    public static void setSqlPropertyToFile(Properties p, String oracleHomePath,
                                            String cookedPatchID)
    {
        String sqlPropertyFilePath = OPatchEnv.getSqlPropertyFilePath(oracleHomePath,
                                                                      cookedPatchID);
        Properties presentProp = getSqlPropertyFromFile(oracleHomePath, cookedPatchID);
        String sid = "";
        if (presentProp != null) {
            sid = presentProp.getProperty("SID");
        }
        if (sid != null && !sid.equals("")) {
            String futureRunSql = p.getProperty("RUNSQL");
            boolean isFutureRunSql = Boolean.valueOf(futureRunSql).booleanValue();
            if (!isFutureRunSql) {
                p.setProperty("SID", sid);
            }
        }
        File f = new File(sqlPropertyFilePath);
        if (!f.exists()) {
            return;
        }
        try {
            FileOutputStream fout = new FileOutputStream(sqlPropertyFilePath);
            p.store(fout, null);
            fout.close();
        }
        catch (Exception e) {
            OLogger.printStackTrace(e);
        }
    }

    /**
     * Removes the local node's SIDs from the SID entry of a cooked patch's SQL properties file. A
     * missing or unloadable file ends the call. Otherwise the file is rewritten whenever the local
     * node owns a SID, even when the stored list was empty.
     */
    public static void removeSidFromSqlPropertyFile(String oracleHomePath, String cookedPatchID)
    {
        Properties presentProp = getSqlPropertyFromFile(oracleHomePath, cookedPatchID);
        String sid = "";
        if (presentProp != null) {
            sid = presentProp.getProperty("SID");
        } else {
            return;
        }

        String[] dbSids = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        final String localNode = OPatchEnv.getLocalNode();
        ArrayList rollbackSet = new ArrayList();

        // Here a SID counts as local when its node equals the local node or is empty; dbNodes must
        // be at least as long as dbSids.
        for (int j = 0; (dbSids != null && j < dbSids.length); j++) {
            if (dbNodes[j].equals(localNode) || dbNodes[j].equals("")) {
                rollbackSet.add(dbSids[j]);
            }
        }

        ArrayList appliedSet = new ArrayList();
        if (sid == null || sid.equals("")) {
            // nothing to do.
        } else {
            StringTokenizer strTok = new StringTokenizer(sid, ",");
            while (strTok.hasMoreTokens()) {
                String temp = strTok.nextToken();
                appliedSet.add(temp);
            }
        }

        // Example: stored "A,B" and local SIDs [B] give SID=A. With no local SIDs the file is left
        // untouched.
        if (rollbackSet.size() != 0) {
            appliedSet.removeAll(rollbackSet);
            StringBuffer newSids = new StringBuffer("");
            for (int j = 0; j < appliedSet.size(); j++) {
                newSids.append((String) appliedSet.get(j));
                if (j != appliedSet.size() - 1) {
                    newSids.append(",");
                }
            }
            presentProp.setProperty("SID", newSids.toString());
            String sqlPropertyFilePath = OPatchEnv.getSqlPropertyFilePath(oracleHomePath,
                                                                          cookedPatchID);
            File f = new File(sqlPropertyFilePath);
            if (!f.exists()) {
                return;
            }
            try {
                FileOutputStream fout = new FileOutputStream(sqlPropertyFilePath);
                presentProp.store(fout, null);
                fout.close();
            }
            catch (Exception e) {
                OLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Runs a SQL script on each database instance of the local node when the session enables SQL
     * runs and system writes. Each instance is started first, then the script runs with that
     * instance's user and password. The first failure stops the loop with a RuntimeException that
     * names the script and the SID and keeps the cause; instances earlier in the list have already
     * run the script.
     */
    public static void runSqlScript(String sqlFilePath)
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::runSqlScript()");
        OLogger.debug(buff);
        // Without SQL runs enabled the script is skipped silently.
        if (!OPatchEnv.isRunSql()) {
            return;
        }
        if (Rules.SystemWrite_continue()) {
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbUsers = OPatchEnv.getDBUsers();
            String[] dbPasswds = OPatchEnv.getDBPasswds();
            String[] dbNodes = OPatchEnv.getDBNodes();
            // Enabled SQL runs without SIDs are an error. The user, password and node arrays are
            // indexed in step with dbSids, so they must be at least as long.
            if (dbSids == null || dbSids.length < 1) {
                throw new RuntimeException("Custom sql script execution : Database SIDs are not provided.");
            }
            final String localNode = OPatchEnv.getLocalNode();
            for (int sidIter = 0; sidIter < dbSids.length; sidIter++) {
                // A null or empty node, or the local node's name, marks the instance as local.
                if (dbNodes[sidIter] == null || dbNodes[sidIter].equals("") ||
                    dbNodes[sidIter].equals(localNode)) {
                    SystemCall.ExecReturn ret = null;
                    String oracleHomePath = OPatchEnv.getOracleHome();
                    try {
                        // startupDB returning false is turned into an exception inside the try, so
                        // the catch below adds the script and SID to that message too.
                        if (!SQLUtilities.startupDB(oracleHomePath, OPatchEnv.isSqlMigrate(),
                                                    dbUsers[sidIter],
                                                    dbPasswds[sidIter],
                                                    dbSids[sidIter])) {
                            throw new RuntimeException(new StringBuffer().append("Unable to startup the DB \"").append(dbSids[sidIter]).append("\"").toString());
                        }
                        ret = SQLUtilities.runSqlScript(oracleHomePath, sqlFilePath,
                                                        dbUsers[sidIter],
                                                        dbPasswds[sidIter],
                                                        dbSids[sidIter]);
                    }
                    catch (Exception e) {
                        buff = new StringBuffer(e.getMessage());
                        OLogger.debug(buff);
                        buff.append("\n");
                        buff.append(new StringBuffer().append("Failed to execute the sql script \"").append(sqlFilePath).append("\"").append(" on db instance \"").append(dbSids[sidIter]).append("\"").toString());
                        throw new RuntimeException(buff.toString(), e);
                    }
                }
            }
        }
    }

    /**
     * Builds the platform XML reader for platformID from the home's platform XML location. Zero
     * and negative IDs are rejected; construction errors are logged and rethrown.
     */
    public static PlatformXMLSA constructPlatformXML(int platformID,
                                                     String oracleHomePath)
            throws RuntimeException
    {
        String platformXMLLocation = "";

        if (platformID <= 0) {
            throw new RuntimeException("Platform Id Value given as input is negative");
        }

        platformXMLLocation = OPatchEnv.getPlatformXMLLocation(oracleHomePath);

        try {
            return new PlatformXMLSA(platformID, platformXMLLocation);
        }
        catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            throw e;
        }
    }

    /**
     * Sets the transformer's output encoding to the JVM's default file encoding. If that encoding
     * is not known, the encoding is left unchanged and the failure is only logged.
     */
    public static void setFileEncodingValue(Transformer trans, String inFilePath)
    {
        if (trans == null) {
            return; // no-op
        }

        String defaultEncodingName = System.getProperty("file.encoding");
        if ((defaultEncodingName == null) || defaultEncodingName.equals("")) {
            // log the failure
            OLogger.printlnOnLog(OLogger.INFO, new StringBuffer().append("Failed to get Encoding Value from machine before writing ").append(inFilePath).toString());
        } else {
            // set up information message
            OLogger.printlnOnLog(OLogger.INFO, new StringBuffer().append("Registered Encoding value is : ").append(defaultEncodingName).append(" for the ").append("file ").append(inFilePath).toString());
            // "encoding" is the JAXP output property key for the character encoding the
            // transformer writes.
            trans.setOutputProperty("encoding", defaultEncodingName);
        }
    }

    /**
     * Undoes this session's product.xml changes on a standalone home. An invalid existing file is
     * replaced by the backup made by backupProductXMLForRestore, and a file the session created is
     * emptied and deleted. Other homes are left alone, and failures only print OUI-67258.
     */
    public static void restoreProductXML(String oracleHomePath, String cookedPatchID)
    {
        if (OPatchEnv.isStandAloneHome()) {
            StringBuffer buff = new StringBuffer("Apply/nApply::OPatchSessionHelper: restore product.xml if needed");
            OLogger.debug(buff);

            PrereqResult validityRes = PrereqAPI.checkProductXMLValidity(oracleHomePath);
            PrereqResult presenceRes = PrereqAPI.checkProductXMLPresence(oracleHomePath);

            String srcProductXMLLoc = OPatchEnv.getSaProductXMLLocation(oracleHomePath);

            // Restore needs exactly presence PASSED and validity FAILED. A NOT_EXECUTED validity
            // result restores nothing and, when the creation flag is off, leaves the file as it
            // is.
            if (presenceRes.getResult() == PrereqResult.ExecuteStatus.PASSED &&
                validityRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                // product.xml exists but is invalid: restore it from the backup.
                String dstProductXMLLoc =
                        OPatchEnv.getBackupProductXMLPath(oracleHomePath, cookedPatchID);
                File productXMLFile = new File(srcProductXMLLoc);
                File backupXMLFile = new File(dstProductXMLLoc);
                try {
                    // backupFile takes the source first: here that is the backup path, with
                    // product.xml as target. backupProductXMLForRestore passes the same two paths
                    // the other way round.
                    SystemCall.backupFile(backupXMLFile, productXMLFile);
                }
                catch (RuntimeException excep) {
                    OLogger.printStackTrace(excep);
                    String restoreFailInfo = OLogger.getString("OUI-67258",
                                                               new Object[]{dstProductXMLLoc, srcProductXMLLoc});
                    OLogger.println(restoreFailInfo);
                }
            } else if (presenceRes.getResult() == PrereqResult.ExecuteStatus.FAILED || OPatchEnv.isProductXMLCreationNeeded()) {
                // product.xml was created for this session, so remove it again.

                File fDel = new File(srcProductXMLLoc);
                // The creation flag is set by performProductPrereq. A file that is not there needs
                // no action.
                if (fDel.exists()) {
                    boolean truncated = true;
                    try {
                        // Opening a FileOutputStream truncates the file to zero length before
                        // delete is tried.
                        new FileOutputStream(fDel).close();
                    }
                    catch (Exception e) {
                        OLogger.printStackTrace(e);
                        truncated = false;
                    }
                    boolean ok = fDel.delete();
                    // Success is logged only when both the truncation and the delete worked;
                    // otherwise the path is logged and OUI-67258 printed.
                    if (ok && truncated) {
                        buff = new StringBuffer("\nRestoration of product.xml is done successfully.");
                        OLogger.printlnOnLog(OLogger.INFO, buff.toString());
                    } else {
                        StringBuffer msgBuf = new StringBuffer().append("Not able to delete : ").append(srcProductXMLLoc).append("\n");
                        OLogger.printlnOnLog(OLogger.INFO, msgBuf.toString());
                        String restoreFailInfo = OLogger.getString("OUI-67258");
                        OLogger.println(restoreFailInfo);
                    }
                }
            }
        }
    }

    /**
     * On a standalone home, copies an invalid product.xml to the backup path for the cooked patch
     * so that restoreProductXML can put it back. A valid file is not backed up. If copying fails
     * the user is asked, with yes as default, and only a refusal rethrows the copy error.
     */
    public static void backupProductXMLForRestore(String oracleHomePath,
                                                  String cookedPatchID,
                                                  String sessionName)
            throws RuntimeException
    {
        if (OPatchEnv.isStandAloneHome()) {
            StringBuffer buff = new StringBuffer("Apply/NApply::OPatchSessionHelper: back up product.xml file if exists & invalid");
            OLogger.debug(buff);

            PrereqResult validityRes = PrereqAPI.checkProductXMLValidity(oracleHomePath);
            if (validityRes.getResult() == PrereqResult.ExecuteStatus.PASSED) {
                return;
            }
            String srcProductLoc = OPatchEnv.getSaProductXMLLocation(oracleHomePath);
            // Without a known location there is nothing to back up.
            if (srcProductLoc == null || srcProductLoc.equals("")) {
                return;
            }
            String destProductLoc =
                    OPatchEnv.getBackupProductXMLPath(oracleHomePath, cookedPatchID);
            File productXMLFile = new File(srcProductLoc);
            File backupXMLFile = new File(destProductLoc);
            try {
                SystemCall.backupFile(productXMLFile, backupXMLFile);
            }
            catch (RuntimeException e) {
                OLogger.printStackTrace(e);
                buff = new StringBuffer(OLogger.getString("OUI-67257",
                                                          new Object[]{sessionName, srcProductLoc}));
                boolean ignoreBackupError = OPatchEnv.proceedWithOperationDefaultYes(buff);
                if (!ignoreBackupError) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns true when product.xml must be created: OUI writes are allowed and the file is absent
     * or invalid, or one of the checks could not run. Validity is checked only when the presence
     * check passed.
     */
    protected static boolean productXMLCreationCheck(boolean invMod, String oracleHomePath)
    {
        // With OUI writes disabled, no creation is planned.
        if (!Rules.OUIWrite_continue()) {
            return false;
        }

        PrereqResult presenceRes = PrereqAPI.checkProductXMLPresence(oracleHomePath);
        if ((presenceRes.getResult() == PrereqResult.ExecuteStatus.FAILED) ||
            (presenceRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)) {
            return true;
        } else {
            PrereqResult validityRes = PrereqAPI.checkProductXMLValidity(oracleHomePath);
            if (validityRes.getResult() == PrereqResult.ExecuteStatus.FAILED ||
                validityRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when product.xml is both present and valid, so the inventory-to-product match
     * check has a file to compare against.
     */
    private static boolean isPatchInventoryProductCheck(String oracleHomePath)
    {
        PrereqResult presenceRes = PrereqAPI.checkProductXMLPresence(oracleHomePath);
        PrereqResult validityRes = PrereqAPI.checkProductXMLValidity(oracleHomePath);

        boolean productPresence = (presenceRes.getResult() == PrereqResult.ExecuteStatus.PASSED);
        boolean productValidity = (validityRes.getResult() == PrereqResult.ExecuteStatus.PASSED);

        if (productPresence && productValidity) {
            return true;
        }

        return false;
    }

    /**
     * Throws PrereqFailedException unless the match check PASSED. The message names the check,
     * says whether it failed or could not run, and appends the result's text.
     */
    private static void checkPatchInventoryProductMatch(PatchObject patchObject,
                                                        String oracleHomePath)
            throws PrereqFailedException
    {
        StringBuffer buff = new StringBuffer();

        OLogger.log(OLogger.FINE, "Running Prerequisite check \"CheckPatchInventoryProductMatch\"...\n");
        PrereqResult matchRes = PrereqAPI.checkPatchInventoryProductMatch(oracleHomePath, patchObject);

        if (matchRes.getResult() == PrereqResult.ExecuteStatus.PASSED) {
            return;
        } else if (matchRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
            buff = new StringBuffer("Prerequisite check \"CheckPatchInventoryProductMatch\" could not be executed.");
        } else if (matchRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("Prerequisite check \"CheckPatchInventoryProductMatch\" failed.");
        }

        buff.append(matchRes.toString());
        buff.append("\n");
        throw new PrereqFailedException(buff.toString());
    }


    /**
     * Used when product.xml must be created: prints why, then lets the user pick a product and
     * version from those the patch lists. The choice is stored in OPatchEnv and printed when both
     * parts are non-empty.
     */
    private static void performProductVersionSelection(PatchObject patchObject,
                                                       String oracleHomePath)
            throws RuntimeException
    {
        String msg = "";

        PrereqResult presenceRes = PrereqAPI.checkProductXMLPresence(oracleHomePath);
        PrereqResult validityRes = PrereqAPI.checkProductXMLValidity(oracleHomePath);

        boolean productPresence = (presenceRes.getResult() == PrereqResult.ExecuteStatus.PASSED);
        boolean productValidity = (validityRes.getResult() == PrereqResult.ExecuteStatus.PASSED);

        // Present but invalid prints OUI-67235, and absent prints OUI-67241; a valid present file
        // prints neither.
        if (productPresence && !productValidity) {
            msg = OLogger.getString("OUI-67235");
            OLogger.println(msg);
        } else if (!productPresence) {
            msg = OLogger.getString("OUI-67241");
            OLogger.println(msg);
        }

        msg = OLogger.getString("OUI-67236");
        OLogger.println(msg);

        ArrayList productList = patchObject.getProductsList();

        // A patch that lists no products leaves nothing to choose, which is an error.
        if (productList == null || productList.size() == 0) {
            msg = OLogger.getString("OUI-67237");
            throw new RuntimeException(msg);
        }


        ArrayList product = new ArrayList();
        ArrayList version = new ArrayList();

        // Flattens name-to-versions pairs into two parallel lists, one row per version. Example: P
        // with versions 1 and 2, and Q with 3, give products [P,P,Q] and versions [1,2,3].
        for (int i = 0; i < productList.size(); i++) {

            PatchInventory.NameVersionPair nv =
                (PatchInventory.NameVersionPair) productList.get(i);
            String p = nv.getName();
            ArrayList arrayVer = nv.getVersions();

            for (int j = 0; j < arrayVer.size(); j++) {
                String v = (String) arrayVer.get(j);
                product.add(p);
                version.add(v);
            }

        }

        String selProduct = "";
        String selVersion = "";

        boolean noRepeat = false;
        try {
            // promptUserSelections is called again until it reports a usable selection; a
            // RuntimeException from it ends the loop and reaches the caller.
            while (!noRepeat) {
                noRepeat = OPatchEnv.promptUserSelections(product, version, oracleHomePath);
            }
        } catch (RuntimeException e) {
            throw e;
        }

        selProduct = OPatchEnv.getSelectedProduct();
        selVersion = OPatchEnv.getSelectedVersion();

        if (!(selProduct.equals("")) && !(selVersion.equals(""))) {
            msg = OLogger.getString("OUI-67243", new Object[]{selProduct, selVersion});
            OLogger.println(msg);
        }

    }

    /**
     * Runs the applicable-product check for the home and the patch. FAILED and NOT_EXECUTED each
     * throw PrereqFailedException with the result text; any other status returns normally.
     */
    public static void performPatchApplicableProductPrereq(String oracleHomePath,
                                                           PatchObject patchObject)
            throws PrereqFailedException
    {

        StringBuffer buff;

        OLogger.log(OLogger.FINE, "Running Prerequisite check \"CheckApplicableProduct\"...\n");
        PrereqResult resObj = PrereqAPI.checkApplicableProduct(oracleHomePath,
                                                               patchObject);
        OLogger.debug(new StringBuffer("OPatch checks if the patch is applicable on this home product type"));

        if (resObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("Prerequisite check \"CheckApplicableProduct\" failed.\n");
            buff.append(resObj.toString());
            buff.append("\n");
            throw new PrereqFailedException(buff.toString());
        } else if (resObj.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
            buff = new StringBuffer("Prerequisite check \"CheckApplicableProduct\" could not be executed.\n");
            buff.append(resObj.toString());
            buff.append("\n");
            throw new PrereqFailedException(buff.toString());
        }

    }


    /**
     * Deletes the scratch and backup directories under the patch storage directory of the cooked
     * patch, each only if it exists, through SystemCall.deleteRecurse with debug on.
     */
    public static void cleanupPatchStorage(String oracleHomePath,
                                           String cookedPatchID)
    {
        // Remove backup and scratch directory if present.
        StringBuffer backup =
            new StringBuffer(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
                                                                    cookedPatchID));
        backup.append(File.separator);
        // scratch is copied from backup while both still end in the separator, so each gets its
        // own last name: "<storage>/scratch" and "<storage>/backup".
        StringBuffer scratch = new StringBuffer(backup.toString());
        scratch.append("scratch"); // get only the scratch name now.
        backup.append("backup");
        File f = new File(scratch.toString());
        boolean debug = true;

        if (f.exists()) {
            SystemCall.deleteRecurse(oracleHomePath,
                                     cookedPatchID, f, debug);
        }

        f = new File(backup.toString());

        if (f.exists()) {
            SystemCall.deleteRecurse(oracleHomePath,
                                     cookedPatchID, f, debug);
        }
    }

    /**
     * Decides how product.xml is handled for util and apply sessions; other session types return
     * at once. If no creation is needed and the file is present and valid, the patch's inventory
     * must match it. If creation is needed, the session flag is set and the user selects a product
     * and version.
     */
    public static void performProductPrereq(String oracleHomePath,
                                            PatchObject patchObject)
            throws PrereqFailedException, RuntimeException
    {
        // Check if the product.xml needs to be created.
        // The following steps should be done only during util and apply.
        final String sessionType = OPatchEnv.getSessionType();
        if (!sessionType.equals("util") && !sessionType.equals("apply")) {
            return;
        }
        final boolean invMod = OPatchEnv.isInvmod();
        boolean create = productXMLCreationCheck(invMod, oracleHomePath);
        if (!create) {
            try {

                boolean productInventoryCheck =
                    isPatchInventoryProductCheck(oracleHomePath);

                if (productInventoryCheck) {
                    checkPatchInventoryProductMatch(patchObject, oracleHomePath);
                }

            } catch (PrereqFailedException e) {
                throw e;
            }
        } else {
            try {
                // This flag later tells restoreProductXML to remove the file the session created.
                OPatchEnv.setProductXMLCreationNeeded(true);
                performProductVersionSelection(patchObject, oracleHomePath);
            } catch (RuntimeException e) {
                throw e;
            }

        }

    }

    /**
     * Collects the make actions of the given patches that were applied OK and are applicable to
     * the home, in patch, component and action order, dropping equal repeats. The repeats are
     * logged as re-links that will be skipped. Null or empty input gives an empty array.
     */
    public static MakeAction[] getIncludedMakeActions(String oracleHomePath,
                                                      PatchObject[] patchObjects)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getIncludedMakeAction()");
        OLogger.debug(buff);

        ArrayList orderedList = new ArrayList();
        int size = (patchObjects != null) ? patchObjects.length : 0;
        MakeAction[] includedMakeActions = new MakeAction[] {};

        if (size == 0) {
            buff = new StringBuffer("PatchObject array is null or of size 0");
            OLogger.debug(buff);
            return includedMakeActions;
        }

        // Duplicate re-links are collected here and eventually skipped
        ArrayList skipList = new ArrayList();

        for (int i = 0; i < size; i++) {
            PatchObject patchObject = patchObjects[i];
            String patchLoc = patchObject.getPatchLocation();
            PatchComponent[] pcs = patchObject.getIncludedPatchComponents();
            for (int j = 0; j < pcs.length; j++) {
                PatchComponent pc = pcs[j];
                // All actions of each included component are scanned, not only the immediate ones
                // that the clubbing methods use.
                PatchAction[] pas = patchObject.getPatchActionsForComponent(pc);
                for (int k = 0; k < pas.length; k++) {
                    PatchAction pa = pas[k];
                    if (pa instanceof MakeAction) {
                        // A MakeAction must also implement Applicable and report isAppliedOK
                        // before its applicability to this home and patch location is tested.
                        if (pa instanceof Applicable && pa.isAppliedOK()) {
                            MakeAction ma = (MakeAction) pa;
                            Applicable app = (Applicable) pa;
                            if (app.applicable(oracleHomePath, patchLoc)) {
                                // contains relies on MakeAction.equals: the first equal action
                                // keeps its place and later ones go to skipList.
                                if (!orderedList.contains(ma)) {
                                    orderedList.add(ma);
                                } else {
                                    skipList.add(ma);
                                }
                            }
                        }
                    }
                }
            }
        }

        size = orderedList.size();
        includedMakeActions = new MakeAction[size];

        for (int i = 0; i < size; i++) {
            Object obj = orderedList.get(i);
            // Guards the cast into the typed result array.
            if (!(obj instanceof MakeAction)) {
                buff = new StringBuffer("MergedPatchObject::getIncludedMakeActions() :");
                buff.append("failed to retrieve MakeAction.");
                throw new RuntimeException(buff.toString());
            }

            includedMakeActions[i] = (MakeAction) obj;
        }

        // The message ends with a trailing ", " after the last make target.
        if (skipList.size() > 0) {
            StringBuffer msg = new StringBuffer("The following re-links will ");
            msg.append("eventually be skipped because they are duplicates: ");
            for (int i = 0; i < skipList.size(); i++) {
                Object obj = skipList.get(i);
                if (obj instanceof MakeAction) {
                    MakeAction ma = (MakeAction) obj;
                    msg.append(ma.getMakeTarget()).append(", ");
                }
            }
            OLogger.printlnOnLog(msg.toString());
        }
        return includedMakeActions;
    }

    /**
     * Checks that the home carries the patch's changes by calling verify on the given copy, jar,
     * archive and plugin actions, and returns true when none failed. Failures are counted by type
     * and logged at SEVERE, and the jar and archive verify areas are cleaned up only for types
     * without failures. The action lists must be non-null; genericInventory serves the platform
     * lookup in the archive case.
     */
    public static boolean verifyPatchAction(String oracleHomePath, String patchLoc,
                                            ArrayList copyActionToVerify,
                                            ArrayList jarActionToVerify,
                                            ArrayList arActionToVerify,
                                            ArrayList pluginActionToVerify,
                                            ArrayList makeActionToVerify, GenericInventory genericInventory)
            throws IOException
    {
        ArrayList failAction = new ArrayList();

        int size = copyActionToVerify.size();
        if (size > 0) {
            OLogger.log(OLogger.FINE, "\n   verifying copy files.");
            OLogger.printlnOnLog(new StringBuffer().append("   verifying ").append(size).append(" copy files.").toString());
            for (int i = 0; i < size; i++) {
                CopyAction ca = (CopyAction) copyActionToVerify.get(i);
                boolean ok = ca.verify(oracleHomePath, patchLoc);
                if (!ok) {
                    failAction.add(ca);
                }

            }
        } // for copy actions

        size = jarActionToVerify.size();
        if (size > 0) {
            // Jar actions are split so that single-level and multi-level ones are verified and
            // logged as separate groups, single-level first.
            ArrayList singleJar = new ArrayList();
            ArrayList multiJar = new ArrayList();

            for (int i = 0; i < size; i++) {
                JarAction ja = (JarAction) jarActionToVerify.get(i);
                if (ja.isMultiLevel()) {
                    multiJar.add(ja);
                } else {
                    singleJar.add(ja);
                }
            }

            size = singleJar.size();
            if (size > 0) {
                OLogger.log(OLogger.FINE, "\n   verifying jar files.");
                OLogger.printlnOnLog(new StringBuffer().append("   verifying ").append(size).append(" jar files.").toString());

                for (int i = 0; i < size; i++) {
                    JarAction ja = (JarAction) singleJar.get(i);
                    StringBuffer buff = new StringBuffer("Verifying Single-level Jar Action: ");
                    buff.append(ja.toString());
                    OLogger.log(OLogger.FINEST, buff.toString());
                    boolean ok = ja.verify(oracleHomePath, patchLoc);
                    if (!ok) {
                        failAction.add(ja);
                    }
                }
            }

            size = multiJar.size();
            if (size > 0) {
                OLogger.log(OLogger.FINE, "\n   verifying multi-level jar files.");
                OLogger.printlnOnLog(new StringBuffer().append("   verifying ").append(size).append(" multi-level jar files.").toString());

                for (int i = 0; i < size; i++) {
                    JarAction ja = (JarAction) multiJar.get(i);
                    StringBuffer buff = new StringBuffer("Verifying Jar Action: ");
                    buff.append(ja.toString());
                    OLogger.log(OLogger.FINEST, buff.toString());
                    boolean ok = ja.verify(oracleHomePath, patchLoc);
                    if (!ok) {
                        failAction.add(ja);
                    }
                }
            }
        } // for jar actions

        size = arActionToVerify.size();
        if (size > 0) {
            OLogger.log(OLogger.FINE, "\n   verifying archive files.");
            OLogger.printlnOnLog(new StringBuffer().append("   verifying ").append(size).append(" archive files.").toString());

            for (int i = 0; i < arActionToVerify.size(); i++) {
                ArchiveAction aa = (ArchiveAction) arActionToVerify.get(i);
                boolean ok = aa.verify(oracleHomePath, patchLoc);
                if (!ok) {

                    // A size difference of 4 on some platforms is a known 'ar' issue and is not recorded.
                    long arSizeDiff = aa.getSizeDiff();
                    boolean needToRecord = true;
                    // An archive failing with a size difference of exactly 4 is not recorded as
                    // failed on the three platform IDs listed; a message is printed instead. Other
                    // differences, or other platforms, record the failure.
                    if (arSizeDiff == 4) {
                        int currentPlatformValue = PatchObjectUtil.getARU_ID(oracleHomePath, genericInventory);
                        if (currentPlatformValue == 23) {
                            String msg =
                                "Verification of 'ar' actions failed. This is a known issue for this platform. Please check the note 353150.1 on \"https://myoraclesupport.oracle.com\" for further information.";
                            OLogger.printlnOnLogAndVerbose(msg);
                            needToRecord = false;
                        } else if (currentPlatformValue == 173) {
                            String msg =
                                "Verification of 'ar' actions failed. This is a known issue for this platform. Please check the note 353150.1 on \"https://myoraclesupport.oracle.com\" for further information.";
                            OLogger.printlnOnLogAndVerbose(msg);
                            needToRecord = false;
                        } else if (currentPlatformValue == 267) {
                            String msg =
                                "Verification of 'ar' actions failed. This is a known issue for this platform. Please check the note 353150.1 on \"https://myoraclesupport.oracle.com\" for further information.";
                            OLogger.printlnOnLogAndVerbose(msg);
                            needToRecord = false;
                        }
                    }
                    // The size difference is reset after each failed check, so the value does not
                    // carry over to a later verify of the same action.
                    aa.setSizeDiff(0L);

                    if (needToRecord) {
                        failAction.add(aa);
                    }
                }
            }
        } // for ar actions

        size = pluginActionToVerify.size();
        if (size > 0) {
            OLogger.log(OLogger.FINE, "\n   verifying plugin actions.");
            OLogger.printlnOnLog(new StringBuffer().append("   verifying ").append(size).append(" plugin actions.").toString());

            for (int i = 0; i < pluginActionToVerify.size(); i++) {
                // Plugin actions are used through the Verifiable interface only.
                Verifiable va = (Verifiable) pluginActionToVerify.get(i);
                boolean ok = va.verify(oracleHomePath, patchLoc);
                if (!ok) {
                    failAction.add(va);
                }
            }
        } // for plugin actions

        // Counting tests the types in the order copy, jar, archive, then Verifiable, so an action
        // matching several types is counted once, under the first. The counts then decide which
        // verify directories cleanupPatchStorageVerify removes, before any message is logged.
        size = failAction.size();
        int nCopyFail = 0, nJarFail = 0, nArchiveFail = 0, nPluginFail = 0;

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Object obj = failAction.get(i);
                if (obj instanceof CopyAction) {
                    nCopyFail++;
                } else if (obj instanceof JarAction) {
                    nJarFail++;
                } else if (obj instanceof ArchiveAction) {
                    nArchiveFail++;
                } else if (obj instanceof Verifiable) {
                    nPluginFail++;
                }
            }
        }

        // clean up patch storage area.
        cleanupPatchStorageVerify(oracleHomePath, nJarFail, nArchiveFail);

        if (size > 0) {
            if (nCopyFail > 0) {
                StringBuffer buff = new StringBuffer("There are ");
                buff.append(nCopyFail);
                buff.append(" copy files under ORACLE_HOME that are not patched.");
                OLogger.log(OLogger.SEVERE, buff.toString());
            }

            if (nJarFail > 0) {
                StringBuffer buff = new StringBuffer("There are ");
                buff.append(nJarFail);
                buff.append(" jar files under ORACLE_HOME that are not patched.");
                OLogger.log(OLogger.SEVERE, buff.toString());
            }

            if (nArchiveFail > 0) {
                StringBuffer buff = new StringBuffer("There are ");
                buff.append(nArchiveFail);
                buff.append(" archive files under ORACLE_HOME that are not patched.");
                OLogger.log(OLogger.SEVERE, buff.toString());
            }

            if (nPluginFail > 0) {
                StringBuffer buff = new StringBuffer("There are ");
                buff.append(nPluginFail);
                buff.append(" plugin actions that are not performed properly.");
                OLogger.log(OLogger.SEVERE, buff.toString());
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes the jar verify directory when no jar action failed and the archive verify directory
     * when no archive action failed, keeping a directory when its type had failures. Each step has
     * its own try, so an error in the first does not stop the second; all throwables are
     * discarded.
     */
    private static void cleanupPatchStorageVerify(String oracleHomePath,
                                                  int nJarFail,
                                                  int nArchiveFail)
    {
        try {
            if (nJarFail == 0) {
                String cleanDir =
                    OPatchEnv.getPatchStorageVerifyDirectoryPathForJar(oracleHomePath);
                String verifyDir = "verify";
                File dirToDelete = new File(cleanDir);
                StringBuffer buff = new StringBuffer("Cleaning up \"");
                buff.append(dirToDelete);
                buff.append("\" under \"");
                buff.append(oracleHomePath);
                buff.append("\", \"");
                buff.append(verifyDir);
                buff.append("\".");
                OLogger.log(OLogger.FINE, buff.toString());
                SystemCall.deleteRecurse(oracleHomePath, verifyDir, dirToDelete,
                                         true);
            }
        }
        catch (Throwable t) {
        }

        try {
            if (nArchiveFail == 0) {
                String cleanDir =
                    OPatchEnv.getPatchStorageVerifyDirectoryPathForArchive(oracleHomePath);
                String verifyDir = "verify";
                File dirToDelete = new File(cleanDir);
                StringBuffer buff = new StringBuffer("Cleaning up \"");
                buff.append(dirToDelete);
                buff.append("\" under \"");
                buff.append(oracleHomePath);
                buff.append("\", \"");
                buff.append(verifyDir);
                buff.append("\".");
                OLogger.log(OLogger.FINE, buff.toString());
                SystemCall.deleteRecurse(oracleHomePath, verifyDir, dirToDelete,
                                         true);
            }
        }
        catch (Throwable t) {
        }
    }

    /**
     * Lists the actions that cannot be rolled back, one description per line, warns with OUI-67088
     * and asks whether to proceed, with no as default. A refusal throws a RuntimeException
     * carrying OUI-67164 with the caller, the patch ID and the list.
     */
    static void promptUserForNonRollbackableActions(String oracleHomePath,
                                                    String patchID,
                                                    String cookedPatchID,
                                                    String caller,
                                                    Rollbackable[] nonRollbackableActions)
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::promptUserForNonRollbackableActions().");
        OLogger.debug(buff);

        buff = new StringBuffer();
        for (int i = 0; i < nonRollbackableActions.length; i++) {
            Object obj = nonRollbackableActions[i];

            if (obj instanceof Rollbackable) {
                Rollbackable ra = (Rollbackable) obj;
                String owningComp = "";
                // The owning component's description is passed only when the action is also a
                // PatchAction; otherwise "" is passed.
                if (obj instanceof PatchAction) {
                    PatchAction pa = (PatchAction) obj;
                    owningComp = pa.getOwningComponentDesc();
                }
                String desc = ra.getRollbackableDesc(oracleHomePath, owningComp);
                buff.append(desc);
                buff.append("\n");
            }
        }

        OLogger.println("\n--------------------------------------------------------------------------------");
        OLogger.warn("OUI-67088", new Object[]{caller, patchID, buff.toString()});
        String tmpS =
            OLogger.getString("OUI-67164",
                              new Object[]{caller, patchID, buff.toString()});
        boolean proceed = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer());
        if (!proceed) {
            throw new RuntimeException(tmpS);
        }
    }

    /**
     * Same flow for actions whose backup for restore is not possible: descriptions use the home
     * and the cooked patch ID, the warning is OUI-67084, the refusal message is OUI-67163, and the
     * default answer is no.
     */
    static void promptUserForNonRestorableActions(String oracleHomePath,
                                                  String patchID,
                                                  String cookedPatchID,
                                                  String caller,
                                                  Restorable[] nonRestorableActions)
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::promptUserForNonRestorableActions.");
        OLogger.debug(buff);

        buff = new StringBuffer();
        for (int i = 0; i < nonRestorableActions.length; i++) {
            Object obj = nonRestorableActions[i];

            if (obj instanceof Restorable) {
                Restorable ra = (Restorable) obj;
                String desc = ra.getBackupForRestoreDesc(oracleHomePath, cookedPatchID);
                buff.append(desc);
                buff.append("\n");
            }
        }

        OLogger.warn("OUI-67084", new Object[]{caller, patchID, buff.toString()});
        String tmpS =
            OLogger.getString("OUI-67163",
                              new Object[]{caller, patchID, buff.toString()});
        boolean ignoreBackupError = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer());
        if (!ignoreBackupError) {
            throw new RuntimeException(tmpS);
        }

    }

    /**
     * Throws NullPointerException for a null array or at the first null element, with a message
     * such as "Array of PatchObject has a null element at index 2". An empty array passes.
     */
    public static void checkArrayForNull(String arrayType, Object[] array)
            throws NullPointerException
    {

        StringBuffer buff = new StringBuffer("Array of ");
        buff.append(arrayType);

        if (array == null) {
            buff.append(" is null");
            throw new NullPointerException(buff.toString());
        }

        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                buff.append(" has a null element at index ");
                buff.append(i);
                throw new NullPointerException(buff.toString());
            }
        }
    }

    /**
     * Merges the make actions of the given patches into the final RAC make file for the cooked
     * patch through RacFileCreator. An empty array, a blank cooked ID or a null element raise
     * IOException. When the session turns RAC file creation off, it prints a note and returns.
     */
    public static void createMPFinal(String oracleHomePath, String cookedPatchID,
                                     PatchObject[] patchObjects)
            throws java.io.IOException
    {

        StringBuffer buff = new StringBuffer("createMPFinal()");
        OLogger.debug(buff);

        if ((patchObjects.length == 0) || (cookedPatchID == null) ||
            cookedPatchID.equals("")) {
            buff = new StringBuffer("createMPFinal: null or blank cooked patch ID.");
            OLogger.debug(buff);
            throw new java.io.IOException(buff.toString());
        }

        try {
            // The NullPointerException from checkArrayForNull becomes an IOException with the same
            // message and stack trace, matching the method's declared exception.
            checkArrayForNull("PatchObject", patchObjects);
        }
        catch (NullPointerException e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
        }

        // RAC file creation is under user control; no MP files when it is turned off.
        boolean createRacFile = OPatchEnv.isCreateRacFile();
        if (!createRacFile) {
            buff = new StringBuffer("Users request no RAC file generation.  Do not create MP files.");
            OLogger.println(buff.toString());
            return;
        }

        try {
            // Merge make commands.
            buff = new StringBuffer(" generating merged make commands for ");
            buff.append(cookedPatchID);
            OLogger.debug(buff);
            // An IOException from merging is logged at debug level and rethrown unchanged.
            RacFileCreator.mergeMakeActions(oracleHomePath, cookedPatchID,
                                            patchObjects);
        }
        catch (java.io.IOException e) {
            buff = new StringBuffer("createMPFinal() failed to generate final make file: ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            throw e;
        }
    }

    /**
     * Deletes the patch unzip location set for the session, if there is one; exceptions are
     * discarded so they do not reach the caller.
     */
    protected static void cleanupPatchUnzipArea()
    {
        try {
            String path = OPatchEnv.getPatchUnzipLocation();
            if ((path != null) && (!path.equals(""))) {
                StringBuffer buff = new StringBuffer("Cleaning up the directory : \"");
                buff.append(path);
                buff.append("\"...");
                OLogger.debug(buff);
                deleteRecurse(path);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Deletes a file, or a directory after its contents depth first, and logs each outcome. A
     * missing path does nothing. In report mode nothing is deleted, but ok stays true, so the log
     * still reports the path as deleted.
     */
    public static void deleteRecurse(String pathToBeDeleted)
    {

        boolean ok = true;
        StringBuffer tmpSb = new StringBuffer();

        File fpToBeDeleted = new File(pathToBeDeleted);

        if (!fpToBeDeleted.exists()) {
            return;
        }
        if (!(fpToBeDeleted.isDirectory())) {
            if (!OPatchEnv.isReport()) {
                ok = fpToBeDeleted.delete();
            }

            if (!ok) {
                OLogger.printlnOnLogAndVerbose(new StringBuffer().append("File \"").append(pathToBeDeleted).append("\" could not be deleted").toString());
            } else {
                OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Deleted the file \"").append(pathToBeDeleted).append("\"").toString());
            }
            return;
        } else if (fpToBeDeleted.isDirectory()) {
            OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Deleting the directory \"").append(pathToBeDeleted).append("\"").toString());

            // Children are deleted by rebuilding their paths from the parent string and their
            // names and recursing, so the directory is empty by the time its own delete runs.
            File[] lfiles = fpToBeDeleted.listFiles();

            for (int i = 0; i < lfiles.length; ++i) {
                tmpSb = new StringBuffer(fpToBeDeleted.toString());
                tmpSb.append(File.separator);
                tmpSb.append(lfiles[i].getName());
                deleteRecurse(tmpSb.toString());
            }

            if (!OPatchEnv.isReport()) {
                ok = fpToBeDeleted.delete();
            }

            if (!ok) {
                OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Directory \"").append(pathToBeDeleted).append("\" could not be deleted (FAILURE)").toString());
            } else {
                OLogger.printlnOnLogAndVerbose(new StringBuffer().append("Deleted the directory \"").append(pathToBeDeleted).append("\"").toString());
            }

            return;
        }
    }

    /**
     * Runs the rollback prerequisite checks in a fixed order, each gated by Rules: input values,
     * database instances up when a patch is online, system commands, active files, SIDs,
     * rollbackable actions and dependents. A check that FAILED or could not run prints its result
     * and throws PrereqFailedException naming only the check, so the details appear on the console
     * rather than in the exception. The SID check can also stop the run by the user's choice.
     */
    public static void runRollbackPrereqs(String oracleHomePath,
                                          PatchObject[] rbPatchObjects)
            throws PrereqFailedException
    {
        StringBuffer buff = new StringBuffer();
        // The patch objects are converted to one-off entries once for the set-based checks; the
        // system command check converts them again per patch.
        OneOffEntry[] rbOneOffs = new OneOffEntry[rbPatchObjects.length];

        for (int i = 0; i < rbPatchObjects.length; i++) {
            rbOneOffs[i] = rbPatchObjects[i].toOneOffEntry(oracleHomePath);
        }

        OLogger.println("\nRunning prerequisite checks...");

        ///////////////////////////////////////
        // CheckForInputValues
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckForInputValues\" ...");
            PrereqResult chkRes = PrereqAPI.checkForInputValues(oracleHomePath,
                                                                rbOneOffs);
            // NOT_EXECUTED is treated like FAILED here and in the checks below.
            if (chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckForInputValues\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckForInputValues\" failed.");
            }

            OLogger.log(OLogger.FINE, "Input values is present for the all the actions of the given patches.");
        }

        ///////////////////////////////////////
        // CheckDBInstanceUp
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue() &&
            hasHotPatch(new PrereqSet(rbOneOffs))) {
            // The database instance check runs only when at least one patch to roll back is
            // online.
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckDBInstanceUp\" ...");
            PrereqResult chkRes = PrereqAPI.checkDBInstanceUp(oracleHomePath);
            if (chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckDBInstanceUp\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckDBInstanceUp\" failed.");
            }

            OLogger.log(OLogger.FINE, "The specified DB Instances are up and running.");
        }

        ///////////////////////////////////////
        // CheckSystemCommandAvailable
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckSystemCommandAvailable\" ...");
            for (int i = 0; i < rbPatchObjects.length; i++) {
                PrereqResult sysCmdRes =
                    PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                                                          rbPatchObjects[i].toOneOffEntry(oracleHomePath),
                                                          rbPatchObjects[i].getExecutables(oracleHomePath));
                if (sysCmdRes.getResult() ==
                    PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    sysCmdRes.getResult() ==
                    PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                    buff.append(sysCmdRes.toString());
                    OLogger.println(buff.toString());

                    throw new PrereqFailedException("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                }

                OLogger.log(OLogger.FINE, "All the required system commands are present.");
            }
        }

        ///////////////////////////////////////
        // CheckActiveFilesAndExecutables
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue() && !OPatchEnv.isOPATCH_NO_FUSER()) {
            // OPATCH_NO_FUSER turns the whole active-file check off, while a patch's own flag
            // skips it for that patch only.
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckActiveFilesAndExecutables\" ...");
            for (int i = 0; i < rbPatchObjects.length; i++) {
                if (rbPatchObjects[i].isSkipActiveFilesCheck()) {
                    buff = new StringBuffer(rbPatchObjects[i].getPatchID());
                    buff.append(" : Prerequisite 'checkActiveFilesAndExecutables' is skipped for this patch.");
                    OLogger.debug(buff);
                } else {
                    PrereqResult activeFilesRes =
                        PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath,
                                                                 rbPatchObjects[i]);
                    if (activeFilesRes.getResult() ==
                        PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                        activeFilesRes.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
                        buff = new StringBuffer("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                        buff.append(activeFilesRes.toString());
                        OLogger.println(buff.toString());

                        throw new PrereqFailedException("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                    }

                    OLogger.log(OLogger.FINE, "None of the executables are active.");
                }
            }
        }


        ///////////////////////////////////////
        // CheckRollbackSid
        ///////////////////////////////////////
        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackSid\"...");
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();

            final String localNode = OPatchEnv.getLocalNode();

            // sidInfo holds the SIDs of the local node, including those whose node is empty.
            HashSet sidInfo = new HashSet();
            for (int i = 0; (dbSids != null && dbNodes != null && i < dbSids.length);
                 i++) {
                if (dbNodes[i].equals(localNode) || dbNodes[i].equals("")) {
                    sidInfo.add(dbSids[i]);
                }
            }
            
            boolean isWarn = false;
            for (int i = 0; i < rbPatchObjects.length; i++) {
                // Only online patches, or any patch when SQL runs are enabled, have SIDs to check.
                if (OPatchEnv.isRunSql() || rbPatchObjects[i].isOnlinePatch()) {
                    // reset the subset value before each patch is checked
                    OPatchEnv.setSIDSubsetValue("");
                    // checkRollbackSid reports a partial SID set through OPatchEnv's subset value,
                    // so the value is cleared before each patch and read back after; it does not
                    // carry from one patch to the next.
                    PrereqResult sidCheck =
                        PrereqAPI.checkRollbackSid(oracleHomePath, rbPatchObjects[i],
                                                   sidInfo, false);

                    if (sidCheck.getResult() == PrereqResult.ExecuteStatus.FAILED ||
                        sidCheck.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                        buff = new StringBuffer("Prerequisite check \"CheckRollbackSid\" failed.\n");
                        buff.append(new StringBuffer().append("\nPatch ID: ").append(rbPatchObjects[i].getPatchID()).append("\n").toString());
                        buff.append(sidCheck.toString());
                        OLogger.println(buff.toString());

                        throw new PrereqFailedException("Prerequisite check \"CheckRollbackSid\" failed.");
                    }

                    // A non-empty subset prints the patch ID and a warning, OUI-67287 for online
                    // patches and OUI-67264 otherwise, and marks that the user must be asked.
                    String sidSubset = OPatchEnv.getSIDSubsetValue();
                    if (!sidSubset.equals("")) {
                        OLogger.println("");
                        OLogger.println(new StringBuffer().append("PatchID: ").append(rbPatchObjects[i].getPatchID()).toString());
                        if (rbPatchObjects[i].isOnlinePatch()) {
                            OLogger.warn("OUI-67287", new Object[]{sidSubset});
                            isWarn = true;
                        } else {
                            OLogger.warn("OUI-67264", new Object[]{sidSubset});
                            isWarn = true;
                        }
                    }
                }
            }
            
            // One question covers all warned patches: with force the default answer is yes,
            // otherwise no. Refusing throws, and accepting clears the subset value.
            if (isWarn == true) {
                boolean yesNo = false;
                if (OPatchEnv.isForce()) {
                    yesNo = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(""));
                } else {
                    yesNo = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(""));
                }
                
                if (!yesNo) {
                    throw new PrereqFailedException("Prerequisite check \"CheckRollbackSid\" failed as per user request");
                } else {
                    // user chose to proceed, so reset to ""
                    OPatchEnv.setSIDSubsetValue("");
                }
            }
        }


        ///////////////////////////////////////
        // CheckRollbackable
        ///////////////////////////////////////
        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackable\" ...");
            PrereqResult applicableRes =
                PrereqAPI.checkRollbackable(oracleHomePath, rbPatchObjects);
            if (applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" failed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckRollbackable\" failed.");
            }

            OLogger.log(OLogger.FINE, "All the actions of the given patches are rollbackable.");
        }

        ///////////////////////////////////////
        // CheckPatchRollbackDependents
        ///////////////////////////////////////
        if (Rules.OUIRead_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchRollbackDependents\" ...");
            // Dependents are checked by patch ID.
            String[] oneOffIDs = new String[rbPatchObjects.length];

            for (int i = 0; i < rbPatchObjects.length; i++) {
                oneOffIDs[i] = rbPatchObjects[i].getPatchID();
            }
            PrereqResult result = PrereqAPI.checkPatchRollbackDependents(oracleHomePath,
                                                                         oneOffIDs);
            if (result.getResult() ==
                PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckPatchRollbackDependents\" failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckPatchRollbackDependents\" failed.");
            }

            OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");
        }
    }

    /**
     * For each online patch that is installed, compares the SIDs recorded under
     * "<patchID>_ONLINE_SID" with sidInfo and returns one OUI-67288 line per patch whose set
     * differs, pointing to enableOnlinePatch. Returns "" when there is no online properties file.
     */
    private static String checkIfSidAdditionForOnlinePatches(PatchObject[] apPatchObjects,
                                                             HashSet sidInfo,
                                                             OneOffEntry[] oneoffs,
                                                             String oracleHomePath)
    {
        StringBuffer consMessage = new StringBuffer("");
        StringBuffer buff = new StringBuffer();
        String invokeUtil = "enableOnlinePatch";
        Properties onlineProp = getOnlinePropertyFromFile(oracleHomePath);
        if (onlineProp == null) {
            return consMessage.toString();
        }
        for (int i = 0; i < apPatchObjects.length; i++) {
            if (apPatchObjects[i].isOnlinePatch()) {
                for (int j = 0;
                     (oneoffs != null && j < oneoffs.length); j++) {
                    // Installed entries are matched by cooked patch ID.
                    if (oneoffs[j].getCookedPatchID().equals(apPatchObjects[i].getCookedPatchID())) {
                        String patchID = apPatchObjects[i].getPatchID();
                        StringBuffer sidKey = new StringBuffer(patchID);
                        sidKey.append("_ONLINE_SID");
                        String appliedSid = onlineProp.getProperty(sidKey.toString());
                        if (appliedSid == null) {
                            appliedSid = "";
                        }
                        HashSet applySet = new HashSet();
                        if (appliedSid != null) {
                            StringTokenizer strTok = new StringTokenizer(appliedSid,
                                                                         ",");
                            while (strTok.hasMoreTokens()) {
                                String temp = strTok.nextToken();
                                applySet.add(temp);
                            }
                        }
                        // There is no message when sidInfo is empty, when the sets are equal, or
                        // when the patch has no SIDs recorded yet. Example: recorded "A" and given
                        // {A,B} give a message; recorded "" gives none.
                        if (!(sidInfo.size() == 0) && !(sidInfo.equals(applySet)) &&
                            (applySet.size() != 0)) {
                            buff = new StringBuffer(OLogger.getString("OUI-67288",
                                                                      new Object[]{apPatchObjects[i].getPatchID(),
                                                                                   appliedSid,
                                                                                   invokeUtil}));
                            consMessage.append(buff);
                            consMessage.append("\n");
                        }
                    }
                }
            }
        }
        return consMessage.toString();
    }


    /**
     * SQL counterpart of the online check: for installed patches with SQL actions whose properties
     * file has RUNSQL true, compares the file's SID list with sidInfo and returns one OUI-67288
     * line per difference, pointing to applySql. Does nothing unless the session runs SQL.
     */
    private static String checkIfSidAdditionForSqlPatches(PatchObject[] apPatchObjects,
                                                         HashSet sidInfo,
                                                         OneOffEntry[] oneoffs,
                                                         String oracleHomePath)
    {
        StringBuffer consMessage = new StringBuffer("");
        StringBuffer buff = new StringBuffer();
        String invokeUtil = "applySql";
        if (!OPatchEnv.isRunSql()) {
            return consMessage.toString();
        }
        for (int i = 0; i < apPatchObjects.length; i++) {

            if (apPatchObjects[i].isSqlRelatedActions()) {
                for (int j = 0;
                     (oneoffs != null && j < oneoffs.length); j++) {
                    if (oneoffs[j].getCookedPatchID().equals(apPatchObjects[i].getCookedPatchID())) {
                        String sqlPropertyFile =
                            OPatchEnv.getSqlPropertyFilePath(oracleHomePath,
                                                             apPatchObjects[i].getCookedPatchID());
                        File f = new File(sqlPropertyFile);
                        // A missing or unreadable file skips to the next installed entry, while a
                        // file that fails to load stops the scan for this patch.
                        if (!f.exists() || !f.canRead()) {
                            continue;
                        }
                        Properties p =
                            getSqlPropertyFromFile(oracleHomePath,
                                                   apPatchObjects[i].getCookedPatchID());
                        if (p == null) {
                            break;
                        }
                        boolean sqlpropValue =
                            Boolean.valueOf(p.getProperty("RUNSQL")).booleanValue();
                        if (sqlpropValue) {
                            String appliedSid = p.getProperty("SID");
                            if (appliedSid == null) {
                                appliedSid = "";
                            }
                            HashSet applySet = new HashSet();
                            StringTokenizer strTok = new StringTokenizer(appliedSid,
                                                                         ",");
                            while (strTok.hasMoreTokens()) {
                                String temp = strTok.nextToken();
                                applySet.add(temp);
                            }
                            // Unlike the online check, an empty recorded list still counts as a
                            // difference. Example: recorded SID "" and given {A} give a message.
                            if (!(sidInfo.size() == 0) && !(sidInfo.equals(applySet))) {
                                buff =
                                        new StringBuffer(OLogger.getString("OUI-67288",
                                                                           new Object[]{apPatchObjects[i].getPatchID(),
                                                                                        appliedSid,
                                                                                        invokeUtil}));
                                consMessage.append(buff);
                                consMessage.append("\n");
                            }
                        }
                    }
                }
            }
        }
        return consMessage.toString();
    }

    /**
     * Fails with one RuntimeException listing every installed SQL or online patch whose recorded
     * SIDs differ from the local node's SIDs given now, with the SQL messages first. Reading the
     * installed one-offs can also fail; that error is rethrown with only its message.
     */
    public static void checkIfSidAddition(String oracleHomePath,
                                          PatchObject[] apPatchObjects)
    throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("checkIfSidAddition()");
        OLogger.debug(buff);
        String[] dbSids = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        final String localNode = OPatchEnv.getLocalNode();

        // Local SIDs are those whose node equals the local node or is empty, as in the
        // prerequisite checks.
        HashSet sidInfo = new HashSet();
        for (int i = 0; (dbSids != null && dbNodes != null && i < dbSids.length);
             i++) {
            if (dbNodes[i].equals(localNode) || dbNodes[i].equals("")) {
                sidInfo.add(dbSids[i]);
            }
        }
        OneOffEntry[] oneoffs = null;
        try {
            oneoffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
        } catch (Throwable t) {
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }

        // Both helpers return "" when they find nothing, so an empty concatenation means no SID
        // was added.
        StringBuffer consMessage = new StringBuffer("");
        String sqlError =
            checkIfSidAdditionForSqlPatches(apPatchObjects, sidInfo, oneoffs,
                                           oracleHomePath);
        consMessage.append(sqlError);
        String onlineError =
            checkIfSidAdditionForOnlinePatches(apPatchObjects, sidInfo,
                                               oneoffs, oracleHomePath);
        consMessage.append(onlineError);
        
        if (!(consMessage.toString().equals(""))) {
            throw new RuntimeException(consMessage.toString());
        }
    }
    
    /**
     * Runs the apply prerequisite checks in order, each gated by Rules: input values, instances up
     * for online patches, disk space, platform, system commands, patch set update checks, active
     * files, applicability, apply dependents and optional WLS prerequisites. It then runs the SID,
     * rollbackable and dependents checks on the patches to be rolled back automatically. Failures
     * throw PrereqFailedException, and declining the WLS question throws RuntimeException.
     * apOneOffs and apPatchObjects must be parallel, and rbPatchObjects must be non-null when the
     * SID or rollbackable checks run.
     */
    public static void runApplyPrereqs(String oracleHomePath,
                                       OneOffEntry[] apOneOffs,
                                       PatchObject[] apPatchObjects,
                                       String[] apPatchLocs,
                                       OneOffEntry[] autorbOneOffs,
                                       PatchObject[] rbPatchObjects)
            throws PrereqFailedException
    {
        StringBuffer buff = new StringBuffer();
        OLogger.println("\nRunning prerequisite checks...");

        ///////////////////////////////////////
        // CheckForInputValues
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckForInputValues\" ...");
            // The input value check works on the one-off entries of the patches being applied.
            PrereqResult chkRes = PrereqAPI.checkForInputValues(oracleHomePath,
                                                                apOneOffs);
            if (chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckForInputValues\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckForInputValues\" failed.");
            }

            OLogger.log(OLogger.FINE, "Input values is present for the all the actions of the given patches.");
        }

        ///////////////////////////////////////
        // CheckDBInstanceUp
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue() && hasHotPatch(new PrereqSet(apOneOffs))) {
            // As on rollback, the instance check runs only when an online patch is being applied.
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckDBInstanceUp\" ...");
            PrereqResult chkRes = PrereqAPI.checkDBInstanceUp(oracleHomePath);
            if (chkRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                chkRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckDBInstanceUp\" failed.");
                buff.append(chkRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckDBInstanceUp\" failed.");
            }

            OLogger.log(OLogger.FINE, "The specified DB Instances are up and running.");
        }

        ///////////////////////////////////////
        // CheckSystemSpace
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckSystemSpace\" ...");
            // OPATCH_SKIP_VERIFY_SPACE skips the space check and only logs that it did.
            if (OPatchEnv.isOPATCH_SKIP_VERIFY_SPACE()) {
                OLogger.log(OLogger.FINE, "Skip checking for system space.");
            } else {
                PrereqResult sysSpaceRes =
                    PrereqAPI.checkSystemSpace(oracleHomePath, apOneOffs, apPatchLocs);
                if (sysSpaceRes.getResult() ==
                    PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    sysSpaceRes.getResult() ==
                    PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer("Prerequisite check \"CheckSystemSpace\" failed.");
                    buff.append(sysSpaceRes.toString());
                    OLogger.println(buff.toString());

                    throw new PrereqFailedException("Prerequisite check \"CheckSystemSpace\" failed.");
                }

                OLogger.log(OLogger.FINE, "Enough system space is available.");
            }
        }

        ///////////////////////////////////////
        // CheckPatchApplicableOnCurrentPlatform
        ///////////////////////////////////////
        if (Rules.OUIRead_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" ...");
            // The platform check covers all patches in one call.
            PrereqResult platRes =
                PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath,
                                                                apPatchObjects);
            if (platRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                platRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" failed.");
                buff.append(platRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckPatchApplicableOnCurrentPlatform\" failed.");
            }

            OLogger.log(OLogger.FINE, "All the given patches are applicable on the current platform.");
        }

        ///////////////////////////////////////
        // CheckSystemCommandAvailable
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckSystemCommandAvailable\" ...");
            // apOneOffs and apPatchObjects are indexed with the same i, so the arrays must match
            // in length and order.
            for (int i = 0; i < apOneOffs.length; i++) {
                PrereqResult sysCmdRes =
                    PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                                                          apOneOffs[i],
                                                          apPatchObjects[i].getExecutables(oracleHomePath));
                if (sysCmdRes.getResult() ==
                    PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    sysCmdRes.getResult() ==
                    PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                    buff.append(sysCmdRes.toString());
                    OLogger.println(buff.toString());

                    throw new PrereqFailedException("Prerequisite check \"CheckSystemCommandAvailable\" failed.");
                }

                OLogger.log(OLogger.FINE, "All the required system commands are present.");
            }
        }

        ///////////////////////////////////////
        // CheckPatchsetUpdateCompatible
        ///////////////////////////////////////
        if (Rules.OUIRead_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchsetUpdateCompatible\" ...");
            PrereqResult patchsetCompat =
                PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath,
                                                        apPatchObjects);
            // The three patch set update checks stop the run only on FAILED; NOT_EXECUTED passes,
            // unlike most checks here.
            if (patchsetCompat.getResult() ==
                PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckPatchsetUpdateCompatible\" failed.");
                buff.append(patchsetCompat.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckPatchsetUpdateCompatible\" failed.");
            }

            OLogger.log(OLogger.FINE, "All the Patchset Updates are compatible.");

            ///////////////////////////////////////
            // CheckPatchsetUpdateComponents
            ///////////////////////////////////////
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchsetUpdateComponents\" ...");
            PrereqResult updateCompResult =
                PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath,
                                                        apPatchObjects);
            if (updateCompResult.getResult() ==
                PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckPatchsetUpdateComponents\" failed.");
                buff.append(updateCompResult.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckPatchsetUpdateComponents\" failed.");
            }

            OLogger.log(OLogger.FINE, "All the Patchset Updates have proper components to be upgraded..");

            ///////////////////////////////////////
            // CheckConflictWithPatchsetUpdate
            ///////////////////////////////////////
            PrereqResult autoRollbackResult =
                PrereqAPI.checkConflictWithPatchsetUpdate(oracleHomePath,
                                                          apOneOffs,
                                                          OPatchEnv.getSessionType());

            // checkConflictWithPatchsetUpdate also receives the session type.
            if (autoRollbackResult.getResult() ==
                PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"checkConflictWithPatchsetUpdate\" failed.");
                buff.append(autoRollbackResult.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"checkConflictWithPatchsetUpdate\" failed.");
            }

            OLogger.log(OLogger.FINE, "No auto-rollback of Patchset Updates due to oneoffs has been checked.");
        }

        ///////////////////////////////////////
        // CheckActiveFilesAndExecutables
        ///////////////////////////////////////
        if (Rules.SystemWrite_continue() && !OPatchEnv.isOPATCH_NO_FUSER()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckActiveFilesAndExecutables\" ...");
            for (int i = 0; i < apPatchObjects.length; i++) {
                if (apPatchObjects[i].isSkipActiveFilesCheck()) {
                    buff = new StringBuffer(apPatchObjects[i].getPatchID());
                    buff.append(" : Prerequisite 'checkActiveFilesAndExecutables' is skipped for this patch.");
                    OLogger.debug(buff);
                } else {
                    PrereqResult activeFilesRes =
                        PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath,
                                                                 apPatchObjects[i]);
                    if (activeFilesRes.getResult() ==
                        PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                        activeFilesRes.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
                        buff = new StringBuffer("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                        buff.append(activeFilesRes.toString());
                        OLogger.println(buff.toString());

                        throw new PrereqFailedException("Prerequisite check \"CheckActiveFilesAndExecutables\" failed.");
                    }

                    OLogger.log(OLogger.FINE, "None of the executables are active.");
                }
            }
        }

        ///////////////////////////////////////
        // CheckApplicable
        ///////////////////////////////////////
        if (Rules.OUIRead_continue()) {
            if (Rules.SystemWrite_continue()) {

                // With system writes allowed, the full action applicability check runs; otherwise
                // only the components of each patch are checked, one patch at a time.
                OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckApplicable\" ...");
                PrereqResult applicableRes =
                    PrereqAPI.checkApplicable(oracleHomePath, apPatchObjects);
                if (applicableRes.getResult() ==
                    PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                    applicableRes.getResult() ==
                    PrereqResult.ExecuteStatus.FAILED) {
                    buff = new StringBuffer("Prerequisite check \"CheckApplicable\" failed.");
                    buff.append(applicableRes.toString());
                    OLogger.println(buff.toString());

                    throw new PrereqFailedException("Prerequisite check \"CheckApplicable\" failed.");
                }

                OLogger.log(OLogger.FINE, "All the actions of the given patches are applicable.");
            } else {
                // without system writes only the components of each patch are checked
                for (int pIter = 0; pIter < apPatchObjects.length; pIter++) {
                    // A fresh Vector is passed to the component check for each patch.
                    Vector includedPatchComponents = new Vector();

                    try {
                        PrereqResult compResObj =
                            PrereqAPI.checkComponents(oracleHomePath, apPatchObjects[pIter],
                                                      includedPatchComponents);
                        if (compResObj.getResult() ==
                            PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                            compResObj.getResult() ==
                            PrereqResult.ExecuteStatus.FAILED) {
                            buff = new StringBuffer("\nPrerequisite check \"CheckComponents\" failed for the patch ID \"" +
                                                    apPatchObjects[pIter].getPatchID() +
                                                    "\"");
                            buff.append(compResObj.toString());
                            throw new PrereqFailedException(buff.toString());
                        }
                    }
                    catch (Exception e) {
                        // Exceptions caught here leave as a new PrereqFailedException carrying
                        // only the message.
                        buff = new StringBuffer(e.getMessage());
                        throw new PrereqFailedException(buff.toString());
                    }

                }
            }

        }

        ///////////////////////////////////////
        // CheckPatchApplyDependents
        ///////////////////////////////////////
        if (Rules.OUIRead_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchApplyDependents\" ...");
            // Apply dependents: the prerequisites the patches name are checked against the home.
            PrereqResult result =
                PrereqAPI.checkPatchApplyDependents(oracleHomePath, apOneOffs);

            if (result.getResult() ==
                PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequiste check \"CheckPatchApplyDependents\" failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequiste check \"CheckPatchApplyDependents\" failed.");

            }

            // If any patch misses optional WLS prerequisite patches, ask the
            // user whether to continue without them.
            StringBuffer wlsMsg = new StringBuffer("\n");
            // For each patch, optional (not required) WLS prerequisites that are missing are
            // listed on one line, e.g. "The patch [ 101 ] needs optional WLS patch(es) [ 7 8 ]
            // that are not installed."
            StringBuffer wlsOneOff = new StringBuffer(" ");
            boolean hasMissingWlsPrereqs = false;
            for (int i = 0; i < apOneOffs.length; i++) {
                WLSPatch[] wp = apOneOffs[i].getWlsPrereqPatchIDs();
                boolean curRndMissing = false;
                wlsOneOff = new StringBuffer(" ");
                for (int j = 0; (wp != null && j < wp.length); j++) {
                    if (wp[j].isRequired() == false && wp[j].isMissing()) {
                        hasMissingWlsPrereqs = true;
                        curRndMissing = true;
                        wlsOneOff.append(new StringBuffer().append(wp[j].getPatchID()).append(" ").toString());
                    }
                }
                if (curRndMissing) {
                    wlsMsg.append(new StringBuffer().append("The patch [ ").append(apOneOffs[i].getID()).append(" ] ").append("needs optional WLS patch(es) [").append(wlsOneOff.toString()).append("] that are not installed.").toString());
                    wlsMsg.append("\n");
                }
            }
            if (hasMissingWlsPrereqs) {
                StringBuffer informMsg = new StringBuffer();
                informMsg.append(wlsMsg);
                // The user is asked once for all such patches, with yes as default; refusing
                // throws a RuntimeException with an empty message.
                boolean yesNo = OPatchEnv.proceedWithOperationDefaultYes(informMsg);
                if (!yesNo) {
                    throw new RuntimeException("");
                }
            }

            /*
            * Check if any prerequisite patch is present in the auto-rollback list.
            */
            ArrayList prereqIds = new ArrayList();
            // Collects the prerequisite IDs of every patch being applied, in order and with
            // repeats kept.
            for (int i = 0; i < apOneOffs.length; i++) {
                String[] pOneOffs = apOneOffs[i].getPrereqPatchIDs();
                for (int c = 0; c < pOneOffs.length; c++) {
                    prereqIds.add(pOneOffs[c]);
                }
            }
            String[] prereqOneOffs = new String[prereqIds.size()];
            prereqIds.toArray(prereqOneOffs);

            StringBuffer commonIDs = new StringBuffer();
            boolean foundCommon = false;
            // A prerequisite that is also being rolled back automatically is an error. The loop
            // throws at the first prerequisite with a match, so commonIDs lists only the matches
            // found up to then. Example: prerequisites [X,Y] and auto-rollback [Y] log once for X,
            // then fail listing "Y ".
            for (int j = 0; j < prereqOneOffs.length; j++) {
                for (int k = 0; (autorbOneOffs != null && k < autorbOneOffs.length); k++) {
                    if (prereqOneOffs[j].equals(autorbOneOffs[k].getID())) {
                        foundCommon = true;
                        commonIDs.append(prereqOneOffs[j]);
                        commonIDs.append(" ");
                    }
                }
                if (foundCommon)
                {
                    OLogger.println("The following prerequisite patch(es) are having conflicts or are subsets of the given patch(es). Please contact Oracle Support Services.");
                    OLogger.println(commonIDs.toString());
                    throw new PrereqFailedException("Prerequiste check \"CheckPatchApplyDependents\" failed.");
                } else {
                    OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");
                }
            }
        }

        ///////////////////////////////////////
        // CheckRollbackSid
        ///////////////////////////////////////
        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackSid\" on auto-rollback patches...");
            String[] dbSids = OPatchEnv.getDBSIDs();
            String[] dbNodes = OPatchEnv.getDBNodes();
            final String localNode = OPatchEnv.getLocalNode();
            HashSet sidInfo = new HashSet();
            for (int i = 0; (dbSids != null && dbNodes != null && i < dbSids.length);
                 i++) {
                if (dbNodes[i].equals(localNode) || dbNodes[i].equals("")) {
                    sidInfo.add(dbSids[i]);
                }
            }
            boolean isWarn = false;
            // Same SID check as in runApplyPrereqs' rollback counterpart, run on the patches that
            // this apply rolls back automatically.
            for (int i = 0; i < rbPatchObjects.length; i++) {
                if (OPatchEnv.isRunSql() || rbPatchObjects[i].isOnlinePatch()) {
                    OPatchEnv.setSIDSubsetValue("");
                    PrereqResult sidCheck =
                        PrereqAPI.checkRollbackSid(oracleHomePath, rbPatchObjects[i],
                                                   sidInfo, false);

                    if (sidCheck.getResult() == PrereqResult.ExecuteStatus.FAILED ||
                        sidCheck.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                        buff = new StringBuffer("Prerequisite check \"CheckRollbackSid\" failed.");
                        buff.append(sidCheck.toString());
                        OLogger.println(buff.toString());

                        throw new PrereqFailedException("Prerequisite check \"CheckRollbackSid\" failed.");
                    }
                  String sidSubset = OPatchEnv.getSIDSubsetValue();
                    if (!sidSubset.equals("")) {
                        OLogger.println("");
                        OLogger.println(new StringBuffer().append("PatchID: ").append(rbPatchObjects[i].getPatchID()).toString());
                        if (rbPatchObjects[i].isOnlinePatch()) {
                            OLogger.warn("OUI-67287", new Object[]{sidSubset});
                            isWarn = true;
                        } else {
                            OLogger.warn("OUI-67264", new Object[]{sidSubset});
                            isWarn = true;
                        }
                    }
                }
            }
            if (isWarn == true) {
                boolean yesNo = false;
                if (OPatchEnv.isForce()) {
                    yesNo = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(""));
                } else {
                    yesNo = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(""));
                }
                if (yesNo == false) {
                    throw new PrereqFailedException("Prerequisite check \"CheckRollbackSid\" on auto-rollback failed as per user request");
                } else {
                    // user chose to proceed, so reset to ""
                    OPatchEnv.setSIDSubsetValue("");
                }
            }
        }

        ///////////////////////////////////////
        // CheckRollbackable
        ///////////////////////////////////////
        if (Rules.OUIRead_continue() && Rules.SystemWrite_continue()) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckRollbackable\" on auto-rollback patches ...");
            // The rollbackable check covers the automatic rollback set in one call.
            PrereqResult applicableRes =PrereqAPI.checkRollbackable(oracleHomePath, rbPatchObjects);
            if (applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequisite check \"CheckRollbackable\" on auto-rollback patches failed.");
                buff.append(applicableRes.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequisite check \"CheckRollbackable\" on auto-rollback patches failed.");
            }

            OLogger.log(OLogger.FINE, "All the actions of the given patches are rollbackable.");
        }

        ///////////////////////////////////////
        // CheckPatchRollbackDependents
        ///////////////////////////////////////
        /*
        * Checks whether the auto-rollback patches are safe for
        * rollback from Oracle Home.
        */

        if (Rules.OUIRead_continue() && autorbOneOffs != null &&
            autorbOneOffs.length > 0) {
            OLogger.log(OLogger.FINE, "\nRunning prerequisite check \"CheckPatchRollbackDependents\" for auto-rollback patches ...");

            // Runs only when there are automatic rollback patches; their dependents are checked by
            // ID.
            String[] oneOffIDs = new String[autorbOneOffs.length];

            for (int i = 0; i < autorbOneOffs.length; i++) {
                oneOffIDs[i] = autorbOneOffs[i].getID();
            }
            PrereqResult result =
                PrereqAPI.checkPatchRollbackDependents(oracleHomePath, oneOffIDs);

            if (result.getResult() ==
                PrereqResult.ExecuteStatus.NOT_EXECUTED ||
                result.getResult() == PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("Prerequiste check \"CheckPatchRollbackDependents\" for auto-rollback patches failed.");
                buff.append(result.toString());
                OLogger.println(buff.toString());

                throw new PrereqFailedException("Prerequiste check \"CheckPatchRollbackDependents\" for auto-rollback patches failed.");
            }

            OLogger.log(OLogger.FINE, "All the required patch(es) are present in the Oracle Home.");
        }
    }

    /**
     * True as soon as one entry is a mini patch set; an empty set gives false.
     */
    public static boolean hasMiniPatchset(PrereqSet patches)
    {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isMiniPatchSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one entry is not a mini patch set; an empty set gives false.
     */
    public static boolean hasNormalOneoffs(PrereqSet patches)
    {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isMiniPatchSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one entry is an online patch; the prerequisite runs use it to decide
     * whether the database instance check runs.
     */
    public static boolean hasHotPatch(PrereqSet patches)
    {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isOnlinePatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one entry is not an online patch.
     */
    public static boolean hasNonHotPatch(PrereqSet patches)
    {
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isOnlinePatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * IDs of mini patch sets, each preceded by a space, e.g. " 1 3"; "" when there are none.
     */
    public static String getMiniPatchSetIDs(PrereqSet patches)
    {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isMiniPatchSet()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * IDs of the entries that are not mini patch sets, in the same space-led form.
     */
    public static String getNonMiniPatchSetIDs(PrereqSet patches)
    {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isMiniPatchSet()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * IDs of online patches in the space-led form.
     */
    public static String getHotPatchIDs(PrereqSet patches)
    {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (oneoff.isOnlinePatch()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /**
     * Every ID in the set, each preceded by a space.
     */
    public static String getPatchIDs(PrereqSet patches)
    {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            str.append(" ");
            str.append(patches.getElement(i).getID());
        }
        return str.toString();
    }

    /**
     * IDs of the entries that are not online patches, in the space-led form.
     */
    public static String getNonHotPatchIDs(PrereqSet patches)
    {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < patches.size(); i++) {
            OneOffEntry oneoff = patches.getElement(i);
            if (!oneoff.isOnlinePatch()) {
                str.append(" ");
                str.append(patches.getElement(i).getID());
            }
        }
        return str.toString();
    }

    /*
    * Returns the given oneoffs together with all installed oneoffs that
    * depend on them (directly or transitively, through prerequisites or
    * overlays), dependents ahead of the patches they depend on.
    */

    public static OneOffEntry[] getCompleteDependentRollbackList(OneOffEntry[] oneOffs,
                                                                 OneOffEntry[] installedOneOffs)
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::getCompleteDependentRollbackList()");
        OLogger.debug(buff);

        ArrayList finalList = new ArrayList();
        // intermediateList is the work list and starts with the given one-offs; finalList receives
        // entries in rollback order, dependents before what they depend on.
        ArrayList intermediateList = new ArrayList();
        for (int i = 0; i < oneOffs.length; i++) {
            intermediateList.add(oneOffs[i]);
        }

        // ilIter is moved back when an entry leaves the work list, so the loop revisits the
        // position that now holds the next entry.
        for (int ilIter = 0; ilIter < intermediateList.size(); ilIter++) {
            OneOffEntry entry = (OneOffEntry) intermediateList.get(ilIter);
            OneOffEntry[] dependents = getDependentOneOffs(entry, installedOneOffs);

            // A patch may be its own only dependent (it overlays itself).
            if (dependents.length == 1 && entry.getID().equals(dependents[0].getID())) {
                // An entry whose only dependent is itself goes straight to the final list and
                // stays in the work list.
                finalList.add(entry);
            } else {
                // presentInFinal counts the dependents that are no longer pending: those already
                // final or just added.
                int presentInFinal = 0;
                for (int dIter = 0; dIter < dependents.length; dIter++) {
                    // A dependent still in the work list is moved to its end, and this entry is
                    // not finished during this visit.
                    if (intermediateList.contains(dependents[dIter])) {
                        // move the dependent to the end so it is processed later
                        int index = intermediateList.indexOf(dependents[dIter]);
                        intermediateList.remove(index);
                        intermediateList.add(dependents[dIter]);
                    } else if (!finalList.contains(dependents[dIter]))
                    {
                        finalList.add(dependents[dIter]);
                        presentInFinal++;
                    } else {
                        presentInFinal++;
                    }
                }
                // When no dependent is pending, the entry leaves the work list and joins the final
                // list after its dependents. Zero dependents also qualify, since 0 equals 0.
                // Example: given [A] and installed B with A as prerequisite, A's dependent B goes
                // to the final list, then A, giving [B, A].
                if (presentInFinal == dependents.length) // all dependents are already in the final list
                {
                    int size = intermediateList.size();
                    intermediateList.remove(ilIter);

                    // Removing the last of several entries steps the index back twice, so the loop
                    // restarts at the entry before. Example: work list [A,B] at index 1: B is
                    // removed, the index drops to -1 and becomes 0 after the increment, revisiting
                    // A.
                    if (size != 1 && (size - 1) == ilIter) {
                        ilIter--;
                    }

                    ilIter--;
                    finalList.add(entry);

                }
            }
        }

        // An empty input, or one where no entry reached the final list, ends in a
        // RuntimeException.
        if (finalList.size() == 0) {
            throw new RuntimeException("Unable to determine the patch dependents.");
        }

        OneOffEntry[] returnOneOffs = new OneOffEntry[finalList.size()];
        finalList.toArray(returnOneOffs);

        return returnOneOffs;
    }

    /**
     * Returns the installed one-offs that name oneOff's ID as a prerequisite or as an overlay
     * base, each once, in installed order. A one-off listing itself as an overlay base is its own
     * dependent, which the caller checks for.
     */
    private static OneOffEntry[] getDependentOneOffs(OneOffEntry oneOff,
                                                     OneOffEntry[] installedOneOffs)
    {

        ArrayList dependents = new ArrayList();

        for (int i = 0; i < installedOneOffs.length; i++) {
            String[] prereqOneOffIDs =
                installedOneOffs[i].getPrereqPatchIDs();
            String[] overLayOneOffIDs =
                installedOneOffs[i].getOverLayPatchIDs();

            // IDs are compared as strings with equals.
            for (int j = 0; j < prereqOneOffIDs.length; j++) {
                if (prereqOneOffIDs[j].equals(oneOff.getID())) {
                    if (!(dependents.contains(installedOneOffs[i]))) {
                        dependents.add(installedOneOffs[i]);
                    }
                }
            }

            // patches overlaying the given patch are dependents as well
            for (int k = 0; k < overLayOneOffIDs.length; k++) {
                if (overLayOneOffIDs[k].equals(oneOff.getID())) {
                    if (!dependents.contains(installedOneOffs[i])) {
                        dependents.add(installedOneOffs[i]);
                    }
                }
            }
        }

        OneOffEntry[] returnOneOffs = new OneOffEntry[dependents.size()];
        dependents.toArray(returnOneOffs);

        return returnOneOffs;
    }

    /**
     * This function computes and returns the patch objects in ascending order of overlay.
     *
     * @return sorted list of patch objects based on overlay relationship
     * @throws RuntimeException
     *         If patches have circular overlay.
     */
    public static PatchObject[] sortOnOverlay(PatchObject[] pObjs, boolean forApply)
    {
        boolean isOverlay = false;
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::sortOnOverlay()");
        ArrayList pList = new ArrayList();

        // Null, empty or single-entry input is returned as given.
        if (pObjs == null || pObjs.length == 0 || pObjs.length == 1) {
            buff.append(" pObjs is null or 0 or 1, so no sorting.");
            OLogger.debug(buff);
            return pObjs;
        }

        buff.append(" Given list - ");
        for (int pIter = 0; pIter < pObjs.length; pIter++) {
            pList.add(pObjs[pIter]);
            buff.append("  ").append(pObjs[pIter].getPatchID());
        }
        OLogger.debug(buff);

        // i advances only when the patch at i needs no move; after a move, the patch now at i is
        // examined.
        for (int i = 0; i < pList.size();) {
            int moveTo = -1;
            for (int j = 0; j < pList.size(); j++) {
                PatchObject p = (PatchObject) pList.get(i);
                PatchObject q = (PatchObject) pList.get(j);
                // p.isOverlay with q's ID is read as p overlaying q. The last such q in the scan
                // decides: one after i gives its index, and one before i resets to no move.
                if (!p.equals(q) && p.isOverlay(q.getPatchID())) {
                    isOverlay = true;

                    if (i > j)
                        moveTo = -1;
                    else
                        moveTo = j;

                    // Mutual overlay between two patches makes any order impossible.
                    if (q.isOverlay(p.getPatchID())) {
                        buff = new StringBuffer("Circular overlay between patch ");
                        buff.append(p.getPatchID());
                        buff.append(" and patch ");
                        buff.append(q.getPatchID());
                        throw new RuntimeException(buff.toString());
                    }
                }
            }
            // Removing p shifts q one place left, so inserting at q's old index puts p right after
            // q. Example: [A,B] with A overlaying B becomes [B,A]; then A at index 1 overlays B at
            // index 0, so nothing moves.
            if (moveTo != -1) {
                PatchObject p = (PatchObject) pList.remove(i);
                pList.add(moveTo, p);
            } else
                i++;
        }

        // Without any overlay the input array itself is returned. Apply keeps base patches before
        // their overlays, and rollback reverses the list so that overlays come first.
        if (isOverlay) {
            PatchObject[] sortList = new PatchObject[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            if (forApply) {
                for (int i = 0; i < pList.size(); i++) {
                    sortList[i] = (PatchObject) pList.get(i);
                    buff.append(" ").append(sortList[i].getPatchID());
                }
            } else {
                for (int i = pList.size() - 1, j = 0; i >= 0; i--, j++) {
                    sortList[j] = (PatchObject) pList.get(i);
                    buff.append(" ").append(sortList[j].getPatchID());
                }
            }
            OLogger.debug(buff);
            return sortList;
        } else
            return pObjs;
    }

    /**
     * Writes the session properties file of the home with four lines, SessionName, SessionID,
     * PatchID and TriggeredPatchID, with the ID lists joined by commas. An existing file is
     * deleted first, and a RuntimeException is thrown if it remains. I/O errors also become
     * RuntimeExceptions.
     */
    public static void createSessionProperties(String oracleHomePath,
                                               String session, String sessionID,
                                               String[] patchID,
                                               String[] triggeredPatchID)
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchSessionHelper::createSessionProperties()");
        OLogger.debug(buff);

        String propertiesPath = OPatchEnv.getSessionProperties(oracleHomePath);

        StringBuffer combinedpatchID = new StringBuffer();
        StringBuffer combinedTriggeredPatchID = new StringBuffer();
        // At least one patch ID is required; triggered IDs are optional and otherwise give an
        // empty value.
        if (patchID == null || patchID.length == 0) {
            throw new RuntimeException("PatchID not specified");
        }

        combinedpatchID.append(patchID[0]);
        for (int i = 1; i < patchID.length; i++) {
            combinedpatchID.append(",");
            combinedpatchID.append(patchID[i]);
        }

        if (triggeredPatchID != null && triggeredPatchID.length > 0) {
            combinedTriggeredPatchID.append(triggeredPatchID[0]);

            for (int i = 1; i < triggeredPatchID.length; i++) {
                combinedTriggeredPatchID.append(",");
                combinedTriggeredPatchID.append(triggeredPatchID[i]);
            }
        }

        // Example: session "apply", IDs [1,2] and no triggered IDs give "PatchID=1,2" and an empty
        // "TriggeredPatchID=" line.
        StringBuffer fileContents = new StringBuffer("SessionName=");
        fileContents.append(session);
        fileContents.append("\nSessionID=");
        fileContents.append(sessionID);
        fileContents.append("\nPatchID=");
        fileContents.append(combinedpatchID);
        fileContents.append("\nTriggeredPatchID=");
        fileContents.append(combinedTriggeredPatchID);

        buff = new StringBuffer("Writing the session properties file with the following :\n");
        buff.append(fileContents);
        OLogger.debug(buff);

        File f = new File(propertiesPath);
        if (f.exists()) {
            f.delete();
        }

        // Checked again because the result of delete is ignored above.
        if (f.exists()) {
            buff = new StringBuffer("Unable to delete the existing file \"");
            buff.append(propertiesPath);
            buff.append("\"");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }

        try {
            SystemCall.createNewFile(propertiesPath);
            FileOutputStream fop = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fop);

            // println ends the last line with the platform line separator, while the lines inside
            // are separated by "\n".
            ps.println(fileContents);

            ps.close();
            fop.close();
        }
        catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Bundles what a session needs for one home and patch: the inventory, the patch, whether a
     * rollback is needed, the RAC type and the node selection for minimum downtime. Values are set
     * by a constructor and read through protected getters; there are no setters.
     */
    public static class LocalInfo
    {
        private GenericInventory genericInventory;
        private PatchObject patchObject;
        private Boolean needRollback;
        private Rac.RacType racType;
        private RacProcessor.MinDowntimeNodeSelection selects;

        /**
         * Private, so instances come only from the two public constructors, with their fields set.
         */
        private LocalInfo()
        {
        }

        public LocalInfo(GenericInventory oh, PatchObject po, boolean nRb,
                         Rac.RacType rt, RacProcessor.MinDowntimeNodeSelection sel)
        {
            this.genericInventory = oh;
            this.patchObject = po;
            // The boolean is boxed into a Boolean, so getNeedRollback does not return null for
            // objects built by these constructors.
            this.needRollback = nRb;
            this.racType = rt;
            this.selects = sel;
        }

        /**
         * Defaults for the plain local case: a new inventory from createInstance(), no rollback,
         * NO_RAC, and a node selection made of two empty arrays.
         */
        public LocalInfo(PatchObject po)
        {
            this.genericInventory = GenericInventory.createInstance();
            this.patchObject = po;
            this.needRollback = false;
            this.racType = Rac.RacType.NO_RAC;
            this.selects =
                    new RacProcessor.MinDowntimeNodeSelection(new String[] {}, new String[] {});
        }

        protected GenericInventory getGenericInventory()
        {
            return genericInventory;
        }

        protected PatchObject getPatchObject()
        {
            return patchObject;
        }

        protected Boolean getNeedRollback()
        {
            return needRollback;
        }

        protected Rac.RacType getRacType()
        {
            return racType;
        }

        protected RacProcessor.MinDowntimeNodeSelection getSelection()
        {
            return selects;
        }
    }
}
