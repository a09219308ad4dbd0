package oracle.opatch;

/**
 * Thrown to stop the current OPatch run with a message, e.g. when the user or a rule refuses to
 * go on. Unchecked: the sessions rethrow it from methods that only declare RuntimeException.
 */
public class ExitOPatchException extends RuntimeException {

    /** true when the failure happened while the system was being modified */
    private boolean sysmodFailed = false;

    /**
     * Carries only the message; no cause is kept.
     */
    public ExitOPatchException(String message)
    {
        super(message);
    }

    /** @return true if this failure happened while the system was being modified */
    public boolean isSysmodFailed()
    {
        return sysmodFailed;
    }
}
