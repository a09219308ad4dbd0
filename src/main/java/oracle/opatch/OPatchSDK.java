package oracle.opatch;

/**
 * Entry points for reading a patch's or an installed patch's one-off entry.
 */
public class OPatchSDK {

    /** @return the one-off entry of the patch found at patchLocation */
    public static OneOffEntry getOneOffEntry(String patchLocation)
    {
        OLogger.debug(new StringBuffer("OPatchSDK::getOneOffEntry() from \"").append(patchLocation).append("\""));
        String oracleHome = "";
        // The query command may run without a home; the entry then has no home to resolve
        // its files against.
        try {
            // With no home set this throws. The entry is then built with "" as its home.
            oracleHome = OPatchEnv.getOracleHome();
        } catch (RuntimeException e) {
            oracleHome = "";
        }
        return new PatchObject(patchLocation).toOneOffEntry(oracleHome);
    }

    /**
     * @return the one-off entry of the installed patch patchID, read from its copy under the
     *         home's inventory without loading the whole inventory
     */
    public static OneOffEntry getOneOffEntryWithoutInventoryLoad(String oracleHome, String patchID)
    {
        OLogger.debug(new StringBuffer("OPatchSDK::getOneOffEntryWithoutInventoryLoad() patch ")
                      .append(patchID).append(" of \"").append(oracleHome).append("\""));
        // The same home both locates the installed copy of the patch and resolves the entry's
        // files.
        return new PatchObject(oracleHome, patchID).toOneOffEntry(oracleHome);
    }
}
