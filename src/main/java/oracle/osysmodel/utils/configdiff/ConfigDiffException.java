package oracle.osysmodel.utils.configdiff;

/**
 * Exception Class propagated by the diff utilities
 */
public class ConfigDiffException extends Exception {

    public ConfigDiffException() {
    }

    /**
     * This wraps a reflection failure raised while a getter runs during comparison.
     */
    public ConfigDiffException(Throwable thrwbl) {
        super(thrwbl);
    }

    public ConfigDiffException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

    public ConfigDiffException(String string) {
        super(string);
    }
}
