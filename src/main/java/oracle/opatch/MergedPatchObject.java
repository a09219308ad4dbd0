package oracle.opatch;

import java.util.List;

/**
 * The patches of one multi-patch (util session) run merged into a single patch for apply and
 * rollback.
 */
public class MergedPatchObject {

    private static List triggeredPatchObjects;

    /** Records the patches rolled back automatically by the patch being applied. */
    public static void setTriggeredPatchObjects(List<PatchObject> patchObjects)
    {
        // The given list is kept as is, not copied. Each call replaces the previous one.
        triggeredPatchObjects = patchObjects;
    }
}
