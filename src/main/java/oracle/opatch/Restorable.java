package oracle.opatch;

/**
 * A patch action whose target can be saved before a session and put back if the session fails.
 */
public interface Restorable {

    /**
     * Tells whether this action's target can be saved and put back for the given patch.
     */
    public boolean restorable(String oracleHomePath, String cookedPatchID);

    /**
     * Runs before the session changes the target. restore puts back what this saved.
     */
    public void backupForRestore(String oracleHomePath, String cookedPatchID) throws RuntimeException;

    public void restore(String oracleHomePath, String sessionID, boolean apply,
                        boolean rollback, String cookedPatchID) throws RuntimeException;

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID);
}
