package oracle.opatch;

/**
 * Static helpers for loading patches and normalising the paths found in their metadata.
 */
public class PatchObjectUtil {

    /** Loads the patch found at patchLocation. */
    public static PatchObject loadPatch(String patchLocation)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** Loads the installed patch patchID from the home's inventory. */
    public static PatchObject loadPatch(String oracleHome, String patchID)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the ARU platform ID of the home */
    public static int getARU_ID(String oracleHome, GenericInventory genericInventory)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return true when the patch supports the home's platform */
    public static boolean patchApplicableOnPlatform(String oracleHome,
                                                    GenericInventory genericInventory,
                                                    PatchObject patchObject)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the path with its metadata markers filtered out */
    public static String filterString(String path)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the path with the current platform's file separators */
    public static String getPlatformDependentPath(String path)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
