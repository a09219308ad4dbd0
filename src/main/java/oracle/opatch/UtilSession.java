package oracle.opatch;

import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;

/**
 * Session of the util commands: napply applies several patches and nrollback rolls several back
 * in one run, each patch through the apply or rollback session's entry point for a given patch
 * object; the checks run once for all the patches first and make runs once at the end.
 */
public class UtilSession extends OPatchSession
{
    /** The patches to roll back before the patch napply is applying now. */
    private static OneOffEntry[] autoRollbackList = new OneOffEntry[0];

    /** The inventory getGenericInventory loaded, and its home. */
    private static GenericInventory inventory = null;
    private static String inventoryHome = null;

    protected UtilSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Tells whether the given word is a util command.
     */
    public static boolean isUtilOptionValid(String option)
    {
        return OUSession.checkMethod(option);
    }

    /**
     * Returns the installed patches to roll back before the patch being applied by napply.
     */
    public static OneOffEntry[] getAutoRollbackList()
    {
        return autoRollbackList;
    }

    /**
     * Returns the inventory of the given home, loaded once per util run (read again on later
     * calls, so that it shows the patches applied since).
     */
    public static GenericInventory getGenericInventory(String oracleHomePath)
    {
        if (inventory == null || !oracleHomePath.equals(inventoryHome)) {
            inventory = GenericInventory.createInstance(oracleHomePath, "", OPatchSession.UTIL);
            inventory.load();
            inventoryHome = oracleHomePath;
        } else {
            inventory.reload();
        }
        return inventory;
    }

    /**
     * Runs the util command CmdLineParser recorded (napply or nrollback) on the home.
     */
    protected void process(String patchLocation, String oracleHomePath)
        throws RuntimeException
    {
        String cmd = OPatchEnv.getUtilOption();
        OLogger.debug(new StringBuffer("UtilSession::process() ").append(cmd));
        try {
            if (cmd.equalsIgnoreCase("napply")) {
                napply(oracleHomePath);
            } else if (cmd.equalsIgnoreCase("nrollback")) {
                nrollback(oracleHomePath);
            } else {
                throw new RuntimeException("Unrecognized util command \"" + cmd + "\".");
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /** Applies every patch napply was given, in overlay order, then runs make once. */
    private void napply(String oracleHomePath)
        throws Exception
    {
        OPatchEnv.setNApply(true);
        String[] locs = OPatchUtilHelper.getPatchLocationsToApply();
        PatchObject[] pos = new PatchObject[locs.length];
        OneOffEntry[] oneOffs = new OneOffEntry[locs.length];
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < locs.length; i++) {
            pos[i] = loadForApply(locs[i]);
            oneOffs[i] = pos[i].toOneOffEntry(oracleHomePath);
            ids.append(" ").append(pos[i].getPatchID());
        }
        OLogger.println("\nThe following patches will be applied:" + ids);

        OPatchSessionHelper.checkMinOPatchVersions(pos);
        OPatchSessionHelper.getWlsPatchProfile(pos);
        for (int i = 0; i < pos.length; i++) {
            OPatchSessionHelper.performPatchApplicableProductPrereq(oracleHomePath, pos[i]);
        }
        OPatchSessionHelper.runApplyPrereqs(oracleHomePath, oneOffs, pos, locs,
                                            new OneOffEntry[0], new PatchObject[0]);
        // the apply session leaves the configuration manager to the util session: once per run
        GenericInventory inv = getGenericInventory(oracleHomePath);
        OPatchSessionHelper.validateOCMOption(oracleHomePath, inv);
        OPatchSessionHelper.processOCM(inv, oracleHomePath);

        pos = OPatchSessionHelper.sortOnOverlay(pos, true);
        for (int i = 0; i < pos.length; i++) {
            PatchObject po = pos[i];
            setSessionPatchObject(po);
            autoRollbackList = OPatchSession.APPLY.processConflict(oracleHomePath, po);
            po.disableMakeAction();
            OPatchSession.APPLY.process(po.getPatchLocation(), oracleHomePath, po);
        }
        autoRollbackList = new OneOffEntry[0];

        runMake("UtilSession", oracleHomePath, pos);
        OLogger.println("\nNApply applied the patches:" + ids + ".");
    }

    /** Loads a patch to apply with its readme and script actions, as the apply session does. */
    private PatchObject loadForApply(String loc)
    {
        PatchObject po = PatchObjectUtil.loadPatch(loc);
        String location = po.getPatchLocation();
        po.setPreReadMeAction(new PreReadMeAction(PatchObject.getPreReadMeFilePath(location)));
        po.setPreScriptAction(new PreScriptAction(PatchObject.getPreScriptFilePath(location)));
        po.setPostReadMeAction(new PostReadMeAction(PatchObject.getPostReadMeFilePath(location)));
        po.setPostScriptAction(new PostScriptAction(PatchObject.getPostScriptFilePath(location)));
        po.setInitReadMeAction(new InitReadMeAction(PatchObject.getInitReadMeFilePath(location)));
        po.setInitScriptAction(new InitScriptAction(PatchObject.getInitScriptFilePath(location)));
        return po;
    }

    /** Rolls back every patch given with -id, dependents first. */
    private void nrollback(String oracleHomePath)
        throws Exception
    {
        OPatchEnv.setNRollback(true);
        if (!OPatchEnv.isUserSuppliedPatchIDs()) {
            throw new RuntimeException("Please give the patches to roll back with -id <id>,<id>...");
        }
        PatchObject[] pos;
        if (OPatchEnv.isInvmod()) {
            String[] idList = OPatchEnv.getUserSuppliedPatchIDs();
            pos = new PatchObject[idList.length];
            for (int i = 0; i < idList.length; i++) {
                pos[i] = PatchObjectUtil.loadPatch(oracleHomePath, idList[i]);
            }
        } else {
            pos = OPatchUtilHelper.getPatchesToRollbackNoInv();
        }
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < pos.length; i++) {
            ids.append(" ").append(pos[i].getPatchID());
        }
        OLogger.println("\nThe following patches will be rolled back:" + ids);

        OPatchSessionHelper.checkMinOPatchVersions(pos);
        OPatchSessionHelper.runRollbackPrereqs(oracleHomePath, pos);

        pos = OPatchSessionHelper.sortOnOverlay(pos, false);
        for (int i = 0; i < pos.length; i++) {
            PatchObject po = pos[i];
            setSessionPatchObject(po);
            String loc = OPatchEnv.isInvmod()
                ? OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, po.getPatchID())
                : po.getPatchLocation();
            OPatchSession.ROLLBACK.process(loc, po.getPatchID(), oracleHomePath, po);
        }
        OLogger.println("\nNRollback rolled back the patches:" + ids + ".");
    }
}
