package oracle.opatch;

/**
 * Thrown when a prerequisite check stops an apply or a rollback before the home is changed.
 * Unchecked: the sessions rethrow it from methods that only declare RuntimeException.
 */
public class PrereqFailedException extends RuntimeException {

    public PrereqFailedException(String message)
    {
        super(message);
    }

    /**
     * Wrapping keeps the original failure reachable through getCause.
     */
    public PrereqFailedException(Throwable cause)
    {
        super(cause);
    }
}
