package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import oracle.opatch.Applicable;
import oracle.opatch.Bug;
import oracle.opatch.GenericInventory;
import oracle.opatch.OLogger;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentHigherVersionFound;
import oracle.opatch.PatchComponentMissing;
import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.Rollbackable;
import oracle.opatch.SAHomeInventory;
import oracle.opatch.SQLUtilities;
import oracle.opatch.UpdateComponent;
import oracle.opatch.WLSPatch;

/**
 * The prerequisite checks, one static method per named check. Each returns a PrereqResult:
 * PASSED, FAILED with one detail line per reason, or NOT_EXECUTED when the check could not run
 * (e.g. the inventory could not be read), with the reason as detail line.
 */
public class PrereqAPI {

    /** CheckActiveFilesAndExecutables: none of the patch's executables is running (read from /proc). */
    public static PrereqResult checkActiveFilesAndExecutables(String oracleHomePath,
                                                              PatchObject patchObject)
    {
        Vector details = new Vector();
        File proc = new File("/proc");
        // Without a /proc folder the check cannot look. It passes with an informational line,
        // built directly because result() would turn any line into FAILED.
        if (!proc.isDirectory()) {
            details.add("No process table (/proc) on this system: active executables are not checked.");
            return new PrereqResult(PrereqResult.ExecuteStatus.PASSED, details);
        }
        try {
            String[] exes = patchObject.getExecutables(oracleHomePath);
            HashSet wanted = new HashSet();
            for (int i = 0; exes != null && i < exes.length; i++) {
                File f = new File(exes[i]);
                // A relative executable name is taken relative to the home.
                if (!f.isAbsolute()) {
                    f = new File(oracleHomePath, exes[i]);
                }
                if (f.exists()) {
                    // Canonical paths resolve links, so they compare equal to the canonical path
                    // of /proc/<pid>/exe, the link to the running binary. Files that do not exist
                    // are left out, as they cannot be running.
                    wanted.add(f.getCanonicalPath());
                }
            }
            File[] procs = proc.listFiles();
            // The loop stops as soon as every wanted executable has been seen. Each is removed on
            // its first match, so it is reported once, with the first process found running it.
            for (int i = 0; !wanted.isEmpty() && procs != null && i < procs.length; i++) {
                // Only numeric entries of /proc are processes; the others are skipped.
                if (!procs[i].getName().matches("[0-9]+")) {
                    continue;
                }
                String running;
                try {
                    running = new File(procs[i], "exe").getCanonicalPath();
                } catch (IOException e) {
                    continue; // a process of another user, or one that has ended
                }
                if (wanted.remove(running)) {
                    details.add(new StringBuffer("Executable \"").append(running)
                                .append("\" is active (process ").append(procs[i].getName()).append(").").toString());
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckActiveFilesAndExecutables", e);
        }
        return result(details);
    }

    /** CheckApplicable: the home has each patch's required components and every action of the found ones can be applied. */
    public static PrereqResult checkApplicable(String oracleHomePath, PatchObject[] patchObjects)
    {
        Vector details = new Vector();
        for (int i = 0; i < patchObjects.length; i++) {
            PatchObject po = patchObjects[i];
            // checkComponents fills this with the required and optional components the home has;
            // only their actions are tested below.
            Vector included = new Vector();
            PrereqResult comps = checkComponents(oracleHomePath, po, included);
            // The first patch whose components are missing or at a higher version ends the check
            // with that result. Failure lines already gathered for earlier patches are dropped.
            if (comps.getResult() != PrereqResult.ExecuteStatus.PASSED) {
                return comps;
            }
            try {
                for (int c = 0; c < included.size(); c++) {
                    PatchAction[] actions = po.getPatchActionsForComponent((PatchComponent) included.get(c));
                    for (int a = 0; actions != null && a < actions.length; a++) {
                        if (actions[a] instanceof Applicable) {
                            Applicable app = (Applicable) actions[a];
                            if (!app.applicable(oracleHomePath, po.getPatchLocation())) {
                                details.add(app.getApplicableDesc(oracleHomePath,
                                                                  actions[a].getOwningComponentDesc()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return notExecuted("CheckApplicable", e);
            }
        }
        return result(details);
    }

    /**
     * CheckApplicableProduct: the home has a component named as one of the patch's products (at one
     * of its versions, when the patch lists versions). A patch naming no product fits any home; a
     * stand-alone home is matched against its product.xml by CheckPatchInventoryProductMatch.
     */
    public static PrereqResult checkApplicableProduct(String oracleHomePath, PatchObject patchObject)
    {
        Vector details = new Vector();
        try {
            ArrayList products = patchObject.getProductsList();
            // A stand-alone home, or a patch naming no product, passes here without the inventory
            // being read.
            if (OPatchEnv.isStandAloneHome() || products == null || products.isEmpty()) {
                return result(details);
            }
            HashMap comps = installedComponents(loadInventory(oracleHomePath));
            StringBuffer wanted = new StringBuffer();
            for (int i = 0; i < products.size(); i++) {
                PatchInventory.NameVersionPair nv = (PatchInventory.NameVersionPair) products.get(i);
                // installedComponents keeps one version per name, the last listed winning; a name
                // the home lacks gives null.
                String version = (String) comps.get(nv.getName());
                // A product listed with no versions, or with an empty version list, fits any
                // installed version. One fitting product is enough to pass.
                if (version != null && (nv.getVersions() == null || nv.getVersions().isEmpty()
                                        || nv.getVersions().contains(version))) {
                    return result(details);
                }
                // This is collected only for the failure line: each product's name, then the text
                // of its version list.
                wanted.append(" ").append(nv.getName()).append(" ").append(nv.getVersions());
            }
            details.add(new StringBuffer("Patch ").append(patchObject.getPatchID())
                        .append(" is for the product(s)").append(wanted)
                        .append(", which the home does not have.").toString());
        } catch (Exception e) {
            return notExecuted("CheckApplicableProduct", e);
        }
        return result(details);
    }

    /**
     * CheckComponents: the home has the patch's required components at their versions (not
     * missing, not at a higher version). The required and optional components the home has are
     * added to includedComponents.
     */
    public static PrereqResult checkComponents(String oracleHomePath, PatchObject patchObject,
                                               Vector includedComponents)
    {
        Vector details = new Vector();
        // Entries are only appended, never cleared; on NOT_EXECUTED the Vector may already hold
        // some of them.
        try {
            GenericInventory inv = loadInventory(oracleHomePath);
            boolean psu = patchObject.getPatchInventory().isMiniPatchSet();
            PatchComponent[] req = inv.haveComponents(patchObject.getRequiredPatchComponents(), psu);
            PatchComponent[] opt = inv.haveComponents(patchObject.getOptionalPatchComponents(), psu);
            // Each missing or higher-version required component adds one line; the rest are
            // included.
            for (int i = 0; req != null && i < req.length; i++) {
                if (req[i] instanceof PatchComponentMissing) {
                    details.add(new StringBuffer("Required component ").append(req[i].getName()).append(" ")
                                .append(req[i].getVersion()).append(" is missing from the home.").toString());
                } else if (req[i] instanceof PatchComponentHigherVersionFound) {
                    details.add(new StringBuffer("Required component ").append(req[i].getName()).append(" ")
                                .append(req[i].getVersion()).append(": the home has the higher version ")
                                .append(((PatchComponentHigherVersionFound) req[i]).getHigherVersion()).append(".").toString());
                } else {
                    includedComponents.add(req[i]);
                }
            }
            // Optional components the home lacks, or has at a higher version, are skipped without
            // a line, so they never fail the check.
            for (int i = 0; opt != null && i < opt.length; i++) {
                if (!(opt[i] instanceof PatchComponentMissing)
                    && !(opt[i] instanceof PatchComponentHigherVersionFound)) {
                    includedComponents.add(opt[i]);
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckComponents", e);
        }
        return result(details);
    }

    /** CheckConflictAgainstOHWithDetail: each patch to apply against each patch installed in the home. */
    public static ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHomePath,
                                                                        OneOffEntry[] oneOffs)
    {
        try {
            return new ConflictMatrixOutput(oneOffs, getInstalledOneOff(oracleHomePath));
        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            return new ConflictMatrixOutput(e);
        }
    }

    /**
     * CheckConflictWithPatchsetUpdate: applying the patches (other than patch set updates) rolls
     * back no installed patch set update, as a superset, duplicate or file conflict would.
     */
    public static PrereqResult checkConflictWithPatchsetUpdate(String oracleHomePath,
                                                               OneOffEntry[] oneOffs,
                                                               String sessionType)
    {
        Vector details = new Vector();
        try {
            OneOffEntry[] installed = getInstalledOneOff(oracleHomePath);
            ArrayList psus = new ArrayList();
            for (int i = 0; i < installed.length; i++) {
                if (installed[i].isMiniPatchSet()) {
                    psus.add(installed[i]);
                }
            }
            OneOffEntry[] psuArr = (OneOffEntry[]) psus.toArray(new OneOffEntry[psus.size()]);
            // With no patch set update installed, nothing can be rolled back and the loop does not
            // run. Incoming patch set updates are skipped below.
            for (int i = 0; i < oneOffs.length && psuArr.length > 0; i++) {
                if (oneOffs[i].isMiniPatchSet()) {
                    continue;
                }
                // One conflict matrix is built per incoming patch against all installed patch set
                // updates; each one it would roll back gives its own line.
                OneOffEntry[] rb = new ConflictMatrixOutput(new OneOffEntry[]{oneOffs[i]}, psuArr)
                                   .getListOfPatchesThatNeedToBeRollback();
                for (int j = 0; j < rb.length; j++) {
                    details.add(new StringBuffer(sessionType).append(" of patch ").append(oneOffs[i].getID())
                                .append(" would roll back the Patch Set Update ").append(rb[j].getID())
                                .append(".").toString());
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckConflictWithPatchsetUpdate", e);
        }
        return result(details);
    }

    /**
     * CheckDBInstanceUp: the database instances of this node named with -connectstring are up
     * (open), as the home's database client reports them. Without -connectstring, or when the
     * client cannot be run, they cannot be checked (NOT_EXECUTED).
     */
    public static PrereqResult checkDBInstanceUp(String oracleHomePath)
    {
        Vector details = new Vector();
        String[] sids = OPatchEnv.getDBSIDs();
        String[] users = OPatchEnv.getDBUsers();
        String[] passwds = OPatchEnv.getDBPasswds();
        String[] nodes = OPatchEnv.getDBNodes();
        String localNode = OPatchEnv.getLocalNode();
        boolean checked = false;
        try {
            for (int i = 0; sids != null && i < sids.length; i++) {
                // SIDs tied to another node are skipped; an empty or absent node means this one.
                // users, passwds and nodes are read at the same index as sids, so all four lists
                // must be at least that long.
                if (nodes[i] != null && !nodes[i].equals("") && !nodes[i].equals(localNode)) {
                    continue;
                }
                checked = true;
                if (!SQLUtilities.isUp(oracleHomePath, users[i], passwds[i], sids[i])) {
                    details.add(new StringBuffer("The DB instance \"").append(sids[i])
                                .append("\" is not up.").toString());
                }
            }
        } catch (RuntimeException e) {
            return notExecuted("CheckDBInstanceUp", e);
        }
        // If no instance of this node was checked, the result is NOT_EXECUTED rather than PASSED,
        // so an empty -connectstring cannot pass.
        if (!checked) {
            details.add("No database instance of this node was given with -connectstring.");
            return new PrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED, details);
        }
        return result(details);
    }

    /** CheckForInputValues: -runsql and online patches have their instances given with -connectstring. */
    public static PrereqResult checkForInputValues(String oracleHomePath, OneOffEntry[] oneOffs)
    {
        Vector details = new Vector();
        String[] sids = OPatchEnv.getDBSIDs();
        // Any SID given satisfies both needs at once, and the patches are not looked at.
        if (sids != null && sids.length > 0) {
            return result(details);
        }
        if (OPatchEnv.isRunSql()) {
            details.add("-runsql needs the database instances given with -connectstring.");
        }
        for (int i = 0; oneOffs != null && i < oneOffs.length; i++) {
            if (oneOffs[i].isOnlinePatch()) {
                details.add(new StringBuffer("Online patch ").append(oneOffs[i].getID())
                            .append(" needs the database instances given with -connectstring.").toString());
            }
        }
        return result(details);
    }

    /** CheckPatchApplicableOnCurrentPlatform: each patch lists no platform, the generic one or this one. */
    public static PrereqResult checkPatchApplicableOnCurrentPlatform(String oracleHomePath,
                                                                     PatchObject[] patchObjects)
    {
        Vector details = new Vector();
        try {
            for (int i = 0; i < patchObjects.length; i++) {
                if (!PatchObjectUtil.patchApplicableOnPlatform(oracleHomePath, null, patchObjects[i])) {
                    details.add(new StringBuffer("Patch ").append(patchObjects[i].getPatchID())
                                .append(" is not for this platform (").append(PatchObjectUtil.getARU_ID(oracleHomePath, null))
                                .append(").").toString());
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckPatchApplicableOnCurrentPlatform", e);
        }
        return result(details);
    }

    /**
     * CheckPatchApplyDependents: the prerequisite and overlay base patches of each patch are
     * installed or applied with it, and its WLS prerequisite patches are installed in the
     * middleware home (as its update command listed them, OPatchEnv.getWlsPrereqOneOffsList;
     * not checked with -report, which does not run it). A WLS prerequisite the middleware home
     * lacks is marked missing; a required one fails the check.
     */
    public static PrereqResult checkPatchApplyDependents(String oracleHomePath, OneOffEntry[] oneOffs)
    {
        Vector details = new Vector();
        try {
            // Prerequisites count as present when installed or applied in the same session, so a
            // patch and its prerequisite can be applied together.
            HashSet present = ids(getInstalledOneOff(oracleHomePath));
            present.addAll(ids(oneOffs));
            HashSet inMwHome = new HashSet();
            Object[] wls = OPatchEnv.getWlsPrereqOneOffsList();
            for (int i = 0; wls != null && i < wls.length; i++) {
                inMwHome.add(((WLSPatch) wls[i]).getPatchID());
            }
            for (int i = 0; i < oneOffs.length; i++) {
                missing(details, oneOffs[i].getID(), oneOffs[i].getPrereqPatchIDs(), present, "prerequisite");
                missing(details, oneOffs[i].getID(), oneOffs[i].getOverLayPatchIDs(), present, "overlay base");
                WLSPatch[] wp = oneOffs[i].getWlsPrereqPatchIDs();
                // With -report the update command is not run, so this loop is skipped and no
                // missing flag is set.
                for (int j = 0; wp != null && j < wp.length && !OPatchEnv.isReport(); j++) {
                    wp[j].setMissing(!inMwHome.contains(wp[j].getPatchID()));
                    // A missing optional WLS patch is only marked; only a required one adds a
                    // failure line.
                    if (wp[j].isMissing() && wp[j].isRequired()) {
                        details.add(new StringBuffer("Patch ").append(oneOffs[i].getID())
                                    .append(" needs the WLS patch ").append(wp[j].getPatchID())
                                    .append(", which is not installed in the middleware home \"")
                                    .append(OPatchEnv.getBeaHomePath()).append("\".").toString());
                    }
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckPatchApplyDependents", e);
        }
        return result(details);
    }

    /**
     * Adds one line per needed ID that is not in present; a null list needs nothing.
     */
    private static void missing(Vector details, String id, String[] needed, HashSet present, String what)
    {
        for (int j = 0; needed != null && j < needed.length; j++) {
            if (!present.contains(needed[j])) {
                details.add(new StringBuffer("Patch ").append(id).append(" needs its ").append(what)
                            .append(" patch ").append(needed[j]).append(", which is not installed.").toString());
            }
        }
    }

    /** CheckPatchInventoryProductMatch: the stand-alone home's product.xml names one of the patch's products. */
    public static PrereqResult checkPatchInventoryProductMatch(String oracleHomePath,
                                                               PatchObject patchObject)
    {
        Vector details = new Vector();
        // product[0] is the product name and product[1] its version. A null result means the check
        // cannot run.
        String[] product = SAHomeInventory.readProductXML(oracleHomePath);
        if (product == null) {
            details.add(new StringBuffer("No valid product.xml in ").append(oracleHomePath).toString());
            return new PrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED, details);
        }
        try {
            ArrayList products = patchObject.getProductsList();
            for (int i = 0; products != null && i < products.size(); i++) {
                PatchInventory.NameVersionPair nv = (PatchInventory.NameVersionPair) products.get(i);
                if (product[0].equals(nv.getName())
                    && (nv.getVersions() == null || nv.getVersions().isEmpty()
                        || nv.getVersions().contains(product[1]))) {
                    return result(details);
                }
            }
            // A patch naming no product passes; lines are added only when it names some and none
            // fits.
            if (products != null && !products.isEmpty()) {
                details.add(new StringBuffer("The home's product ").append(product[0]).append(" ")
                            .append(product[1]).append(" is not among the products of patch ")
                            .append(patchObject.getPatchID()).append(".").toString());
            }
        } catch (Exception e) {
            return notExecuted("CheckPatchInventoryProductMatch", e);
        }
        return result(details);
    }

    /** CheckPatchRollbackDependents: no other installed patch names the given ones as prerequisite or overlay base. */
    public static PrereqResult checkPatchRollbackDependents(String oracleHomePath, String[] patchIDs)
    {
        Vector details = new Vector();
        try {
            List going = Arrays.asList(patchIDs);
            OneOffEntry[] installed = getInstalledOneOff(oracleHomePath);
            for (int i = 0; i < installed.length; i++) {
                // Patches rolled back together may depend on each other; only patches that stay
                // installed are checked.
                if (going.contains(installed[i].getID())) {
                    continue;
                }
                dependsOn(details, installed[i], installed[i].getPrereqPatchIDs(), going);
                dependsOn(details, installed[i], installed[i].getOverLayPatchIDs(), going);
            }
        } catch (Exception e) {
            return notExecuted("CheckPatchRollbackDependents", e);
        }
        return result(details);
    }

    private static void dependsOn(Vector details, OneOffEntry entry, String[] ids, List going)
    {
        for (int j = 0; ids != null && j < ids.length; j++) {
            if (going.contains(ids[j])) {
                details.add(new StringBuffer("Installed patch ").append(entry.getID())
                            .append(" depends on patch ").append(ids[j]).append(".").toString());
            }
        }
    }

    /** CheckPatchShipHome: each location holds etc/config/inventory.xml and etc/config/actions.xml. */
    public static PrereqResult checkPatchShipHome(String[] patchLocations)
    {
        Vector details = new Vector();
        String[] files = {"inventory.xml", "actions.xml"};
        for (int i = 0; i < patchLocations.length; i++) {
            for (int j = 0; j < files.length; j++) {
                // This checks, for example, <location>/etc/config/actions.xml. Each absent file
                // gives its own line, so a location lacking both gives two.
                File f = new File(patchLocations[i], "etc" + File.separator + "config" + File.separator + files[j]);
                if (!f.isFile()) {
                    details.add(new StringBuffer("Missing ").append(f.getPath()).toString());
                }
            }
        }
        return result(details);
    }

    /**
     * CheckPatchsetUpdateCompatible: a patch set update fixes every bug of each installed patch set
     * update (they are cumulative). Other patches pass.
     */
    public static PrereqResult checkPatchsetUpdateCompatible(String oracleHomePath,
                                                             PatchObject[] patchObjects)
    {
        Vector details = new Vector();
        try {
            OneOffEntry[] installed = null;
            for (int i = 0; i < patchObjects.length; i++) {
                if (!patchObjects[i].getPatchInventory().isMiniPatchSet()) {
                    continue;
                }
                // The inventory is read once, and only if some patch is a patch set update; other
                // patches pass without it.
                if (installed == null) {
                    installed = getInstalledOneOff(oracleHomePath);
                }
                HashSet bugs = new HashSet();
                Bug[] fixed = patchObjects[i].getBugsToFix();
                for (int b = 0; fixed != null && b < fixed.length; b++) {
                    bugs.add(fixed[b].getBugID());
                }
                for (int j = 0; j < installed.length; j++) {
                    String[] old = installed[j].getBugIDsFixed();
                    // Installed patch set updates without a bug list are not compared, nor is the
                    // one with the same ID as the incoming patch. The new bug set must contain
                    // every old bug: installed {1,2} against new {1,2,3} passes, and against new
                    // {2,3} fails.
                    if (installed[j].isMiniPatchSet() && old != null
                        && !installed[j].getID().equals(patchObjects[i].getPatchID())
                        && !bugs.containsAll(Arrays.asList(old))) {
                        details.add(new StringBuffer("Patch Set Update ").append(patchObjects[i].getPatchID())
                                    .append(" does not fix all the bugs of the installed Patch Set Update ")
                                    .append(installed[j].getID()).append(".").toString());
                    }
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckPatchsetUpdateCompatible", e);
        }
        return result(details);
    }

    /**
     * CheckPatchsetUpdateComponents: for each patch set update, the home has each required update
     * component at its from_version (or already at its to_version).
     */
    public static PrereqResult checkPatchsetUpdateComponents(String oracleHomePath,
                                                             PatchObject[] patchObjects)
    {
        Vector details = new Vector();
        try {
            HashMap comps = null;
            for (int i = 0; i < patchObjects.length; i++) {
                if (!patchObjects[i].getPatchInventory().isMiniPatchSet()) {
                    continue;
                }
                UpdateComponent[] ucs = patchObjects[i].toOneOffEntry(oracleHomePath).getUpdateCompsList();
                if (comps == null) {
                    // Read once, and only when a patch set update is present.
                    comps = installedComponents(loadInventory(oracleHomePath));
                }
                for (int j = 0; ucs != null && j < ucs.length; j++) {
                    String has = (String) comps.get(ucs[j].getCompName());
                    // Only required components are checked, and the home passes at either end of
                    // the update. For example, an update from 1.0 to 1.1 passes with 1.0 or 1.1
                    // and fails with 0.9 or with no such component.
                    if (ucs[j].isRequired() && !ucs[j].getFromVersion().equals(has)
                        && !ucs[j].getToVersion().equals(has)) {
                        details.add(new StringBuffer("Patch Set Update ").append(patchObjects[i].getPatchID())
                                    .append(" updates ").append(ucs[j].getCompName()).append(" from ")
                                    .append(ucs[j].getFromVersion()).append(", the home has ")
                                    .append(has == null ? "no such component" : has).append(".").toString());
                    }
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckPatchsetUpdateComponents", e);
        }
        return result(details);
    }

    /** CheckProductXMLPresence: the home has a readable product.xml. */
    public static PrereqResult checkProductXMLPresence(String oracleHomePath)
    {
        Vector details = new Vector();
        File f = new File(oracleHomePath, "product.xml");
        if (!f.isFile() || !f.canRead()) {
            details.add(new StringBuffer("No readable ").append(f.getPath()).toString());
        }
        return result(details);
    }

    /** CheckProductXMLValidity: the home's product.xml is well-formed and names a product and its version. */
    public static PrereqResult checkProductXMLValidity(String oracleHomePath)
    {
        Vector details = new Vector();
        if (SAHomeInventory.readProductXML(oracleHomePath) == null) {
            details.add(new StringBuffer(oracleHomePath).append(File.separator)
                        .append("product.xml is missing or names no product and version.").toString());
        }
        return result(details);
    }

    /**
     * CheckRollbackSid: the patch can be rolled back from the given database instances (this
     * node's -connectstring SIDs). The instances it was applied to are read from the online patch
     * properties file ("<id>_ONLINE_SID") for an online patch, else from the patch's sqlproperties
     * ("SID", when "RUNSQL" is true). FAILED when a given instance is not one of them; when some of
     * them are not given, PASSED with their list set as OPatchEnv's SID subset value (the caller
     * warns). Nothing recorded: PASSED. isApply is not used: the check is the same on apply.
     */
    public static PrereqResult checkRollbackSid(String oracleHomePath, PatchObject patchObject,
                                                HashSet sids, boolean isApply)
    {
        Vector details = new Vector();
        String applied = null;
        if (patchObject.isOnlinePatch()) {
            Properties p = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);
            if (p != null) {
                applied = p.getProperty(patchObject.getPatchID() + "_ONLINE_SID");
            }
        } else {
            Properties p = OPatchSessionHelper.getSqlPropertyFromFile(oracleHomePath,
                                                                      patchObject.getCookedPatchID());
            // Boolean.valueOf yields false for a missing RUNSQL, so without it the recorded SID is
            // ignored.
            if (p != null && Boolean.valueOf(p.getProperty("RUNSQL")).booleanValue()) {
                applied = p.getProperty("SID");
            }
        }
        // When nothing is recorded, or only blanks, the check passes whatever SIDs were given.
        if (applied == null || applied.trim().equals("")) {
            return result(details);
        }
        // The recorded value is split on commas as is, so "db1,db2" gives {db1, db2}; a given SID
        // must equal one of these entries exactly.
        HashSet appliedSet = new HashSet(Arrays.asList(applied.split(",")));
        // sids must not be null; every given instance missing from the applied list adds one line.
        ArrayList given = new ArrayList(sids);
        for (int i = 0; i < given.size(); i++) {
            if (!appliedSet.contains(given.get(i))) {
                details.add(new StringBuffer("Patch ").append(patchObject.getPatchID())
                            .append(" was not applied on the DB instance \"").append(given.get(i))
                            .append("\" (it was applied on \"").append(applied).append("\").").toString());
            }
        }
        // Reached with no failure line only when every given SID was one of the applied ones. If
        // some applied instances were not given, the whole applied list is stored, not just the
        // ones left out. For example, applied "db1,db2" with given {db1} gives PASSED and
        // "db1,db2" as the subset value.
        if (details.isEmpty() && !sids.containsAll(appliedSet)) {
            OPatchEnv.setSIDSubsetValue(applied);
        }
        return result(details);
    }

    /**
     * CheckRollbackable: each patch is marked rollbackable (or -force is given) and every action
     * of its included components has what its rollback needs.
     */
    public static PrereqResult checkRollbackable(String oracleHomePath, PatchObject[] patchObjects)
    {
        Vector details = new Vector();
        try {
            for (int i = 0; i < patchObjects.length; i++) {
                PatchObject po = patchObjects[i];
                // -force lifts only the rollbackable flag; the actions' own rollback checks still
                // run and can fail the check.
                if (!po.isRollBackable() && !OPatchEnv.isForce()) {
                    details.add(new StringBuffer("Patch ").append(po.getPatchID())
                                .append(" is not rollbackable.").toString());
                }
                PatchComponent[] pcs = po.getIncludedPatchComponents();
                for (int c = 0; pcs != null && c < pcs.length; c++) {
                    PatchAction[] actions = po.getPatchActionsForComponent(pcs[c]);
                    for (int a = 0; actions != null && a < actions.length; a++) {
                        if (actions[a] instanceof Rollbackable) {
                            Rollbackable rb = (Rollbackable) actions[a];
                            // Rollback actions take the cooked patch ID, where apply actions take
                            // the patch location.
                            if (!rb.rollbackable(oracleHomePath, po.getCookedPatchID())) {
                                details.add(rb.getRollbackableDesc(oracleHomePath,
                                                                   actions[a].getOwningComponentDesc()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return notExecuted("CheckRollbackable", e);
        }
        return result(details);
    }

    /**
     * CheckStandAloneHome: PASSED when the home has a product.xml and no installer inventory
     * (inventory/ContentsXML/comps.xml; a stand-alone home keeps its own under sainventory).
     */
    public static PrereqResult checkStandAloneHome(String oracleHomePath)
    {
        Vector details = new Vector();
        File product = new File(oracleHomePath, "product.xml");
        File comps = new File(oracleHomePath, "inventory" + File.separator + "ContentsXML"
                              + File.separator + "comps.xml");
        // This gives at most one line, because the installer inventory is looked for only when
        // product.xml is present and readable.
        if (!product.isFile() || !product.canRead()) {
            details.add(new StringBuffer("No product.xml in ").append(oracleHomePath).toString());
        } else if (comps.exists()) {
            details.add(new StringBuffer("The home has an installer inventory: ").append(comps.getPath()).toString());
        }
        return result(details);
    }

    /** CheckSystemCommandAvailable: each command named without a path is found on the PATH. */
    public static PrereqResult checkSystemCommandAvailable(String oracleHomePath, OneOffEntry oneOff,
                                                           String[] executables)
    {
        Vector details = new Vector();
        String path = System.getenv("PATH");
        // With PATH unset, every bare command is reported missing.
        String[] dirs = (path == null) ? new String[0] : path.split(File.pathSeparator);
        for (int i = 0; executables != null && i < executables.length; i++) {
            String cmd = executables[i];
            // A name holding '/' or the platform separator is a path, not looked up on PATH; null
            // entries are skipped too.
            if (cmd == null || cmd.indexOf('/') >= 0 || cmd.indexOf(File.separatorChar) >= 0) {
                continue; // a file of the home, not a system command
            }
            boolean found = false;
            for (int d = 0; d < dirs.length && !found; d++) {
                File f = new File(dirs[d], cmd);
                // The search stops at the first PATH folder holding a regular, executable file of
                // that name.
                found = f.isFile() && f.canExecute();
            }
            if (!found) {
                details.add(new StringBuffer("Command \"").append(cmd).append("\" needed by patch ")
                            .append(oneOff.getID()).append(" is not on the PATH.").toString());
            }
        }
        return result(details);
    }

    /**
     * CheckSystemSpace: the home's file system has room for the patches' files (their payload and
     * the copy kept in the patch storage) and the backup of the home files they replace.
     */
    public static PrereqResult checkSystemSpace(String oracleHomePath, OneOffEntry[] oneOffs,
                                                String[] patchLocations)
    {
        Vector details = new Vector();
        try {
            long needed = 0;
            for (int i = 0; patchLocations != null && i < patchLocations.length; i++) {
                // Each patch counts twice, as payload and as the copy in patch storage: a 100 MB
                // location needs 200 MB.
                needed += 2 * size(new File(patchLocations[i]));
            }
            for (int i = 0; oneOffs != null && i < oneOffs.length; i++) {
                String[] files = oneOffs[i].getFilesTouched();
                for (int j = 0; files != null && j < files.length; j++) {
                    File f = new File(files[j]);
                    // Only absolute paths naming an existing file count toward the backup. For
                    // example, replaced files of 5 MB and 3 MB add 8 MB.
                    if (f.isAbsolute() && f.isFile()) {
                        needed += f.length();
                    }
                }
            }
            // getUsableSpace gives 0 for a path that names no partition, so in that case any
            // non-zero need fails.
            long free = new File(oracleHomePath).getUsableSpace();
            if (needed > free) {
                details.add(new StringBuffer("Required space: ").append(needed).append(" bytes, free in ")
                            .append(oracleHomePath).append(": ").append(free).append(" bytes.").toString());
            }
        } catch (Exception e) {
            return notExecuted("CheckSystemSpace", e);
        }
        return result(details);
    }

    /**
     * Returns the bytes of a file, or of all files under a folder; a path that does not exist
     * gives 0.
     */
    private static long size(File f)
    {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            total += size(children[i]);
        }
        return total;
    }

    /** @return the patches installed in the home, as its inventory lists them */
    public static OneOffEntry[] getInstalledOneOff(String oracleHomePath)
    {
        // The inventory is loaded anew on each call.
        return loadInventory(oracleHomePath).getInstalledPatches();
    }

    /** CheckOHPath: the home's path exists, is a folder and is readable (FAILED with detail lines otherwise). */
    public static PrereqResult isOHPathOK(String oracleHomePath)
    {
        Vector details = new Vector();
        File f = new File(oracleHomePath);
        // Only the first failing condition is reported, so there is at most one line.
        if (!f.exists()) {
            details.add(new StringBuffer("The Oracle Home \"").append(oracleHomePath).append("\" does not exist.").toString());
        } else if (!f.isDirectory()) {
            details.add(new StringBuffer("The Oracle Home \"").append(oracleHomePath).append("\" is not a directory.").toString());
        } else if (!f.canRead()) {
            details.add(new StringBuffer("The Oracle Home \"").append(oracleHomePath).append("\" is not readable.").toString());
        }
        return result(details);
    }

    private static GenericInventory loadInventory(String oracleHomePath)
    {
        GenericInventory inv = GenericInventory.createInstance(oracleHomePath, "", null);
        inv.load();
        return inv;
    }

    /** @return the home's installed components (PatchComponent entries), name to version */
    private static HashMap installedComponents(GenericInventory inv)
    {
        HashMap map = new HashMap();
        Vector comps = inv.getInstalledComponents();
        for (int i = 0; comps != null && i < comps.size(); i++) {
            PatchComponent pc = (PatchComponent) comps.get(i);
            map.put(pc.getName(), pc.getVersion());
        }
        return map;
    }

    private static HashSet ids(OneOffEntry[] entries)
    {
        HashSet set = new HashSet();
        for (int i = 0; entries != null && i < entries.length; i++) {
            set.add(entries[i].getID());
        }
        return set;
    }

    /** @return PASSED when there are no detail lines, else FAILED with them */
    private static PrereqResult result(Vector details)
    {
        // Every check's outcome rests on this: any detail line, even an informational one, means
        // FAILED.
        return new PrereqResult(details.isEmpty() ? PrereqResult.ExecuteStatus.PASSED
                                                  : PrereqResult.ExecuteStatus.FAILED, details);
    }

    private static PrereqResult notExecuted(String check, Exception e)
    {
        // The stack trace goes to the log; the detail line carries only the message, which reads
        // "null" for an exception without one.
        OLogger.printStackTrace(e);
        Vector details = new Vector();
        details.add(new StringBuffer(check).append(" could not be executed: ").append(e.getMessage()).toString());
        return new PrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED, details);
    }
}
