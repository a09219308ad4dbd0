package oracle.opatch;

/**
 * Thrown when backing up the home before an apply or a rollback fails. It records whether the
 * backup for restore or the backup for rollback failed, which decides how the session reports it.
 */
public class BackupFailureException extends RuntimeException {

    /** true when the backup for restore failed */
    private boolean restoreFailure = false;

    /** true when the backup for rollback failed */
    private boolean rollbackFailure = false;

    /**
     * Both flags start false; they are set independently and never cleared.
     */
    public BackupFailureException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /** Marks this as a failure of the backup for restore. */
    public void setRestoreFailure()
    {
        restoreFailure = true;
    }

    /** Marks this as a failure of the backup for rollback. */
    public void setRollbackFailure()
    {
        // Can be set together with the restore flag.
        rollbackFailure = true;
    }

    /** @return true if the backup for restore failed */
    public boolean isRestoreFailure()
    {
        return restoreFailure;
    }
}
