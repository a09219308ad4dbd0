package oracle.opatch.opatchprereq;

import java.util.HashSet;
import java.util.Vector;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;

/**
 * The prerequisite checks, one static method per named check. Each returns a PrereqResult
 * (PASSED, FAILED or NOT_EXECUTED, with detail lines).
 */
public class PrereqAPI {

    /** CheckActiveFilesAndExecutables: none of the patch's files or executables is in use. */
    public static PrereqResult checkActiveFilesAndExecutables(String oracleHomePath,
                                                              PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckApplicable: the patches can be applied to the home. */
    public static PrereqResult checkApplicable(String oracleHomePath, PatchObject[] patchObjects)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckApplicableProduct: the patch is meant for the home's product. */
    public static PrereqResult checkApplicableProduct(String oracleHomePath, PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckComponents: the home has the patch's components; the ones found go in includedComponents. */
    public static PrereqResult checkComponents(String oracleHomePath, PatchObject patchObject,
                                               Vector includedComponents)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckConflictAgainstOHWithDetail: conflicts of the patches with those installed in the home. */
    public static ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHomePath,
                                                                        OneOffEntry[] oneOffs)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckConflictWithPatchsetUpdate: the patches do not conflict with an installed patch set update. */
    public static PrereqResult checkConflictWithPatchsetUpdate(String oracleHomePath,
                                                               OneOffEntry[] oneOffs,
                                                               String sessionType)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckDBInstanceUp: the database instances of the home are up. */
    public static PrereqResult checkDBInstanceUp(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckForInputValues: every value the patches ask for has been given. */
    public static PrereqResult checkForInputValues(String oracleHomePath, OneOffEntry[] oneOffs)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchApplicableOnCurrentPlatform: the patches support this platform. */
    public static PrereqResult checkPatchApplicableOnCurrentPlatform(String oracleHomePath,
                                                                     PatchObject[] patchObjects)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchApplyDependents: the patches the given ones depend on are installed. */
    public static PrereqResult checkPatchApplyDependents(String oracleHomePath, OneOffEntry[] oneOffs)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchInventoryProductMatch: the patch's product matches the home's. */
    public static PrereqResult checkPatchInventoryProductMatch(String oracleHomePath,
                                                               PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchRollbackDependents: no installed patch depends on the patches to roll back. */
    public static PrereqResult checkPatchRollbackDependents(String oracleHomePath, String[] patchIDs)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchShipHome: each location is a valid patch area. */
    public static PrereqResult checkPatchShipHome(String[] patchLocations)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchsetUpdateCompatible: the patch set updates fit the home. */
    public static PrereqResult checkPatchsetUpdateCompatible(String oracleHomePath,
                                                             PatchObject[] patchObjects)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckPatchsetUpdateComponents: the home has the patch set updates' components. */
    public static PrereqResult checkPatchsetUpdateComponents(String oracleHomePath,
                                                             PatchObject[] patchObjects)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckProductXMLPresence: the stand-alone home has its product XML file. */
    public static PrereqResult checkProductXMLPresence(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckProductXMLValidity: the stand-alone home's product XML file is valid. */
    public static PrereqResult checkProductXMLValidity(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckRollbackSid: the patch can be rolled back from the given database instances (SIDs). */
    public static PrereqResult checkRollbackSid(String oracleHomePath, PatchObject patchObject,
                                                HashSet sids, boolean isApply)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckRollbackable: the patches can be rolled back. */
    public static PrereqResult checkRollbackable(String oracleHomePath, PatchObject[] patchObjects)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckStandAloneHome: PASSED when the home is a stand-alone home (no installer inventory). */
    public static PrereqResult checkStandAloneHome(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckSystemCommandAvailable: the system commands the patch needs are available. */
    public static PrereqResult checkSystemCommandAvailable(String oracleHomePath, OneOffEntry oneOff,
                                                           String[] executables)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckSystemSpace: the home has enough free space for the patches. */
    public static PrereqResult checkSystemSpace(String oracleHomePath, OneOffEntry[] oneOffs,
                                                String[] patchLocations)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the patches installed in the home */
    public static OneOffEntry[] getInstalledOneOff(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** CheckOHPath: the home's path is usable (FAILED with detail lines otherwise). */
    public static PrereqResult isOHPathOK(String oracleHomePath)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
