package oracle.opatch;

import java.text.ParseException;

/**
 * Registers the run-time options of the util and prereq sessions on the parser, and hands their
 * parsed values to the session's entry class.
 */
public class CmdLineHelper {

    public static void loadRuntimeOption(String classEntryPoint,
                                         OPatchCmdLineParser parser,
                                         String[][] literalOptions,
                                         OPatchCmdLineParser.Option[][] options)
            throws ParseException {
        throw new UnsupportedOperationException("TODO");
    }

    public static void processRuntimeOptions(String classEntryPoint,
                                             OPatchCmdLineParser parser,
                                             String[][] literalOptions,
                                             OPatchCmdLineParser.Option[][] options,
                                             String defaultArgument) {
        throw new UnsupportedOperationException("TODO");
    }
}
