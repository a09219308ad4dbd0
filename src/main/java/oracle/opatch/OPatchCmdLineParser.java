package oracle.opatch;

/**
 * Command-line option parser of OPatch: single-dash long options of type boolean, string, integer
 * and string-or-integer, with the arguments left over after the options.
 */
public class OPatchCmdLineParser {

    /** Handle of one registered option. */
    public static class Option {
    }

    /** Raised by parse() for an option the parser does not know or cannot read. */
    public static class OptionException extends Exception {
        public OptionException(String msg) {
            super(msg);
        }
    }

    public OPatchCmdLineParser() {
    }

    public Option addBooleanOption(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public Option addStringOption(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public Option addIntegerOption(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public Option addStringTegerOption(String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public void parse(String[] args) throws OptionException {
        throw new UnsupportedOperationException("TODO");
    }

    public Object getOptionValue(Option o) {
        throw new UnsupportedOperationException("TODO");
    }

    public String[] getRemainingArgs() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean validateTheOptions() {
        throw new UnsupportedOperationException("TODO");
    }
}
