/*
 * Checked exception for the diff utilities; its constructors hand any message and cause unchanged
 * to Exception.
 */
package oracle.osysmodel.utils.configdiff;

/**
 * Exception Class propagated by the diff utilities
 */
public class ConfigDiffException extends Exception {

    public ConfigDiffException() {
    }

    /**
     * The diff code uses this to wrap reflection failures raised while comparing entities.
     */
    public ConfigDiffException(Throwable cause) {
        super(cause);
    }

    public ConfigDiffException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigDiffException(String message) {
        super(message);
    }
}
