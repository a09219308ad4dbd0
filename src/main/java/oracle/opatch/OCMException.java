package oracle.opatch;

/**
 * Thrown when the configuration-manager (OCM) set-up required for the home cannot be done.
 */
public class OCMException extends RuntimeException {

    /**
     * Unchecked, so it passes through methods that declare only RuntimeException.
     */
    public OCMException(String message)
    {
        super(message);
    }
}
