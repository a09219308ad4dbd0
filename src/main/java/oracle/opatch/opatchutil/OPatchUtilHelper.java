package oracle.opatch.opatchutil;

import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.opatch.PatchObject;

/**
 * Helper of the util commands: loads the patches a util command works on.
 */
public class OPatchUtilHelper
{
    /**
     * Returns the patches to roll back when the inventory is not read.
     */
    public static PatchObject[] getPatchesToRollbackNoInv()
        throws FileNotFoundException, IOException, Exception
    {
        throw new UnsupportedOperationException("TODO");
    }
}
