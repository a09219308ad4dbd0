package oracle.opatch;

/**
 * A session that can print its command's help text.
 */
public interface Help {

    /**
     * Whether this session has help text to print.
     */
    public boolean helpPresent();

    public void displayHelp();
}
