package oracle.opatch;

/**
 * A patch action whose change can be backed up before apply and undone on rollback.
 */
public interface Rollbackable {

    /**
     * Tells whether this action can be backed up and undone for the given patch.
     */
    public boolean rollbackable(String oracleHomePath, String cookedPatchID);

    /**
     * Must run before the apply. rollback puts back what this saved for the same cookedPatchID.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException;

    /**
     * Undoes the change from the copy saved by backupForRollback.
     */
    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException;

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID) throws NullPointerException;

    public String getRollbackableDesc(String oracleHomePath, String owningComp);

    public String getBackupForRollbackDesc(String oracleHomePath);

    public String getRollbackDescription(String oracleHomePath);
}
