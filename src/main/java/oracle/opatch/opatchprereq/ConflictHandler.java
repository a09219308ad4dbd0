package oracle.opatch.opatchprereq;

import oracle.opatch.CopyAction;
import oracle.opatch.JarAction;
import oracle.opatch.OneOffEntry;

/**
 * Finds which installed patches touch the same files as a patch action.
 */
public class ConflictHandler {

    /** @return the IDs of the installed patches that conflict with the copy action */
    public static String checkCommonConflict(String oracleHomePath, OneOffEntry[] oneoffs,
                                             CopyAction action)
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the IDs of the installed patches that conflict with the jar action */
    public static String checkCommonConflict(String oracleHomePath, OneOffEntry[] oneoffs,
                                             JarAction action)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
