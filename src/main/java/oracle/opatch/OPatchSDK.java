package oracle.opatch;

/**
 * Entry points for reading a patch's or an installed patch's one-off entry.
 */
public class OPatchSDK {

    /** @return the one-off entry of the patch found at patchLocation */
    public static OneOffEntry getOneOffEntry(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * @return the one-off entry of the installed patch patchID, read from its copy under the
     *         home's inventory without loading the whole inventory
     */
    public static OneOffEntry getOneOffEntryWithoutInventoryLoad(String oracleHome, String patchID)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
